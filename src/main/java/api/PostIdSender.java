/*
 * Sends form-encoded POSTs to the game server. All requests run on one shared single-thread
 * executor, so they go out one at a time in call order, and a slow request delays the rest. Each
 * result is posted back through a main-looper Handler, so callbacks can touch the UI. postId is a
 * shortcut for the "/user/afid" path; other classes call the static post directly.
 */
package api;

import android.os.Handler;
import android.os.Looper;

import com.model.base.BaseApp;
import com.model.base.bean.RequestHeader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import callback.ResultCallback;
import common.AppConfig;

/**
 * Client of the game server, at the address that the app's "server_url" setting names.
 */
public class PostIdSender {
    private static final PostIdSender instance = new PostIdSender();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static PostIdSender getInstance() {
        return instance;
    }

    public void postId(RequestHeader requestHeader, String id, ResultCallback callback) {
        post("/user/afid", requestHeader, Collections.singletonMap("afid", id), callback);
    }

    /**
     * Posts the form off the main thread. The answer (HTTP 200) or the error (its HTTP code, or -1
     * when the server could not be reached) comes back to the callback on the main thread.
     */
    public static void post(String path, RequestHeader requestHeader, Map<String, String> form, ResultCallback callback) {
        // The base address is read on the caller's thread. An empty setting leaves only the path,
        // which new URL rejects; the catch below then reports code -1.
        String url = AppConfig.getString(BaseApp.app(), "server_url", "") + path;
        executor.execute(() -> {
            int code = -1;
            String answer;
            try {
                StringBuilder body = new StringBuilder();
                // Builds "k1=v1&k2=v2" with UTF-8 URL encoding; for example, {afid: "a b"} becomes
                // "afid=a+b". An empty map sends an empty body.
                for (Map.Entry<String, String> field : form.entrySet()) {
                    body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setDoOutput(true);
                connection.setRequestProperty("X-Device-Id", String.valueOf(requestHeader.deviceId));
                connection.setRequestProperty("X-User-Id", requestHeader.userId);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                code = connection.getResponseCode();
                // For codes of 400 and above the body is on the error stream, and getInputStream
                // would throw.
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                // The "\A" delimiter makes next() return the whole stream as one token. An empty
                // body has no token, which is why hasNext is checked first.
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                answer = scanner.hasNext() ? scanner.next() : "";
                connection.disconnect();
            } catch (IOException e) {
                // String.valueOf turns a null exception message into the text "null", so the
                // callback never receives null.
                answer = String.valueOf(e.getMessage());
            }
            int finalCode = code;
            String finalAnswer = answer;
            mainHandler.post(() -> {
                // Only exactly 200 counts as success; other 2xx and 3xx codes reach onError along
                // with their body.
                if (finalCode == HttpURLConnection.HTTP_OK) {
                    callback.onResult(finalAnswer);
                } else {
                    callback.onError(finalCode, finalAnswer);
                }
            });
        });
    }
}
