/*
 * Sets up process-wide services when the application starts and tracks whether the app is in the
 * foreground. onCreate works in a fixed order: debug flag, the static instance, RxJava hooks,
 * date-time data, Logger, deferred Remote Config setup, the upload channel and upload service, the
 * foreground observer, a Camera2 analytics property, and a PubNub subscription when a user id is
 * stored. Other code reads the shared static instance and inForeground fields through the static
 * getters.
 */
package com.prineto.project.talkwoo;

import com.jakewharton.threetenabp.AndroidThreeTen;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.common.PrefsHelper;
import app.common.SessionManager;
import app.upload.UploadResultHandler;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.prineto.project.talkwoo.billing.BillingClientLifecycle;
import com.prineto.project.talkwoo.util.LogUtil;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;

import net.gotev.uploadservice.UploadServiceConfig;
import net.gotev.uploadservice.observer.request.GlobalRequestObserver;

import org.webrtc.Camera2Enumerator;

public class App extends Application implements LifecycleObserver {

    /**
     * Stays null until onCreate reaches its assignment, so it is still null while initOptional
     * runs.
     */
    public static App instance = null;
    /**
     * Only the two ProcessLifecycleOwner callbacks below write it, so it reads false until the
     * process first reaches ON_START.
     */
    public static boolean inForeground = false;

    public static App getInstance() {
        return instance;
    }

    public static boolean isInForeground() {
        return inForeground;
    }

    public BillingClientLifecycle getBillingClientLifecycle() {
        return BillingClientLifecycle.getInstance(this);
    }

    public final void initLogging() {
        PrettyFormatStrategy logAdapter = PrettyFormatStrategy
                .newBuilder()
                .showThreadInfo(false)
                .build();

        // isLoggable returns false for every priority and tag, so this adapter prints nothing
        // whatever the format strategy.
        Logger.addLogAdapter(new AndroidLogAdapter(logAdapter) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });
    }

    public final void initRemoteConfig() {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
    }

    public void initOptional() {

    }

    /**
     * 建立上傳頻道
     */
    public final void createUploadNotificationChannel() {
        // Notification channels exist only from API 26, so nothing is created on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel uploadNotificationChannel =
                    new NotificationChannel("UploadChannel", "Upload", NotificationManager.IMPORTANCE_LOW);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(uploadNotificationChannel);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        inForeground = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        inForeground = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.setDebug(false);
        initOptional();
        instance = this;

        // 主執行緒 Scheduler 改用非同步訊息
        RxAndroidPlugins.setInitMainThreadSchedulerHandler(schedulerCallable -> AndroidSchedulers.from(Looper.getMainLooper(), true));

        // 未處理的 Rx 錯誤回報給 Crashlytics
        RxJavaPlugins.setErrorHandler(throwable -> {
            // Errors RxJava cannot deliver to a subscriber arrive here and are recorded as
            // non-fatal reports instead of going to the thread's uncaught-exception handler.
            FirebaseCrashlytics.getInstance().recordException(throwable);
        });

        AndroidThreeTen.init(this);


        initLogging();

        // Posting to this main-thread Handler delays Remote Config setup until onCreate has
        // returned.
        new Handler().post(this::initRemoteConfig);

        createUploadNotificationChannel();

        // The channel id must match the one created just above, which is why the channel is
        // created first.
        UploadServiceConfig.initialize(this, "UploadChannel", false);

        new GlobalRequestObserver(this, new UploadResultHandler());

        // 監控 App 是否在前景
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        String camera_2_supported_level;
        if (Camera2Enumerator.isSupported(this)) {
            camera_2_supported_level = "支援";
        } else {
            camera_2_supported_level = "不支援";
        }
        FirebaseAnalytics.getInstance(this).setUserProperty("camera_2_supported_level", camera_2_supported_level);


        // The empty default means no user id is stored, so only a stored, non-empty id subscribes
        // to PubNub at startup.
        if (!((String) PrefsHelper.get(this, "user_id", "")).equals("")) {
            SessionManager.subscribeToPubNub(this);
        }
    }
}
