/*
 * Holds one page of deposit records: a list of DepositMoneyItem rows, a list of KeyValuePair
 * entries under top, and two counts. Nothing ties itemSize or total to the actual list sizes; each
 * count holds whatever value was set.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.ArrayList;
import java.util.List;

public class DepositMoneyListEntity {
    private int itemSize;
    private int total;
    private List<KeyValuePair> top;
    private List<DepositMoneyItem> list;

    public DepositMoneyListEntity() {
        super();
        // Both lists start empty here, so the getters return non-null until setTop or setList
        // replaces them, possibly with null.
        top = new ArrayList<>();
        list = new ArrayList<>();
        // references Hack so the class is not pre-verified
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public int getItemSize() {
        return itemSize;
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<KeyValuePair> getTop() {
        return top;
    }

    public void setTop(List<KeyValuePair> top) {
        this.top = top;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes show up in this
     * entity.
     */
    public List<DepositMoneyItem> getList() {
        return list;
    }

    public void setList(List<DepositMoneyItem> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "DepositMoneyListEntity{" +
                "itemSize=" + itemSize +
                ", total=" + total +
                ", top=" + top +
                ", list=" + list +
                '}';
    }
}
