/*
 * Checks the board's random-match button against the server's fast_pair_status, reading its state
 * from visibility and from the colour at the centre of its drawable. setUp keeps the BackendServer
 * that freshProcess returns so the tests can change the status, and the After method sets it back
 * to 2 because the server outlives each test. One test clicks the open button and expects
 * MatchActivity to be started. The other starts at 0, then steps to 1 and 2, sending a
 * fast_pair_system local broadcast after each change so the screen picks up the new status.
 */
package com.prineto.project.talkwoo.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.main.MainActivity;
import com.prineto.project.talkwoo.match.MatchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.BackendServer;

/**
 * The board's random-match button as the server's fast_pair_status says: 0 hidden, 1 closed (the
 * grey ic_vs_close), 2 open (the green ic_vs_open).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchEntranceTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = Backend.freshProcess();
    }

    @After
    public void reopenTheMatch() {
        server.setFastPairStatus(2);   // the server is shared by the whole run
    }

    @Test
    public void theOpenMatchButtonOpensTheMatchScreen() {
        Backend.logInApp(Backend.newUser("0963000021", "male", "小明"), "male");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ImageView button = main.findViewById(R.id.iv_match_entrance);
        // Awaited rather than asserted, because the status only arrives from the server after
        // setup.
        Backend.await("the open button", () -> centre(button) == Color.GREEN);

        button.performClick();
        // Robolectric records the click's startActivity instead of launching it, so the intent can
        // be inspected.
        Intent match = shadowOf(main).getNextStartedActivity();
        assertEquals(MatchActivity.class.getName(), match.getComponent().getClassName());
    }

    @Test
    public void theButtonFollowsTheOperatorsSwitch() {
        // Set before login and launch, so the first config the screen loads already says hidden.
        server.setFastPairStatus(0);
        Backend.logInApp(Backend.newUser("0963000022", "female", "小美"), "female");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ImageView button = main.findViewById(R.id.iv_match_entrance);
        Backend.await("the config", () -> button.getVisibility() == View.GONE);

        server.setFastPairStatus(1);   // the operator's change, told to the app by the fast_pair_system push
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("fast_pair_system"));
        // Status 1 must both show the button again and give it the grey picture.
        Backend.await("the closed button", () -> button.getVisibility() == View.VISIBLE && centre(button) == Color.GRAY);

        server.setFastPairStatus(2);
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("fast_pair_system"));
        Backend.await("the open button", () -> centre(button) == Color.GREEN);
    }

    /** The button picture's centre, as Color.GREEN, Color.GRAY or 0 (none). */
    private static int centre(ImageView button) {
        Drawable picture = button.getDrawable();
        // No drawable, or one with no intrinsic size, yields 0 because there is nothing to sample.
        if (picture == null || picture.getIntrinsicWidth() <= 0) {
            return 0;
        }
        Bitmap bitmap = Bitmap.createBitmap(picture.getIntrinsicWidth(), picture.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        // Bounds must be set before draw, or the drawable paints into an empty area.
        picture.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        picture.draw(new Canvas(bitmap));
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Blue is ignored. Red 100 with green 180 gives GREEN (green beats red by more than 40).
        // Red 128 with green 130 gives GRAY (within 20, red above 60). Red 30 with green 40 gives
        // 0.
        return Color.green(pixel) > Color.red(pixel) + 40 ? Color.GREEN
                : Math.abs(Color.green(pixel) - Color.red(pixel)) < 20 && Color.red(pixel) > 60 ? Color.GRAY : 0;
    }
}
