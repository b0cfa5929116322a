/*
 * Holds one press report for display; every field is a string and there is no logic. The date in
 * createTime stays the text as received, and the two links are separate: path leads to the picture
 * and detail to the report page.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * A press report: medium, title, summary, date, picture URL (path) and the page (detail).
 */
public class MediaReport {

    private String name;
    private String title;
    private String description;
    /**
     * Kept as the text received; ordering or formatting by date needs it parsed first.
     */
    private String createTime;
    private String path;
    private String detail;

    public MediaReport() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
