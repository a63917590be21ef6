/*
 * Singleton facade that forwards each ChatApi call unchanged to the source supplied on first
 * creation. Callers share one entry point for chat without depending on the implementation.
 */
package app.chat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.internal.$Gson$Preconditions;
import com.prineto.project.talkwoo.bean.ChatRoom;
import com.prineto.project.talkwoo.bean.Message;
import com.prineto.project.talkwoo.bean.ResultsPage;

import io.reactivex.Observable;

import java.util.List;

public class ChatRepository implements ChatApi {
    /**
     * Null until the first getInstance call, then kept for the life of the process.
     */
    @Nullable
    public static ChatRepository instance;

    @NonNull
    public final ChatApi source;

    public ChatRepository(@NonNull ChatApi source) {
        // Rejects a null source up front, so the forwarding methods need no null checks.
        this.source = $Gson$Preconditions.checkNotNull(source);
    }

    public static ChatRepository getInstance(@NonNull ChatApi source) {
        // Later calls ignore their source argument and return the existing repository.
        if (instance == null) {
            instance = new ChatRepository(source);
        }
        return instance;
    }

    @Override
    public Observable<Message> sendMessage(String roomId, String userFromId, String messageContent, String byUserId) {
        return source.sendMessage(roomId, userFromId, messageContent, byUserId);
    }

    @Override
    public Observable<JsonObject> getRoomInfo(String roomId) {
        return source.getRoomInfo(roomId);
    }

    @Override
    public Observable<Message> getMessage(String roomId, int messageSocketId) {
        // The message is looked up by room id plus an integer messageSocketId, both passed through
        // untouched.
        return source.getMessage(roomId, messageSocketId);
    }

    @Override
    public Observable<ResultsPage<ChatRoom>> getChatRooms(int page, int size) {
        return source.getChatRooms(page, size);
    }

    @Override
    public Observable<Message> sendMediaMessage(String roomId, String byUserId, String filePath, int type) {
        // type is an int handed to the source as is; its values are defined there.
        return source.sendMediaMessage(roomId, byUserId, filePath, type);
    }

    @Override
    public Observable<List<Message>> getMessageHistory(String roomId) {
        return source.getMessageHistory(roomId);
    }

    @Override
    public Observable<JsonObject> leaveRoom(String roomId) {
        return source.leaveRoom(roomId);
    }
}
