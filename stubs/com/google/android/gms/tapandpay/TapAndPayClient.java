// Stand-in for Google Pay's TapAndPay client (not served by any registry, with the members
// GooglePayWalletHandler calls): a plain wallet on this device whose state (wallet id, hardware id,
// tokens id -> state) lives in the app's SharedPreferences.
package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.TokenStatus;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class TapAndPayClient {
    private static final String ACTION_CREATE_WALLET = "com.google.android.gms.tapandpay.CREATE_WALLET";
    private static final String ACTION_PUSH_TOKENIZE = "com.google.android.gms.tapandpay.PUSH_TOKENIZE";

    private static final String PREFS = "tapandpay_standin";
    private static final String WALLET_ID = "wallet_id";
    private static final String HARDWARE_ID = "hardware_id";
    private static final String TOKEN = "token_";
    private static final int NO_WALLET = 15002;
    private static final int UNKNOWN_TOKEN = 15003;
    private static final int TOKEN_ACTIVE = 5;

    private final SharedPreferences prefs;
    private TapAndPay.DataChangedListener listener;

    TapAndPayClient(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void registerDataChangedListener(TapAndPay.DataChangedListener listener) {
        this.listener = listener;
    }

    /** The active wallet's id; fails with 15002 while there is none. */
    public Task<String> getActiveWalletId() {
        String walletId = prefs.getString(WALLET_ID, null);
        if (walletId == null) {
            return Tasks.forException(new ApiException(new Status(NO_WALLET)));
        }
        return Tasks.forResult(walletId);
    }

    /** Creates the wallet and opens its screen for a result. */
    @SuppressWarnings("deprecation")
    public void createWallet(Activity activity, int requestCode) {
        prefs.edit().putString(WALLET_ID, UUID.randomUUID().toString()).apply();
        notifyChanged();
        activity.startActivityForResult(new Intent(ACTION_CREATE_WALLET), requestCode);
    }

    /** This device's hardware id, made once and kept. */
    public Task<String> getStableHardwareId() {
        String hardwareId = prefs.getString(HARDWARE_ID, null);
        if (hardwareId == null) {
            hardwareId = UUID.randomUUID().toString();
            prefs.edit().putString(HARDWARE_ID, hardwareId).apply();
        }
        return Tasks.forResult(hardwareId);
    }

    /** The state of a kept token; 15002 with no wallet, 15003 for an unknown token. */
    public Task<TokenStatus> getTokenStatus(int tokenServiceProvider, String tokenId) {
        if (!prefs.contains(WALLET_ID)) {
            return Tasks.forException(new ApiException(new Status(NO_WALLET)));
        }
        if (!prefs.contains(TOKEN + tokenId)) {
            return Tasks.forException(new ApiException(new Status(UNKNOWN_TOKEN)));
        }
        return Tasks.forResult(new TokenStatus(prefs.getInt(TOKEN + tokenId, 0)));
    }

    /** Keeps a new active token and opens the push-tokenize screen for a result. */
    @SuppressWarnings("deprecation")
    public void pushTokenize(Activity activity, PushTokenizeRequest request, int requestCode) {
        String tokenId = UUID.randomUUID().toString();
        prefs.edit().putInt(TOKEN + tokenId, TOKEN_ACTIVE).apply();
        notifyChanged();
        activity.startActivityForResult(new Intent(ACTION_PUSH_TOKENIZE).putExtra(TapAndPay.EXTRA_ISSUER_TOKEN_ID, tokenId), requestCode);
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onDataChanged();
        }
    }
}
