/*
 * Describes one message between a sender and a receiver, each by nickname and user id, plus the
 * message's own id and model, as a Record's message metadata.
 */
package com.prineto.project.talkwoo.bean.transaction;

public class MessageBean {

    /**
     * The id is kept as a String, so it is compared as text, not as a number.
     */
    private String message_id;
    private String message_model;
    private String receiver_nickname;
    private String receiver_user_id;
    private String sender_nickname;
    private String sender_user_id;

    public String getMessage_id() {
        return message_id;
    }

    public String getMessage_model() {
        return message_model;
    }

    public String getReceiver_nickname() {
        return receiver_nickname;
    }

    public String getReceiver_user_id() {
        return receiver_user_id;
    }

    public String getSender_nickname() {
        return sender_nickname;
    }

    public String getSender_user_id() {
        return sender_user_id;
    }
}
