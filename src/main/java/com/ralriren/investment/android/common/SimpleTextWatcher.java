/*
 * A no-op TextWatcher base: the three text callbacks are empty, and the constructor only runs the
 * PREVENT_VERIFY check.
 */
package com.ralriren.investment.android.common;

import android.text.Editable;
import android.text.TextWatcher;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * TextWatcher with empty callbacks, so a subclass overrides only the ones it needs.
 */
public class SimpleTextWatcher implements TextWatcher {

    public SimpleTextWatcher() {
        // When PatchVerifier.PREVENT_VERIFY is true, printing Hack.class loads that class; any
        // Throwable is swallowed, so construction cannot fail here.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Changing s inside an override fires the watcher's callbacks again, so an override that edits
     * must guard against recursion.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }
}
