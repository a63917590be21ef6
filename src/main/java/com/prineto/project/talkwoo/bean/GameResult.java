/*
 * Extends the jackpot response with the prize of a game round, parsed from the prize key. Prize is
 * marked for Parceler so GameResult$Prize$$Parcelable can carry it across components.
 */
package com.prineto.project.talkwoo.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Keep
public class GameResult extends GameJackpotPool {
    @SerializedName("prize") public Prize prize;

    public GameResult(String jackpotPool, String lastWinner) {
        super(jackpotPool, lastWinner);
    }

    public Prize getPrize() {
        return prize;
    }

    @Parcel
    public static class Prize
    {
        /**
         * Fixed prize id strings in the same form as prizeId, for comparison with getPrizeId.
         */
        public static final String NO_PRIZE_ID = "201904010010007";
        public static final String POOL_PRIZE_ID_1 = "201904010010008";
        public static final String POOL_PRIZE_ID_2 = "201904010010009";
        public static final String POOL_PRIZE_ID_3 = "201904010010010";
        @SerializedName("prize_name") public String prizeName;
        @SerializedName("prize_id") public String prizeId;

        public String getPrizeId() {
            return prizeId;
        }

        public String getPrizeName() {
            return prizeName;
        }
    }
}
