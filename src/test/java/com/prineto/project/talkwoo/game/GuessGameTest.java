/*
 * Drives GameActivity under Robolectric against the backend: each test makes a player with a
 * chosen point balance, opens the game, taps a card and confirms the pick dialog, then checks the
 * player's points and the jackpot pool on the server. The first test checks a draw's arithmetic
 * against whatever prize the server chose. The second checks that a balance below the stake is
 * refused before any result dialog or point movement, and that the offer dialog leads to the store
 * page.
 */
package com.prineto.project.talkwoo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.GameResult;
import com.prineto.project.talkwoo.home.mypage.info.InfoActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The card guess game: a draw costs the stake, which goes to the pool, and pays the prize shown. */
@RunWith(RobolectricTestRunner.class)
public class GuessGameTest {

    /**
     * Both tests derive their expected balances from this, so it must equal what the backend
     * charges for one draw.
     */
    private static final int STAKE = 20;   // the backend replacement's price of a draw

    private String[] player;
    private GameActivity game;

    @Before
    public void setUp() {
        // Runs before each test so each one starts from the state freshProcess sets up; the
        // returned server is not needed here.
        Backend.freshProcess();
    }

    @Test
    public void aDrawShowsTheServersPrizeAndMovesThePointsAndThePool() {
        start("0962000011", 100);
        int pool = pool();
        // The pool is read from the server and then awaited on screen, so the draw starts only
        // once the activity has loaded the game info.
        Backend.await("the pool", () -> String.valueOf(pool).equals(game.tv_prize_pool_points.getText().toString()));

        pickAndConfirm();
        Backend.await("the result", () -> game.isDialogShowing(game.resultDialog));
        GameResult.Prize prize = game.resultDialog.prize;
        String shown = game.resultDialog.tv_result.getText().toString();
        // A no-prize draw adds nothing; otherwise the dialog's text is taken as the points won,
        // e.g. shown "50" on a balance of 100 gives 100 - 20 + 50 = 130.
        int won = GameResult.Prize.NO_PRIZE_ID.equals(prize.getPrizeId()) ? 0 : Integer.parseInt(shown);
        // Only the three pool prizes are paid out of the pool; any other prize leaves it at pool +
        // STAKE.
        boolean poolPrize = Arrays.asList(GameResult.Prize.POOL_PRIZE_ID_1, GameResult.Prize.POOL_PRIZE_ID_2,
                GameResult.Prize.POOL_PRIZE_ID_3).contains(prize.getPrizeId());

        assertEquals(100 - STAKE + won, Backend.get().userInfo(player[1]).get("points").getAsInt());
        assertEquals(pool + STAKE - (poolPrize ? won : 0), pool());
        assertEquals(String.valueOf(pool()), game.tv_prize_pool_points.getText().toString());
    }

    @Test
    public void withTooFewPointsTheDrawIsRefusedAndTheStoreOffered() {
        // One point short of the stake, 19, so the draw must be refused.
        start("0962000012", STAKE - 1);
        int pool = pool();
        pickAndConfirm();
        Backend.await("the offer", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && game.getString(R.string.game_point_not_enough).equals(
                        ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        // No result dialog was ever created, so the refusal happened before any draw.
        assertNull(game.resultDialog);
        assertEquals(STAKE - 1, Backend.get().userInfo(player[1]).get("points").getAsInt());
        assertEquals(pool, pool());

        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(R.string.mypage_store, store.getIntExtra("extra_info", 0));
    }

    private void start(String phone, int points) {
        player = Backend.newUser(phone, "male", "玩家");
        Backend.logInApp(player, "male");
        // The test uses the return of adding 0 as the current balance, so the outer call adds the
        // difference and leaves exactly points, e.g. from 100 to 19 it adds -81.
        Backend.get().addPoints(player[1], points - Backend.get().addPoints(player[1], 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so clicks and dialogs work.
        game = Robolectric.buildActivity(GameActivity.class, intent).setup().visible().get();
    }

    /** A card, then the pick dialog's confirm button. */
    private void pickAndConfirm() {
        // Tapping the card at index 2 opens the pick dialog, which the next line reads as the
        // latest dialog.
        game.iv_card_list.get(2).performClick();
        MaterialDialog pick = (MaterialDialog) ShadowDialog.getLatestDialog();
        pick.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private int pool() {
        // The jackpot comes from the server's game info rather than the screen, and arrives as a
        // string that is parsed.
        return Integer.parseInt(Backend.post(player[0], "v1/game/guessGameInfo", "{}").get("jackpot_pool").getAsString());
    }
}
