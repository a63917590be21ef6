/*
 * Turns call-related push actions into local broadcasts or, for a new call, into a start of the
 * call service. The answer, SDP/ICE update, end and reject actions each become a fixed broadcast
 * with no extras, and a missed call carries its call id. A new call starts only when the push is
 * not muted, no call is active and the call service is not running.
 */
package app.push.handlers;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prineto.project.talkwoo.call.Call;
import com.prineto.project.talkwoo.call.CallService;

import app.call.CallLauncher;
import app.common.PrefsHelper;
import app.push.PushHandler;
import app.webrtc.WebRtcUtils;

import java.util.Map;

public class CallPushHandler extends PushHandler {

    @Override
    public void handle(Context context, String pushAction, Map<String, String> extras) {
        // Any action not listed falls to default and does nothing.
        switch (pushAction) {
            case "new_call_notification":
                startIncomingCall(context, extras);
                break;
            case "answer_call_notification":
                LocalBroadcastManager.getInstance(context).
                        sendBroadcast(new Intent("com.prineto.project.talkwoo.onRemoteAccept"));
                break;
            case "call_sdp_ice_candidates_update_notification":
                LocalBroadcastManager.getInstance(context).
                        sendBroadcast(new Intent("com.prineto.project.talkwoo.onRemoteSdpReady"));
                break;
            case "end_call_notification":
                LocalBroadcastManager.getInstance(context).
                        sendBroadcast(new Intent("com.prineto.project.talkwoo.onRemoteEnd"));
                break;
            case "reject_call_notification":
                LocalBroadcastManager.getInstance(context).
                        sendBroadcast(new Intent("com.prineto.project.talkwoo.onRemoteReject"));
                break;
            case "missed_call_notification":
                Intent intent = new Intent("com.prineto.project.talkwoo.onRemoteCancel");
                // The receiver gets the id under "callId", taken from the push's "call_id" extra.
                intent.putExtra("callId", extras.get("call_id"));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                break;
            default:
                break;

        }
    }

    public final void startIncomingCall(Context context, Map<String, String> extras) {

        // Integer.parseInt throws NumberFormatException if "mute" is missing or not numeric, so
        // every new-call push must carry it; any value other than 1 counts as not muted.
        boolean silence = Integer.parseInt(extras.get("mute")) == 1;
        boolean onCall = WebRtcUtils.isOnCall(context);

        if (!silence && !onCall && !CallService.isRunning) {
            String fromId = extras.get("caller_user_id");
            String type = extras.get("call_type");
            String channelId = extras.get("call_id");
            String fromName = extras.get("caller_nickname");
            // This parse also throws if "points_per_minute" is absent, but it runs only once the
            // call has passed the three checks above.
            int pricePerMinute = Integer.parseInt(extras.get("points_per_minute"));
            String fromImage = extras.get("caller_profile_picture");
            // If no user id is stored, the empty string is used.
            String userId = (String) PrefsHelper.get(context, "user_id", "");
            // Only a call_type of exactly "call_video" makes this a video call; any other value,
            // null included, gives false.
            Call call = new Call(userId, fromId, fromName, fromImage, false,
                    "call_video".equals(type), pricePerMinute);
            call.setCallId(channelId);
            CallLauncher.startService(context, "ACTION_INCOMING_CALL", call);
        }
    }
}
