package com.ralriren.investment.android.entity;

/**
 * The older calendar screen's name for the same reply: it is entity.calendar.DayItem, whose Item
 * it inherits.
 */
public class DayItem extends com.ralriren.investment.android.entity.calendar.DayItem {
}
