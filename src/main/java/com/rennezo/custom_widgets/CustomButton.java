/*
 * Only the two attribute-taking constructors read customFont. They pass it down a chain of static
 * methods: the attribute reader hands the name to the name-based setter, which asks the cache for
 * a Typeface and applies it only when one comes back. Because these methods are static and accept
 * any TextView, other views can use them too.
 */
package com.rennezo.custom_widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import com.rennezo.R;

import java.util.Hashtable;

/**
 * Applies a font file from the assets "fonts/" folder, named by the customFont attribute, and
 * shares loaded typefaces through a static cache.
 */
public class CustomButton extends Button {

	/**
	 * Keyed by the name exactly as given. A failed load is never stored, so a missing file is
	 * tried again on every request.
	 */
	private static  Hashtable<String,Typeface> fontCache = new Hashtable<String, Typeface>();

	public CustomButton(Context context) {
		super(context);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(this, context, attrs);
	}

	public CustomButton(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		setCustomFont(this, context, attrs);
	}

	public static void setCustomFont(TextView textView, Context context,
			AttributeSet attrs) {
		TypedArray customFont = context.obtainStyledAttributes(attrs,
				R.styleable.CustomButton);
		// Null when the layout does not set it.
		String fontName = customFont.getString(R.styleable.CustomButton_customFont);
		setCustomFont(textView, fontName, context);
		customFont.recycle();
	}

	public static void setCustomFont(TextView textView, String fontName, Context context) {
		if (fontName != null) {
			Typeface typeface = getFontCache(fontName,context);
			if (typeface != null) {
				textView.setTypeface(typeface);
			}
		}
	}


	/**
	 * Example: the name Bold.ttf loads the asset fonts/Bold.ttf once, and later calls with the
	 * same name return that same Typeface instance.
	 */
	public static Typeface getFontCache(String fontName, Context context) {
		Typeface tf = fontCache.get(fontName);
		if (tf == null) {
			try {
				tf = Typeface.createFromAsset(context.getAssets(), "fonts/"
																	 + fontName);
			} catch (Exception e) {
				return null;
			}
			fontCache.put(fontName, tf);
		}
		return tf;
	}
}
