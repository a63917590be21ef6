/*
 * Tests the lucky-bag lottery, from the man's board to the prize and the server's count of
 * chances. setUp adds one promotion to the Backend with two chances per user and three prizes.
 * open reaches that promotion from the screen and draw reaches it from the server. The tests then
 * compare what the screen shows with lotteryTimes and the man's points.
 */
package com.prineto.project.talkwoo.pickgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The lucky bag: the board's float button for a man, the chances and the prizes of the promotion. */
@RunWith(RobolectricTestRunner.class)
public class LuckyBagTest {

    private static final String PROMOTE_ID = "lucky-bag-0962";
    /**
     * Static, so the promotion is added only in the first setUp of this class, even though
     * Backend.freshProcess runs before every test.
     */
    private static boolean promotionAdded;

    @Before
    public void setUp() {
        Backend.freshProcess();
        if (!promotionAdded) {   // as an operator sets it: two chances each, three prizes
            Backend.get().addPromotion(JsonParser.parseString("{\"promote_id\":\"" + PROMOTE_ID + "\","
                    + "\"promote_name\":\"新春福袋\",\"promote_url\":\"https://example.com/bag\",\"promote_type\":\"lottery\","
                    + "\"added_param\":[],\"lottery_times\":2,\"prizes\":["
                    + "{\"prize_id\":\"p50\",\"prize_name\":\"50金幣\",\"points_metadata\":{\"points\":50}},"
                    + "{\"prize_id\":\"p200\",\"prize_name\":\"200金幣\",\"points_metadata\":{\"points\":200}},"
                    + "{\"prize_id\":\"none\",\"prize_name\":\"銘謝惠顧\"}]}").getAsJsonObject());
            promotionAdded = true;
        }
    }

    @Test
    public void theBoardsFloatButtonOpensTheBagAndAPickShowsTheDrawnPrize() {
        String[] man = Backend.newUser("0962000001", "male", "阿福");
        Backend.logInApp(man, "male");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View floatButton = main.findViewById(R.id.iv_float_button);
        // The board loads the promotion asynchronously, so the test waits for the float button to
        // show.
        Backend.await("the float button", () -> floatButton.getVisibility() == View.VISIBLE);
        floatButton.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The bag is opened with the promotion id passed as eventId.
        assertEquals(PROMOTE_ID, opened.getStringExtra("eventId"));

        // Read before the pick so the prize's points can be added to it.
        int before = Backend.get().userInfo(man[1]).get("points").getAsInt();
        PickGameActivity bag = Robolectric.buildActivity(PickGameActivity.class, opened).setup().visible().get();
        // Two chances, matching lottery_times in the promotion.
        Backend.await("two chances", () -> "剩餘：2 次".equals(bag.tv_chance_num.getText().toString()));
        // The result panel stays hidden until a pick is made.
        assertEquals(View.GONE, bag.layout_pick_result.getVisibility());
        bag.iv_items.get(0).performClick();
        Backend.await("the prize", () -> bag.layout_pick_result.getVisibility() == View.VISIBLE);

        assertEquals("剩餘：1 次", bag.tv_chance_num.getText().toString());
        // The server's count agrees with the screen after one draw.
        assertEquals(1, lotteryTimes(man[0]));
        String shown = bag.tv_prize_content.getText().toString();   // "50金幣", or "再接再厲"
        // A prize text such as 200金幣 gives 200; any other text counts as 0 points.
        int points = shown.endsWith("金幣") ? Integer.parseInt(shown.replace("金幣", "")) : 0;
        assertEquals(before + points, Backend.get().userInfo(man[1]).get("points").getAsInt());
    }

    @Test
    public void whenTheChancesRunOutTheServersRefusalIsShownTheBagsComeBackAndTheBagOpensEmpty() {
        String[] man = Backend.newUser("0962000002", "male", "阿祿");
        Backend.logInApp(man, "male");
        // One draw is made on the server first, so the bag opens with one chance.
        draw(man[0]);
        PickGameActivity bag = open();
        Backend.await("one chance", () -> "剩餘：1 次".equals(bag.tv_chance_num.getText().toString()));

        assertEquals("0000", draw(man[0]).get("result").getAsString());   // the last one, on another device
        int points = Backend.get().userInfo(man[1]).get("points").getAsInt();
        // The screen still shows one chance but the server has none left, so this pick is refused.
        bag.iv_items.get(1).performClick();
        Backend.await("the refusal", () -> "本活動的抽獎次數已用完".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, bag.layout_pick_result.getVisibility());
        // A refused pick moves no points.
        assertEquals(points, Backend.get().userInfo(man[1]).get("points").getAsInt());
        for (ImageView item : bag.iv_items) {   // the bags are given back
            assertTrue(item.isClickable());
        }

        PickGameActivity again = open();
        // A fresh screen reads zero chances from the server and shows iv_oops.
        Backend.await("no chance", () -> "剩餘：0 次".equals(again.tv_chance_num.getText().toString()));
        assertTrue(again.iv_oops.isShown());
        again.getOnBackPressedDispatcher().onBackPressed();   // no result shown: Back leaves the bag
        assertTrue(again.isFinishing());
    }

    private static PickGameActivity open() {
        // Opens the bag directly with its id, title and url, without going through the board.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickGameActivity.class)
                .putExtra("eventId", PROMOTE_ID).putExtra("eventTitle", "新春福袋").putExtra("eventUrl", "https://example.com/bag");
        return Robolectric.buildActivity(PickGameActivity.class, intent).setup().visible().get();
    }

    private static JsonObject draw(String token) {
        // Draws one prize on the server as the given user, which uses up one of that user's
        // chances.
        return Backend.post(token, "v1/promote/randomLotteryPrizes", "{\"promote_id\":\"" + PROMOTE_ID + "\"}");
    }

    /**
     * The given user's remaining chances, as the server counts them.
     */
    private static int lotteryTimes(String token) {
        return Backend.post(token, "v1/promote/getLotteryTimes", "{\"promote_id\":\"" + PROMOTE_ID + "\"}")
                .get("lottery_times").getAsInt();
    }
}
