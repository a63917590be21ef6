/*
 * Checks where SplashActivity sends the user at launch by reading Robolectric's record of the next
 * started activity, without following it. With nothing stored it goes to StartActivity. That test
 * then builds StartActivity from the same intent and checks the terms text and the agree button.
 * With the is_login preference set it goes to MainActivity, and the launch intent's push_key extra
 * is passed on. Each test begins with Backend.freshProcess.
 */
package com.prineto.project.talkwoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.prineto.project.talkwoo.main.MainActivity;
import com.prineto.project.talkwoo.start.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.PrefsHelper;

/** The app's start: SplashActivity routes by what is stored. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        Backend.freshProcess();
    }

    @Test
    public void withNothingStoredTheStartScreenShowsTermsAndAgree() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());

        StartActivity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        // The agree button may only appear after setup, so the test waits for it before reading
        // any view on the screen.
        Backend.await("start screen", () -> start.findViewById(R.id.btn_agree) != null);
        TextView terms = start.findViewById(R.id.tv_platform_policy);
        assertTrue(terms.getText().toString().contains("服務條款"));
        assertEquals(View.VISIBLE, start.findViewById(R.id.btn_agree).getVisibility());
    }

    @Test
    public void loggedInOpensMainWithTheGivenExtras() {
        // Only the login flag is stored; the launch intent carries push_key, which must reach
        // MainActivity's intent unchanged.
        PrefsHelper.put(RuntimeEnvironment.getApplication(), "is_login", true);
        Intent launch = new Intent().putExtra("push_key", "new_message");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("new_message", next.getStringExtra("push_key"));
    }
}
