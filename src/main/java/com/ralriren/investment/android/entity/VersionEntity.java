/*
 * Makes entity.app.VersionEntity available under this package name, adding only the constructors
 * and its own Parcelable CREATOR.
 */
package com.ralriren.investment.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The older screens' update information: the same thing as entity.app.VersionEntity.
 */
public class VersionEntity extends com.ralriren.investment.android.entity.app.VersionEntity {

    public VersionEntity() {
        super();
    }

    protected VersionEntity(Parcel in) {
        super(in);
    }

    /**
     * Needed so a parcel holding this class is rebuilt as VersionEntity rather than the parent
     * type; all field reading is left to the parent's Parcel constructor.
     */
    public static final Parcelable.Creator<VersionEntity> CREATOR = new Parcelable.Creator<VersionEntity>() {
        @Override
        public VersionEntity createFromParcel(Parcel source) {
            return new VersionEntity(source);
        }

        @Override
        public VersionEntity[] newArray(int size) {
            return new VersionEntity[size];
        }
    };
}
