package com.ralriren.investment.android.component.lock;

/**
 * Within a keyguard, there may be several screens that need a callback
 * back into the keyguard (e.g. to verify a PIN or Pattern).  This provides
 * a simple interface to talk back to the keyguard.
 */
public interface KeyguardScreenCallback extends KeyguardViewCallback {

    /**
     * Transition to the unlock screen.
     */
    void goToUnlockScreen();

    /**
     * Transition to the lock screen.
     */
    void goToLockScreen();

    /**
     * Reports that the user forgot the pattern.
     */
    void forgotPattern(boolean isLockedOut);

    /**
     * Report that the user had a successful attempt to unlock
     */
    void reportSuccessfulUnlockAttempt();

    /**
     * Report that the user had a failed attempt to unlock (incorrect PIN, incorrect pattern).
     */
    void reportFailedUnlockAttempt();

    /**
     * @return Whether a fallback unlock screen exists.
     */
    boolean doesFallbackUnlockScreenExist();

    /**
     * @return Whether the keyguard should only check credentials without actually unlocking the
     *         device.
     */
    boolean isVerifyUnlockOnly();
}
