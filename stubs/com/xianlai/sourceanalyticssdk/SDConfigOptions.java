/* Small working replacement for the analytics SDK's start options (see SourceDataAPI). */
package com.xianlai.sourceanalyticssdk;

public class SDConfigOptions {

    final String serverUrl;
    final int appId;
    boolean log;
    boolean trackAppCrash;
    String channel;
    String subChannel;
    String hotVersion;
    String oaid;

    public SDConfigOptions(String serverUrl, int appId) {
        this.serverUrl = serverUrl;
        this.appId = appId;
    }

    public SDConfigOptions(int appId) {
        this(null, appId);
    }

    public SDConfigOptions enableLog(boolean log) {
        this.log = log;
        return this;
    }

    public SDConfigOptions setChannel(String channel, String subChannel) {
        this.channel = channel;
        this.subChannel = subChannel;
        return this;
    }

    public SDConfigOptions setHotVersion(String hotVersion) {
        this.hotVersion = hotVersion;
        return this;
    }

    public SDConfigOptions enableTrackAppCrash() {
        trackAppCrash = true;
        return this;
    }

    public SDConfigOptions setOAID(String oaid) {
        this.oaid = oaid;
        return this;
    }
}
