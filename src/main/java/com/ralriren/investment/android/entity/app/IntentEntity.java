/*
 * Carries package and class names, three tab codes, title, url, an error hint, a version and three
 * flags between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * handle the same twelve fields in the same order, and CREATOR hands each incoming parcel to that
 * constructor, so the two field lists must be changed together. Every constructor, and the CREATOR
 * object, ends with the same guarded reference to Hack.class.
 */
package com.ralriren.investment.android.entity.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

public class IntentEntity implements Parcelable {

    private String packageName;
    private String className;
    private String tabCode;
    private String tabSubCode;
    private String tabSubSubCode;
    private String title;
    private String url;
    private boolean download;
    private String errorHint;
    private boolean needLogin;
    private String version;
    /**
     * Starts true for objects built by the public constructors; the Parcel constructor overwrites
     * it with whatever byte the parcel holds.
     */
    private boolean showUnderline = true;

    public IntentEntity() {
        // When PatchVerifier.PREVENT_VERIFY is set, Hack.class is referenced by printing it; the
        // empty catch keeps any Throwable from that, such as a class that cannot be loaded, from
        // escaping the constructor.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * Parcel carries no field names, so reads must follow writeToParcel exactly: seven strings,
     * the download byte, errorHint, the needLogin byte, version, then the showUnderline byte;
     * swapping two reads of the same type puts values in the wrong fields without any error.
     */
    protected IntentEntity(Parcel in) {
        packageName = in.readString();
        className = in.readString();
        tabCode = in.readString();
        tabSubCode = in.readString();
        tabSubSubCode = in.readString();
        title = in.readString();
        url = in.readString();
        // Any nonzero byte reads back as true, matching the 1 or 0 that writeToParcel writes.
        download = in.readByte() != 0;
        errorHint = in.readString();
        needLogin = in.readByte() != 0;
        version = in.readString();
        showUnderline = in.readByte() != 0;
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * Package name, class name and error hint stay null, download and needLogin stay false, and
     * showUnderline stays true.
     */
    public IntentEntity(String title, String url) {
        this.title = title;
        this.url = url;
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * Title, url and tab codes stay null; flags keep their defaults.
     */
    public IntentEntity(String packageName, String className, String errorHint) {
        this.packageName = packageName;
        this.className = className;
        this.errorHint = errorHint;
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getTabCode() {
        return tabCode;
    }

    public void setTabCode(String tabCode) {
        this.tabCode = tabCode;
    }

    public String getTabSubCode() {
        return tabSubCode;
    }

    public void setTabSubCode(String tabSubCode) {
        this.tabSubCode = tabSubCode;
    }

    public String getTabSubSubCode() {
        return tabSubSubCode;
    }

    public void setTabSubSubCode(String tabSubSubCode) {
        this.tabSubSubCode = tabSubSubCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public String getErrorHint() {
        return errorHint;
    }

    public void setErrorHint(String errorHint) {
        this.errorHint = errorHint;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isShowUnderline() {
        return showUnderline;
    }

    public void setShowUnderline(boolean showUnderline) {
        this.showUnderline = showUnderline;
    }

    @Override
    public String toString() {
        return "IntentEntity{" +
                "packageName='" + packageName + '\'' +
                ", className='" + className + '\'' +
                ", tabCode='" + tabCode + '\'' +
                ", tabSubCode='" + tabSubCode + '\'' +
                ", tabSubSubCode='" + tabSubSubCode + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", download=" + download +
                ", errorHint='" + errorHint + '\'' +
                ", needLogin=" + needLogin +
                ", version='" + version + '\'' +
                ", showUnderline=" + showUnderline +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings and bytes are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract read back by the Parcel constructor; a new field must be
        // added at the same position in both places.
        dest.writeString(packageName);
        dest.writeString(className);
        dest.writeString(tabCode);
        dest.writeString(tabSubCode);
        dest.writeString(tabSubSubCode);
        dest.writeString(title);
        dest.writeString(url);
        // Each boolean takes one byte, written as 1 for true and 0 for false.
        dest.writeByte((byte) (download ? 1 : 0));
        dest.writeString(errorHint);
        dest.writeByte((byte) (needLogin ? 1 : 0));
        dest.writeString(version);
        dest.writeByte((byte) (showUnderline ? 1 : 0));
    }

    /**
     * The Parcelable framework finds this static CREATOR to rebuild instances; its initializer
     * block runs the same guarded Hack.class reference once, when the anonymous object is created.
     */
    public static final Parcelable.Creator<IntentEntity> CREATOR = new Parcelable.Creator<IntentEntity>() {
        {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        public IntentEntity createFromParcel(Parcel source) {
            return new IntentEntity(source);
        }

        public IntentEntity[] newArray(int size) {
            // The returned array is filled with nulls; callers fill each slot.
            return new IntentEntity[size];
        }
    };
}
