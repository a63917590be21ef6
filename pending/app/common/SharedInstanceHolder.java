package app.common;

import android.content.Context;

import h.f.a.f_2;

public class SharedInstanceHolder {
    public static f_2 sharedInstance;

    /**
     * Built once from the application context, so the caller's context is not kept.
     */
    public static f_2 getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = createInstance(context.getApplicationContext());
        }

        return sharedInstance;
    }

    public static f_2 createInstance(Context context) {
        return new f_2(context);
    }
}
