/*
 * Gives this install a lasting id, kept in the app's private "mzsdk" preferences under "zmuid".
 */
package com.evletix.mzsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PhoneUtils {
    private final Context context;

    public PhoneUtils(Context context) {
        this.context = context;
    }

    /** The id of this install: made on the first call, then kept. */
    public String makeZmUid() {
        SharedPreferences prefs = context.getSharedPreferences("mzsdk", Context.MODE_PRIVATE);
        String uid = prefs.getString("zmuid", null);
        if (uid == null) {
            // A random UUID without its four hyphens leaves 32 hex digits. apply updates the
            // in-memory preferences at once, so the next call reads the same id.
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("zmuid", uid).apply();
        }
        return uid;
    }
}
