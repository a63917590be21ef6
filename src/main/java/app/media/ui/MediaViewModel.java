/*
 * Holds a loading flag and a media event for observers, exposed as LiveData and as
 * SingleLiveEvent.
 */
package app.media.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.prineto.project.talkwoo.bean.MediaStoreData;
import com.prineto.project.talkwoo.util.SingleLiveEvent;

import androidx.lifecycle.ViewModel;

public class MediaViewModel extends ViewModel {

    public final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public final SingleLiveEvent<MediaStoreData> mediaEvent = new SingleLiveEvent<>();

    public SingleLiveEvent<MediaStoreData> getMediaEvent() {
        return mediaEvent;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    /**
     * setValue must run on the main thread; use postValue from a background thread.
     */
    public void setLoading(boolean loading) {
        this.loading.setValue(loading);
    }

    public void setMediaEvent(MediaStoreData mediaStoreData){
        this.mediaEvent.setValue(mediaStoreData);
    }
}
