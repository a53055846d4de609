// Stand-in for TapAndPay's token status (not served by any registry, with the member
// GooglePayWalletHandler calls): a token's state.
package com.google.android.gms.tapandpay.issuer;

public class TokenStatus {
    private final int tokenState;

    public TokenStatus(int tokenState) {
        this.tokenState = tokenState;
    }

    public int getTokenState() {
        return tokenState;
    }
}
