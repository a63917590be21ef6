/*
 * Process-wide facade over a CallApi source. Each CallApi method is forwarded unchanged to the
 * source given when the singleton was first created, with no caching or transformation.
 */
package app.call2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.internal.$Gson$Preconditions;
import com.prineto.project.talkwoo.bean.CallLog;
import com.prineto.project.talkwoo.bean.CallResult;
import com.prineto.project.talkwoo.bean.ResultsPage;

import io.reactivex.Observable;

import java.util.List;

import org.webrtc.IceCandidate;

public class CallRepository implements CallApi{
    /**
     * Set by the first getInstance call and never reset in this class.
     */
    @Nullable
    public static CallRepository instance;

    @NonNull
    public final CallApi source;

    public CallRepository(@NonNull CallApi source) {
        // A null source is rejected here, so every forwarding method can call source directly.
        this.source = $Gson$Preconditions.checkNotNull(source);
    }

    public static CallRepository getInstance(@NonNull CallApi source) {
        // Only the first source is kept; later callers get the same repository even if they pass a
        // different source.
        if (instance == null) {
            instance = new CallRepository(source);
        }
        return instance;
    }



    @Override
    public Observable<JsonObject> reportCall(String evalUserId, String callId) {
        return source.reportCall(evalUserId, callId);
    }

    @Override
    public Observable<CallResult> getCallResult(String callId) {
        return source.getCallResult(callId);
    }

    @Override
    public Observable<JsonObject> cancelCall(String callId) {
        return source.cancelCall(callId);
    }

    @Override
    public Observable<JsonObject> rejectCall(String callId) {
        return source.rejectCall(callId);
    }

    @Override
    public Observable<JsonObject> sendIceCandidates(String candidate, String callId, List<IceCandidate> iceCandidates) {

        // The candidate string, the call id and the candidate list are all passed on as given;
        // this layer does not merge or filter them.
        return source.sendIceCandidates(candidate, callId, iceCandidates);
    }

    @Override
    public Observable<JsonObject> hangUp(String callId) {
        return source.hangUp(callId);
    }

    @Override
    public Observable<ResultsPage<CallLog>> getCallLogs(int count, int nowPage) {
        // Paging arguments pass straight through; their meaning is set by the source.
        return source.getCallLogs(count, nowPage);
    }

    @Override
    public Observable<CallResult> acceptCall(String callId, boolean hasVideo) {
        return source.acceptCall(callId, hasVideo);
    }

    @Override
    public Observable<JsonObject> updateCallStatus(String callId, Boolean hasVideo) {
        // The boxed Boolean may be null and is handed on unchecked.
        return source.updateCallStatus(callId, hasVideo);
    }

    public void release(){

    }

}
