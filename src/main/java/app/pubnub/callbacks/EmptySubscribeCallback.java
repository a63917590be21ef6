/*
 * Gives the SubscribeCallback methods no-op bodies, so a subclass overrides only the events it
 * needs, as ChatMessageCallback does with message. Unless a subclass overrides them, status
 * changes, messages, signals, presence, user, space and membership object events, and message
 * actions are all received and discarded.
 */
package app.pubnub.callbacks;

import androidx.annotation.NonNull;

import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.pubnub.api.models.consumer.pubsub.PNSignalResult;
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNMembershipResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNSpaceResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNUserResult;

public class EmptySubscribeCallback extends SubscribeCallback {
    /**
     * Connection and subscription status, including errors, is dropped here. A subclass that must
     * react to reconnects or failures has to override this method.
     */
    @Override
    public void status(@NonNull PubNub pubnub, @NonNull PNStatus status) {

    }

    @Override
    public void message(@NonNull PubNub pubnub, @NonNull PNMessageResult message) {

    }

    @Override
    public void signal(@NonNull PubNub pubnub, @NonNull PNSignalResult pnSignalResult) {

    }

    @Override
    public void user(@NonNull PubNub pubNub, @NonNull PNUserResult pnUserResult) {

    }

    @Override
    public void space(@NonNull PubNub pubNub, @androidx.annotation.NonNull PNSpaceResult pnSpaceResult) {

    }

    @Override
    public void membership(@NonNull PubNub pubNub, @androidx.annotation.NonNull PNMembershipResult pnMembershipResult) {

    }

    @Override
    public void presence(@NonNull PubNub pubnub, @NonNull PNPresenceEventResult presence) {

    }

    @Override
    public void messageAction(@NonNull PubNub pubnub, @NonNull PNMessageActionResult pnMessageActionResult) {

    }
}
