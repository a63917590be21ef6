/*
 * Callbacks for call events: connection, disconnection, timeout, an error code, speaker changes
 * and a received gift.
 */
package app.call;

import com.prineto.project.talkwoo.bean.Gift;

public interface CallListener {

    void onConnected();

    void onDisconnected();

    void onTimeout();

    void onError(int error);

    void onSpeakerChanged(boolean enable);

    void onGiftReceived(Gift gift);
}
