/*
 * Wraps one MediaRecorder that records microphone audio as AAC in an ADTS file, capped at ten
 * seconds. startRecording configures, prepares and starts the recorder, guarded by the recording
 * flag. stopRecording clears the flag and resets the recorder so the next start can configure it
 * again. Errors go to the error listener and the duration cap goes to the info listener; both are
 * called without null checks, so they must be set before use.
 */
package app.media.ui;

import android.media.MediaRecorder;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * 如果現在正在錄音，會通知監聽器onError()，請"正在錄音"
 */
public class AudioRecorder implements MediaRecorder.OnInfoListener {

    public MediaRecorder recorder;
    public MaxDurationListener infoListener;
    public RecorderErrorListener errorListener;
    public boolean recording = false;

    public AudioRecorder() {
        this.recorder = new MediaRecorder();
        this.recorder.setOnInfoListener(this);
    }

    public void setErrorListener(RecorderErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setInfoListener(MaxDurationListener infoListener) {
        this.infoListener = infoListener;
    }

    public void startRecording(@NonNull String fileName){

        // A second start while recording reports through the error listener and leaves the current
        // recording running.
        if(recording){
            this.errorListener.onError("現在正在錄音");
            return;
        }

        recording = true;

        int audioSource = MediaRecorder.AudioSource.MIC;
        int audioFormat = MediaRecorder.OutputFormat.AAC_ADTS;
        int audioEncoder = MediaRecorder.AudioEncoder.AAC;
        int sampledRate = 44100;
        int encodingBitRate = 128000;
        int maxDurationMs = 10000;

        // MediaRecorder requires the source before the output format, and the format before the
        // encoder and encoder settings, so this order must be kept.
        this.recorder.setAudioSource(audioSource);
        this.recorder.setOutputFormat(audioFormat);
        this.recorder.setAudioEncoder(audioEncoder);
        this.recorder.setMaxDuration(maxDurationMs);
        this.recorder.setAudioSamplingRate(sampledRate);
        this.recorder.setAudioEncodingBitRate(encodingBitRate);
        this.recorder.setOutputFile(fileName);

        try {
            this.recorder.prepare();
        } catch (IOException e) {
            // Clearing the flag before reporting lets a later call retry instead of being refused
            // as already recording.
            recording = false;
            this.errorListener.onError(e.getMessage());
            return;
        }

        this.recorder.start();
    }

    public void stopRecording(){
        this.recording = false;
        // reset returns the recorder to its idle state and drops all settings, which is why
        // startRecording sets every parameter again.
        this.recorder.reset();
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // After the 10000 ms cap the recorder stops by itself, but recording stays true until
        // stopRecording is called.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            this.infoListener.onMaxDurationReached();
        }
    }

    public interface MaxDurationListener {
        void onMaxDurationReached();
    }

    public interface RecorderErrorListener {
        void onError(String msg);
    }
}
