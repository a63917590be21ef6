/*
 * Sets an unread flag in preferences for the wall and message badge actions. It then broadcasts
 * the action name locally so that app components can refresh their badges.
 */
package app.push.handlers;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.PrefsHelper;
import app.push.PushHandler;

import java.util.Map;

public class BadgeHandler extends PushHandler {

    @Override
    public void handle(Context context, String pushAction, Map<String, String> extras) {
        Intent intent = new Intent(pushAction);
        switch (pushAction) {
            case "update_wall_badge":
                PrefsHelper.put(context, "unread_news_feed", true);
                break;
            case "update_message_badge":
                PrefsHelper.put(context, "unread_message", true);
                break;
        }
        // The broadcast goes out for every action, including ones with no matching flag, such as
        // the fast-pair and missed-call actions that MessageNotifier passes in.
        LocalBroadcastManager.getInstance(context).
                sendBroadcast(intent);
    }
}
