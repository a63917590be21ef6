/*
 * Stand-in for QBadgeView's Badge interface (q.rorbin.badgeview, not served here): the chainable
 * setters the app calls. QBadgeView is the one implementation.
 */
package q.rorbin.badgeview;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface Badge {
    /** Shows number; 0 hides the badge, a negative number shows a dot, above 99 shows "99+". */
    Badge setBadgeNumber(int number);

    /** Shows text; null hides the badge, "" shows a dot. */
    Badge setBadgeText(String text);

    /** Draws the badge over target, within its bounds. */
    Badge bindTarget(View target);

    /** Where the badge sits in the target, as android.view.Gravity flags (default END | TOP). */
    Badge setBadgeGravity(int gravity);

    /** The badge's distance from the target's edges that its gravity names; pixels unless isDpValue. */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    /** The space between the text and the badge's sides; pixels unless isDpValue. */
    Badge setBadgePadding(float padding, boolean isDpValue);

    /** Draws this instead of the default red pill. */
    Badge setBadgeBackground(Drawable drawable);

    /** A shadow under the default pill (on by default). */
    Badge setShowShadow(boolean showShadow);
}
