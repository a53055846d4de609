// Stand-in for TapAndPay's token status (not served by any registry, kept under the name
// GooglePayWalletHandler uses): a token's state.
package com.google.android.gms.tapandpay.issuer;

public class b {
    private final int tokenState;

    public b(int tokenState) {
        this.tokenState = tokenState;
    }

    public int y() {
        return tokenState;
    }
}
