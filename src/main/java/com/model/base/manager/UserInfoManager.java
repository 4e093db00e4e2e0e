/*
 * Fetches this user's record from the game server at "/user/info" with an empty form, and reports
 * back on the main thread through UserInfoCallback.
 */
package com.model.base.manager;

import com.model.base.bean.RequestHeader;

import java.util.Collections;

import api.PostIdSender;
import callback.ResultCallback;

public class UserInfoManager {
    public interface UserInfoCallback {
        void onSuccess(String result, RequestHeader requestHeader);

        void onFailure(String result, RequestHeader requestHeader);
    }

    private static final UserInfoManager instance = new UserInfoManager();

    public static UserInfoManager getInstance() {
        return instance;
    }

    /**
     * Asks the game server for this user's record. The callback gets the answer, or the error, with
     * the header that later requests for this user use.
     */
    public void requestUserInfo(UserInfoCallback callback) {
        // Built before posting, so both outcomes receive the same instance the request used.
        RequestHeader requestHeader = new RequestHeader();
        PostIdSender.post("/user/info", requestHeader, Collections.emptyMap(), new ResultCallback() {
            @Override
            public void onResult(String response) {
                callback.onSuccess(response, requestHeader);
            }

            @Override
            public void onError(int code, String message) {
                // The error code is dropped; onFailure sees only the message, which is the
                // exception text when the server could not be reached.
                callback.onFailure(message, requestHeader);
            }
        });
    }
}
