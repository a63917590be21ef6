/*
 * Turns broadcast intents into a LiveData connectivity flag. An int "state" extra of 1 posts true,
 * 0 posts false, and any other value leaves the flag unchanged.
 */
package app.network.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class NetworkStateReceiver extends BroadcastReceiver {

    public LiveData<Boolean> getState() {
        return stateLiveData;
    }

    public MutableLiveData<Boolean> stateLiveData = new MutableLiveData<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // If the extra is missing, it defaults to 0, so the intent is reported as offline.
        int netWorkState = intent.getIntExtra("state", 0);
        switch (netWorkState) {
            case 1:
                stateLiveData.setValue(true);
                break;
            case 0:
                stateLiveData.setValue(false);
                break;
            default:
                break;
        }
    }
}
