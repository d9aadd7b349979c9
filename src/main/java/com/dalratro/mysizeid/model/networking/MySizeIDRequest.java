/*
 * Builds an OkHttp request from a base URL, a method, headers, and query, path and JSON body
 * parameters, then sends it asynchronously. The builder only collects parts until build() runs.
 * build() adds the headers, fills in the {name} path placeholders, attaches the JSON body for POST
 * and DELETE, and wraps the finished Request. Each send method creates its own OkHttpClient and
 * enqueues that Request. Its callback, and so the ResponseListener, runs on OkHttp's worker thread
 * and not on the caller's thread.
 */
package com.dalratro.mysizeid.model.networking;

import com.dalratro.basesdk.network.Param;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySizeIDRequest {

    /**
     * The OkHttp Request is immutable, and each send method makes a new call from it, so one
     * instance can be sent more than once.
     */
    private final Request request;

    private MySizeIDRequest(Request request) {
        this.request = request;
    }

    /**
     * Sends the request with no listener: a response is only closed, which frees its connection,
     * and a failure is dropped.
     */
    public void perform() {
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * On a 2xx response the body is parsed as a JSONObject. A missing or empty body fails to parse
     * and arrives as an empty JSONObject. Other status codes go to onError with errorText and the
     * code, and network failures go to onError with a null code.
     */
    public void getAsJsonObject(final ResponseListener<JSONObject> responseListener) {
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (responseListener != null) {
                    responseListener.onError(new MySizeIDResponseError(e.getLocalizedMessage(), null));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        if(responseListener != null) {
                            responseListener.onResponse(new JSONObject(response.body() != null ? response.body().string() : ""));
                        }
                    } catch (JSONException e) {
                        responseListener.onResponse(new JSONObject());
                    } catch (IOException e) {
                        // A body cut off while read fails as a lost connection does.
                        onFailure(call, e);
                    }
                } else {
                    if (responseListener != null) {
                        responseListener.onError(new MySizeIDResponseError(errorText(response), response.code()));
                    }
                }
            }
        });
    }

    /**
     * Follows the same flow as getAsJsonObject but parses a JSONArray, so a body holding a
     * top-level object also fails to parse and yields an empty array.
     */
    public void getAsJsonArray(final ResponseListener<JSONArray> responseListener) {
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (responseListener != null) {
                    responseListener.onError(new MySizeIDResponseError(e.getLocalizedMessage(), null));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    //noinspection ConstantConditions
                    try {
                        if(responseListener != null) {
                            responseListener.onResponse(new JSONArray(response.body().string()));
                        }
                    } catch (JSONException e) {
                        // A body that fails to parse yields an empty array.
                        responseListener.onResponse(new JSONArray());
                    } catch (IOException e) {
                        onFailure(call, e);
                    }
                } else {
                    if (responseListener != null) {
                        responseListener.onError(new MySizeIDResponseError(errorText(response), response.code()));
                    }
                }
            }
        });
    }

    /**
     * The error body where the server sent one, since listeners read its text, else (also when it
     * cannot be read) the reason phrase.
     */
    private static String errorText(Response response) {
        String body;
        try {
            body = response.body() != null ? response.body().string() : "";
        } catch (IOException e) {
            body = "";
        }
        // An empty string from either branch above switches to the reason phrase.
        return body.isEmpty() ? response.message() : body;
    }

    /**
     * Accumulates request parts. Only the query string is written into urlBuilder straight away;
     * everything else is applied in build().
     */
    public static class MySizeIDRequestBuilder {
        private final Map<String, String> pathParametersMap;
        private final List<Param> queryParametersList;
        private final StringBuilder urlBuilder;
        private final Request.Builder requestBuilder;
        private final HTTPMethod httpMethod;
        private final JSONObject bodyParametersJson;
        private final List<Param> headersList;
        private final MediaType contentType;

        public MySizeIDRequestBuilder(String baseUrl, HTTPMethod httpMethod) {
            pathParametersMap = new HashMap<>();
            bodyParametersJson = new JSONObject();
            headersList = new ArrayList<>();
            requestBuilder = new Request.Builder();
            queryParametersList = new ArrayList<>();
            urlBuilder = new StringBuilder(baseUrl);
            // JSON is the default content type, and it matters only for POST and DELETE, which
            // send a body.
            contentType = MediaType.parse("application/json");
            this.httpMethod = httpMethod;
        }

        public MySizeIDRequestBuilder(String baseUrl, HTTPMethod httpMethod, MediaType contentType) {
            pathParametersMap = new HashMap<>();
            bodyParametersJson = new JSONObject();
            headersList = new ArrayList<>();
            requestBuilder = new Request.Builder();
            queryParametersList = new ArrayList<>();
            urlBuilder = new StringBuilder(baseUrl);
            this.contentType = contentType;
            this.httpMethod = httpMethod;
        }

        public MySizeIDRequestBuilder addHeader(String key, String value) {
            headersList.add(new Param(key, value));
            return this;
        }

        /**
         * The first parameter is preceded by "?" and later ones by "&", so a=1 then b=2 gives
         * base?a=1&b=2. Keys and values are appended exactly as given, with no encoding.
         */
        public MySizeIDRequestBuilder addQueryParameter(String key, String value) {
            if (queryParametersList.size() > 0) urlBuilder.append("&");
            else urlBuilder.append("?");

            urlBuilder.append(key).append("=").append(value);

            queryParametersList.add(new Param(key, value));

            return this;
        }

        /**
         * Values are stored as JSON strings, and a repeated key overwrites the earlier value.
         */
        public MySizeIDRequestBuilder addBodyParameter(String key, String value) {
            try {
                bodyParametersJson.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Copies each top-level key of json into the body with its JSON type kept, overwriting any
         * key already set with the same name.
         */
        public MySizeIDRequestBuilder addJsonBody(JSONObject json) {
            Iterator<String> keys = json.keys();

            while (keys.hasNext()) {
                String currentKey = keys.next();
                try {
                    bodyParametersJson.put(currentKey, json.get(currentKey));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return this;
        }

        /**
         * In build(), the value replaces the matching {key} in the URL. A key with no matching
         * placeholder has no effect.
         */
        public MySizeIDRequestBuilder addPathParameter(String key, String value) {
            pathParametersMap.put(key, value);
            return this;
        }

        /**
         * Headers are added in insertion order. Because addHeader appends, repeated names are kept
         * as separate headers.
         */
        public MySizeIDRequest build() {
            for (Param header : headersList) {
                requestBuilder.addHeader(header.getKey(), header.getValue());
            }

            // indexLeft is where the next placeholder search starts. The whole URL is scanned,
            // including any query string already appended.
            int indexLeft = 0;

            // replaces each {name} placeholder with its path parameter value
            while (urlBuilder.indexOf("{", indexLeft) != -1 &&
                   urlBuilder.indexOf("}", indexLeft) != -1 &&
                   urlBuilder.indexOf("{", indexLeft) < urlBuilder.indexOf("}", indexLeft) &&
                   indexLeft < urlBuilder.length()) {
                int indexRight = urlBuilder.indexOf("}", indexLeft);
                indexLeft = urlBuilder.indexOf("{", indexLeft) + 1;

                String paramName = urlBuilder.substring(indexLeft, indexRight);

                String paramValue = pathParametersMap.get(paramName);

                if (paramValue != null) {
                    urlBuilder.replace(indexLeft - 1, indexRight + 1, paramValue);
                    // indexLeft moves to just past the inserted value, so braces inside a value
                    // are not scanned again. For example, "users/{id}/x" with id=42: '{' at 6 and
                    // '}' at 9 give the name "id", replacing 6..9 gives "users/42/x", and
                    // indexLeft becomes 7+2-1 = 8, which is the "/".
                    indexLeft = indexLeft + paramValue.length() - 1;
                } else {
                    // A placeholder with no value stays in the URL as written, and the search
                    // continues after its '}'.
                    indexLeft = indexRight + 1;
                }
            }

            switch (httpMethod) {
                case POST: {
                    requestBuilder.post(RequestBody.create(bodyParametersJson.toString(), contentType));
                    break;
                }
                case DELETE: {
                    // The body is sent even when no parameters were added, in which case it is
                    // "{}".
                    requestBuilder.delete(RequestBody.create(bodyParametersJson.toString(), contentType));
                    break;
                }
                case GET: {
                    // A GET sends no body, so any body parameters are ignored.
                    requestBuilder.get();
                    break;
                }
                default:
                    break;
            }
            // The URL is set only after substitution, so the final string includes both the
            // filled-in path and the query string.
            requestBuilder.url(urlBuilder.toString());

            return new MySizeIDRequest(requestBuilder.build());
        }
    }
}
