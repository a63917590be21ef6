/*
 * Stand-in for Firebase Dynamic Links' built link (the service can't be had here).
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}
