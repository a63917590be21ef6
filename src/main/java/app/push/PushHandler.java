/*
 * Base type for push handlers, each reacting to an action name and its string extras.
 */
package app.push;

import android.content.Context;

import java.util.Map;

public abstract class PushHandler {

    public abstract void handle(Context context, String pushAction,
                                Map<String, String> extras);

}
