/*
 * Search hit holding a user and a like flag, where only 1 counts as liked.
 */
package com.prineto.project.talkwoo.bean;

public class Search {

    private User user_info;
    private int is_like;

    public User getUser_info() {
        return user_info;
    }

    public boolean isLike() {
        return is_like == 1;
    }
}
