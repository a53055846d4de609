// Stand-in for TapAndPay's UserAddress (not served by any registry, with the builder members
// GooglePayWalletHandler calls): the card holder's address.
package com.google.android.gms.tapandpay.issuer;

/**
 * Keeps what was set on its Builder in public final fields. setLocality fills city, and
 * setAdministrativeArea fills state. build() copies them as they stand, so an unset field stays
 * null.
 */
public class UserAddress {
    public final String name;
    public final String address1;
    public final String address2;
    public final String city;
    public final String state;
    public final String country;
    public final String postalCode;
    public final String phone;

    private UserAddress(Builder builder) {
        name = builder.name;
        address1 = builder.address1;
        address2 = builder.address2;
        city = builder.city;
        state = builder.state;
        country = builder.country;
        postalCode = builder.postalCode;
        phone = builder.phone;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String name;
        private String address1;
        private String address2;
        private String city;
        private String state;
        private String country;
        private String postalCode;
        private String phone;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setAddress1(String address1) {
            this.address1 = address1;
            return this;
        }

        public Builder setAddress2(String address2) {
            this.address2 = address2;
            return this;
        }

        public Builder setLocality(String city) {
            this.city = city;
            return this;
        }

        public Builder setAdministrativeArea(String state) {
            this.state = state;
            return this;
        }

        public Builder setCountryCode(String country) {
            this.country = country;
            return this;
        }

        public Builder setPostalCode(String postalCode) {
            this.postalCode = postalCode;
            return this;
        }

        public Builder setPhoneNumber(String phone) {
            this.phone = phone;
            return this;
        }

        public UserAddress build() {
            return new UserAddress(this);
        }
    }
}
