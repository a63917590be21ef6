/*
 * Names the users on the lock side and the unlock side of a piece of content, each by nickname and
 * user id; Record carries it as its content metadata.
 */
package com.prineto.project.talkwoo.bean.transaction;

public class ContentBean {

    private String lock_nickname;
    private String lock_user_id;
    public String unlock_nickname;
    private String unlock_user_id;

    public String getLock_nickname() {
        return lock_nickname;
    }

    public String getLock_user_id() {
        return lock_user_id;
    }

    public String getUnlock_nickname() {
        return unlock_nickname;
    }

    public String getUnlock_user_id() {
        return unlock_user_id;
    }
}
