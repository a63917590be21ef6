/*
 * Contract for call signalling and history. It covers querying, accepting, rejecting, cancelling
 * and hanging up a call by id, reporting a call, forwarding WebRTC ICE candidates, updating a
 * call's video state and paging call logs. Every method returns an Observable.
 */
package app.call2;

import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.bean.CallLog;
import com.prineto.project.talkwoo.bean.CallResult;
import com.prineto.project.talkwoo.bean.ResultsPage;

import io.reactivex.Observable;

import java.util.List;

import org.webrtc.IceCandidate;

public interface CallApi {
    Observable<CallResult> getCallResult(String callId);
    Observable<JsonObject> reportCall(String evalUserId,String callId);
    Observable<JsonObject> cancelCall(String callId);
    Observable<JsonObject> rejectCall(String callId);
    Observable<CallResult> acceptCall(String callId,boolean hasVideo);
    Observable<JsonObject> sendIceCandidates(String candidates,String callId, List<IceCandidate> iceCandidates);
    Observable<JsonObject> hangUp(String callId);
    Observable<ResultsPage<CallLog>> getCallLogs(int count,int nowPage);
    Observable<JsonObject> updateCallStatus(String calledId,Boolean hasVideo);

}
