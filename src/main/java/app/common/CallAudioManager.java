/*
 * Holds a lazily created, process-wide set of call audio objects: a media player, a media recorder
 * and the system audio manager. getInstance builds them on first use. release frees the player and
 * recorder and clears the instance, so the next getInstance starts fresh. The volume helpers step
 * the music stream one notch, and the two mode setters route call audio to the earpiece or the
 * speaker.
 */
package app.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.prineto.project.talkwoo.App;

public class CallAudioManager {
    public static CallAudioManager instance;

    public MediaRecorder mediaRecorder;
    public AudioManager audioManager;
    /**
     * Application context, so the singleton does not keep an activity alive.
     */
    public Context context = App.getInstance().getApplicationContext();
    public MediaPlayer mediaPlayer = new MediaPlayer();

    public CallAudioManager() {
        initMediaPlayer();
        initMediaRecorder();
        initAudioManager();
    }

    public static CallAudioManager getInstance() {
        if(instance == null) {
            instance = new CallAudioManager();
        }

        return instance;
    }

    public final void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
    }

    public final void initMediaRecorder() {
        mediaRecorder = new MediaRecorder();
    }

    public final void initAudioManager() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }


    public void decreaseVolume() {
        // Steps down one notch only when the volume is above 0; FLAG_SHOW_UI shows the system
        // volume panel.
        if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }

    public void increaseVolume() {
        // Steps up one notch only while below the stream maximum; for example, at 15 of 15 nothing
        // happens.
        if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
    }

    public void release() {
        // The static is cleared first, so a later getInstance builds new objects instead of
        // returning this released one.
        instance = null;
        mediaPlayer.release();
        mediaPlayer = null;

        mediaRecorder.release();
        mediaRecorder = null;
    }

    /**
     * Both setters switch to communication mode; only the speakerphone flag differs.
     */
    public void setEarpieceMode() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
    }

    public void setSpeakerphoneMode() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
    }
}
