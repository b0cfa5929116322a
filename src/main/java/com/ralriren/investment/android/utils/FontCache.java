/*
 * A process-wide cache of Typeface objects loaded from app assets, keyed by asset path. init
 * creates the single instance, replacing any earlier one and its cache; getInstance returns null
 * until init has run.
 */
package com.ralriren.investment.android.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Font cache class.
 */

public class FontCache {
	private static final String TAG = FontCache.class.getSimpleName();
	private static FontCache sInstance;

	private Map<String, Typeface> mFonts;
	private AssetManager mAssetManager;

	private FontCache(AssetManager assetManager) {
		mAssetManager = assetManager;
		mFonts = new HashMap<>();
	}

	public static void init(AssetManager assetManager){
		sInstance = new FontCache(assetManager);
	}

	public static FontCache getInstance(){
		return sInstance;
	}

	public Typeface getFont(String asset) {
		Typeface tf = null;
		if (mFonts.containsKey(asset)) {
			tf = mFonts.get(asset);
		} else {
			// A failed load is caught and returns null without caching anything, so the next call
			// for that path tries again.
			try {
				tf = Typeface.createFromAsset(mAssetManager, asset);
				mFonts.put(asset, tf);
			} catch (RuntimeException ignored) {
			}
		}
		return tf;
	}
}
