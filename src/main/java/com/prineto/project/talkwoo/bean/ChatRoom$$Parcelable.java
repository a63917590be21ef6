/*
 * Wrapper that lets a ChatRoom travel in an Android Parcel. write and read must handle fields in
 * the same order: identity, badge, member count and members, name, id, then the nested Message. An
 * IdentityCollection lets an object already seen in the same parcel be written as its identity
 * alone and restored as the same instance. CREATOR reads with a fresh registry and writeToParcel
 * writes with a fresh one, so identities are shared only within one parcel operation.
 */
package com.prineto.project.talkwoo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ChatRoom$$Parcelable implements Parcelable, ParcelWrapper<com.prineto.project.talkwoo.bean.ChatRoom> {

  public static final Parcelable.Creator<ChatRoom$$Parcelable> CREATOR = new Parcelable.Creator<ChatRoom$$Parcelable>() {
    public ChatRoom$$Parcelable createFromParcel(Parcel parcel) {
      return new ChatRoom$$Parcelable(ChatRoom$$Parcelable.read(parcel, new IdentityCollection()));
    }

    public ChatRoom$$Parcelable[] newArray(int size) {
      return new ChatRoom$$Parcelable[size];
    }
  };
  private com.prineto.project.talkwoo.bean.ChatRoom chatRoom$$0;

  public ChatRoom$$Parcelable(com.prineto.project.talkwoo.bean.ChatRoom chatRoom$$2) {
    chatRoom$$0 = chatRoom$$2;
  }

  public static com.prineto.project.talkwoo.bean.ChatRoom read(Parcel parcel$$3, IdentityCollection registry$$0) {
    int identity$$0 = parcel$$3.readInt();
    // A known identity returns the room already built; a reserved but unfilled one means the room
    // is still being built, so an error is raised instead of looping.
    if (registry$$0.containsKey(identity$$0)) {
      if (registry$$0.isReserved(identity$$0)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.prineto.project.talkwoo.bean.ChatRoom) registry$$0.get(identity$$0);
    }
    int id$$0 = registry$$0.reserve();
    // The empty room goes into the registry before its fields are read, and it is stored again
    // under the parcel identity at the end.
    com.prineto.project.talkwoo.bean.ChatRoom chatRoom$$1 = new com.prineto.project.talkwoo.bean.ChatRoom();
    registry$$0.put(id$$0, chatRoom$$1);
    chatRoom$$1.badge = parcel$$3.readInt();
    int length$$0 = parcel$$3.readInt();
    // A length of -1 restores a null member list, matching write; each member is read back as a
    // Java Serializable.
    ArrayList<com.prineto.project.talkwoo.bean.ChatRoom.Member> rc$$0 = length$$0 < 0 ? null : new ArrayList<ChatRoom.Member>(length$$0);
    if (length$$0 >= 0) {
      for (int ic$$0 = 0; ic$$0 < length$$0; ic$$0++) {
        rc$$0.add((com.prineto.project.talkwoo.bean.ChatRoom.Member) ((com.prineto.project.talkwoo.bean.ChatRoom.Member) parcel$$3.readSerializable()));
      }
    }
    chatRoom$$1.members = rc$$0;
    chatRoom$$1.name = parcel$$3.readString();
    chatRoom$$1.id = parcel$$3.readString();
    chatRoom$$1.message = (com.prineto.project.talkwoo.bean.Message) Message$$Parcelable.read(parcel$$3, registry$$0);
    registry$$0.put(identity$$0, chatRoom$$1);
    return chatRoom$$1;
  }

  public static void write(com.prineto.project.talkwoo.bean.ChatRoom chatRoom$$2, Parcel parcel$$4, int flags$$0, IdentityCollection registry$$1) {
    int identity$$1 = registry$$1.getKey(chatRoom$$2);
    // An object already in the registry is written as its key alone; otherwise the key from put is
    // written and followed by every field, so a reader sees a full record only the first time.
    if (identity$$1 != -1) {
      parcel$$4.writeInt(identity$$1);
    } else {
      parcel$$4.writeInt(registry$$1.put(chatRoom$$2));
      parcel$$4.writeInt(chatRoom$$2.badge);
      if (chatRoom$$2.members == null) {
        // -1 marks a null list so read restores null rather than an empty list.
        parcel$$4.writeInt(-1);
      } else {
        parcel$$4.writeInt(chatRoom$$2.members.size());
        for (com.prineto.project.talkwoo.bean.ChatRoom.Member member$$0 : chatRoom$$2.members) {
          parcel$$4.writeSerializable(member$$0);
        }
      }
      parcel$$4.writeString(chatRoom$$2.name);
      parcel$$4.writeString(chatRoom$$2.id);
      // The message goes through its own wrapper with the same registry, so identities are shared
      // across both types.
      Message$$Parcelable.write(chatRoom$$2.message, parcel$$4, flags$$0, registry$$1);
    }
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel parcel$$5, int flags$$1) {
    write(chatRoom$$0, parcel$$5, flags$$1, new IdentityCollection());
  }

  public com.prineto.project.talkwoo.bean.ChatRoom getParcel() {
    return chatRoom$$0;
  }

}
