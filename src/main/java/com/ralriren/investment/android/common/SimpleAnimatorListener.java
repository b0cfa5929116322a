/*
 * A no-op Animator.AnimatorListener base: all four callbacks are empty, and the constructor only
 * runs the PREVENT_VERIFY check.
 */
package com.ralriren.investment.android.common;

import android.animation.Animator;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * Animator.AnimatorListener with empty callbacks, so a subclass overrides only the ones it needs.
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {

    public SimpleAnimatorListener() {
        // When PatchVerifier.PREVENT_VERIFY is true, printing Hack.class loads that class; any
        // Throwable is ignored, so building a listener never fails because of it.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    /**
     * A cancelled Animator also calls onAnimationEnd afterwards, so end-only subclasses still run
     * on cancel.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
