/*
 * Draws its text as a stroked outline beneath a normal fill, with stroke width, color and join
 * taken from layout attributes or from setStroke. readAttributes parses the attributes once in the
 * constructor and passes them to setStroke, which only stores the fields. onDraw reads these
 * fields on each draw and changes the view's own text paint before painting.
 */
package com.prineto.project.talkwoo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.di.Styleables;

public class StrokeTextView extends AppCompatTextView {
	public float strokeWidth;
	/**
	 * Boxed so null can mean no stroke color, in which case onDraw skips the outline pass.
	 */
	public Integer strokeColor;
	/**
	 * Null leaves the paint's current join unchanged.
	 */
	public Paint.Join strokeJoin;

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public void readAttributes(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, Styleables.STROKE_TEXT_VIEW);
			// Stroke values are set only when the attribute at index 1 is present; otherwise width
			// stays 0 and color and join stay null, so no outline is drawn.
			if (typedArray.hasValue(1)) {
				float strokeWidth = typedArray.getDimensionPixelSize(4, 1);
				int strokeColor = typedArray.getColor(1, Color.BLACK);
				int strokeJoin = typedArray.getInt(2, 0);

				Paint.Join strokeJoinValue;
				// Maps 0, 1 and 2 to MITER, BEVEL and ROUND; any other value gives null.
				switch (strokeJoin) {
					case 1:
						strokeJoinValue = Paint.Join.BEVEL;
						break;
					case 2:
						strokeJoinValue = Paint.Join.ROUND;
						break;

					case 0:
						strokeJoinValue = Paint.Join.MITER;
						break;
					default:
						strokeJoinValue = null;
				}

				setStroke(strokeWidth, strokeColor, strokeJoinValue);
			}
		}
	}

	public void setStroke(float width, int color, Paint.Join join) {
		strokeWidth = width;
		strokeColor = color;
		strokeJoin = join;
	}

	// Draws the text twice, first as the stroke outline, then filled with the text color on top.
	@Override
	public void onDraw(Canvas canvas) {
		// The default TextView drawing is not called, so the whole text is drawn as one line at a
		// centered point.
		String text = getText().toString();

		TextPaint paint = getPaint();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStrokeWidth(strokeWidth);
		if (strokeJoin != null) {
			paint.setStrokeJoin(strokeJoin);
		}
		paint.setStyle(Paint.Style.STROKE);
		if (strokeColor != null) {
			paint.setColor(strokeColor);
		}

		int rx = canvas.getWidth() / 2;
		// Subtracting half of descent plus ascent (ascent is negative) centers the glyphs
		// vertically; for a height of 100, ascent -30 and descent 10, ry = 50 - (-20)/2 = 60.
		int ry = (int) ((canvas.getHeight() / 2) - (paint.descent() + paint.ascent()) / 2);

		if (strokeColor != null) {
			canvas.drawText(text, rx, ry, paint);
		}

		// Style and color must be reset here, or the fill pass would reuse the stroke style and
		// color.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getCurrentTextColor());
		canvas.drawText(text, rx, ry, paint);
	}
}
