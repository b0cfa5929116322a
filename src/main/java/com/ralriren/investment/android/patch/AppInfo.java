/*
 * Holds the app's version name and code, label and channel. The package-private constructor limits
 * creation to this package, where InjectTool reads the public fields directly for version and
 * channel matching; toString serves logging.
 */
package com.ralriren.investment.android.patch;

/**
 * App信息
 */
public class AppInfo {
    public String versionName;
    public int versionCode;
    public String appName;
    /**
     * 渠道名
     */
    public String channel;

    AppInfo(String versionName, int versionCode, String appName, String channel) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.appName = appName;
        this.channel = channel;
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", appName='" + appName + '\'' +
                ", channel='" + channel + '\'' +
                '}';
    }
}
