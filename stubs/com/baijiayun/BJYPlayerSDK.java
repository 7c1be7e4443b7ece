/* Stand-in for the Baijiayun player SDK (not served here): global player settings. */
package com.baijiayun;

import android.content.Context;

public class BJYPlayerSDK {
    public static boolean DEVELOP_MODE;
    public static String CUSTOM_DOMAIN;
    public static boolean ENCRYPT;
    public static Context context;

    public static class Builder {
        private final Context context;
        private boolean developMode;
        private String customDomain;
        private boolean encrypt;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setDevelopMode(boolean developMode) {
            this.developMode = developMode;
            return this;
        }

        public Builder setCustomDomain(String customDomain) {
            this.customDomain = customDomain;
            return this;
        }

        public Builder setEncrypt(boolean encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        public void build() {
            BJYPlayerSDK.context = context;
            DEVELOP_MODE = developMode;
            CUSTOM_DOMAIN = customDomain;
            ENCRYPT = encrypt;
        }
    }
}
