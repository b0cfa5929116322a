/*
 * Clickable, parcelable text span holding an IntentEntity. A click starts an activity through
 * AppHelper with the clicked view's context, and drawing underlines the text only when the entity
 * asks for it. The entity is the sole parcel payload, written by writeToParcel and read back by
 * the protected constructor through CREATOR.
 */
package com.ralriren.investment.android.component.html;

import android.content.Context;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.hack.Hack;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.entity.app.IntentEntity;
import com.ralriren.investment.android.patch.PatchVerifier;

public class AppURLSpan extends ClickableSpan implements ParcelableSpan {
    /**
     * Type id returned by both getSpanTypeId methods.
     */
    private static final int APP_URL_SPAN = 100000;

    private final IntentEntity mIntentEntity;

    public AppURLSpan(IntentEntity intentEntity) {
        mIntentEntity = intentEntity;
        // The Hack reference runs only when PatchVerifier.PREVENT_VERIFY is true, and any
        // Throwable it raises is swallowed, so construction never fails from it; the same block
        // repeats in the parcel constructor and in CREATOR.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    protected AppURLSpan(Parcel in) {
        // Reads the single Parcelable that writeToParcelInternal writes, using IntentEntity's
        // class loader.
        mIntentEntity = in.readParcelable(IntentEntity.class.getClassLoader());
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Set after super so the entity's flag replaces the underline choice super made.
        ds.setUnderlineText(mIntentEntity.isShowUnderline());
    }

    @Override
    public int getSpanTypeId() {
        return getSpanTypeIdInternal();
    }

    @Override
    public void onClick(View widget) {
        Context context = widget.getContext();
        AppHelper.startActivity(context, mIntentEntity);
    }

    @Override
    public int getSpanTypeIdInternal() {
        return APP_URL_SPAN;
    }

    @Override
    public void writeToParcelInternal(Parcel dest, int flags) {
        dest.writeParcelable(mIntentEntity, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcelInternal(dest, flags);
    }

    public IntentEntity getIntentEntity() {
        return mIntentEntity;
    }

    public static final Creator<AppURLSpan> CREATOR = new Creator<AppURLSpan>() {
        {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {
                }
            }
        }

        @Override
        public AppURLSpan createFromParcel(Parcel in) {
            return new AppURLSpan(in);
        }

        @Override
        public AppURLSpan[] newArray(int size) {
            return new AppURLSpan[size];
        }
    };
}
