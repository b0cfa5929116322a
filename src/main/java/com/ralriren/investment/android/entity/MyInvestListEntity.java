/*
 * Holds one page of an investment list: page number, size, a has-next flag, a list of KeyValuePair
 * entries and a fastjson JSONObject for the list body. top and list start as empty objects, so
 * their getters return non-null until a setter replaces them. toString prints all five fields.
 */
package com.ralriren.investment.android.entity;

import com.alibaba.fastjson.JSONObject;
import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.ArrayList;
import java.util.List;

public class MyInvestListEntity {

    private int pageNo;
    private int size;
    private boolean isHasNext;
    private List<KeyValuePair> top = new ArrayList<>();
    /**
     * list is an untyped JSONObject, so callers read its keys and values as they arrive, without a
     * fixed item class.
     */
    private JSONObject list = new JSONObject();

    public MyInvestListEntity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Under the JavaBeans naming pattern, the accessors isIsHasNext and setIsHasNext expose a
     * property named isHasNext. Renaming them changes the property name that bean-based tools see.
     */
    public boolean isIsHasNext() {
        return isHasNext;
    }

    public void setIsHasNext(boolean isHasNext) {
        this.isHasNext = isHasNext;
    }

    public List<KeyValuePair> getTop() {
        return top;
    }

    public void setTop(List<KeyValuePair> top) {
        this.top = top;
    }


    public JSONObject getList() {
        return list;
    }

    public void setList(JSONObject list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "MyInvestListEntity{" +
                "isHasNext=" + isHasNext +
                ", pageNo=" + pageNo +
                ", size=" + size +
                ", top=" + top +
                ", list=" + list +
                '}';
    }
}
