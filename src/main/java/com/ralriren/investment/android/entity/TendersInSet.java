/*
 * Holds one page of Tender entries from a bid set plus the total page count that tells a caller
 * whether more pages exist.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the bids in a bid set and the number of pages.
 */
public class TendersInSet {

    private List<Tender> data = new ArrayList<>();
    /**
     * 0 when never set, so a caller comparing its page number against it sees no further pages.
     */
    private int totalPage;

    public TendersInSet() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public List<Tender> getData() {
        return data;
    }

    public void setData(List<Tender> data) {
        this.data = data;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
