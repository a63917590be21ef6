/*
 * Pairs an angel user with a guardian user, each by nickname and user id, and reaches Record as
 * its guardian metadata.
 */
package com.prineto.project.talkwoo.bean.transaction;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class GuardBean {

    @SerializedName("angel_nickname")
    private String angelNickName;
    @SerializedName("angel_user_id")
    private String angelUserId;
    /**
     * The JSON key says guardian while the field and getters say guard; only this annotation
     * string links them.
     */
    @SerializedName("guardian_nickname")
    private String guardNickName;
    @SerializedName("guardian_user_id")
    private String guardUserId;

    public String getAngelNickName() {
        return angelNickName;
    }

    public String getAngelUserId() {
        return angelUserId;
    }

    public String getGuardNickName() {
        return guardNickName;
    }

    public String getGuardUserId() {
        return guardUserId;
    }

}
