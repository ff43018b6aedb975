/*
 * Wraps the private "prefs" file and its "loggedin" boolean; the public key lets other code open
 * the same file.
 */
package com.melroto.testmode;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    private SharedPreferences sharedPreferences;
    public String key = "prefs";
    private String loggedInKey = "loggedin";

    public SessionManager(Context context) {
        sharedPreferences = context.getSharedPreferences(key, context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        return sharedPreferences.getBoolean(loggedInKey, false);
    }

    public void setLoggedIn(boolean loggedIn) {
        // apply() writes asynchronously, but later reads through the same SharedPreferences see
        // the new value at once.
        sharedPreferences.edit().putBoolean(loggedInKey, loggedIn).apply();
    }
}
