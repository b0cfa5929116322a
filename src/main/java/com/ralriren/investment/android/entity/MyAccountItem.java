/*
 * Holds one row of the My-Account list as fifteen plain string properties, each null until its
 * setter runs, with no checks or derived values. The nested MyAccountConfig.MyAccountItem extends
 * it, so a config's data list carries these same fields. Because instances are serialized, the
 * field set and serialVersionUID together decide whether an earlier cached list can still be read
 * back.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.io.Serializable;

/**
 * One row of the My-Account list: a "group" header or a feature that opens a screen (className)
 * or a page (url). parentId ties a feature to the group above it; cornerMarkColor is hex
 * without "#". Serializable because the list is cached on disk.
 */
public class MyAccountItem implements Serializable {

    /**
     * Kept at 1 so Java serialization accepts lists cached before a compatible change; changing it
     * makes reading those cached rows throw InvalidClassException, while adding fields and leaving
     * it alone still reads old data, with the new fields left null.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Holds the id of the group row this feature belongs to; it is only a string matched against
     * another row's id, so nothing here checks that such a group exists.
     */
    private String parentId;
    private String type;
    private String code;
    private String className;
    private String packageName;
    private String url;
    private String title;
    private String subTitle;
    private String image;
    private String guide;
    private String displayedDesc;
    private String cornerMark;
    /**
     * Stored exactly as given, without the leading #, so a caller must add it before parsing it as
     * a colour.
     */
    private String cornerMarkColor;
    private String version;

    public MyAccountItem() {
        // Refers to Hack.class only when PatchVerifier.PREVENT_VERIFY is true, and any Throwable
        // from that is swallowed, so construction never fails on it and no field is set here.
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

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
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

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGuide() {
        return guide;
    }

    public void setGuide(String guide) {
        this.guide = guide;
    }

    public String getDisplayedDesc() {
        return displayedDesc;
    }

    public void setDisplayedDesc(String displayedDesc) {
        this.displayedDesc = displayedDesc;
    }

    public String getCornerMark() {
        return cornerMark;
    }

    public void setCornerMark(String cornerMark) {
        this.cornerMark = cornerMark;
    }

    public String getCornerMarkColor() {
        return cornerMarkColor;
    }

    public void setCornerMarkColor(String cornerMarkColor) {
        this.cornerMarkColor = cornerMarkColor;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
