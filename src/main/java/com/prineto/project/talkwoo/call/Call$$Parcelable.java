/*
 * Converts a Call to and from Parcel data so that it can travel wherever Android needs a
 * Parcelable. CREATOR rebuilds a wrapper through read(), and writeToParcel hands the wrapped call
 * to write(). Each pass shares one IdentityCollection. The first time an instance is met, a new
 * key and then all its fields are written. A later meeting writes only the key, and read()
 * resolves that key to the instance it already built.
 */
package com.prineto.project.talkwoo.call;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;
import org.webrtc.IceCandidate;

import java.util.ArrayList;

public class Call$$Parcelable
    implements Parcelable, ParcelWrapper<Call>
{

    private Call call;
    public static final Creator<Call$$Parcelable> CREATOR = new Creator<Call$$Parcelable>() {

        @Override
        public Call$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level read starts with a fresh IdentityCollection, so keys resolve only
            // within this one parcel.
            return new Call$$Parcelable(Call$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public Call$$Parcelable[] newArray(int size) {
            return new Call$$Parcelable[size] ;
        }
    }
    ;

    public Call$$Parcelable(Call call) {
        this.call = call;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(call, parcel, flags, new IdentityCollection());
    }

    public static void write(Call call, Parcel parcel, int flags, IdentityCollection identitycache) {
        // getKey gives -1 for a call not yet written in this pass; any other value means it was
        // written before, so only its key goes out.
        int identity = identitycache.getKey(call);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put assigns a new key and records the call; the key comes ahead of the fields,
            // because read() takes it first.
            parcel.writeInt(identitycache.put(call));
            // The write order here must match read() field for field.
            parcel.writeString(call.localUserId);
            parcel.writeString(call.remoteUserId);
            parcel.writeString(call.nickname);
            parcel.writeString(call.remoteImage);
            // Booleans go as ints, 1 or 0; read() counts only 1 as true.
            parcel.writeInt(call.isInitiator ? 1 : 0);
            parcel.writeInt(call.isVideoCall ? 1 : 0);
            // The boxed rate gets a marker first: -1 for null, or 1 followed by the value.
            if (call.callRate == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(call.callRate.intValue());
            }
            parcel.writeString(call.callId);
            parcel.writeString(call.sdp);
            // -1 marks a null list. IceCandidate is no bean, so each one goes as its three fields.
            if (call.iceCandidates == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(call.iceCandidates.size());
                for (IceCandidate candidate : call.iceCandidates) {
                    parcel.writeString(candidate.sdpMid);
                    parcel.writeInt(candidate.sdpMLineIndex);
                    parcel.writeString(candidate.sdp);
                }
            }
            // malePoints is a primitive int, so it needs no null marker.
            parcel.writeInt(call.malePoints);
        }
    }

    public static Call read(Parcel parcel, IdentityCollection identitycache) {
        int identity = parcel.readInt();
        if (identitycache.containsKey(identity)) {
            // A key that is reserved but not yet filled means the same object is still being built
            // further up this read, a loop that cannot be resolved.
            if (identitycache.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (Call) identitycache.get(identity);
            }
        } else {
            // The call is filed under the reserved key before its fields are read.
            int identity2 = identitycache.reserve();
            Call call = new Call();
            identitycache.put(identity2, call);
            call.localUserId = parcel.readString();
            call.remoteUserId = parcel.readString();
            call.nickname = parcel.readString();
            call.remoteImage = parcel.readString();
            call.isInitiator = parcel.readInt() == 1;
            call.isVideoCall = parcel.readInt() == 1;
            // The marker is read first, and a value follows only when it is not negative: marker
            // -1 gives null and uses one int, while marker 1 then 30 gives 30 and uses two.
            call.callRate = parcel.readInt() < 0 ? null : Integer.valueOf(parcel.readInt());
            call.callId = parcel.readString();
            call.sdp = parcel.readString();
            int count = parcel.readInt();
            // A count of -1 leaves the list null and the loop runs zero times; a count of 0 keeps
            // an empty list, so null and empty stay distinct after the round trip.
            ArrayList<IceCandidate> candidates = count < 0 ? null : new ArrayList<IceCandidate>(count);
            for (int i = 0; i < count; i++) {
                String sdpMid = parcel.readString();
                int sdpMLineIndex = parcel.readInt();
                // sdp is read inline as the third constructor argument, after sdpMid and
                // sdpMLineIndex, matching the write order.
                candidates.add(new IceCandidate(sdpMid, sdpMLineIndex, parcel.readString()));
            }
            call.iceCandidates = candidates;
            call.malePoints = parcel.readInt();
            // The call is filed under the key from the parcel, so later back-references resolve
            // to it.
            identitycache.put(identity, call);
            return call;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Call getParcel() {
        return call;
    }
}
