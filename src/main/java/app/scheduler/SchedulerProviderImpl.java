/*
 * A lazily created singleton that returns RxJava's shared io and computation schedulers and the
 * Android main-thread scheduler. Each call returns the library's scheduler, so repeated calls give
 * the same schedulers.
 */
package app.scheduler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SchedulerProviderImpl implements SchedulerProvider {

    @Nullable
    public static SchedulerProviderImpl INSTANCE;

    /**
     * Synchronized so that concurrent first calls create a single instance. INSTANCE is public,
     * though, and can still be assigned directly.
     */
    public synchronized static SchedulerProviderImpl getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SchedulerProviderImpl();
        }
        return INSTANCE;
    }

    @Override
    @NonNull
    public Scheduler io() {
        return Schedulers.io();
    }

    @Override
    @NonNull
    public Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    @Override
    @NonNull
    public Scheduler computation() {
        return Schedulers.computation();
    }

}
