package com.google.android.gms.auth.api.signin.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

/**
 * Process-wide accessor for sign-in entries kept in the "com.google.android.gms.signin"
 * preferences.
 */
public class a {
    private static final Lock c = new ReentrantLock();
    private static a d;
    private final Lock a = new ReentrantLock();
    private final SharedPreferences b;
    
    private a(final Context context) {
        super();
        this.b = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }
    
    /**
     * Lazily creates the single instance under the static lock. Later calls return that instance
     * whatever context they pass.
     */
    public static a a(final Context obj) {
        Preconditions.checkNotNull(obj);
        final Lock c = com.google.android.gms.auth.api.signin.a.a.c;
        c.lock();
        try {
            if (com.google.android.gms.auth.api.signin.a.a.d == null) {
                // Uses the application context so the singleton holds no reference to a caller's
                // Activity.
                com.google.android.gms.auth.api.signin.a.a.d = new a(obj.getApplicationContext());
            }
            final a d = com.google.android.gms.auth.api.signin.a.a.d;
            return d;
        }
        finally {
            com.google.android.gms.auth.api.signin.a.a.c.unlock();
        }
    }
    
    private static String c(final String str, final String str2) {
        // Builds keys of the form "prefix:suffix"; for example, "googleSignInAccount" and "42"
        // give "googleSignInAccount:42". A null part becomes "null".
        return new StringBuilder(String.valueOf(str).length() + 1 + String.valueOf(str2).length()).append(str).append(":").append(str2).toString();
    }
    
    /**
     * Returns null for a null or empty id, a missing entry, or unparsable JSON.
     */
    private final GoogleSignInAccount d(final String str) {
        if (!TextUtils.isEmpty(str)) {
            final String e = this.e(c("googleSignInAccount", str));
            if (e != null) {
                try {
                    return GoogleSignInAccount.zab(e);
                }
                catch (JSONException ex) {
                    return null;
                }
            }
        }
        return null;
    }
    
    private final String e(final String key) {
        this.a.lock();
        try {
            return this.b.getString(key, null);
        }
        finally {
            this.a.unlock();
        }
    }
    
    /**
     * Two lookups: the default entry holds an id, and that id keys the stored account JSON.
     */
    public GoogleSignInAccount b() {
        return this.d(this.e("defaultGoogleSignInAccount"));
    }
}
