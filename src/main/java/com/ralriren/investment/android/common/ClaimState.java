package com.ralriren.investment.android.common;

/**
 * 债权状态：'审核中'、'已还款'、'还款中'、'逾期中'、'待回款'、'圈存中'
 * 审核中:"AUDIT"、'已还款'："PAY_OFF"、'还款中'："REPAY"、'逾期中'："OVERDUE"、'待回款'：'TO_BE_PAID"、'圈存中' ："ALLOWANCE"
 */
public enum ClaimState {
    AUDIT,//审核中
    PAY_OFF,//已还款
    REPAY,//还款中
    OVERDUE,//逾期中
    TO_BE_PAID,//待回款
    ALLOWANCE//圈存中
}
