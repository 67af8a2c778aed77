/* Stand-in for the one-key phone login SDK's auth page theme (see OneKeyLoginManager). */
package com.chuanglan.shanyan_sdk.tool;

public class ShanYanUIConfig {

    private final String navText;

    private ShanYanUIConfig(Builder builder) {
        navText = builder.navText;
    }

    public String getNavText() {
        return navText;
    }

    public static class Builder {
        private String navText = "";

        public Builder setNavText(String navText) {
            this.navText = navText;
            return this;
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(this);
        }
    }
}
