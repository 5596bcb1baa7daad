// Stand-in for com.hedgehog.ratingbar.RatingBar (not served here): a row of star images with the
// members the app calls. A tap on a star sets the rating and tells the listener. A layout may
// give the star images as the attributes starEmpty and starFill (declared in the app's attrs.xml).
package com.hedgehog.ratingbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    private int starCount = 5;
    private float star;
    private boolean clickable = true;
    private Drawable emptyDrawable;
    private Drawable fillDrawable;
    private OnRatingChangeListener listener;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        emptyDrawable = drawable(attrs, "starEmpty");
        fillDrawable = drawable(attrs, "starFill");
        build();
    }

    /** The image the layout gives in the attribute of that name, or null. */
    private Drawable drawable(AttributeSet attrs, String name) {
        int attr = getResources().getIdentifier(name, "attr", getContext().getPackageName());
        TypedArray values = getContext().obtainStyledAttributes(attrs, new int[]{attr});
        Drawable drawable = values.getDrawable(0);
        values.recycle();
        return drawable;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
        build();
    }

    public void setStar(float star) {
        this.star = star;
        refresh();
    }

    public void setStarEmptyDrawable(Drawable drawable) {
        emptyDrawable = drawable;
        refresh();
    }

    public void setStarFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
        refresh();
    }

    public void setmClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    private void build() {
        removeAllViews();
        for (int i = 0; i < starCount; i++) {
            final int rating = i + 1;
            ImageView starView = new ImageView(getContext());
            starView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickable) {
                        setStar(rating);
                        if (listener != null) {
                            listener.onRatingChange(rating);
                        }
                    }
                }
            });
            addView(starView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageDrawable(i < star ? fillDrawable : emptyDrawable);
        }
    }
}
