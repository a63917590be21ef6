/*
 * Holds the caller's and callee's nickname and user id and a call duration, read only through
 * getters; Record carries it as its call metadata.
 */
package com.prineto.project.talkwoo.bean.transaction;

public class CallBean {

    private String callee_nickname;
    private String callee_user_id;
    private String caller_nickname;
    private String caller_user_id;
    /**
     * A plain int, so it reads 0 when no duration was filled in.
     */
    private int duration;

    public String getCallee_nickname() {
        return callee_nickname;
    }

    public String getCallee_user_id() {
        return callee_user_id;
    }

    public String getCaller_nickname() {
        return caller_nickname;
    }

    public String getCaller_user_id() {
        return caller_user_id;
    }

    public int getDuration() {
        return duration;
    }
}
