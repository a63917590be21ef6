/*
 * Implements CallSignaling over PubNub. startPairing records the server time, registers this
 * object as the callback for each channel and subscribes. message drops anything older than that
 * time and sends results from the "af_pair" publisher to handlePairing, and everything else to
 * handleSignal. A successful pairing loads the current user and builds a CallSetup. applyCallSetup
 * then stores initiator and callId before notifying the listener, so every send method publishes
 * to "girlchat_call_" plus that id. endCall undoes what startPairing registered.
 */
package app.match;

import io.reactivex.disposables.Disposable;
import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pubnub.api.PubNub;
import com.pubnub.api.PubNubException;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.prineto.project.talkwoo.pubnub.PubNubManager;

import app.di.Injection;
import app.pubnub.callbacks.EmptySubscribeCallback;
import app.scheduler.SchedulerProvider;
import app.user.UserRepository;
import app.webrtc.WebRtcUtils;

import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public class PubNubCallSignaling extends EmptySubscribeCallback implements CallSignaling {
	public final UserRepository userRepository =
	    Injection.provideUserRepository();
  public final SchedulerProvider schedulers = Injection.provideSchedulerProvider();

	public final PubNubManager pubNub;
	public CallSignalingListener listener;
	/**
	 * Set by startPairing and read by endCall, so endCall must come after startPairing.
	 */
	public List<String> channels;
	/**
	 * Decides which remote description is accepted: an initiator takes answers, a receiver takes
	 * offers.
	 */
	public boolean initiator;
	public String callId;
	public Disposable userSubscription;
  /**
   * Stays 0 until startPairing sets it, so no message counts as stale before then.
   */
  public long lastTimetoken = 0L;

	public PubNubCallSignaling(CallSignalingListener listener) {
		this.pubNub = PubNubManager.getInstance();
		this.listener = listener;
	}

  @Override public void sendOffer(SessionDescription offer) {
    JsonObject obj = new JsonObject();
    obj.addProperty("type", "offer");
    obj.addProperty("sdp", offer.description);
    // Offer and answer share one shape, a type plus an sdp field, which handleSignal reads back on
    // the peer side.
    pubNub.publishMessage("girlchat_call_" + callId, obj);
  }

  @Override public void sendAnswer(SessionDescription answer) {
    JsonObject obj = new JsonObject();
    obj.addProperty("type", "answer");
    obj.addProperty("sdp", answer.description);
    pubNub.publishMessage("girlchat_call_" + callId, obj);
  }

  @Override public void sendRemoveCandidates(IceCandidate[] candidates) {
    JsonObject obj = new JsonObject();
    obj.addProperty("type", "remove_candidate");
    JsonArray jsonCandidates = new JsonArray();
    // Each candidate goes through WebRtcUtils.toJson, and handleSignal turns each array element
    // back with WebRtcUtils.toIceCandidate.
    for (IceCandidate candidate : candidates) {
      jsonCandidates.add(WebRtcUtils.toJson(candidate));
    }
    obj.add("candidates", jsonCandidates);
    pubNub.publishMessage("girlchat_call_" + callId, obj);
  }

  @Override public void endCall(Boolean insufficientPointsData) {
    MatchLogger.logDebug("結束配對，取消訂閱交換 & 排隊頻道。");
    pubNub.unsubscribeChannels(channels);
    for (String channel : channels) pubNub.removeCallback(channel);
    // With null the peer is not told; otherwise it receives end_call with 1 or 0, which its
    // handleSignal turns back into onCallEnded(true or false).
    if (insufficientPointsData != null) {
      // Notify other peer
      JsonObject obj = new JsonObject();
      obj.addProperty("type", "end_call");
      obj.addProperty("points_insufficient", insufficientPointsData ? 1 : 0);
      pubNub.publishMessage("girlchat_call_" + callId, obj);
    }
    if (userSubscription != null) {
      // Disposing cancels a pending current-user lookup, so applyCallSetup will not fire after the
      // call has ended.
      userSubscription.dispose();
    }
  }

	@Override public void sendCandidate(IceCandidate candidate) {
		JsonObject obj = new JsonObject();
		obj.addProperty("type", "candidate");
		// The candidate goes out with its m-line index as label, its mid as id, and its SDP line
		// as candidate.
		obj.addProperty("label", candidate.sdpMLineIndex);
		obj.addProperty("id", candidate.sdpMid);
		obj.addProperty("candidate", candidate.sdp);
		pubNub.publishMessage("girlchat_call_" + callId, obj);
	}

	@Override public void startPairing(List<String> channels) {
		try {
			// A blocking call that waits for the server time on the calling thread; if it fails,
			// lastTimetoken keeps its previous value, which is 0 on first use.
			lastTimetoken = pubNub.pubnub.time().sync().getTimetoken();
		} catch (PubNubException e) {
			e.printStackTrace();
		}
		MatchLogger.logDebug("開始配對，訂閱交換 & 排隊頻道。" + lastTimetoken);
		this.channels = channels;
		// Callbacks are added for the same channels that endCall later removes them from.
		for (String channel : channels) pubNub.addCallback(channel, this);
		pubNub.subscribeChannels(channels);
	}

	public final void handleSignal(PNMessageResult msg) {
		JsonObject obj = msg.getMessage().getAsJsonObject();
		// Every signal must be a JSON object with a string type; a message without type fails
		// here.
		String type = obj.get("type").getAsString();

    MatchLogger.logDebug("收到交換資訊 Type：" + type);
    if ("candidate".equals(type)) {
      listener.onRemoteCandidate(WebRtcUtils.toIceCandidate(obj));
    } else if ("remove_candidate".equals(type)) {
      JsonArray iceArray = obj.getAsJsonArray("candidates");
      IceCandidate[] candidates = new IceCandidate[iceArray.size()];
      for (int i = 0; i < iceArray.size(); i++) {
        candidates[i] = WebRtcUtils.toIceCandidate(iceArray.get(i).getAsJsonObject());
      }
      listener.onRemoteCandidates(candidates);
    } else if ("answer".equals(type)) {
      // The type string "answer" or "offer" is converted with fromCanonicalForm into the matching
      // SessionDescription type.
      if (this.initiator) {
        SessionDescription.Type typ = SessionDescription.Type.fromCanonicalForm(type);
        SessionDescription sdp = new SessionDescription(typ, obj.get("sdp").getAsString());
        listener.onRemoteDescription2(sdp);
      } else {
        reportError("Received answer for call initiator: " + obj.toString());
      }
    } else if ("offer".equals(type)) {
      if (!this.initiator) {
        SessionDescription.Type typ = SessionDescription.Type.fromCanonicalForm(type);
        SessionDescription sdp = new SessionDescription(typ,
            obj.get("sdp").getAsString());
        listener.onRemoteDescription2(sdp);
      } else {
        reportError("Received offer for call receiver: " + obj.toString());
      }
    } else if ("end_call".equals(type)) {
      int insufficient = obj.get("points_insufficient").getAsInt();
      listener.onCallEnded(insufficient == 1 ? true : false);
    }
	}

	public final void handlePairing(JsonObject message) {
		String result = message.get("result").getAsString();
		// Any result other than "0000" goes to the listener as the error text, and nothing else is
		// read.
		if (!result.equals("0000")) {
			reportError(result);
			return;
		}
		JsonObject params = message.get("params").getAsJsonObject();
		// Messages lacking user_id or call_id are only logged; once both are present, nickname,
		// the thumbnail, is_initiator and pc_config.ice_servers are also required.
		if (params.has("user_id") && params.has("call_id")) {
			String userId = params.get("user_id").getAsString();
			String nickname = params.get("nickname").getAsString();
			String pictureThumbnail = params.get("profile_picture_thumbnail").getAsString();
			boolean isInitiator = params.get("is_initiator").getAsBoolean();
			String callId = params.get("call_id").getAsString();
			MatchLogger.logDebug("配對成功。" + callId);
			JsonArray iceServersArray = params.get("pc_config").getAsJsonObject().get(
			    "ice_servers").getAsJsonArray();
			List<PeerConnection.IceServer> iceServers = WebRtcUtils.parseIceServers(iceServersArray);
			// The user lookup runs on io and the CallSetup arrives on the main thread; the
			// Disposable is kept so endCall can cancel it.
			userSubscription = userRepository.getCurrentUser()
			    .map(e -> new CallSetup(iceServers, isInitiator, callId, userId, nickname, pictureThumbnail, e))
					.subscribeOn(schedulers.io())
					.observeOn(schedulers.mainThread())
					.subscribe(this::applyCallSetup);
		} else {
			MatchLogger.logDebug("Caller 第一次收到 Server Message");
		}
	}

	public final void reportError(String errorMessage) {
		listener.onError2(errorMessage);
	}

	public final void applyCallSetup(CallSetup setup) {
		// Stored before onPaired so that send calls made from the listener's callback already use
		// the paired role and channel.
		initiator = setup.initiator;
		// The signaling channel is keyed by the peer's user id
		callId = setup.userId;
		listener.onPaired(setup);
	}

	@Override public void message(@NonNull PubNub pubnub, @NonNull PNMessageResult msg) {
    // Messages published before startPairing carry smaller timetokens and are skipped, while an
    // equal timetoken is still processed.
    if (msg.getTimetoken() < lastTimetoken) {
      MatchLogger.logDebug("忽略過期訊息。" + msg.getTimetoken());
      return;
    }
		if ("af_pair".equals(msg.getPublisher())) {
			handlePairing(msg.getMessage().getAsJsonObject());
		} else {
			handleSignal(msg);
		}
	}

	/**
	 * Status and presence events are received but ignored.
	 */
	@Override public void status(@NonNull PubNub pubnub, @NonNull PNStatus status) {}

	@Override public void presence(@NonNull PubNub pubnub, @NonNull PNPresenceEventResult event) {}
}
