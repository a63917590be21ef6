/*
 * Holds like and block state for a user, together with one-shot flags that record whether each
 * state was changed through an update call since it was last checked.
 */
package com.prineto.project.talkwoo.bean;

/**
 * 收藏/屏蔽，本程序统一使用 like 表示收藏
 */
public class Relation {

    private Boolean like;
    private Boolean block;
    private Boolean isLikeClick = false;
    private Boolean isBlockClick = false;


    /**
     * Leaves like and block null; only the public constructor sets them.
     */
    private Relation() {
    }

    public Relation(Boolean like, Boolean block) {
        this.like = like;
        this.block = block;
    }


    public Boolean isBlock() {
        return block;
    }

    public Boolean isLike() {
        return like;
    }

    /**
     * Returns whether updateBlock ran since the last call, then clears the flag. For example,
     * after updateBlock(true) this returns true and then false.
     */
    public Boolean showBlockEvent() {
        Boolean result =  isBlockClick;
        isBlockClick = false;
        return result;
    }

    public Boolean showLikeEvent() {
        Boolean result =  isLikeClick;
        isLikeClick = false;
        return result;
    }

    public void updateBlock(Boolean block) {
        this.block = block;
        isBlockClick = true;
    }

    public void updateLike(Boolean like) {
        this.like = like;
        isLikeClick = true;
    }
}
