package app.scheduler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import k.a.h_2;

public class SchedulerProviderImpl implements SchedulerProvider {

    @Nullable
    public static SchedulerProviderImpl INSTANCE;

    /**
     * Synchronized so that two threads making the first call do not both construct an instance.
     */
    public synchronized static SchedulerProviderImpl getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SchedulerProviderImpl();
        }
        return INSTANCE;
    }

    @Override
    @NonNull
    public h_2 io() {
        return Schedulers.a();
    }

    @Override
    @NonNull
    public h_2 mainThread() {
        // Results are delivered on the Android main thread, so UI and service callbacks can run
        // there.
        return AndroidSchedulers.mainThread();
    }

    @Override
    @NonNull
    public h_2 computation() {
        return Schedulers.b();
    }

}
