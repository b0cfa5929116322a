/*
 * Single-method callback that receives the picked lower and upper bounds as two ints.
 */
package com.ralriren.investment.android.widget;

/**
 * 范围选择对话框选择后的回调接口
 */
public interface OnRangeSelectDialogSelectListener {
    public void onRangeSelected(int lowerRange,int upperRange);
}
