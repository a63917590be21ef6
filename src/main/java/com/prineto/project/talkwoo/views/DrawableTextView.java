/*
 * Extends the AppCompat text view so its compound drawables can be tinted and resized to a square,
 * either from layout attributes at construction or later through the two public setters. The
 * constructor reads the styled attributes once, applying tint before size. Both setters act only
 * on drawables already set at the time of the call.
 */
package com.prineto.project.talkwoo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.TextViewCompat;

import app.di.Styleables;

public class DrawableTextView extends AppCompatTextView {
    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public void applyAttributes(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.DRAWABLE_TEXT_VIEW);

        // A color equal to Color.TRANSPARENT, including an absent attribute, counts as no tint, so
        // a fully transparent tint cannot be requested this way.
        int drawableColor = typedArray.getColor(1, Color.TRANSPARENT);
        if (drawableColor != Color.TRANSPARENT) {
            setDrawableTint(drawableColor);
        }

        if (typedArray.hasValue(0)) {
            setDrawableSize(typedArray.getDimensionPixelOffset(0, 0));
        }
        // The TypedArray must not be read after recycle, so this stays last.
        typedArray.recycle();
    }

    public void setDrawableSize(int px) {
        // Each non-null drawable gets square bounds of px by px, anchored at its top-left corner;
        // null slots stay empty.
        Drawable[] drawables = TextViewCompat.getCompoundDrawablesRelative(this);
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setBounds(0, 0, px, px);
            }
        }

        // Setting the same drawables again makes the view lay them out with their new bounds, in
        // start, top, end, bottom order.
        setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    public void setDrawableTint(@ColorInt int colorInt) {
        for (Drawable drawable : TextViewCompat.getCompoundDrawablesRelative(this)) {
            if (drawable != null) {
                drawable = DrawableCompat.wrap(drawable).mutate();
                DrawableCompat.setTint(drawable, colorInt);
            }
        }
    }
}
