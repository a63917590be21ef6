/*
 * Lazily created singleton that hands out the two game requests, each built from a fresh GameApi
 * service taken from the shared API client.
 */
package app.game;

import com.prineto.project.talkwoo.bean.GameJackpotPool;
import com.prineto.project.talkwoo.bean.GameResult;

import app.session.network.ApiClient;
import app.net.api.GameApi;

import io.reactivex.Observable;

public class GameService {

    public static GameService instance;

    /**
     * Creates the instance on the first call, and every later call returns that same object.
     */
    public static GameService getInstance() {
        if (instance == null)
            instance = new GameService();
        return instance;
    }

    public Observable<GameJackpotPool> getJackpot() {
        return ApiClient.getInstance()
                .createService(GameApi.class)
                .guessGameInfo();
    }

    public Observable<GameResult> getGameResults() {
        return ApiClient.getInstance()
                .createService(GameApi.class)
                .guessGameDrawPrize();
    }

}
