/*
 * Provides the install-wide user id that RequestHeader sends to the game server.
 */
package common;

import android.content.Context;

import java.util.UUID;

public class UserManager {
    private static final UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    /**
     * Made on first use and kept in LocalPrefs, so it stays the same for the install.
     */
    public String getUserId(Context context) {
        String userId = LocalPrefs.getInstance().getString("user_id", "");
        // An empty stored value counts as missing: a random 36-character UUID is generated and
        // saved with apply.
        if (userId.isEmpty()) {
            userId = UUID.randomUUID().toString();
            LocalPrefs.getInstance().putString("user_id", userId);
        }
        return userId;
    }
}
