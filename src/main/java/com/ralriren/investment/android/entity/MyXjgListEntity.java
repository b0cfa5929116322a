/*
 * Carries one page of a paged Xjg list. It holds paging state (pageNo, size, isHasNext), two int
 * button values, a list of KeyValuePair entries in top, and the rows themselves as an untyped
 * fastjson JSONObject in list. The constructor fills both containers with empty ones, and toString
 * prints every field, including the contents of both containers.
 */
package com.ralriren.investment.android.entity;

import com.alibaba.fastjson.JSONObject;
import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.ArrayList;
import java.util.List;

/**
 * 现金管我的钱列表数据
 */
public class MyXjgListEntity {

    /**
     * 当前翻页页码
     */
    private int pageNo;
    /**
     * 翻页页大小
     */
    private int size;
    /**
     * 是否还有下一页面
     */
    private boolean isHasNext;
    /**
     * "买入"按钮
     */
    private int buyButton;
    /**
     * "卖出"按钮
     */
    private int redeemButton;
    private List<KeyValuePair> top;
    private JSONObject list;

    /**
     * Starts top as an empty ArrayList and list as an empty JSONObject, so a fresh object returns
     * empty containers rather than null. setTop and setList can still replace them with null. The
     * PREVENT_VERIFY check afterwards swallows any Throwable.
     */
    public MyXjgListEntity() {
        this.top = new ArrayList<>();
        this.list = new JSONObject();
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
     * Reads the boolean field isHasNext under the names isIsHasNext and setIsHasNext, keeping the
     * field's own "is" prefix.
     */
    public boolean isIsHasNext() {
        return isHasNext;
    }

    public void setIsHasNext(boolean isHasNext) {
        this.isHasNext = isHasNext;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller who adds to it changes this entity.
     */
    public List<KeyValuePair> getTop() {
        return top;
    }

    public void setTop(List<KeyValuePair> top) {
        this.top = top;
    }

    /**
     * Returns the stored JSONObject itself; rows put into it by a caller become part of this
     * entity.
     */
    public JSONObject getList() {
        return list;
    }

    public void setList(JSONObject list) {
        this.list = list;
    }

    public int getBuyButton() {
        return buyButton;
    }

    public void setBuyButton(int buyButton) {
        this.buyButton = buyButton;
    }

    public int getRedeemButton() {
        return redeemButton;
    }

    public void setRedeemButton(int redeemButton) {
        this.redeemButton = redeemButton;
    }

    @Override
    public String toString() {
        return "MyXjgListEntity{" +
                "pageNo=" + pageNo +
                ", size=" + size +
                ", isHasNext=" + isHasNext +
                ", buyButton=" + buyButton +
                ", redeemButton=" + redeemButton +
                ", top=" + top +
                ", list=" + list +
                '}';
    }
}
