package com.solvira.timberbrowser.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvira.timberbrowser.browser.Browser;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * Helper methods for the UI.
 */
public class UiUtil {

	public static final String TAG = "UiUtil";
	/**
	 * Applies the font named by the given styled attribute to the view.
	 */
	public static void setCustomFont(View textView, Context context, AttributeSet attrs,
			int[] attributeSetId, int fontId) {

		// The TypedArray is recycled only after the font has been applied; applyFont catches its
		// own failures, so recycle still runs when loading fails.
		TypedArray customTypefaceAttrs = context.obtainStyledAttributes(attrs,
				attributeSetId);
		String customFont = customTypefaceAttrs.getString(fontId);
		applyFont(textView, context, customFont);
		customTypefaceAttrs.recycle();
	}

	/**
	 * Returns false for a null or empty name, or when loading or applying the font throws; the
	 * failure is logged, not rethrown.
	 */
	private static boolean applyFont(View view, Context context, String fontAssetName) {
		boolean result = false;
		if (!TextUtils.isEmpty(fontAssetName)) {
			try {
				Typeface typeface = getFont(context, fontAssetName);
				if (view instanceof TextView) {
					TextView textView = (TextView) view;
					textView.setTypeface(typeface);
				} else {
					((Button) view).setTypeface(typeface);
				}
				result = true;
			} catch (Exception e) {
				Browser.Log(TAG, "Could not get typeface: " + fontAssetName, e);
			}
		}
		return result;
	}

	// Cache used by getFont().
	private static final Hashtable<String, SoftReference<Typeface>> fontCache = new Hashtable<String, SoftReference<Typeface>>();

	/**
	 * Get a font from the asset folder. May already be loaded in memory or may
	 * need to be loaded into memory from the asset folder.
	 */
	public static Typeface getFont(Context context, String fontName) {
		// The lock is held during the asset load, so two callers asking for the same name load it
		// once. Soft references let the collector drop unused typefaces; a cleared entry is
		// reloaded and replaced. If createFromAsset throws, nothing is cached.
		synchronized (fontCache) {
			// If in the cache, it's already loaded
			if (fontCache.get(fontName) != null) {
				SoftReference<Typeface> ref = fontCache.get(fontName);
				if (ref.get() != null) {
					return ref.get();
				}
			}

			// Try to create the Typeface from asset
			Typeface typeface = Typeface.createFromAsset(context.getAssets(),
					fontName);

			// Put in the map
			fontCache.put(fontName, new SoftReference<Typeface>(typeface));
			return typeface;
		}
	}

	public static int dipToPixel(Context context, int dips) {
		// Adding 0.5 rounds to nearest for non-negative results: density 1.5 and 3 dips gives 4.5
		// + 0.5 = 5. Negative results truncate toward zero instead.
		return (int) (context.getResources().getDisplayMetrics().density * dips + 0.5F);
	}

	/** Retrieve Image from external storage **/
	public static Bitmap open_image_from_sdcard(String imageName) {

		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// For imageName "banner" this reads <external
		// storage>/Android/data/com.solvira.timberbrowser/adimage/banner.png. decodeFile
		// returns null if the file is missing or cannot be decoded.
		Bitmap bitmap = BitmapFactory.decodeFile(path
				+ "/Android/data/com.solvira.timberbrowser/adimage/"
				+ imageName + ".png");

		return bitmap;
	}


}
