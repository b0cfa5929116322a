/*
 * Describes one invest tab and its sub-categories as plain fields. Its only logic is in
 * setProjectList, which accepts any List but stores an ArrayList. That lets getProjectList keep
 * its ArrayList return type.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.ArrayList;
import java.util.List;

/**
 * An invest tab: its key, name, bubble text and sub-categories.
 */
public class InvestCategory {

    private String name;
    private String key;
    private String bubble;
    /**
     * Starts empty, so getProjectList on a fresh object returns a list and not null.
     */
    private ArrayList<SubCategory> projectList = new ArrayList<>();

    public InvestCategory() {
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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getBubble() {
        return bubble;
    }

    public void setBubble(String bubble) {
        this.bubble = bubble;
    }

    public ArrayList<SubCategory> getProjectList() {
        return projectList;
    }

    public void setProjectList(List<SubCategory> projectList) {
        // A null or ArrayList argument is stored as given and stays shared with the caller. Any
        // other List, such as one from Arrays.asList, is copied into a new ArrayList, so later
        // changes to that source do not show here.
        this.projectList = projectList == null || projectList instanceof ArrayList
                ? (ArrayList<SubCategory>) projectList : new ArrayList<>(projectList);
    }

    /**
     * A sub-category: its key, name and banner list URL.
     */
    public static class SubCategory {

        /**
         * Identifies the sub-category within its tab; projectName is the shown name and bannerUrl
         * the address of its banner list.
         */
        private String key;
        private String projectName;
        private String bannerUrl;

        public SubCategory() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getProjectName() {
            return projectName;
        }

        public void setProjectName(String projectName) {
            this.projectName = projectName;
        }

        public String getBannerUrl() {
            return bannerUrl;
        }

        public void setBannerUrl(String bannerUrl) {
            this.bannerUrl = bannerUrl;
        }
    }
}
