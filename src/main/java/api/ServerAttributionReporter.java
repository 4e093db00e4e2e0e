/*
 * Collects attribution key-value pairs and posts them to "/user/attribution" with a fresh
 * RequestHeader; the outcome is only logged.
 */
package api;

import com.google.auto.service.AutoService;
import com.model.base.bean.RequestHeader;

import java.util.LinkedHashMap;
import java.util.Map;

import callback.ResultCallback;
import common.AppLogger;
import service.AttributionReporter;

/**
 * Sends the attribution parameters collected so far to the game server.
 */
@AutoService(AttributionReporter.class)
public class ServerAttributionReporter implements AttributionReporter {
    private static final String TAG = "AttributionReporter";
    /**
     * Insertion order is kept, so the form fields go out in the order addParam received them; a
     * repeated key replaces its value but keeps its first position.
     */
    public final Map<String, String> params = new LinkedHashMap<>();

    @Override
    public void addParam(String key, String value) {
        params.put(key, value);
    }

    @Override
    public void send() {
        // A copy of the params is posted, so later addParam calls do not change the request in
        // flight; params are not cleared, so a later send repeats them.
        PostIdSender.post("/user/attribution", new RequestHeader(), new LinkedHashMap<>(params), new ResultCallback() {
            @Override
            public void onResult(String response) {
                AppLogger.info(TAG, "attribution sent: " + response);
            }

            @Override
            public void onError(int code, String message) {
                AppLogger.warning(TAG, "attribution not sent: " + code + " " + message);
            }
        });
    }
}
