/*
 * Process-wide accessor for the sign-in preferences file. A lazily created singleton wraps a
 * private SharedPreferences. b() finds the default stored GoogleSignInAccount in two reads: first
 * its id, then its JSON under a key built from that id.
 */
package com.google.android.gms.auth.api.signin.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class a {
    private static final Lock instanceLock = new ReentrantLock();
    private static a instance;
    private final Lock prefsLock = new ReentrantLock();
    private final SharedPreferences prefs;
    
    private a(final Context context) {
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }
    
    /**
     * Creation runs under instanceLock, so concurrent first calls share one instance. Only the
     * application context is kept, so no shorter-lived context is retained, and contexts passed in
     * later calls are ignored.
     */
    public static a a(final Context context) {
        Preconditions.checkNotNull(context);
        instanceLock.lock();
        try {
            if (instance == null) {
                instance = new a(context.getApplicationContext());
            }
            return instance;
        }
        finally {
            instanceLock.unlock();
        }
    }
    
    private static String key(final String prefix, final String id) {
        // Builds keys of the form "prefix:id"; for example, "googleSignInAccount" and "42"
        // give "googleSignInAccount:42". A null part becomes "null".
        return new StringBuilder(String.valueOf(prefix).length() + 1 + String.valueOf(id).length()).append(prefix).append(":").append(id).toString();
    }
    
    /**
     * Returns null for a null or empty id, a missing entry, or JSON that fails to parse.
     */
    private final GoogleSignInAccount getAccount(final String id) {
        if (!TextUtils.isEmpty(id)) {
            final String json = this.getValue(key("googleSignInAccount", id));
            if (json != null) {
                try {
                    return GoogleSignInAccount.zab(json);
                }
                catch (JSONException ex) {
                    return null;
                }
            }
        }
        return null;
    }
    
    private final String getValue(final String key) {
        // Each read takes prefsLock; getString returns null when the key is absent.
        this.prefsLock.lock();
        try {
            return this.prefs.getString(key, null);
        }
        finally {
            this.prefsLock.unlock();
        }
    }
    
    public GoogleSignInAccount b() {
        // A missing default id becomes null, which getAccount turns into a null account.
        return this.getAccount(this.getValue("defaultGoogleSignInAccount"));
    }
}
