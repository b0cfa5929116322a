/*
 * Maps integer codes to swipe-refresh directions: each constant keeps its code in mValue, and
 * getFromInt scans all constants for a match.
 */
package com.ralriren.investment.android.widget.refresh;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

public enum SwipeRefreshLayoutDirection {

	DISABLE(-1),
	TOP(0),
	BOTTOM(1),
	BOTH(2);

	private int mValue;

	SwipeRefreshLayoutDirection(int value) {
		mValue = value;
		if (PatchVerifier.PREVENT_VERIFY) {
			try {
				System.out.println(Hack.class);
			} catch (Throwable e) {}
		}
	}

	public static SwipeRefreshLayoutDirection getFromInt(int value) {
		for (SwipeRefreshLayoutDirection direction : SwipeRefreshLayoutDirection.values()) {
			if (direction.mValue == value) {
				return direction;
			}
		}
		// Any unmatched code, such as 5, falls back to BOTH, so callers never get null.
		return SwipeRefreshLayoutDirection.BOTH;
	}
}
