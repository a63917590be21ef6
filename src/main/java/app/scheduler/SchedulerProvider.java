package app.scheduler;

import androidx.annotation.NonNull;

import k.a.h_2;

/**
 * Schedulers handed out for subscribeOn and observeOn; implementations must never return null.
 */
public interface SchedulerProvider {

    @NonNull
    h_2 io();

    @NonNull
    h_2 mainThread();

    @NonNull
    h_2 computation();
}
