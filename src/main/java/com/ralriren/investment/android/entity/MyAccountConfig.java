package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The account-menu configuration of the older account screen.
 */
public class MyAccountConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<MyAccountItem> data = new ArrayList<>();

    public MyAccountConfig() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public List<MyAccountItem> getData() {
        return data;
    }

    public void setData(List<MyAccountItem> data) {
        this.data = data;
    }

    /**
     * One row: a screen (className) or a page (url) to open; the rows of the account tab's list.
     */
    public static class MyAccountItem extends com.ralriren.investment.android.entity.MyAccountItem {

        private static final long serialVersionUID = 1L;
    }
}
