/*
 * Implements CallApi by forwarding each call operation to a service built by ApiClient, returning
 * that service's Observable unchanged except where request values are shaped first. getInstance
 * hands out one lazily created shared instance, and the class holds no other state. Several
 * methods reach endpoints with different names: reportCall uses getSdpAndIceCandidates, cancelCall
 * uses callConnected, rejectCall uses cancelCall, and hangUp uses rejectCall.
 */
package com.prineto.project.talkwoo.data.call;

import android.util.ArrayMap;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.prineto.project.talkwoo.bean.CallLog;
import com.prineto.project.talkwoo.bean.CallResult;
import com.prineto.project.talkwoo.bean.ResultsPage;

import app.call2.CallApi;
import app.session.network.ApiClient;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import org.webrtc.IceCandidate;

public class CallRemoteDataSource implements CallApi {

    @Nullable
    public static CallRemoteDataSource instance = null;

    /**
     * Creates the instance on first use and returns that same object afterwards, as long as
     * nothing resets the public field.
     */
    public static CallRemoteDataSource getInstance() {
        if (instance == null) {
            instance = new CallRemoteDataSource();
        }
        return instance;
    }

    @Override
    public Observable<JsonObject> reportCall(String callId, String sdp) {
        // A fresh service object is requested from ApiClient on each call, and the SDP text is
        // passed as given.
        return ApiClient.getInstance()
                .createService(app.net.api.CallApi.class)
                .getSdpAndIceCandidates(callId, sdp);
    }

    @Override
    public Observable<CallResult> getCallResult(String callId) {
        return ApiClient.getInstance()
                .createService(app.net.api.CallApi.class)
                .answerCall(callId);
    }

    @Override
    public Observable<JsonObject> cancelCall(String callId) {
        return ApiClient.getInstance().createService(app.net.api.CallApi.class)
                .callConnected(callId);
    }

    @Override
    public Observable<JsonObject> rejectCall(String callId) {
        return ApiClient.getInstance()
                .createService(app.net.api.CallApi.class)
                .cancelCall(callId);
    }

    @Override
    public Observable<JsonObject> sendIceCandidates(String callId, String sdp, List<IceCandidate> iceCandidates) {

        // Gson serialises the candidates into a JSON array; a null list becomes JsonNull, on which
        // getAsJsonArray throws before any request is built.
        JsonElement jsonArrayElements = new Gson().toJsonTree(
                iceCandidates,
                new TypeToken<List<IceCandidate>>() {}.getType()
        ).getAsJsonArray();

        Map<String, Object> requestMap = new ArrayMap<>(3);
        requestMap.put("call_id", callId);
        requestMap.put("sdp", sdp);
        // The candidates go as JSON array text rather than a nested structure, so every value in
        // the map is a string.
        requestMap.put("ice_candidates", jsonArrayElements.toString());

        return ApiClient.getInstance()
                .createService(app.net.api.CallApi.class)
                .updateSdpAndIceCandidates(requestMap);
    }

    @Override
    public Observable<JsonObject> hangUp(String callId) {
        return ApiClient.getInstance().createService(app.net.api.CallApi.class)
                .rejectCall(callId);
    }

    @Override
    public Observable<ResultsPage<CallLog>> getCallLogs(int count, int nowPage) {
        // count and nowPage pass straight through, and this class does no paging of its own.
        return ApiClient.getInstance().createService(app.net.api.CallApi.class)
                .getCallHistory(count, nowPage);
    }

    @Override
    public Observable<CallResult> acceptCall(String callId, boolean videoCall) {
        // The mode string is "call_video" when videoCall is true and "call" otherwise.
        return ApiClient.getInstance().createService(app.net.api.CallApi.class)
                .startCall(callId, videoCall ? "call_video" : "call");
    }

    @Override
    public Observable<JsonObject> updateCallStatus(String callId, Boolean success) {
        // null leaves the status unset, otherwise "1" for success and "0" for failure
        String callStatus = null;
        if (success != null) {
            callStatus = success ? "1" : "0";
        }
        return ApiClient.getInstance()
                .createService(app.net.api.CallApi.class)
                .endCall(callId, callStatus);
    }
}
