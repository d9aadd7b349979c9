/*
 * Builds form-encoded HTTP requests against a base URL supplied by the subclass and reports the
 * response text through success or failure callbacks. The performHttpRequest overloads fill in
 * defaults (path "calculations", no headers, asynchronous) and all end in the seven-argument
 * version. That version either runs sendDataToServer on the calling thread or hands it to a static
 * pool of ten threads shared by every requester. sendDataToServer encodes the parameters into the
 * query string for GET or into the body for POST, then reads the whole response and picks the
 * callback from the status code.
 */
package com.dalratro.basesdk.network.abs;

import android.content.Context;
import android.util.Log;

import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.basesdk.models.HTTPMethod;
import com.dalratro.basesdk.network.Param;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseHttpRequester {
  private static final String TAG = "USER_TEST";

  protected Context context;

  /**
   * The pool is static, so it serves every subclass and instance; at most ten requests run at once
   * and later ones wait in its queue.
   */
  private static ExecutorService executorService = Executors.newFixedThreadPool(10);

  public static void execute(Runnable command) {
    executorService.execute(command);
  }

  protected abstract String getBaseURL();

  public void performHttpRequest(final HTTPMethod method, final List<Param> params, TCallback<String> onSuccess,
                                 TCallback<String> onFailure) {
    performHttpRequest(method, params, "calculations", onSuccess, onFailure);
  }

  /**
   * Asynchronous GET to the devices path; for deviceId "A 1" the URL ends in
   * /devices?action=is_supported&name=A+1.
   */
  public void requestIsDeviceSupport(final String deviceId, TCallback<String> onSuccess,
                                     TCallback<String> onFailure) {
    final List<Param> params = new ArrayList<>();
    final Param action = new Param("action", "is_supported");
    params.add(action);
    final Param name = new Param("name", deviceId);
    params.add(name);

    performHttpRequest(HTTPMethod.GET, params, "devices", onSuccess, onFailure);
  }

  public void performHttpRequest(final HTTPMethod method, final List<Param> params, List<Param> headers,
                                 TCallback<String> onSuccess, TCallback<String> onFailure) {
    performHttpRequest(method, params, headers, "calculations", onSuccess, onFailure);
  }

  public void performHttpRequest(final HTTPMethod method, final List<Param> params, boolean isAsync,
                                 TCallback<String> onSuccess, TCallback<String> onFailure) {
    performHttpRequest(method, params, "calculations", isAsync, onSuccess, onFailure);
  }

  public void performHttpRequest(final HTTPMethod method, final List<Param> params, String path,
                                 TCallback<String> onSuccess, TCallback<String> onFailure) {
    performHttpRequest(method, params, null, path, onSuccess, onFailure);
  }

  public void performHttpRequest(final HTTPMethod method, final List<Param> params, String path, boolean isAsync,
                                 TCallback<String> onSuccess, TCallback<String> onFailure) {
    performHttpRequest(method, params, null, path, isAsync, onSuccess, onFailure);
  }

  /**
   * With isAsync false the request and both callbacks run on the caller's thread, which Android
   * rejects if it is the main thread; otherwise they run on a pool thread.
   */
  public void performHttpRequest(final HTTPMethod method, final List<Param> params, final List<Param> headers,
                                 final String path, boolean isAsync, final TCallback<String> onSuccess,
                                 final TCallback<String> onFailure) {

    if (!isAsync) {
      sendDataToServer(method, params, headers, path, onSuccess, onFailure);
    } else {
      execute(new Runnable() {
        @Override
        public void run() {
          sendDataToServer(method, params, headers, path, onSuccess, onFailure);
        }
      });
    }

  }

  /**
   * Every overload without an isAsync argument ends here, which makes requests asynchronous by
   * default.
   */
  public void performHttpRequest(final HTTPMethod method, final List<Param> params, final List<Param> headers,
                                 final String path, TCallback<String> onSuccess, TCallback<String> onFailure) {
    performHttpRequest(method, params, headers, path, true, onSuccess, onFailure);

  }


  /**
   * params must not be null; an empty list gives an empty body and, for GET, a URL ending in '?'.
   */
  private void sendDataToServer(final HTTPMethod method, final List<Param> params, final List<Param> headers,
                                final String path, final TCallback<String> onSuccess, final TCallback<String> onFailure) {
    try {

      StringBuilder sb = new StringBuilder();

      for (Param p : params) {
        if (sb.length() != 0) {
          sb.append('&');
        }
        // Keys and values are URL-encoded as UTF-8, so a space becomes '+', and the pairs are
        // joined with '&', e.g. action=is_supported&name=A+1.
        sb.append(URLEncoder.encode(p.getKey(), "UTF-8"));
        sb.append('=');
        sb.append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
        Log.d(TAG, p.toString() + "\n");
      }

      // These bytes are written only for POST; for GET the same string goes into the query
      // instead.
      byte[] dataBytes = sb.toString().getBytes("UTF-8");

      Log.d(TAG,
          "sendDataToServer: base url = " + getBaseURL() + '/' + path + (method == HTTPMethod.GET ? '?' + sb.toString() : "") +
              ", method = " + method.name());
      URL url = new URL(getBaseURL() + '/' + path + (method == HTTPMethod.GET ? '?' + sb.toString() : ""));

      HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

      urlConnection.setRequestMethod(method.name());
      Log.d(TAG, "Headers:\n");
      if (headers != null) {
        for (Param header : headers) {
          Log.d(TAG, header + "\n");
          // Caller headers are set first, so any Content-Type a caller supplies is replaced by the
          // form type on the next line.
          urlConnection.setRequestProperty(header.getKey(), header.getValue());
        }
      }
      urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

      // This bounds only the connect phase, at ten seconds; no read timeout is set here.
      urlConnection.setConnectTimeout(10000);

      // A SecurityException from a missing INTERNET permission is logged and returns without
      // calling either callback.
      if (method == HTTPMethod.POST) {
        urlConnection.setDoOutput(true);
        try {
          urlConnection.getOutputStream().write(dataBytes);
        } catch (SecurityException e) {
          Log.d(TAG, "missing INTERNET permission");
          return;
        }
      }

      // For a status of 400 or more getInputStream throws, so those requests reach the catch block
      // and onFailure receives the exception message instead of the body.
      BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));

      int read;

      StringBuilder responseOutputString = new StringBuilder();

      while ((read = reader.read()) >= 0) {
        responseOutputString.append((char) read);
      }

      String response = responseOutputString.toString();

      Log.d(TAG, "run: response from server - " + response);
      // Only 200 counts as success; any other status below 400, such as 201, sends the body to
      // onFailure.
      if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        Log.d(TAG, "run: succeed!");
        if (onSuccess != null) {
          onSuccess.execute(response);
        }
      } else {
        Log.d(TAG, "run: failed");
        if (onFailure != null) {
          onFailure.execute(response);
        }
      }

    } catch (IOException e) {
      e.printStackTrace();
      Log.d(TAG, "run: exception thrown = " + e.getMessage() + ", error = " + e.getLocalizedMessage());
      if (onFailure != null) {
        onFailure.execute(e.getLocalizedMessage());
      }
    }

  }


}
