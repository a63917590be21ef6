// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers, not from the real server.
package stubs.server;

import com.google.gson.JsonObject;

/**
 * game/guessGameInfo and game/guessGameDrawPrize: app/net/api/GameApi through GameService, for
 * JackpotViewModel (GameActivity, the card guess game).
 *
 * <p>The app shows no price or odds, so these are the stub's own: a draw costs {@link #STAKE}
 * points, which go into the jackpot pool (bean/GameJackpotPool's jackpot_pool); then one of
 * {@link #OUTCOMES} is picked by weight. The three pool prizes (bean/GameResult.Prize's
 * POOL_PRIZE_ID_1..3) pay a share of the pool, which is taken from it, and make the player the
 * pool's last winner (last_winner_nickname, GameActivity's "上期得主"); the others pay a multiple of
 * the stake, or nothing (NO_PRIZE_ID). prize_name is the points won as a number
 * (GameResultDialog shows it with the words "恭喜獲得" and "點"), or "銘謝惠顧" for no prize (whose
 * dialog hides those words).
 */
final class GameModule {

    /** Points a draw costs. */
    static final int STAKE = 20;

    /** One outcome: prize_id, weight (of {@link #TOTAL_WEIGHT}), and what it pays. */
    private static final class Outcome {
        final String prizeId;
        final int weight;
        /** Points won: the stake times this ... */
        final int stakeMultiple;
        /** ... or the pool divided by this (0: not a pool prize). */
        final int poolDivisor;

        Outcome(String prizeId, int weight, int stakeMultiple, int poolDivisor) {
            this.prizeId = prizeId;
            this.weight = weight;
            this.stakeMultiple = stakeMultiple;
            this.poolDivisor = poolDivisor;
        }
    }

    /** The ids GameResultDialog tells apart are GameResult.Prize's; any other shows "points won". */
    private static final Outcome[] OUTCOMES = {
            new Outcome("201904010010007", 49, 0, 0),   // NO_PRIZE_ID
            new Outcome("guess_x1", 25, 1, 0),
            new Outcome("guess_x2", 15, 2, 0),
            new Outcome("guess_x5", 7, 5, 0),
            new Outcome("201904010010010", 2, 0, 10),   // POOL_PRIZE_ID_3: a tenth of the pool
            new Outcome("201904010010009", 1, 0, 2),    // POOL_PRIZE_ID_2: half of it
            new Outcome("201904010010008", 1, 0, 1),    // POOL_PRIZE_ID_1: all of it
    };
    private static final int TOTAL_WEIGHT = 100;

    private final BackendServer server;
    private final Store store;

    GameModule(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("game/guessGameInfo", r -> pool());
        server.route("game/guessGameDrawPrize", this::draw);
    }

    /** GET, no parameters. Answers {jackpot_pool (text), last_winner_nickname}. */
    private JsonObject pool() {
        JsonObject out = new JsonObject();
        out.addProperty("jackpot_pool", String.valueOf(store.guessGamePool));
        out.addProperty("last_winner_nickname", store.guessGameLastWinner);
        return out;
    }

    /**
     * POST, no parameters. Fewer points than {@link #STAKE}: refused with
     * {@link Codes#POINTS_NOT_ENOUGH} (GameActivity offers the store). Otherwise answers the pool
     * as after the draw plus {prize: {prize_id, prize_name}}.
     */
    private JsonObject draw(Request r) throws Refusal {
        Store.UserRecord u = server.self(r);
        if (u.getInt("points") < STAKE) {
            throw new Refusal(Codes.POINTS_NOT_ENOUGH, "點數不足");
        }
        u.addToInt("points", -STAKE);
        PointModule.record(store, u.id, "guess_game_stake", -STAKE, null);
        store.guessGamePool += STAKE;

        int roll = store.random.nextInt(TOTAL_WEIGHT);
        Outcome outcome = OUTCOMES[0];
        for (Outcome o : OUTCOMES) {
            if (roll < o.weight) {
                outcome = o;
                break;
            }
            roll -= o.weight;
        }
        int won = outcome.poolDivisor > 0 ? store.guessGamePool / outcome.poolDivisor : STAKE * outcome.stakeMultiple;
        if (outcome.poolDivisor > 0) {
            store.guessGamePool -= won;
            store.guessGameLastWinner = u.getString("nickname");
        }
        if (won > 0) {
            u.addToInt("points", won);
            PointModule.record(store, u.id, "guess_game_prize", won, null);
        }

        JsonObject prize = new JsonObject();
        prize.addProperty("prize_id", outcome.prizeId);
        prize.addProperty("prize_name", outcome.stakeMultiple == 0 && outcome.poolDivisor == 0
                ? "銘謝惠顧" : String.valueOf(won));
        JsonObject out = pool();
        out.add("prize", prize);
        return out;
    }
}
