/*
 * One page of a list reply. data is filled from whichever of the listed JSON keys is present, and
 * hasMore reports whether a further page exists.
 */
package com.prineto.project.talkwoo.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class ResultsPage<T> extends BaseResponse{
    @SerializedName(value = "data_infos"
            , alternate = {"user_infos"
            ,"content_infos"//content list
            , "chat_room_infos"// list of on going chatrooms
            ,"point_transactions"//list<PointTransaction>
            ,"call_history"
                                                }
    )
    private List<T> data;

    /**
     * 1 means there are more pages; any other value, including 0 when the key is absent, means
     * none.
     */
    @SerializedName("has_more")
    private int hasMore;

    public List<T> getData() {
        return data;
    }

    public boolean hasMore() {
        return hasMore == 1;
    }
}
