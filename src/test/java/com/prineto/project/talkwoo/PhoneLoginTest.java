/*
 * Drives the phone login through StartActivity's screens as a user would: agree, type a number,
 * then type the six-digit code that Backend holds for that number. The helpers chain: agree
 * returns the phone screen, enterNumber returns the pin screen, and enterCode fills and submits
 * the pins. Each screen is found by shown, under a tag equal to its class name, in the child
 * fragment manager of the screen before it. The tests then check what the login leaves behind: the
 * stored jwt and user_id, the gender screen, the log, the countdown, a refusal dialog, and how the
 * verify button depends on number length.
 */
package com.prineto.project.talkwoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prineto.project.talkwoo.start.RegisterPhoneFragment;
import com.prineto.project.talkwoo.start.RegisterPinCodeFragment;
import com.prineto.project.talkwoo.start.StartActivity;
import com.prineto.project.talkwoo.start.StartFragment;
import com.prineto.project.talkwoo.start.register.GenderFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.common.PrefsHelper;

import java.time.Duration;
import java.util.TimeZone;

/** Phone login: agree, a number, then the code the server sent. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    /**
     * Built fresh in setUp for each test; agree reads its StartFragment from this activity's
     * contentFrame.
     */
    private StartActivity start;

    @Before
    public void setUp() {
        Backend.freshProcess();
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * Returns only once the fragment is both added under its class-name tag and has a view,
     * because every caller uses getView right away.
     */
    private static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        Backend.await(type.getSimpleName(), () -> manager.findFragmentByTag(type.getName()) != null
                && manager.findFragmentByTag(type.getName()).getView() != null);
        // A person takes a moment on each screen (the screens post their keyboard after 300 ms).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return type.cast(manager.findFragmentByTag(type.getName()));
    }

    /**
     * Clicks agree on the StartFragment in contentFrame; the phone screen is looked up in that
     * fragment's child manager.
     */
    private RegisterPhoneFragment agree() {
        StartFragment startFragment = (StartFragment) start.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        start.findViewById(R.id.btn_agree).performClick();
        return shown(startFragment.getChildFragmentManager(), RegisterPhoneFragment.class);
    }

    private RegisterPinCodeFragment enterNumber(RegisterPhoneFragment phone, String number) {
        ((EditText) phone.getView().findViewById(R.id.register_phone_number_input)).setText(number);
        phone.getView().findViewById(R.id.register_phone_verify).performClick();
        return shown(phone.getChildFragmentManager(), RegisterPinCodeFragment.class);
    }

    /**
     * Pin box ids in left-to-right order; enterCode types character i of the code into PINS[i].
     */
    private static final int[] PINS = {R.id.register_pin_code_pin1, R.id.register_pin_code_pin2,
            R.id.register_pin_code_pin3, R.id.register_pin_code_pin4, R.id.register_pin_code_pin5, R.id.register_pin_code_pin6};

    /**
     * The code needs at least six characters, or substring throws; only the first six are typed
     * before next is clicked. For example, "482913" puts "4" in pin1 and "3" in pin6.
     */
    private static void enterCode(RegisterPinCodeFragment pins, String code) {
        for (int i = 0; i < 6; i++) {
            ((EditText) pins.getView().findViewById(PINS[i])).setText(code.substring(i, i + 1));
        }
        pins.getView().findViewById(R.id.register_pin_code_next).performClick();
    }

    @Test
    public void theServersCodeLogsInAndTheAppGoesOnToRegistration() {
        RegisterPinCodeFragment pins = enterNumber(agree(), "912345678");
        View previous = null;
        for (int id : PINS) {   // the six boxes stand side by side, each with its share of the row
            View box = pins.getView().findViewById(id);
            // Each box must be laid out with a width and start exactly where the box before it
            // ends, the first at 0, so the six tile the row with no gap or overlap.
            assertTrue(box.getWidth() > 0);
            assertEquals(previous == null ? 0 : previous.getRight(), box.getLeft());
            previous = box;
        }

        // The number typed was 912345678, but Backend is asked for the code under 886912345678,
        // the same digits with 886 in front; the test relies on the app sending that form.
        enterCode(pins, Backend.get().lastSmsCode("886912345678"));

        Backend.await("gender screen", () ->
                start.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof GenderFragment);
        // A successful login must store a non-empty jwt and the user id Backend holds for that
        // phone.
        String jwt = (String) PrefsHelper.get(RuntimeEnvironment.getApplication(), "jwt", "");
        assertFalse(jwt.isEmpty());
        assertEquals(Backend.get().userIdOfPhone("886912345678"),
                PrefsHelper.get(RuntimeEnvironment.getApplication(), "user_id", ""));
    }

    @Test
    public void theSessionTokenIsNotWrittenToTheLog() {
        enterCode(enterNumber(agree(), "912345670"), Backend.get().lastSmsCode("886912345670"));
        Backend.await("gender screen", () ->
                start.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof GenderFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the topic subscription's request, with the token
        String jwt = (String) PrefsHelper.get(RuntimeEnvironment.getApplication(), "jwt", "");
        // Each log message is checked for the stored token as a substring, and the offending
        // message becomes the assertion's text.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg != null && item.msg.contains(jwt));
        }
    }

    @Test
    public void theResendCountdownStartsAtFiveMinutesInAHalfHourZone() {
        // The default zone is JVM-wide, so it is saved here and restored in finally for the tests
        // that follow.
        TimeZone home = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));   // UTC+5:30
        try {
            RegisterPinCodeFragment pins = enterNumber(agree(), "912345679");
            TextView countdown = pins.getView().findViewById(R.id.register_pin_code_count_time);
            // About half a second has passed on the pin screen by now, since shown idles 500 ms,
            // so a five-minute countdown reads 04:59; the prefix 04:5 still allows readings from
            // 04:50.
            assertTrue(countdown.getText().toString(), countdown.getText().toString().startsWith("04:5"));
        } finally {
            TimeZone.setDefault(home);
        }
    }

    @Test
    public void aWrongCodeShowsTheRefusalAndEmptiesTheBoxes() {
        RegisterPinCodeFragment pins = enterNumber(agree(), "922334455");
        String right = Backend.get().lastSmsCode("886922334455");
        // Picks a code that can never match: if the right one happens to be 000000, 111111 is sent
        // instead.
        String wrong = right.equals("000000") ? "111111" : "000000";

        enterCode(pins, wrong);

        // The refusal counts as shown only when a dialog exists and pin1 is empty; the first and
        // last boxes are then checked, the dialog must hold its text view, and no jwt may be
        // stored.
        Backend.await("refusal", () -> ShadowDialog.getLatestDialog() != null
                && ((EditText) pins.getView().findViewById(R.id.register_pin_code_pin1)).length() == 0);
        for (int id : new int[] {R.id.register_pin_code_pin1, R.id.register_pin_code_pin6}) {
            assertEquals(0, ((EditText) pins.getView().findViewById(id)).length());
        }
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_btn_view);
        assertNotNull(message);
        assertTrue(PrefsHelper.get(RuntimeEnvironment.getApplication(), "jwt", "").toString().isEmpty());
    }

    @Test
    public void aShortNumberLeavesVerifyOffAndTheCountryListComesFromTheArray() {
        RegisterPhoneFragment phone = agree();
        TextView verify = phone.getView().findViewById(R.id.register_phone_verify);
        EditText number = phone.getView().findViewById(R.id.register_phone_number_input);

        // With the starting country code, eight digits leave verify disabled and nine enable it;
        // after choosing the list's second entry, +852, eight digits are enough.
        number.setText("91234567");
        assertFalse(verify.isEnabled());
        number.setText("912345678");
        assertTrue(verify.isEnabled());

        phone.getView().findViewById(R.id.register_phone_country_input).performClick();
        Backend.await("country list", () -> ShadowDialog.getLatestDialog() != null);
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The dialog's adapter must hold exactly as many rows as the phone_country_code string
        // array.
        String[] countries = start.getResources().getStringArray(R.array.phone_country_code);
        assertEquals(countries.length, list.getAdapter().getCount());
        // Clicks row index 1, using the adapter's own view for it; the country field must then
        // show +852.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Backend.await("Hong Kong", () -> "+852".contentEquals(
                ((TextView) phone.getView().findViewById(R.id.register_phone_country_input)).getText()));
        number.setText("91234567");
        assertTrue(verify.isEnabled());
    }
}
