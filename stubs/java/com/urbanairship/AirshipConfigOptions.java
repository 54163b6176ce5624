/*
 * Stand-in for the Urban Airship push host (not served by any registry): the options the apps build
 * before take-off. Only the members the apps call.
 */
package com.urbanairship;

public class AirshipConfigOptions {
    public final boolean inProduction;
    public final String developmentAppKey, developmentAppSecret, productionAppKey, productionAppSecret, gcmSender;

    private AirshipConfigOptions(Builder b) {
        inProduction = b.inProduction;
        developmentAppKey = b.developmentAppKey;
        developmentAppSecret = b.developmentAppSecret;
        productionAppKey = b.productionAppKey;
        productionAppSecret = b.productionAppSecret;
        gcmSender = b.gcmSender;
    }

    /** The key of the pair that inProduction selects. */
    public String getAppKey() {
        return inProduction ? productionAppKey : developmentAppKey;
    }

    public static class Builder {
        private boolean inProduction;
        private String developmentAppKey, developmentAppSecret, productionAppKey, productionAppSecret, gcmSender;

        public Builder setInProduction(boolean value) { inProduction = value; return this; }
        public Builder setDevelopmentAppKey(String value) { developmentAppKey = value; return this; }
        public Builder setDevelopmentAppSecret(String value) { developmentAppSecret = value; return this; }
        public Builder setProductionAppKey(String value) { productionAppKey = value; return this; }
        public Builder setProductionAppSecret(String value) { productionAppSecret = value; return this; }
        public Builder setGcmSender(String value) { gcmSender = value; return this; }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions(this);
        }
    }
}
