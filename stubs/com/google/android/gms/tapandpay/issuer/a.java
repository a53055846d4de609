// Stand-in for TapAndPay's push-tokenize request (not served by any registry, with the builder
// names GooglePayWalletHandler uses): the card to add to the wallet.
package com.google.android.gms.tapandpay.issuer;

public class a {
    public final byte[] opaquePaymentCard;
    public final int network;
    public final int tokenServiceProvider;
    public final String displayName;
    public final String lastDigits;
    public final UserAddress address;

    private a(Builder builder) {
        opaquePaymentCard = builder.opaquePaymentCard;
        network = builder.network;
        tokenServiceProvider = builder.tokenServiceProvider;
        displayName = builder.displayName;
        lastDigits = builder.lastDigits;
        address = builder.address;
    }

    public static Builder a_2() {
        return new Builder();
    }

    // Java forbids a nested class named like its enclosing class, hence Builder.
    public static class Builder {
        private byte[] opaquePaymentCard;
        private int network;
        private int tokenServiceProvider;
        private String displayName;
        private String lastDigits;
        private UserAddress address;

        public Builder e(byte[] opaquePaymentCard) {
            this.opaquePaymentCard = opaquePaymentCard;
            return this;
        }

        public Builder d(int network) {
            this.network = network;
            return this;
        }

        public Builder f(int tokenServiceProvider) {
            this.tokenServiceProvider = tokenServiceProvider;
            return this;
        }

        public Builder b(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder c(String lastDigits) {
            this.lastDigits = lastDigits;
            return this;
        }

        public Builder g(UserAddress address) {
            this.address = address;
            return this;
        }

        public a a() {
            return new a(this);
        }
    }
}
