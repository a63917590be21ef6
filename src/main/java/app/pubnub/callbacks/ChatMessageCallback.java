/*
 * Handles incoming PubNub chat messages and inherits empty handlers for every other event. The
 * message's "data" field is parsed into a ChatRoom, wrapped with Parceler and sent as an
 * in-process local broadcast for any registered receiver. After that, the user repository's user
 * data is marked stale.
 */
package app.pubnub.callbacks;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pubnub.api.PubNub;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.prineto.project.talkwoo.App;
import com.prineto.project.talkwoo.bean.ChatRoom;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.di.Injection;
import app.user.UserRepository;

import org.parceler.Parcels;

public class ChatMessageCallback extends EmptySubscribeCallback {

    @Override
    public void message(@NonNull PubNub pubnub, @NonNull PNMessageResult message) {
        // Gson throws IllegalStateException here if the payload is not a JSON object.
        JsonObject messageJson = message.getMessage().getAsJsonObject();
        JsonElement messageElement = messageJson.get("data");
        ChatRoom chatRoom = new Gson().fromJson(messageElement, ChatRoom.class);
        Intent intent = new Intent("com.prineto.project.talkwoo.syncMessage");
        intent.putExtra("chat_room", Parcels.wrap(chatRoom));
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);

        UserRepository provideUserRepository = Injection.provideUserRepository();
        provideUserRepository.markUserStale();
    }

}
