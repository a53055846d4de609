// Stand-in for Google Pay's TapAndPay entry point (not served by any registry, with the members
// GooglePayWalletHandler and TapAndPayClient use).
package com.google.android.gms.tapandpay;

import android.app.Activity;

public final class TapAndPay {
    public static final String EXTRA_ISSUER_TOKEN_ID = "extra_issuer_token_id";

    /** Hears each change of the wallet's data. */
    public interface DataChangedListener {
        void onDataChanged();
    }

    private TapAndPay() {
    }

    public static TapAndPayClient getClient(Activity activity) {
        return new TapAndPayClient(activity.getApplicationContext());
    }
}
