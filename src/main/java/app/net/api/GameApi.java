/*
 * Two endpoints without parameters: a GET reads the jackpot pool, and a POST runs a draw and
 * returns its result.
 */
package app.net.api;

import com.prineto.project.talkwoo.bean.GameJackpotPool;
import com.prineto.project.talkwoo.bean.GameResult;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.POST;

public interface GameApi {
    @GET("/v1/game/guessGameInfo")
    Observable<GameJackpotPool> guessGameInfo();

    @POST("/v1/game/guessGameDrawPrize")
    Observable<GameResult> guessGameDrawPrize();

}
