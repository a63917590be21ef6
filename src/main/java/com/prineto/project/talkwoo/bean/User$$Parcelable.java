/*
 * Converts a User to and from an Android Parcel one field at a time, so a User can be passed
 * between Android components. CREATOR and writeToParcel each start a new IdentityCollection and
 * hand off to the static read and write methods. The nested Guard goes through Guard$$Parcelable
 * with that same collection. Within one parcel, an object that was already written is sent again
 * only as a reference number. read must take values in exactly the order and types that write
 * emits them, so any field that is added, removed or moved must change both methods together.
 */
package com.prineto.project.talkwoo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class User$$Parcelable
        implements Parcelable, ParcelWrapper<com.prineto.project.talkwoo.bean.User> {

    /**
     * The platform calls this to rebuild wrappers from a parcel; each call gets its own identity
     * collection, so reference numbers never carry over from one parcel to another.
     */
    public static final User$$Parcelable.Creator<User$$Parcelable> CREATOR = new Creator<User$$Parcelable>() {
        @Override
        public User$$Parcelable createFromParcel(Parcel parcel) {
            return new User$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public User$$Parcelable[] newArray(int i) {
            // Returns an array of the requested length whose slots are all null.
            return new User$$Parcelable[i];
        }
    };
    /**
     * getParcel returns this same reference, and writeToParcel serialises it on every call.
     */
    private com.prineto.project.talkwoo.bean.User wrappedUser;

    public User$$Parcelable(com.prineto.project.talkwoo.bean.User wrapped) {
        wrappedUser = wrapped;
    }

    /**
     * The first int is the object's identity number; after it come either nothing (a
     * back-reference) or every field in write's order.
     */
    public static com.prineto.project.talkwoo.bean.User read(Parcel parcel, IdentityCollection identityCollection ) {
        int i = parcel.readInt( );
        // A known number means this User was already read from this parcel, so the same instance
        // is returned and shared references stay shared.
        if ( identityCollection.containsKey( i ) ) {
            // A reserved but unfilled slot means the object is still being built and the stream
            // points back into it, which cannot be resolved, so reading stops with an exception.
            if ( identityCollection.isReserved( i ) ) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.prineto.project.talkwoo.bean.User)identityCollection.get( i );
        }
        // The empty User is registered under a fresh slot before its fields are read, so a nested
        // read that points back to it gets this object instead of recursing.
        int accept = identityCollection.reserve( );
        com.prineto.project.talkwoo.bean.User user = new com.prineto.project.talkwoo.bean.User( );
        identityCollection.put( accept, user );
        // Every read below must match the type and position of the corresponding write; a single
        // mismatch shifts all later values.
        user.receivedPoints = parcel.readInt( );
        user.reject_calling_until = parcel.readLong( );
        user.adminLevel = parcel.readString( );
        user.id_card_picture_second = parcel.readString( );
        user.displayPointsEnabled = parcel.readInt( );
        user.nickname_reject_reason = parcel.readString( );
        user.greeting = parcel.readString( );
        user.fansCount = parcel.readInt( );
        user.payout_info_need_review = parcel.readInt( );
        user.account_status = parcel.readString( );
        user.bank_account_branch_name = parcel.readString( );
        user.points = parcel.readInt( );
        user.payout_info_rejected = parcel.readInt( );
        user.call_video_points_per_minute = parcel.readInt( );
        user.profile_picture_thumbnail = parcel.readString( );
        user.intro = parcel.readString( );
        user.id = parcel.readString( );
        user.call_points_per_minute = parcel.readInt( );
        user.id_number = parcel.readString( );
        user.payout_info_review_time = parcel.readLong( );
        user.is_call_video = parcel.readInt( );
        user.profile_picture = parcel.readString( );
        user.bank_account_beneficiary_name = parcel.readString( );
        user.massMessageEnabled = parcel.readInt( );
        user.bank_account_bank_name = parcel.readString( );
        user.bank_account_number = parcel.readString( );
        // The count encodes the list: -1 gives null, 0 gives an empty list, and 3 means the next
        // three strings are read in order.
        int count = parcel.readInt( );
        ArrayList<String> intermediate;
        if ( count < 0 ) {
            intermediate = null;
        } else {
            intermediate = new ArrayList<String>( count );
            for ( int i_ = 0; i_ < count; i_++ ) {
                intermediate.add( i_,parcel.readString( ) );
            }
        }
        user.interest_tags = intermediate;
        user.gender = parcel.readString( );
        // The same identity collection is passed on, so a Guard that refers back to objects
        // already read resolves to those instances.
        user.guard = Guard$$Parcelable.read( parcel, identityCollection );
        user.giftCount = parcel.readInt( );
        user.isPrivate = parcel.readInt( );
        user.profile_picture_reject_reason = parcel.readString( );
        user.profile_picture_rejected = parcel.readInt( );
        user.call_duration_summation = parcel.readLong( );
        user.nickname = parcel.readString( );
        user.massMessageVisibility = parcel.readString();
        user.intro_voice = parcel.readString( );
        user.id_card_picture = parcel.readString( );
        user.company_code = parcel.readString( );
        user.nickname_rejected = parcel.readInt( );
        user.email = parcel.readString( );
        user.sentGiftCount = parcel.readInt( );
        user.address = parcel.readString( );
        user.unreadMessageCount = parcel.readInt( );
        user.is_payout_apply = parcel.readInt( );
        user.isVip = parcel.readInt( );
        // The boolean is carried as an int; only 1 turns into true, and any other value turns into
        // false.
        user.isCustomer = parcel.readInt() == 1;
        user.messageRate = parcel.readInt( );
        user.is_on_call = parcel.readInt();
        user.sentPoints = parcel.readInt( );
        user.call_video_duration_summation = parcel.readLong( );
        user.payout_apply_rejected = parcel.readInt( );
        user.likingCount = parcel.readInt( );
        user.age = parcel.readInt( );
        user.result  = parcel.readString( );
        user.reason = parcel.readString( );
        // The user is also stored under the number read from the stream, so later back-references
        // written with that number resolve to it.
        identityCollection.put( i, user );
        return user;
    }

    /**
     * getKey returns -1 when this collection has not yet seen the user; otherwise only the
     * existing number is written as a back-reference.
     */
    public static void write(com.prineto.project.talkwoo.bean.User user, Parcel parcel, int i, IdentityCollection identityCollection ) {
        int identity = identityCollection.getKey( user );
        if ( identity != -1 ) {
            parcel.writeInt( identity );
        } else {
            // put assigns the new identity number, which goes first so read can register the
            // object before it reads the fields.
            parcel.writeInt( identityCollection.put( user ) );
            parcel.writeInt( user.receivedPoints );
            parcel.writeLong( user.reject_calling_until );
            parcel.writeString( user.adminLevel );
            parcel.writeString( user.id_card_picture_second );
            parcel.writeInt( user.displayPointsEnabled );
            parcel.writeString( user.nickname_reject_reason );
            parcel.writeString( user.greeting );
            parcel.writeInt( user.fansCount );
            parcel.writeInt( user.payout_info_need_review );
            parcel.writeString( user.account_status );
            parcel.writeString( user.bank_account_branch_name );
            parcel.writeInt( user.points );
            parcel.writeInt( user.payout_info_rejected );
            parcel.writeInt( user.call_video_points_per_minute );
            parcel.writeString( user.profile_picture_thumbnail );
            parcel.writeString( user.intro );
            parcel.writeString( user.id );
            parcel.writeInt( user.call_points_per_minute );
            parcel.writeString( user.id_number );
            parcel.writeLong( user.payout_info_review_time );
            parcel.writeInt( user.is_call_video );
            parcel.writeString( user.profile_picture );
            parcel.writeString( user.bank_account_beneficiary_name );
            parcel.writeInt( user.massMessageEnabled );
            parcel.writeString( user.bank_account_bank_name );
            parcel.writeString( user.bank_account_number );
            // -1 marks a null list, so it stays distinct from an empty list, which is written as
            // 0.
            if ( user.interest_tags == null ) {
                parcel.writeInt( -1 );
            } else {
                parcel.writeInt( user.interest_tags.size( ) );
                Iterator<String> iterator = user.interest_tags.iterator( );
                while ( iterator.hasNext( ) ) {
                    String string = iterator.next( );
                    parcel.writeString( string );
                }
            }
            parcel.writeString( user.gender );
            // Sharing the collection keeps one numbering for the user and its guard across the
            // whole parcel.
            Guard$$Parcelable.write( user.guard, parcel, i, identityCollection );
            parcel.writeInt( user.giftCount );
            parcel.writeInt( user.isPrivate );
            parcel.writeString( user.profile_picture_reject_reason );
            parcel.writeInt( user.profile_picture_rejected );
            parcel.writeLong( user.call_duration_summation );
            parcel.writeString( user.nickname );
            parcel.writeString( user.massMessageVisibility );
            parcel.writeString( user.intro_voice );
            parcel.writeString( user.id_card_picture );
            parcel.writeString( user.company_code );
            parcel.writeInt( user.nickname_rejected );
            parcel.writeString( user.email );
            parcel.writeInt( user.sentGiftCount );
            parcel.writeString( user.address );
            parcel.writeInt( user.unreadMessageCount );
            parcel.writeInt( user.is_payout_apply );
            parcel.writeInt( user.isVip );
            // Written as 1 or 0 to match the int-to-boolean conversion in read.
            parcel.writeInt( user.isCustomer ? 1 : 0);
            parcel.writeInt( user.messageRate );
            parcel.writeInt( user.is_on_call );
            parcel.writeInt( user.sentPoints );
            parcel.writeLong( user.call_video_duration_summation );
            parcel.writeInt( user.payout_apply_rejected );
            parcel.writeInt( user.likingCount );
            parcel.writeInt( user.age );
            parcel.writeString( user.result  );
            parcel.writeString( user.reason );
        }
    }

    @Override
    public int describeContents( ) {
        // 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A new collection per call means identity numbers only hold within this one write.
        write( wrappedUser, parcel, i, new IdentityCollection( ) );
    }

    @Override
    public User getParcel() {
        return wrappedUser;
    }
}
