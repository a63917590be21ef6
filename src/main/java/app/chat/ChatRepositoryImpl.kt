/*
 * Sends chat messages and fetches chat data through the chat module of an API service obtained
 * from ApiClient, mapping raw JSON responses into beans. Each public method builds a parameter map
 * and returns an Observable. Send paths post JSON through addMessage or addMassMessage and unwrap
 * the message_info element. Read paths issue queries whose message_infos array or paged result is
 * parsed by the companion helpers. The constructor is private, so the single shared instance comes
 * from the companion's chatRepository property.
 */
package app.chat

import androidx.collection.ArrayMap
import app.common.JsonUtil
import app.session.network.ApiClient
import app.net.api.AccountApi
import com.google.gson.JsonObject
import com.prineto.project.talkwoo.bean.ChatRoom
import com.prineto.project.talkwoo.bean.Message
import com.prineto.project.talkwoo.bean.ResultsPage
import io.reactivex.Observable

class ChatRepositoryImpl private constructor() : ChatApi {
    /**
     * Posts to chat/addMassMessage and maps the reply through parseMassMessage; getMessage is the
     * caller that fills the map.
     */
    fun addMassMessage(map: Map<String?, Any?>?): Observable<Message> {
        return ApiClient
            .getInstance()
            .createService(AccountApi::class.java)
            .postModuleJson("chat", "addMassMessage", map)
            .map { response ->
                parseMassMessage(response)
            }
    }

    /**
     * Shared by the gift sender and the priced-text sender; the posted map decides the message
     * kind through message_model.
     */
    fun addMessage(map: Map<String?, Any?>?): Observable<Message> {
        return ApiClient
            .getInstance()
            .createService(AccountApi::class.java)
            .postModuleJson("chat", "addMessage", map)
            .map { response ->
                parseSentMessage(response)
            }
    }

    //send mass text message
    override fun getMessage(messageBody: String, unlockPoints: Int): Observable<Message>{
        // No room_id or receiver_user_id is set here, so the request carries only the model and
        // the body.
        val params: ArrayMap<String?, Any?> = ArrayMap<String?, Any?>()
        params.put("message_model", "text")
        params.put("message_body", messageBody)

        return addMassMessage(params)
    }

    //send gift message
    override fun sendMessage(roomId: String, toId: String,messageBody: String,giftId:String): Observable<Message>{
            val params: ArrayMap<String?, Any?> = ArrayMap<String?, Any?>()
            params.put("room_id", roomId)
            params.put("receiver_user_id", toId)
            params.put("message_model", "gift")
            params.put("message_body", messageBody)
            params.put("gift_id", giftId)


            return addMessage(params)

    }

    //send text message with points per time
    override fun sendMediaMessage(roomId: String, toId: String,messageBody: String,unlockPoints:Int): Observable<Message>{
        val params: ArrayMap<String?, Any?> = ArrayMap<String?, Any?>()
        params.put("room_id", roomId)
        params.put("receiver_user_id", toId)
        params.put("message_model", "text")
        params.put("message_body", messageBody)
        // Points are sent as their decimal string, so 30 becomes "30".
        params.put("message_points_per_time", unlockPoints.toString())

        return addMessage(params)
    }

    //view message history
    override fun getMessageHistory(roomId: String): Observable<MutableList<Message>>{
        // Query calls take String values, unlike the JSON post maps, which hold Any.
        val params: ArrayMap<String?, String?> = ArrayMap<String?, String?>()
        params.put("room_id", roomId)
        return ApiClient.getInstance()
            .createService(AccountApi::class.java)
            .getModuleQuery("chat", "getMessages", params)
            .map { rawResponse: JsonObject ->
                parseMessages(
                    rawResponse
                )
            }
    }

    //view chat room list
    override fun getChatRooms(limit: Int, page: Int):Observable<ResultsPage<ChatRoom>> {
        // Example: limit 20 and page 2 send count=20 and now_page=2.
        val params: MutableMap<String?, String?> = ArrayMap<String?, String?>()
            params["count"] = limit.toString()
            params["now_page"] = page.toString()

        return ApiClient.getInstance().createService(AccountApi::class.java)
                .getModuleQuery("chat", "getChatRooms", params)
                .map { response->
                    parseChatRooms(response)
                }
    }

    //mark the room's messages as read
    override fun getRoomInfo(roomId:String):Observable<JsonObject>{
            val params = ArrayMap<String?, String?>()
            params["room_id"] = roomId
            // The raw JSON reply is returned to the caller unparsed.
            return ApiClient
                .getInstance()
                .createService(AccountApi::class.java)
                .getModuleQuery("chat", "readMessages", params)
    }

    //delete chat room
    override fun leaveRoom(roomId:String):Observable<JsonObject>{
        val params: ArrayMap<String?, Any?> = ArrayMap<String?, Any?>()
        params["room_id"] = roomId

        return ApiClient
                .getInstance()
                .createService(AccountApi::class.java)
                .postModuleJson("chat","deleteChatRoom",params)

    }

    companion object {
        /**
         * Created on the first read of chatRepository and reused by every later read.
         */
        private var instance: ChatRepositoryImpl? = null

        @JvmStatic
        val chatRepository: ChatRepositoryImpl?
            get() {
                if (instance == null) {
                    instance = ChatRepositoryImpl()
                }
                return instance
            }

        /**
         * Hands the whole response, serialized back to text, to the paged-result parser for
         * ChatRoom.
         */
        fun parseChatRooms(rawResponse: JsonObject): ResultsPage<ChatRoom> {
            return JsonUtil.parseResultsPage<ChatRoom>(rawResponse.toString(), ChatRoom::class.java)
        }

        /**
         * Reads the message_infos array directly from the response object rather than
         * re-serializing it.
         */
        fun parseMessages(rawResponse: JsonObject): MutableList<Message> {
            return JsonUtil.parseJsonList<Message>(
                rawResponse.getAsJsonArray(
                    "message_infos"
                ), Message::class.java
            )
        }

        /**
         * Serializes the message_info element to text and parses it as one Message;
         * parseSentMessage does the same.
         */
        private fun parseMassMessage(rawResponse: JsonObject): Message {
            return JsonUtil.parseJson<Message>(
                rawResponse["message_info"].toString(),
                Message::class.java
            )
        }

        private fun parseSentMessage(rawResponse: JsonObject): Message {
            return JsonUtil.parseJson<Message>(
                rawResponse["message_info"].toString(),
                Message::class.java
            )
        }
    }
}
