/*
 * Parcelable that exposes one string for use in searching.
 */
package com.ralriren.investment.android.entity;

import android.os.Parcelable;

public interface SearchParcelable extends Parcelable {
    String getSearchableString();
}
