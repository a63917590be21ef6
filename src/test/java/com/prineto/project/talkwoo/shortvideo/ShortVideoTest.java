/*
 * Checks that after ShortVideoActivity is told a clip was saved, the playback screen replaces the
 * camera screen and stays after the activity is stopped and restarted. Camera and microphone are
 * granted in setUp, so the first screen is CameraFragment. The test then writes a short file into
 * the cache directory and passes its path to onRecordingSaved.
 */
package com.prineto.project.talkwoo.shortvideo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The short-video recorder: camera and microphone asked for, then the camera, then the recorded clip. */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoTest {

    @Before
    public void setUp() {
        Backend.freshProcess();
        // Granted before the activity is built, so it finds both permissions already held and
        // opens the camera screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void theRecordedClipStaysOnScreenWhenTheAppComesBack() throws IOException {
        ActivityController<ShortVideoActivity> controller = Robolectric.buildActivity(ShortVideoActivity.class).setup();
        ShortVideoActivity activity = controller.get();
        // Runs the posted work, including fragment transactions, so findFragmentById sees the
        // fragment shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof CameraFragment);

        // Only the file's path reaches the activity; it sits in the app's own cache directory.
        File clip = new File(activity.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0});
        }
        activity.onRecordingSaved(clip.getAbsolutePath());   // what the camera screen reports when a recording stops
        // Lets the activity swap in the playback screen before the app leaves.
        shadowOf(Looper.getMainLooper()).idle();

        // The same activity object is paused, stopped, restarted and resumed, not recreated, so
        // the check reads the same fragment manager.
        controller.pause().stop().restart().resume();   // home, and back to the app
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof PlaybackFragment);
    }
}
