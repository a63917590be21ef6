/*
 * Starts the call service for a call with a given action, and opens the call screen with the same
 * action when the platform and app state allow it. startService wraps the call with Parceler into
 * the "call" extra and uses a foreground-service start on Android O and later. It then calls
 * startActivity, which can also be used on its own.
 */
package app.call;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.prineto.project.talkwoo.App;
import com.prineto.project.talkwoo.call.Call;
import com.prineto.project.talkwoo.call.CallService;
import com.prineto.project.talkwoo.call.WebRtcCallActivity;

import org.parceler.Parcels;

public class CallLauncher {

    public static void startService(Context context, String action, Call call) {
        Intent intent = new Intent(context, CallService.class);
        intent.setAction(action);
        intent.putExtra("call", Parcels.wrap(call));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

        // From Android Q onward the call screen opens only while the app is in the foreground;
        // otherwise only the service is started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || App.isInForeground()) {
            startActivity(context, action);
        }
    }

    public static void startActivity(Context context, String action) {
        Intent intent = new Intent(context, WebRtcCallActivity.class);
        intent.setAction(action);
        // NEW_TASK is needed because the context passed in may be a service or application context
        // rather than an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
