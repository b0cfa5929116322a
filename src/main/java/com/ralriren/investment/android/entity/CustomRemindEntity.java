/*
 * Holds the choices for a custom reminder: lists of rate, limit and project options, the start and
 * end values selected in the rate and limit ranges, and the keys of the selected projects.
 * rateList and limitList share the nested Item type, which has an int name, an int key and a unit
 * string. Projects use ProjectItem, with an int key and a String name. None of the lists is
 * initialized, so each getter returns null until its setter runs, and the selected start and end
 * values default to 0.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.List;

public class CustomRemindEntity {

    private String hits;
    /**
     * Nothing ties a start to its end or to the option lists, so a start above its end is stored
     * as given.
     */
    private int selectedLimitStart;
    private int selectedLimitEnd;
    private List<CustomRemindEntity.Item> rateList;
    private int selectedRateStart;
    private int selectedRateEnd;
    private List<ProjectItem> projectsList;
    private List<CustomRemindEntity.Item> limitList;
    /**
     * Boxed Integer keys with no check here that each key appears in projectsList; duplicates are
     * kept.
     */
    private List<Integer> selectedProjectsKey;

    /**
     * The PREVENT_VERIFY branch prints Hack.class and drops any Throwable; all lists remain null.
     */
    public CustomRemindEntity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public int getSelectedLimitEnd() {
        return selectedLimitEnd;
    }

    public void setSelectedLimitEnd(int selectedLimitEnd) {
        this.selectedLimitEnd = selectedLimitEnd;
    }

    public int getSelectedLimitStart() {
        return selectedLimitStart;
    }

    public void setSelectedLimitStart(int selectedLimitStart) {
        this.selectedLimitStart = selectedLimitStart;
    }

    /**
     * Returns null unless setRateList has stored a list.
     */
    public List<Item> getRateList() {
        return rateList;
    }

    public void setRateList(List<Item> rateList) {
        this.rateList = rateList;
    }

    public String getHits() {
        return hits;
    }

    public void setHits(String hits) {
        this.hits = hits;
    }

    public int getSelectedRateStart() {
        return selectedRateStart;
    }

    public void setSelectedRateStart(int selectedRateStart) {
        this.selectedRateStart = selectedRateStart;
    }

    public List<ProjectItem> getProjectsList() {
        return projectsList;
    }

    public void setProjectsList(List<ProjectItem> projectsList) {
        this.projectsList = projectsList;
    }

    public List<Item> getLimitList() {
        return limitList;
    }

    public void setLimitList(List<Item> limitList) {
        this.limitList = limitList;
    }

    public int getSelectedRateEnd() {
        return selectedRateEnd;
    }

    public void setSelectedRateEnd(int selectedRateEnd) {
        this.selectedRateEnd = selectedRateEnd;
    }

    public List<Integer> getSelectedProjectsKey() {
        return selectedProjectsKey;
    }

    public void setSelectedProjectsKey(List<Integer> selectedProjectsKey) {
        this.selectedProjectsKey = selectedProjectsKey;
    }

    /**
     * Null lists print as the word null; non-null ones print each element through the toString of
     * Item or ProjectItem.
     */
    @Override
    public String toString() {
        return "CustomRemindEntity{" +
                "hits='" + hits + '\'' +
                ", selectedLimitStart=" + selectedLimitStart +
                ", selectedLimitEnd=" + selectedLimitEnd +
                ", rateList=" + rateList +
                ", selectedRateStart=" + selectedRateStart +
                ", selectedRateEnd=" + selectedRateEnd +
                ", projectsList=" + projectsList +
                ", limitList=" + limitList +
                ", selectedProjectsKey=" + selectedProjectsKey +
                '}';
    }

    /**
     * Option entry shared by rateList and limitList; name is an int here, not text, and toString
     * prints key before name.
     */
    public static class Item {

        private int name;
        private int key;
        private String unit;

        /**
         * Guarded print of Hack.class, as in the outer class; name and key stay 0 and unit stays
         * null.
         */
        public Item() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        public int getName() {
            return name;
        }

        public void setName(int name) {
            this.name = name;
        }

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "key=" + key +
                    ", name=" + name +
                    ", unit='" + unit + '\'' +
                    '}';
        }
    }

    /**
     * Project option pairing an int key with a String name; both are stored without checks.
     */
    public static class ProjectItem {
        private int key;
        private String name;

        /**
         * Same guarded Hack.class print; key stays 0 and name null until set.
         */
        public ProjectItem() {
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

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return "ProjectItem{" +
                    "key=" + key +
                    ", name='" + name + '\'' +
                    '}';
        }
    }
}
