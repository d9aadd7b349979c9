/*
 * Part of the stand-in back end (see StubServer.java): the route to the stand-in for Facebook's
 * Graph server (issue 18). The served Facebook SDK, and Firebase for a Facebook credential, always
 * call https://graph.facebook.com. Once installed, a URL of that host, and only that host, opens
 * <root>/graph/<path>?<query> on the stand-in; every other URL is left to the JDK. The Facebook SDK
 * asks every connection for chunked streaming, which Android ignores where nothing is sent and the
 * JDK does not (a GET then fails with "cannot write to a URLConnection"): a Graph connection hands
 * it on only to a request that sends a body.
 */
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.List;
import java.util.Map;

public final class GraphRoute implements URLStreamHandlerFactory {
    static final String HOST = "graph.facebook.com";

    private final String root;
    /** Made before the factory is set, so it keeps the JDK's own https handler for other hosts. */
    private final URL jdkHttps;

    private GraphRoute(String root) throws MalformedURLException {
        this.root = root;
        this.jdkHttps = new URL("https://" + HOST + "/");
    }

    /** Routes Graph's host to the stand-in under root (such as http://127.0.0.1:8080); once a JVM. */
    public static void install(String root) throws MalformedURLException {
        URL.setURLStreamHandlerFactory(new GraphRoute(root));
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (!"https".equals(protocol)) {
            return null;
        }
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (HOST.equalsIgnoreCase(url.getHost())) {
                    String query = url.getQuery() == null ? "" : "?" + url.getQuery();
                    return new GraphConnection(url, (HttpURLConnection) new URL(root + "/graph" + url.getPath() + query).openConnection());
                }
                return new URL(jdkHttps, url.toExternalForm()).openConnection();
            }
        };
    }

    /** A connection to Graph's host that keeps the request until it connects, then opens the stand-in. */
    private static final class GraphConnection extends HttpURLConnection {
        private final HttpURLConnection stub;

        GraphConnection(URL url, HttpURLConnection stub) {
            super(url);
            this.stub = stub;
        }

        @Override
        public void connect() throws IOException {
            if (connected) {
                return;
            }
            stub.setRequestMethod(method);
            stub.setDoOutput(doOutput);
            stub.setConnectTimeout(getConnectTimeout());
            stub.setReadTimeout(getReadTimeout());
            if (doOutput && chunkLength != -1) {
                stub.setChunkedStreamingMode(chunkLength);
            }
            for (Map.Entry<String, List<String>> header : getRequestProperties().entrySet()) {
                for (String value : header.getValue()) {
                    stub.addRequestProperty(header.getKey(), value);
                }
            }
            connected = true;
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            connect();
            return stub.getOutputStream();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            return stub.getInputStream();
        }

        @Override
        public int getResponseCode() throws IOException {
            connect();
            return stub.getResponseCode();
        }

        @Override
        public InputStream getErrorStream() {
            return stub.getErrorStream();
        }

        @Override
        public String getHeaderField(String name) {
            return stub.getHeaderField(name);
        }

        @Override
        public void disconnect() {
            stub.disconnect();
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
