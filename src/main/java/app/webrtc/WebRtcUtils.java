/*
 * Static call helpers that turn a balance into a count, read the on-call preference, build ICE
 * server configs from JSON, and convert ICE candidates to and from their signalling JSON.
 */
package app.webrtc;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.bean.IceServer;

import app.common.PrefsHelper;

import java.util.LinkedList;
import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;

public class WebRtcUtils {

    /**
     * Divides the balance by the per-minute rate, multiplies by 60 and floors; for example, 5.0
     * and 0.5 give 600. A zero rate gives infinity, which the cast turns into Long.MAX_VALUE.
     */
    public static long toMinutes(double initialBalanceByUSD, double perMinuteByUSD) {
        return (long) Math.floor(initialBalanceByUSD / perMinuteByUSD * 60);
    }

    public static boolean isOnCall(Context context) {
        return (boolean) PrefsHelper.get(context, "is_on_call", false);
    }

    @Deprecated
    public static List<PeerConnection.IceServer> parseIceServers(JsonArray iceServers) {
        List<PeerConnection.IceServer> parsed = new LinkedList<>();
        // A missing username or credential is passed to the builder as an empty string rather than
        // null.
        for (JsonElement element : iceServers) {
            com.prineto.project.talkwoo.bean.IceServer server = new Gson().fromJson(element, com.prineto.project.talkwoo.bean.IceServer.class);
            String username = server.getUsername() != null ? server.getUsername() : "";
            String password = server.getCredential() != null ? server.getCredential() : "";

            parsed.add(PeerConnection.IceServer.builder(server.getUrl())
                    .setUsername(username)
                    .setPassword(password)
                    .createIceServer());
        }

        return parsed;
    }

    /**
     * Reads the keys that toJson writes, with id as sdpMid and label as the m-line index. If a key
     * is missing, this throws NullPointerException.
     */
    public static IceCandidate toIceCandidate(JsonObject candidate) {
        return new IceCandidate(candidate.get("id").getAsString(), candidate.get("label").getAsInt(), candidate.get("candidate").getAsString());
    }

    public static JsonObject toJson(IceCandidate candidate) {
        JsonObject object = new JsonObject();
        object.addProperty("type", "candidate");
        object.addProperty("label", candidate.sdpMLineIndex);
        object.addProperty("id", candidate.sdpMid);
        object.addProperty("candidate", candidate.sdp);
        return object;
    }

}
