/*
 * Response carrying the jackpot pool as text and the last winner's nickname, read from the
 * jackpot_pool and last_winner_nickname keys and exposed through getters; GameResult extends it
 * with a prize.
 */
package com.prineto.project.talkwoo.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class GameJackpotPool extends BaseResponse
{

    @SerializedName("jackpot_pool")
    public String jackpotPool;
    @SerializedName("last_winner_nickname")
    public String lastWinner;

    public GameJackpotPool(String jackpotPool, String lastWinner) {
        this.jackpotPool = jackpotPool;
        this.lastWinner = lastWinner;
    }

    public String getJackpotPool() {
        return jackpotPool;
    }

    public String getLastWinner() {
        return lastWinner;
    }
}
