package com.prineto.project.talkwoo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prineto.project.talkwoo.R;

import app.di.Styleables;

/**
 * Circular slider drawn as a gray track, an arc swept clockwise from the top origin to the thumb,
 * and the thumb itself. angle uses standard radians, counterclockwise from 3 o'clock, so PI/2 is
 * the top.
 */
public class CircularSlider extends View {

    // Image (optional) to be used for the thumb of slider
    public Drawable thumbImage;
    // Space around circle
    public int padding;

    // Radius of the dot drawn at the origin
    public int originRadius = 0;

    // Radius of circle minus border thickness, in pixels
    public int radius;
    // Center of rectangle surrounding circle
    public int centerX, centerY;

    // Thickness of border line around circle
    public int borderThickness;

    // Starting angle of slider in unit circle, in radians
    public double startAngle;
    // Current angle of the slider in the unit circle, in radians
    public double angle = startAngle;

    // Listener notified when the slider position changes
    public OnSliderMovedListener onSliderMovedListener;

    // Color of the slider border, red if not otherwise specified
    public int borderColor;
    // Color of the slider thumb, gray if not otherwise specified
    public int thumbColor;
    // Current X,Y coordinates of the slider thumb
    public int thumbX, thumbY;
    // Size of the circle used for the slider thumb, in pixels
    public int thumbSize;

    // True if the user is currently dragging the slider thumb
    public boolean dragging = false;

    // Constant Paint object used for drawing the slider border
    public Paint paint = new Paint();

    // Interface for a listener to be called when the slider changes position
    public interface OnSliderMovedListener {

        // Called when the slider moves
        // Value is in the range [0, 1) starting at "12 o'clock" and moving clockwise
        void onSliderMoved(double value, int position);
    }

