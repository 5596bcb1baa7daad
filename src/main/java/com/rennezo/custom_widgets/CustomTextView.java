/*
 * Applies a font named by the customFont attribute from the assets fonts/ folder, and keeps
 * long-click disabled.
 */
package com.rennezo.custom_widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rennezo.R;

public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}

	private void setCustomFont(Context context, AttributeSet attrs) {
		 TypedArray customFont = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
		 String fontName = customFont.getString(R.styleable.CustomTextView_customFont);
		 setCustomFont(context, fontName);
		 customFont.recycle();
	}

	/**
	 * Each call loads a fresh Typeface, with no cache. It returns false and keeps the current
	 * typeface if loading throws, and returns true once the font is applied.
	 */
	public boolean setCustomFont(Context ctx, String asset) {
		Typeface tf = null;
		try {
			tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + asset);
		} catch (Exception e) {			
			return false;
		}
		setTypeface(tf);
		return true;
	}

	/**
	 * Every call forces false whatever the argument, so long-click cannot be switched on through
	 * this setter.
	 */
	@Override
	public void setLongClickable(boolean longClickable){
		super.setLongClickable(false);
	}
	
}
