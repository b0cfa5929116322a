/*
 * Parcelable result that reports whether it is done, with title and description.
 */
package com.ralriren.investment.android.entity;

import android.os.Parcelable;

public interface ProgressResult extends Parcelable {
    boolean isDone();
    String getTitle();
    String getDesc();
}
