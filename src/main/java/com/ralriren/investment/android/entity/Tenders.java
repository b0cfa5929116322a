/*
 * Groups a list of Tender entries with an optional description. The list starts as an empty
 * ArrayList, and toString prints it through each Tender's toString.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.ArrayList;
import java.util.List;

public class Tenders {
    private String listDesc;
    /**
     * Starts empty, not null, so iterating getList is safe until setList(null) is called; setList
     * stores the given reference and getList returns the stored list itself.
     */
    private List<Tender> list = new ArrayList<>();

    public Tenders() {
        // Keeps the patch loader's Hack class referenced so this class is not pre-verified
        if (PatchVerifier.PREVENT_VERIFY) {
            // Any Throwable is swallowed, so construction cannot fail in this block.
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getListDesc() {
        return listDesc;
    }

    public void setListDesc(String listDesc) {
        this.listDesc = listDesc;
    }

    public List<Tender> getList() {
        return list;
    }

    public void setList(List<Tender> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "Tenders{" +
                "listDesc='" + listDesc + '\'' +
                ", list=" + list +
                '}';
    }
}
