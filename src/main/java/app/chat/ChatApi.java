/*
 * Contract for chat operations: sending text or media messages into a room, fetching a room's
 * info, a single message, the full message history or a page of rooms, and leaving a room. Results
 * arrive through RxJava Observables.
 */
package app.chat;

import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.bean.ChatRoom;
import com.prineto.project.talkwoo.bean.Message;
import com.prineto.project.talkwoo.bean.ResultsPage;

import io.reactivex.Observable;

import java.util.List;

public interface ChatApi {

     Observable<Message> sendMessage(String roomId, String userFromId, String messageContent,
                                     String byUserId);

     Observable<JsonObject> getRoomInfo(String roomId);

     Observable<Message> getMessage(String roomId,int messageSocketId);

     Observable<ResultsPage<ChatRoom>> getChatRooms(int page,int size);

     Observable<Message> sendMediaMessage(String roomId, String byUserId,String filePath,int type);

     Observable<List<Message>> getMessageHistory(String roomId);

     Observable<JsonObject> leaveRoom(String roomId);
}
