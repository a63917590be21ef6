/*
 * Stand-in for QBadgeView (q.rorbin.badgeview, not served here): a View that draws a small badge
 * (a number, a short text or a dot, white on a red pill or on a given background) over the view it
 * is bound to. The badge is drawn in the target's overlay, within the target's bounds, so the
 * target's parent and layout are left as they are; the badge follows the target's size.
 */
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class QBadgeView extends View implements Badge {
    private static final int BADGE_COLOR = 0xFFE84E40;
    private static final int SHADOW_COLOR = 0x55000000;

    private final float density;
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect badgeRect = new Rect();
    private final RectF badgeRectF = new RectF();
    private final Rect container = new Rect();
    private final BadgeOverlay overlay = new BadgeOverlay();
    private final OnLayoutChangeListener followTarget =
            (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                    overlay.setBounds(0, 0, right - left, bottom - top);

    /** null: no badge; "": a dot. */
    private String text;
    private int gravity = Gravity.END | Gravity.TOP;
    private float offsetX;
    private float offsetY;
    private float padding;
    private Drawable background;
    private boolean showShadow = true;
    private View target;

    public QBadgeView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        offsetX = density;
        offsetY = density;
        padding = 4 * density;
        badgePaint.setColor(BADGE_COLOR);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                context.getResources().getDisplayMetrics()));
        updateShadow();
    }

    @Override
    public Badge setBadgeNumber(int number) {
        if (number == 0) {
            text = null;
        } else if (number < 0) {
            text = "";
        } else {
            text = number > 99 ? "99+" : String.valueOf(number);
        }
        redraw();
        return this;
    }

    @Override
    public Badge setBadgeText(String text) {
        this.text = text;
        redraw();
        return this;
    }

    @Override
    public Badge bindTarget(View target) {
        if (this.target != null) {
            this.target.getOverlay().remove(overlay);
            this.target.removeOnLayoutChangeListener(followTarget);
            this.target.invalidate();
        }
        // The target stays in its parent and keeps its layout; QBadgeView instead takes the target
        // out of its parent and puts it, with the badge, in a new container layout.
        this.target = target;
        if (target != null) {
            if (target instanceof ViewGroup) {
                // a ViewGroup that draws nothing of its own skips draw(), and with it its overlay
                ((ViewGroup) target).setWillNotDraw(false);
            }
            overlay.setBounds(0, 0, target.getWidth(), target.getHeight());
            target.getOverlay().add(overlay);
            target.addOnLayoutChangeListener(followTarget);
        }
        redraw();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        // Any gravity flags are kept here; QBadgeView takes only the four corners, the edge
        // centres and CENTER, and throws on any other value.
        this.gravity = gravity;
        redraw();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? offsetX * density : offsetX;
        this.offsetY = isDpValue ? offsetY * density : offsetY;
        redraw();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        this.padding = isDpValue ? padding * density : padding;
        redraw();
        return this;
    }

    @Override
    public Badge setBadgeBackground(Drawable drawable) {
        background = drawable;
        redraw();
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        updateShadow();
        redraw();
        return this;
    }

    private void updateShadow() {
        if (showShadow) {
            badgePaint.setShadowLayer(density, 0, density, SHADOW_COLOR);
        } else {
            badgePaint.clearShadowLayer();
        }
    }

    private void redraw() {
        overlay.invalidateSelf();
        if (target != null) {
            target.invalidate();
        }
        invalidate();
    }

    /** Draws the badge, placed by gravity and offsets, in the box (0, 0, width, height). */
    private void drawBadge(Canvas canvas, int width, int height, int layoutDirection) {
        if (text == null || width <= 0 || height <= 0) {
            return;
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int badgeWidth;
        int badgeHeight;
        if (text.isEmpty()) {
            badgeWidth = badgeHeight = Math.round(8 * density);
        } else {
            badgeHeight = Math.round(metrics.descent - metrics.ascent + padding);
            badgeWidth = Math.max(badgeHeight, Math.round(textPaint.measureText(text) + 2 * padding));
        }
        container.set(0, 0, width, height);
        Gravity.apply(gravity, badgeWidth, badgeHeight, container,
                Math.round(offsetX), Math.round(offsetY), badgeRect, layoutDirection);

        if (background != null) {
            background.setBounds(badgeRect);
            background.draw(canvas);
        } else {
            badgeRectF.set(badgeRect);
            float corner = badgeHeight / 2f;
            canvas.drawRoundRect(badgeRectF, corner, corner, badgePaint);
        }
        if (!text.isEmpty()) {
            float x = badgeRect.exactCenterX() - textPaint.measureText(text) / 2f;
            float baseline = badgeRect.exactCenterY() - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(text, x, baseline, textPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBadge(canvas, getWidth(), getHeight(), getLayoutDirection());
    }

    /** The badge as a drawable in the target's overlay, its bounds the target's size. */
    private final class BadgeOverlay extends Drawable {
        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            int direction = target != null ? target.getLayoutDirection() : View.LAYOUT_DIRECTION_LTR;
            canvas.save();
            canvas.translate(bounds.left, bounds.top);
            drawBadge(canvas, bounds.width(), bounds.height(), direction);
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
