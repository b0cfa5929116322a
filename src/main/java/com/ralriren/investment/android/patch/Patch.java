package com.ralriren.investment.android.patch;

import com.hack.Hack;

/**
 * One hot patch: a dex/jar file named {@link #getName()} for one app version (and channel, empty
 * for all), listed by the server's patch/search and kept in patches.xml. Patches install in
 * ascending {@link #getOrder()}.
 */
public class Patch implements Comparable<Patch> {

    private String id;
    /** File name inside the patch directory. */
    private String name;
    private String md5;
    private String channel;
    /** App version name the patch belongs to. */
    private String version;
    /** API level the patch was built for. */
    private int level;
    private int order;
    private String downloadUrl;

    public Patch() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public int compareTo(Patch another) {
        return order < another.order ? -1 : (order == another.order ? 0 : 1);
    }

    @Override
    public String toString() {
        return "Patch{id='" + id + "', name='" + name + "', md5='" + md5 + "', channel='" + channel
                + "', version='" + version + "', level=" + level + ", order=" + order
                + ", downloadUrl='" + downloadUrl + "'}";
    }
}