    public CircularSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs, defStyle);
    }

    public final void init(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray array = context.obtainStyledAttributes(attrs, Styleables.CIRCULAR_SLIDER, defStyle, 0);
        // Defaults are a 50 px thumb, a 20 px border, a gray thumb and a red border.
        int btSize = array.getDimensionPixelSize(6, 50);
        int btColor = array.getColor(4, Color.GRAY);
        int btThickness = array.getDimensionPixelSize(2, 20);
        int btBorderColor = array.getColor(1, Color.RED);
        Drawable btImage = array.getDrawable(5);

        setStartAngle(0);
        // Start just short of the top of the circle
        setAngle(1.5407964F);
        setBorderThickness(btThickness);
        setBorderColor(btBorderColor);
        setThumbSize(btSize);
        setThumbImage(btImage);
        setThumbColor(btColor);

        // Averages the view's paddings into one value; for example, all sides at 12 gives 12. From
        // API 17 on, start and end are included, so six values are averaged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            setPadding((getPaddingLeft()+getPaddingRight()+getPaddingBottom()+getPaddingTop()+getPaddingEnd()+getPaddingStart())/6);
        else
            setPadding((getPaddingLeft()+getPaddingRight()+getPaddingBottom()+getPaddingTop())/4);

        array.recycle();
    }

    // Number of discrete positions reported to the listener
    public int steps = 1;

    /**
     * steps is clamped to at least 1 and position to [0, steps-1]. Positions are spread clockwise
     * over a full turn. For example, with steps = 5 and position 2 the offset is -PI, so the angle
     * is about -1.6008 (the bottom). The last position is one full turn from position 0.
     */
    public void setSteps(int steps,int position){
        this.steps = steps;
        if(steps <= 0)
            this.steps = 1;

        if(position < 0)
            position = 0;
        if(position >= this.steps)
            position = this.steps - 1;

        if(steps > 1) {
            Float f = (-(float)position / (float) (steps - 1) * (float)Math.PI * 2);
            setAngle(1.5407964F + f);

        }else{
            setAngle(1.5407964F);
        }
    }
    // Number of times the thumb was dragged past the origin, by direction
    public int wraps = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                wraps = 0;
                final int touchX = (int) event.getX();
                final int touchY = (int) event.getY();
                // Hit box is a square reaching thumbSize on each side of the last drawn thumb
                // centre. Before the first draw that centre is (0, 0).
                if ((touchX < thumbX + thumbSize) && (touchX > thumbX - thumbSize) && (touchY < thumbY + thumbSize) && (touchY > thumbY - thumbSize)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    dragging = true;
                    updateAngleFromTouch(touchX,touchY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    updateAngleFromTouch((int) event.getX(), (int) event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                // Released on every ACTION_UP, even if no drag started.
                getParent().requestDisallowInterceptTouchEvent(false);
                dragging = false;
                // Snap to just beside the origin if the thumb was dragged past it
                if(wraps < 0){
                    // Dragged counterclockwise past the origin, the thumb snaps to PI/2 - 0.01,
                    // just past the top (value near 0). Clockwise, it snaps to PI/2 + 0.01 (value
                    // near 1). The listener is not told.
                    angle = 1.5607963267948965;
                }
                if(wraps > 0) {
                    angle = 1.5807963267948966;
                }
                wraps = 0;

                break;

        }
        invalidate();
        return true;
    }

    /**
     * Sets the angle of the slider from the given touch coordinates and notifies the listener
     * while the thumb has not been dragged past the origin.
     *
     * @param touchX The X coordinate of the slider in the view
     * @param touchY The Y coordinate of the slider in the view
     */
    public final void updateAngleFromTouch(int touchX, int touchY) {

        double beforeAngle = normalizeAngle(angle)/(Math.PI*2);
        double dx = touchX - centerX;
        double dy = centerY - touchY;
        // acos gives [0, PI], and negating below the centre yields (-PI, PI]. A touch exactly on
        // the centre divides 0 by 0 and gives NaN.
        angle = Math.acos(dx / Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2)));
        if (dy < 0) angle = -angle;
        double afterAngle = normalizeAngle(angle)/(Math.PI*2);

        double diffAngle = afterAngle - beforeAngle;
        // A jump of more than half a turn between two samples is taken as crossing the origin.
        if(diffAngle > 0.5){
            // counter clockwise past the origin
            wraps -=1;
        }else if(diffAngle < -0.5){
            // clockwise past the origin
            wraps+=1;
        }

        // Stays silent while wraps is non-zero, until the thumb is dragged back across the origin.
        if(onSliderMovedListener != null && wraps==0) {
            // Position is floor(value * steps); for example, value 0.6 with steps 5 gives 3.
            onSliderMovedListener.onSliderMoved(afterAngle, (int)Math.floor(afterAngle / (1.0 / steps)));
        }
    }

    // Converts an angle in radians to one measured clockwise from the top, between 0 and 2*Pi
    public final double normalizeAngle(double angle) {
        // Example: PI/2 (top) gives 0, 0 gives PI/2 and -PI/2 gives PI. Only one turn is added, so
        // the result lies in [0, 2*PI) only for inputs in (-3*PI/2, PI/2].
        double newAngle = -angle + Math.PI/2;
        if (newAngle < 0) newAngle += Math.PI * 2;
        return newAngle;
    }
    // True to draw a dot at the origin
    public boolean drawOrigin = true;
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        double drawAngle = angle;
        // Float-rounded versions of the snap angles keep the thumb at the origin while it is
        // dragged past it.
        if(wraps > 0)
            drawAngle = 1.5807963705062866;
        if(wraps < 0)
            drawAngle = 1.5607963705062866;

        // Sweep of the arc from the origin, between 0 and 2*Pi radians
        double rotOfs;
        // Example: drawAngle 0 gives PI/2 (90 degrees), and PI gives 3*PI/2. Exactly PI/2 gives
        // 2*PI, a full ring.
        if(drawAngle>=Math.PI/2) {
            rotOfs = Math.PI/2 + Math.PI*2 - drawAngle;
        }
        else {
            rotOfs = -(drawAngle - Math.PI/2);
        }

        // The Paint is shared, so each shape sets its colour, style and width again before
        // drawing.
        paint.setColor(getResources().getColor(R.color.dark_gray));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderThickness);
        paint.setAntiAlias(true);
        canvas.drawCircle(centerX, centerY, radius, paint);

        // Draw the slider border
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderThickness);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);


        // In Canvas angles -90 degrees is the top, and a positive sweep runs clockwise.
        canvas.drawArc(rectF,-90,(float)rotOfs * 180.0f / (float)Math.PI,false,paint);

        if(drawOrigin) {
            paint.setStyle(Paint.Style.FILL);
            // Drawn in the border colour, which is still set on the paint.
            canvas.drawCircle(centerX, centerY - radius, originRadius, paint);
        }

        // Calculate the slider thumb X and Y coordinates
        thumbX = (int) (centerX + radius * Math.cos(drawAngle));
        // Stored for the hit test in onTouchEvent, so touches match the last drawn position.
        thumbY = (int) (centerY - radius * Math.sin(drawAngle));

        // If an image has been specified, draw that as the slider thumb; otherwise, draw the color
        if (thumbImage != null) {
            // The drawable spans thumbSize across, while the filled circle below uses thumbSize as
            // its radius.
            thumbImage.setBounds(thumbX - (thumbSize / 2), thumbY - (thumbSize / 2), thumbX + (thumbSize / 2), thumbY + (thumbSize / 2));
            thumbImage.draw(canvas);
        } else {
            paint.setColor(thumbColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(thumbX, thumbY, thumbSize, paint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        int xpad = 0;
        int ypad = 0;

        // Use the smaller side so the circle fits in the view
        int size = w > h ? h : w;

        // Centres the square of side min(w, h). For example, w = 400 and h = 300 give size 300 and
        // a centre of (200, 150).
        xpad += (w - size) / 2;
        ypad += (h - size) / 2;

        // Calculate the radius and center from the given bounds
        xpad += size;
        ypad += size;
        centerX = (xpad / 2) + ((w - xpad) / 2);
        centerY = (ypad / 2) + ((h - ypad) / 2);
        // Uses the border thickness and padding current at layout; changing them later has no
        // effect until the next size change. Example: size 300, border 20 and padding 10 give a
        // radius of 130.
        radius = (size / 2) - (borderThickness / 2) - padding;

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Sets the color of the slider border
     *
     * @param color Integer representing the color
     */
    public void setBorderColor(int color) {
        this.borderColor = color;
    }


    /**
     * Sets the thickness of the slider border
     *
     * @param thickness Thickness of the border in pixels
     */
    public void setBorderThickness(int thickness) {
        // Setters here do not invalidate, so the view redraws only on the next touch or
        // invalidate.
        this.borderThickness = thickness;
    }



    /**
     * Sets the current angle of the slider in radians
     *
     * @param angle Angle of the slider in radians
     */
    public void setAngle(double angle) {
        this.angle = angle;
    }


    /**
     * Sets the padding around the slider
     *
     * @param padding Padding in pixels
     */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    /**
     * Sets the current position of the slider as a value from 0 to 1
     *
     * @param position Position of the slider from 0 to 1
     */
    public void setPosition(double position) {
        // Values outside [0, 1] are ignored. The angle is counted counterclockwise from startAngle
        // in raw radians, not clockwise from the top as the listener reports it.
        if (position >= 0 && position <= 1)
            this.angle = startAngle + (position * 2 * Math.PI);
        invalidate();
    }



    /**
     * Sets the drawable to be used as the thumb of the slider
     *
     * @param drawable The drawable resource to be used
     */
    public void setThumbImage(Drawable drawable) {
        this.thumbImage = drawable;
    }

    /**
     * Sets the color of the slider thumb
     *
     * @param color Integer representing the color
     */
    public void setThumbColor(int color) {
        this.thumbColor = color;
    }

    /**
     * Sets the size of the slider thumb in pixels
     *
     * @param size Size of the thumb
     */
    public void setThumbSize(int size) {
        this.thumbSize = size;
    }

    /**
     * Sets the angle of the circle at which the slider starts
     *
     * @param startAngle Start angle in radians
     */
    public void setStartAngle(double startAngle) {
        this.startAngle = startAngle;
    }


    /**
     * Sets the listener to be notified when the slider position changes
     *
     * @param listener Listener object to be used
     */
    public void setOnSliderMovedListener(OnSliderMovedListener listener) {
        this.onSliderMovedListener = listener;
    }

    public void setDrawOrigin(boolean drawOrigin) {
        this.drawOrigin = drawOrigin;
    }
}
