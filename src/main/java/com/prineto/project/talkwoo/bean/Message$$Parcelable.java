/*
 * Flattens a Message into an Android Parcel and rebuilds it, so a Message can be passed in an
 * intent or saved state. CREATOR and writeToParcel each start a fresh IdentityCollection. The
 * static write and read methods then walk the fields in one fixed order and hand the nested
 * Content to Content$$Parcelable with the same cache. That cache lets an instance that is reached
 * twice in one pass be stored once and come back as the same object.
 */
package com.prineto.project.talkwoo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Message$$Parcelable
    implements Parcelable, ParcelWrapper<Message>
{

    /**
     * The Message being carried; getParcel hands back this same reference.
     */
    private Message message;
    public static final Creator<Message$$Parcelable> CREATOR = new Creator<Message$$Parcelable>() {

        @Override
        public Message$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level unparcel gets its own cache, so identity keys only mean something
            // inside the parcel they were written to.
            return new Message$$Parcelable(Message$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public Message$$Parcelable[] newArray(int size) {
            return new Message$$Parcelable[size] ;
        }
    }
    ;

    public Message$$Parcelable(Message message) {
        this.message = message;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(message, parcel, flags, new IdentityCollection());
    }

    public static void write(Message message, Parcel parcel, int flags, IdentityCollection identitycache) {
        // getKey returns -1 for an object not yet written in this pass. Any other value means this
        // exact instance was already written, so only its key goes out and read resolves it back
        // to the earlier object.
        int identity = identitycache.getKey(message);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The key from put is written first so that read can register the object under it
            // before its fields arrive. The fields after it must follow read's order exactly:
            // toId, gift, is_blocked, rate, body, id, type, fromId, roomId, content, timestamp.
            // Adding or moving a field on only one side shifts every later read.
            parcel.writeInt(identitycache.put(message));
            parcel.writeString(message.getToId());
            parcel.writeSerializable(message.getGift());
            parcel.writeInt(message.is_blocked);
            parcel.writeInt(message.getMessageRate());
            parcel.writeString(message.getMessageBody());
            parcel.writeString(message.getId());
            parcel.writeString(message.type);
            parcel.writeString(message.getFromId());
            parcel.writeString(message.getRoomId());
            // Content uses the shared cache, so a Content reached again in the same graph is
            // written only once.
            Content$$Parcelable.write(message.getContent(), parcel, flags, identitycache);
            parcel.writeLong(message.getTimestamp());
        }
    }

    public static Message read(Parcel parcel, IdentityCollection identitycache) {
        int identity = parcel.readInt();
        // A known key is a back-reference to an object that has already been rebuilt. A key that
        // is still reserved belongs to an object whose construction has not finished, which is
        // treated as a loop and stops deserialization.
        if (identitycache.containsKey(identity)) {
            if (identitycache.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (Message) identitycache.get(identity);
            }
        } else {
            // The new object is registered under a reserved slot before its fields are read, so
            // nested reads that point back to it can find it. Once it is filled it is also put
            // under the key taken from the parcel, which is the key later back-references use.
            int identity2 = identitycache.reserve();
            Message message = new Message();
            identitycache.put(identity2, message);
            message.toId = parcel.readString();
            message.gift = (Gift) parcel.readSerializable();
            message.is_blocked = parcel.readInt();
            message.messageRate = parcel.readInt();
            message.messageBody = parcel.readString();
            message.id = parcel.readString();
            message.type = parcel.readString();
            message.fromId = parcel.readString();
            message.roomId = parcel.readString();
            message.content = Content$$Parcelable.read(parcel, identitycache);
            message.timestamp = parcel.readLong();
            identitycache.put(identity, message);
            return message;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Message getParcel() {
        return message;
    }
}
