/*
 * Plays call tones through a MediaPlayer on the voice-communication audio usage and sets vibration
 * and speakerphone to match. Each play method first sets the audio mode or vibration, then hands a
 * raw resource to playRingtone, which stores the new player in mediaPlayer. stop releases that
 * stored player and cancels vibration.
 */
package app.call;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.prineto.project.talkwoo.R;

public class RingtonePlayer {

    /**
     * Vibration timings in milliseconds: a zero delay, then on and off lengths. The incoming
     * pattern repeats; the outgoing one plays once in playNotEnough.
     */
    public static final long[] incomingPattern = new long[] { 0, 1000, 500 };
    public static final long[] outgoingPattern = new long[] { 0, 500 };

    public Context context;

    public Vibrator vibrator;
    public AudioManager audioManager;

    public MediaPlayer mediaPlayer;

    public RingtonePlayer(Context context) {
        this.context = context;

        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static RingtonePlayer create(Context context) {
        // Keeps the application context so the player does not hold on to an Activity.
        return new RingtonePlayer(context.getApplicationContext());
    }

    public void playIncoming() {
        if (vibrator != null) {
            // Repeat index 0 loops the whole pattern until stop cancels it.
            vibrator.vibrate(incomingPattern, 0);
        }

        playRingtone(R.raw.ring_incoming,true);
    }

    public void playOutgoing(boolean isSpeakerPhoneEnabled) {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // The speaker turns on only when requested and no Bluetooth SCO route is active.
        audioManager.setSpeakerphoneOn(isSpeakerPhoneEnabled && !audioManager.isBluetoothScoOn());

        playRingtone(R.raw.ring_outgoing, true);
    }

    public void playPairWaiting() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);

        playRingtone(R.raw.ring_pair_waiting, true);
    }

    public void playNotEnough() {
        if (vibrator != null) {
            // Repeat index -1 plays the pattern a single time.
            vibrator.vibrate(outgoingPattern, -1);
        }

        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        playRingtone(R.raw.ring_point_not_enough, false);
    }

    public void setSpeakerphone(boolean enabled) {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(enabled);
    }

    public void stop() {
        // Setting the field to null lets a later stop skip the release.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        vibrator.cancel();
    }

    public final void playRingtone(int resource, boolean isLooping) {

        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();

        // Each call builds a fresh player with a new audio session id and overwrites mediaPlayer.
        mediaPlayer = MediaPlayer.create(context, resource, attributes, audioManager.generateAudioSessionId());
        mediaPlayer.setLooping(isLooping);
        mediaPlayer.start();
    }
}
