/*
 * Pairs the usage notes for rate-raise tickets with the user's list of tickets. The outer class is
 * a plain holder. Its Item subclass of InterestTicket adds no fields and only supplies its own
 * parcel constructor and CREATOR, so that parcelled tickets come back as Item.
 */
package com.ralriren.investment.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Rate-raise tickets of the user with the usage notes.
 */
public class InterestTicketsEntity {

    private String useInstructions;
    /**
     * Starts as an empty list rather than null; setList can still store null.
     */
    private List<Item> list = new ArrayList<>();

    public InterestTicketsEntity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getUseInstructions() {
        return useInstructions;
    }

    public void setUseInstructions(String useInstructions) {
        this.useInstructions = useInstructions;
    }

    public List<Item> getList() {
        return list;
    }

    public void setList(List<Item> list) {
        this.list = list;
    }

    /**
     * One ticket of the list.
     */
    public static class Item extends InterestTicket {

        public Item() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        protected Item(Parcel in) {
            // All reading is left to InterestTicket, since Item adds no fields of its own.
            super(in);
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        /**
         * Unparcelling through this creator yields Item instances, which a List<Item> needs,
         * rather than plain InterestTicket objects.
         */
        public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel source) {
                return new Item(source);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }
}
