package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * A hot patch: its dex file name and md5, the app version and channel it is for (empty: all),
 * the API level, where to download it, and its place in the install order.
 */
public class Patch implements Comparable<Patch> {

    private String id;
    private String name;
    private String md5;
    private String version;
    private String channel;
    private String downloadUrl;
    private int level;
    private int order;

    public Patch() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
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

    /** Patches install in ascending order. */
    @Override
    public int compareTo(Patch another) {
        return order < another.order ? -1 : (order == another.order ? 0 : 1);
    }

    @Override
    public String toString() {
        return "Patch{id='" + id + "', name='" + name + "', version='" + version + "', channel='" + channel
                + "', level=" + level + ", order=" + order + '}';
    }
}
