/*
 * A no-op Animation.AnimationListener base: its three callbacks are empty, and the only code that
 * runs is the PREVENT_VERIFY check in the constructor.
 */
package com.ralriren.investment.android.common;

import android.view.animation.Animation;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * Animation.AnimationListener with empty callbacks, so a subclass overrides only the ones it
 * needs.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

    public SimpleAnimationListener() {
        // When PatchVerifier.PREVENT_VERIFY is true, printing Hack.class makes that class load;
        // any Throwable from this is swallowed, so construction cannot fail here.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
