/*
 * Provides the RxJava schedulers for I/O, main-thread and computation work through one interface.
 */
package app.scheduler;

import androidx.annotation.NonNull;

import io.reactivex.Scheduler;

public interface SchedulerProvider {

    @NonNull
    Scheduler io();

    @NonNull
    Scheduler mainThread();

    @NonNull
    Scheduler computation();
}
