package com.prineto.project.talkwoo.call;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import com.prineto.project.talkwoo.App;
import com.prineto.project.talkwoo.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * The device's part in a call: runs CallService from the intent the app started it with, lets the
 * call screen bind it, opens the screen the app started, and destroys the service once it stops
 * itself; plays the ringtones. RxJava's delayed work (the presenters' timers, the screen's clock) runs on the main
 * looper's clock, which {@link #advance} moves on.
 */
final class CallHost {

    private final Application app = RuntimeEnvironment.getApplication();
    ServiceController<CallService> service;
    WebRtcCallActivity screen;
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    CallHost() {
        // the ringtones: the device's player plays any sound it is given
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        Scheduler looper = AndroidSchedulers.from(Looper.getMainLooper());
        RxJavaPlugins.setComputationSchedulerHandler(computation -> new Scheduler() {
            @Override
            public Worker createWorker() {
                Worker now = computation.createWorker();
                Worker later = looper.createWorker();
                return new Worker() {
                    @Override
                    public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
                        return (delay > 0 ? later : now).schedule(run, delay, unit);
                    }

                    @Override
                    public void dispose() {
                        now.dispose();
                        later.dispose();
                    }

                    @Override
                    public boolean isDisposed() {
                        return now.isDisposed();
                    }
                };
            }
        });
    }

    /**
     * The process is in the foreground (App.isInForeground: lifecycle-process's provider, which
     * tells it, does not run under Robolectric), so CallLauncher opens the call screen too.
     */
    void foreground() {
        App.inForeground = true;
    }

    /** Runs the service the app started, and the call screen if it opened one. */
    void takeStarts() {
        if (service != null && CallService.isRunning) {
            service.destroy();   // the previous call's, stopped
        }
        Intent[] started = new Intent[1];
        Backend.await("the call's start", () -> {
            for (Intent next; started[0] == null && (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (next.getAction() != null) {   // Robolectric lists the screen's binds among them
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        Intent start = started[0];
        service = Robolectric.buildService(CallService.class, start).create();
        // CallService makes every uncaught exception end the process: not the test run's
        Thread.setDefaultUncaughtExceptionHandler(handler);
        service.startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CallService.class), service.get().binder);
        Intent screenStart = shadowOf(app).getNextStartedActivity();
        if (screenStart != null) {
            screen = Robolectric.buildActivity(WebRtcCallActivity.class, screenStart).setup().get();
            service.get().onBind(screenStart);
        }
    }

    /**
     * Waits for the app's offer or answer and its candidates (one a media line), then lets the 3 s
     * the service waits for more of them pass: it sends them.
     */
    void sendsItsDescription() {
        Call call = service.get().call;
        Backend.await("the app's description", () -> call.getSdp() != null
                && call.getIceCandidates().size() == call.getSdp().split("m=", -1).length - 1);
        advance(3);
    }

    /** Moves the main looper's clock on, running what falls due. */
    void advance(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The service stopped itself; the host destroys it then, as the system does. */
    boolean ended() {
        shadowOf(Looper.getMainLooper()).idle();
        if (shadowOf(service.get()).isStoppedBySelf() && CallService.isRunning) {
            service.destroy();
        }
        return shadowOf(service.get()).isStoppedBySelf();
    }

    /** Destroys a service that stopped itself (or still runs, at the end of a test). */
    void close() {
        if (service != null && CallService.isRunning) {
            service.destroy();
        }
        RxJavaPlugins.setComputationSchedulerHandler(null);
        App.inForeground = false;
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }
}
