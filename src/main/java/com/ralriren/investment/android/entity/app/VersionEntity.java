/*
 * Carries one update-check result between screens. Fields go into a Parcel in a fixed order, with
 * booleans as single bytes. The Parcel constructor reads them back in that same order, after
 * this() has set the defaults. A field added on one side must be added on the other at the same
 * position.
 */
package com.ralriren.investment.android.entity.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * Update information from version/check (or rebuilt from the stored update keys): whether a newer
 * version exists, whether it is forced, and where to get it. It travels to the download dialog
 * as a Parcelable. showIgnore (offer "ignore this version") starts true; a check the user asked
 * for turns it off.
 */
public class VersionEntity implements Parcelable {

    private boolean newVersion;
    private boolean force;
    private String version;
    private String url;
    private String title;
    private String description;
    /**
     * Every new instance starts with this set to true, but a parceled copy takes the value that
     * was written, not this default.
     */
    private boolean showIgnore = true;

    /**
     * When PatchVerifier.PREVENT_VERIFY is set, the constructor refers to Hack.class and swallows
     * any Throwable this raises, so building an entity never fails on that path.
     */
    public VersionEntity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    protected VersionEntity(Parcel in) {
        this();
        // Any non-zero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        this.newVersion = in.readByte() != 0;
        this.force = in.readByte() != 0;
        this.version = in.readString();
        this.url = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.showIgnore = in.readByte() != 0;
    }

    public boolean isNewVersion() {
        return newVersion;
    }

    public void setNewVersion(boolean newVersion) {
        this.newVersion = newVersion;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isShowIgnore() {
        return showIgnore;
    }

    public void setShowIgnore(boolean showIgnore) {
        this.showIgnore = showIgnore;
    }

    @Override
    public String toString() {
        // Lists every field except description.
        return "VersionEntity{newVersion=" + newVersion + ", force=" + force + ", version='" + version
                + "', url='" + url + "', title='" + title + "', showIgnore=" + showIgnore + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the read order in the Parcel constructor: two flags, four strings,
        // then showIgnore.
        dest.writeByte((byte) (newVersion ? 1 : 0));
        dest.writeByte((byte) (force ? 1 : 0));
        dest.writeString(this.version);
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeByte((byte) (showIgnore ? 1 : 0));
    }

    /**
     * Rebuilds entities through the Parcel constructor, and its initializer runs the same guarded
     * Hack.class reference as the constructors.
     */
    public static final Parcelable.Creator<VersionEntity> CREATOR = new Parcelable.Creator<VersionEntity>() {
        {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        @Override
        public VersionEntity createFromParcel(Parcel source) {
            return new VersionEntity(source);
        }

        @Override
        public VersionEntity[] newArray(int size) {
            return new VersionEntity[size];
        }
    };
}
