/*
 * Holds one prize's data (a type code, name, numeric value with its unit, usage and expiry text,
 * and an optional IntentEntity) and carries it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the seven fields in the same order, and
 * CREATOR is what the platform calls to rebuild instances.
 */
package com.ralriren.investment.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.hack.Hack;
import com.ralriren.investment.android.entity.app.IntentEntity;
import com.ralriren.investment.android.patch.PatchVerifier;

public class Prize implements Parcelable {
    /**
     * Type code 4; compare it with getType() to pick out this kind of prize.
     */
    public static final int TYPE_POINTS = 4;
    private int type;
    private String name;
    private double value;
    private String valueUnit;
    private String usageDesc;
    private String expireText;
    /**
     * May be null; writeParcelable and readParcelable carry a null through the parcel unchanged.
     */
    private IntentEntity appSkipUrlConfiguration;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getValueUnit() {
        return valueUnit;
    }

    public void setValueUnit(String valueUnit) {
        this.valueUnit = valueUnit;
    }

    public String getUsageDesc() {
        return usageDesc;
    }

    public void setUsageDesc(String usageDesc) {
        this.usageDesc = usageDesc;
    }

    public String getExpireText() {
        return expireText;
    }

    public void setExpireText(String expireText) {
        this.expireText = expireText;
    }

    public IntentEntity getAppSkipUrlConfiguration() {
        return appSkipUrlConfiguration;
    }

    public void setAppSkipUrlConfiguration(IntentEntity appSkipUrlConfiguration) {
        this.appSkipUrlConfiguration = appSkipUrlConfiguration;
    }

    @Override
    public String toString() {
        return "Prize{" +
                "type=" + type +
                ", name='" + name + '\'' +
                ", value=" + value +
                ", valueUnit='" + valueUnit + '\'' +
                ", usageDesc='" + usageDesc + '\'' +
                ", expireText='" + expireText + '\'' +
                ", appSkipUrlConfiguration=" + appSkipUrlConfiguration +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format: Prize(Parcel) reads in exactly this sequence, so
        // any added, removed or reordered field must be mirrored there or later reads are
        // misaligned.
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeDouble(this.value);
        dest.writeString(this.valueUnit);
        dest.writeString(this.usageDesc);
        dest.writeString(this.expireText);
        dest.writeParcelable(this.appSkipUrlConfiguration, flags);
    }

    public Prize() {
        // Only when PatchVerifier.PREVENT_VERIFY is true, this references Hack.class by printing
        // it; any Throwable is swallowed, so construction never fails here.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * Reads the same types in writeToParcel's order: the int type first, then name, then the
     * double value, and so on.
     */
    protected Prize(Parcel in) {
        this.type = in.readInt();
        this.name = in.readString();
        this.value = in.readDouble();
        this.valueUnit = in.readString();
        this.usageDesc = in.readString();
        this.expireText = in.readString();
        // IntentEntity's class loader is passed so its class can be resolved while unparcelling.
        this.appSkipUrlConfiguration = in.readParcelable(IntentEntity.class.getClassLoader());
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * The platform uses this to recreate Prize objects and arrays; its initializer runs the same
     * guarded Hack.class reference once.
     */
    public static final Parcelable.Creator<Prize> CREATOR = new Parcelable.Creator<Prize>() {
        {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        @Override
        public Prize createFromParcel(Parcel source) {
            return new Prize(source);
        }

        @Override
        public Prize[] newArray(int size) {
            return new Prize[size];
        }
    };
}
