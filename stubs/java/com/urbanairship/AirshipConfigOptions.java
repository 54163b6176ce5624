/*
 * Stand-in for the Urban Airship push host (not served by any registry): the options the apps build
 * before take-off. Only the members the apps call; no push server is contacted, so it keeps none
 * of the values.
 */
package com.urbanairship;

public class AirshipConfigOptions {
    public static class Builder {
        public Builder setInProduction(boolean value) { return this; }
        public Builder setDevelopmentAppKey(String value) { return this; }
        public Builder setDevelopmentAppSecret(String value) { return this; }
        public Builder setProductionAppKey(String value) { return this; }
        public Builder setProductionAppSecret(String value) { return this; }
        public Builder setGcmSender(String value) { return this; }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions();
        }
    }
}
