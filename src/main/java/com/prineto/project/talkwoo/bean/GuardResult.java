/*
 * Response wrapping a Data object that holds the current guardian, the past guardians and a
 * has_more flag; every getter reads straight through data.
 */
package com.prineto.project.talkwoo.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class GuardResult extends BaseResponse {

    @SerializedName("data") private Data data;

    public Guard getCurrentGuard() {
        return data.currentGuard;
    }

    public List<Guard> getGuards() {
        return data.guards;
    }

    /**
     * Only a has_more value of 1 reports true; 0 or any other value reports false.
     */
    public boolean hasMore() {
        return data.hasMore == 1;
    }

    @Keep
    public class Data {
        @SerializedName("guardian_info") public Guard currentGuard;
        @SerializedName("past_guardian_infos") public List<Guard> guards;
        @SerializedName("has_more") public int hasMore;
    }
}
