/*
 * Lazily creates one HttpProxyCacheServer for the process and returns the same one to every
 * caller.
 */
package app.common;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

public class SharedInstanceHolder {
    public static HttpProxyCacheServer sharedInstance;

    public static HttpProxyCacheServer getSharedInstance(Context context) {
        if (sharedInstance == null) {
            // The application context keeps the long-lived server from holding on to an activity.
            sharedInstance = createInstance(context.getApplicationContext());
        }

        return sharedInstance;
    }

    public static HttpProxyCacheServer createInstance(Context context) {
        return new HttpProxyCacheServer(context);
    }
}
