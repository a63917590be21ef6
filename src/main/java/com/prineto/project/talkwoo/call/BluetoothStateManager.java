package com.prineto.project.talkwoo.call;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import androidx.annotation.Nullable;

/**
 * Routes the call's audio to a Bluetooth headset while one is connected: when enabled, it starts
 * Bluetooth SCO as a headset connects (or already is) and stops it as the headset goes.
 * CallService enables it for its lifetime and releases it in onDestroy.
 */
public class BluetoothStateManager {

    /**
     * Told whether call audio now goes to a Bluetooth headset.
     */
    public interface Listener {
        void onBluetoothStateChanged(boolean isAvailable);
    }

    public final Context context;
    @Nullable
    public final Listener listener;
    public final AudioManager audioManager;
    @Nullable
    public final BluetoothAdapter bluetoothAdapter;
    public boolean enabled;
    public boolean scoStarted;
    public boolean receiverRegistered;

    public final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    startSco();
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    stopSco();
                }
            }
        }
    };

    public BluetoothStateManager(Context context, @Nullable Listener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
    }

    /**
     * Enabling follows headset connections from now on and starts SCO if a headset is already
     * connected; disabling stops SCO and stops following.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            context.registerReceiver(headsetReceiver, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
            receiverRegistered = true;
            if (isHeadsetConnected()) {
                startSco();
            }
        } else {
            unregister();
            stopSco();
        }
    }

    public boolean isBluetoothAudioOn() {
        return scoStarted;
    }

    public void release() {
        setEnabled(false);
    }

    public final boolean isHeadsetConnected() {
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return false;
        }
        try {
            return bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            // Without BLUETOOTH_CONNECT the headset stays unknown and audio stays where it is.
            Log.w("CallFeature", "No Bluetooth permission: " + e.getMessage());
            return false;
        }
    }

    public final void startSco() {
        if (!enabled || scoStarted || audioManager == null) {
            return;
        }
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        scoStarted = true;
        if (listener != null) {
            listener.onBluetoothStateChanged(true);
        }
    }

    public final void stopSco() {
        if (!scoStarted || audioManager == null) {
            return;
        }
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
        scoStarted = false;
        if (listener != null) {
            listener.onBluetoothStateChanged(false);
        }
    }

    public final void unregister() {
        if (receiverRegistered) {
            context.unregisterReceiver(headsetReceiver);
            receiverRegistered = false;
        }
    }
}
