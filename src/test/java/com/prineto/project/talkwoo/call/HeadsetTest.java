package com.prineto.project.talkwoo.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.prineto.project.talkwoo.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Map;

/** The call service's audio route follows the headset plug (NetworkStateReceiver reads its state). */
@RunWith(RobolectricTestRunner.class)
public class HeadsetTest {

    @Test
    public void aRingingCallTurnsTheSpeakerOffWhileAHeadsetIsPluggedIn() {
        Backend.freshProcess();
        String[] man = Backend.newUser("0972000031", "male", "阿德");
        String[] woman = Backend.newUser("0972000032", "female", "小芳");
        Backend.logInApp(man, "male");
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // the host has no decoder: each ring tone plays as a short sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        // her call reaches him as the server's push; the app starts the call service with it
        Backend.get().queuePush(man[1], Map.of("push_key", "new_call_notification", "mute", "0",
                "caller_user_id", woman[1], "call_type", "call", "call_id", "call-headset", "caller_nickname", "小芳",
                "points_per_minute", "20", "caller_profile_picture", ""));
        Backend.deliverPushes(man[1]);
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<CallService> service = Robolectric.buildService(CallService.class, start).create().startCommand(0, 1);
        try {
            plug(app, 1);
            assertFalse(audio.isSpeakerphoneOn());
            plug(app, 0);
            assertTrue(audio.isSpeakerphoneOn());
            plug(app, 2);   // neither plugged nor unplugged: the route stays
            assertTrue(audio.isSpeakerphoneOn());
            plug(app, 1);
            assertFalse(audio.isSpeakerphoneOn());
        } finally {
            service.destroy();
        }
        assertFalse(CallService.isRunning);
    }

    /** The system's headset broadcast. */
    private static void plug(Application app, int state) {
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", state));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
