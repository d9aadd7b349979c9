package com.dalratro.mysizeid.signin;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Puts a user on the replacement back end, as an earlier session of the app would have left it. */
final class Backend {

    private Backend() {}

    /** An unsigned JWT whose "sub" is the given subject, as the Firebase stand-in issues them. */
    static String token(String subject) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(("{\"sub\":\"" + subject + "\"}").getBytes(StandardCharsets.UTF_8)) + ".";
    }

    /** POSTs the JSON to the API server as the user of the token (POST users creates that user). */
    static void post(String path, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mysizeid.server") + "/api/v1/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-Auth-Token", token);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() >= 300) {
            throw new IllegalStateException(path + " answered " + c.getResponseCode());
        }
        c.disconnect();
    }
}
