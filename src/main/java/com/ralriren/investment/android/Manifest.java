/*
 * Defines the permission name used for JPush message broadcasts in a nested permission class; both
 * constructors only reference Hack.class when PatchVerifier.PREVENT_VERIFY is true.
 */
package com.ralriren.investment.android;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

public final class Manifest {
	public Manifest() {
		// 引用 Hack 类以避免类被预校验，便于打补丁
		if (PatchVerifier.PREVENT_VERIFY) {
			try {
				System.out.println(Hack.class);
			} catch (Throwable e) {
			}
		}
	}

	public static final class permission {
		/**
		 * 发送接收JPush消息的广播.
		 */
		public static final String JPUSH_MESSAGE = "com.ralriren.investment.android.permission.JPUSH_MESSAGE";

		public permission() {
			if (PatchVerifier.PREVENT_VERIFY) {
				// Any Throwable from referencing Hack.class is swallowed, so constructing
				// permission never fails because of it.
				try {
					System.out.println(Hack.class);
				} catch (Throwable e) {
				}
			}
		}
	}
}
