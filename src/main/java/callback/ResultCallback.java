/*
 * Outcome of a server request: the response body, or an error code with a message.
 */
package callback;

public interface ResultCallback {
    void onResult(String response);

    void onError(int code, String message);
}
