/*
 * Loads a font named by the layout's customFont attribute from the assets fonts/ folder and
 * applies it, and allows long-click only for non-password input.
 */
package com.rennezo.custom_widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.rennezo.R;

public class CustomEditText extends EditText {

	/**
	 * Without attributes no font is loaded; call setCustomFont(ctx, asset) to set one.
	 */
	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}

	private void setCustomFont(Context context, AttributeSet attrs) {
		 TypedArray customFont = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
		 String fontName = customFont.getString(R.styleable.CustomEditText_customFont);
		 setCustomFont(context, fontName);
		 customFont.recycle();
	}

	/**
	 * Unlike CustomButton, this method has no cache and no null check. Each call loads a new
	 * Typeface, and a missing attribute yields the path fonts/null. If loading throws any
	 * exception, it returns false and leaves the current typeface unchanged.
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

	// Password fields are never long-clickable
	@Override
	public void setLongClickable(boolean longClickable) {
		// The argument is ignored; only a text password variation disables it.
		if((getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD)
			super.setLongClickable(false);
		else
			super.setLongClickable(true);
	}
}
