/*
 * Startup screen that routes the user and first settles points left over from an unfinished call.
 * onCreate sends logged-out users to StartActivity. If a call id is stored and no call is running,
 * it sets up analytics, the point API and schedulers, then calls settleCallPoints. That method
 * reads the call type, rate and duration from preferences, computes the points and picks one of
 * two API requests. Success clears those preferences and logs spend events, completion opens
 * MainActivity, and errors go to handleError, which can offer a retry dialog.
 */
package com.prineto.project.talkwoo;

import io.reactivex.disposables.CompositeDisposable;
import com.orhanobut.logger.Logger;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.call.CallService;
import com.prineto.project.talkwoo.errorhandle.ServerException;
import com.prineto.project.talkwoo.main.MainActivity;
import com.prineto.project.talkwoo.start.StartActivity;
import com.prineto.project.talkwoo.util.LogUtil;

import androidx.appcompat.app.AppCompatActivity;

import app.di.Injection;
import app.points.PointsWrapper;
import app.common.PrefsHelper;
import app.scheduler.SchedulerProvider;

public class SplashActivity extends AppCompatActivity {

  /**
   * These three fields are set only on the settlement branch of onCreate, and settleCallPoints,
   * both spend requests and logSpendEvent rely on them being set first.
   */
  public FirebaseAnalytics firebaseAnalytics;
  public PointsWrapper apiService;
  public SchedulerProvider schedulerProvider;
  /**
   * Kept so the retry dialog can settle the same call again.
   */
  public String callId;
  /**
   * Holds both API subscriptions so onDestroy can dispose them and no callback reaches a finished
   * activity.
   */
  public CompositeDisposable disposables = new CompositeDisposable();

  private void onDialogNegativeClick(MaterialDialog dialog, DialogAction which) {
    goToMain();
  }

  private void onCallSpendSuccess(String callType, JsonObject jsonObject) throws Exception {
    // Clearing the stored call stops the next launch from settling it again; navigation is left to
    // the completion callback.
    clearCallPrefs();
    logSpendEvent(callType);
  }

  private void onVideoCallSpendSuccess(String callType, JsonObject jsonObject) throws Exception {
    clearCallPrefs();
    logSpendEvent(callType);
  }

  private void onDialogPositiveClick(MaterialDialog dialog, DialogAction which) {
    settleCallPoints(callId);
  }

  public final void logSpendEvent(String callType) {
    firebaseAnalytics.logEvent("spend_virtual_currency", null);
    // The video event fires when callType is a suffix of "call_video", as "call_video" itself is;
    // the talk event fires when it is a suffix of "call".
    if ("call_video".endsWith(callType)) {
      firebaseAnalytics.logEvent("spend_virtual_video", null);
    } else if ("call".endsWith(callType)) {
      firebaseAnalytics.logEvent("spend_virtual_talk", null);
    }
    AppEventsLogger logger = AppEventsLogger.newLogger(this);
    logger.logEvent("fb_mobile_spent_credits");
  }

  public void spendPointsForCall(String callId, String callType, int points, int time,
      int callPointsRate) {
    // subscribeOn runs the request on the io scheduler and observeOn delivers results on the main
    // thread, which the dialog and startActivity in the callbacks need; goToMain is reached only
    // through the completion callback.
    disposables.add(apiService.redeemCallPoints(callId, callType, points, time, callPointsRate)
        .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.mainThread())
        .subscribe(jsonObject -> onCallSpendSuccess(callType, jsonObject),
            throwable -> handleError(throwable), () -> goToMain()));
  }

  public final void settleCallPoints(String callId) {
    // Missing keys fall back to an empty type, a rate of 0 and a duration of 0.
    String callType = (String) PrefsHelper.get(this, "call_type", "");
    int callPointsRate = (int) PrefsHelper.get(this, "points_per_minute", 0);
    int time = (int) PrefsHelper.get(this, "duration", 0);
    // A zero duration leaves nothing to charge, so the stored call is dropped and no request is
    // made.
    if (time == 0) {
      clearCallPrefs();
      goToMain();
      return;
    }
    // Partial units round up: time 90 at rate 10 gives ceil(90 × 10 / 60) = 15, and time 61 gives
    // ceil(10.17) = 11.
    int points = (int) Math.ceil(time * ((double) callPointsRate / 60d));
    int gender = (int) PrefsHelper.get(this, "gender_int", -1);
    // A gender of 1 uses sendCallPoints and 0 uses redeemCallPoints; any other value, including
    // the default -1, starts no request.
    if (gender == 1) {
      spendPointsForCallAlt(callId, callType, points, time, callPointsRate);
    } else if (gender == 0) {
      spendPointsForCall(callId, callType, points, time, callPointsRate);
    }
  }

  /**
   * Removing call_id is what keeps onCreate from settling this call again on the next launch.
   */
  public final void clearCallPrefs() {
    PrefsHelper.remove(this, "call_type");
    PrefsHelper.remove(this, "duration");
    PrefsHelper.remove(this, "call_id");
    PrefsHelper.remove(this, "points_per_minute");
  }

  public final void spendPointsForCallAlt(String callId, String callType, int points, int time,
      int callPointsPerMinute) {
    disposables.add(apiService.sendCallPoints(callId, callType, points, time, callPointsPerMinute)
        .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.mainThread())
        .subscribe(jsonObject -> onVideoCallSpendSuccess(callType, jsonObject),
            throwable -> handleError(throwable), () -> goToMain()));
  }

  public final void handleError(Throwable throwable) {
    if (throwable instanceof ServerException) {
      ServerException e = (ServerException) throwable;
      // With this code the stored call is dropped and the app moves on to MainActivity.
      if (e.getErrorCode() == 7002) {
        clearCallPrefs();
        goToMain();
      }
    } else {
      // Any non-server error shows a dialog that cannot be dismissed without a choice. Positive
      // retries settlement with the same callId, and negative opens MainActivity but keeps the
      // stored call, so a later launch settles it.
      new MaterialDialog.Builder(this).content(throwable.getMessage() + "\n是否重試？")
          .positiveText(R.string.dialog_positive)
          .negativeText(R.string.dialog_negative)
          .onPositive((dialog, which) -> onDialogPositiveClick(dialog, which))
          .onNegative((dialog, which) -> onDialogNegativeClick(dialog, which)).cancelable(false).show();
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LogUtil.d();
    // Logged-out users go to StartActivity before any call data is read.
    if (!(boolean) PrefsHelper.get(this, "is_login", false)) {
      goToStart();
    } else {
      callId = (String) PrefsHelper.get(this, "call_id", "");
      // Nothing is settled without a stored call id or while CallService.isRunning is set.
      if (TextUtils.isEmpty(callId) || CallService.isRunning) {
        goToMain();
      } else {
        // Dependencies are created only here, right before settleCallPoints, which needs them.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        apiService = Injection.providePointTransactionRepository();
        schedulerProvider = Injection.provideSchedulerProvider();
        Logger.d("最近一次通話交易失敗，重新進行補點/扣點 ...");
        settleCallPoints(callId);
      }
    }
  }

  @Override public void onDestroy() {
    LogUtil.d();
    disposables.dispose();
    super.onDestroy();
  }

  @Override public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    LogUtil.d();
    // A new intent skips settlement; getIntent() in goToMain still returns the launch intent, so
    // its extras are the ones forwarded.
    goToMain();
  }

  @Override public void onRestart() {
    super.onRestart();
    LogUtil.d();
  }

  @Override public void onResume() {
    super.onResume();
    LogUtil.d();
  }

  public final void goToMain() {
    LogUtil.d();
    Intent intent = new Intent(this, MainActivity.class);
    // All launch extras, including push data, are passed on to MainActivity, and finish removes
    // the splash screen from the back stack.
    intent.putExtras(getIntent());
    if (getIntent() != null && getIntent().getExtras() != null) {
      String key = getIntent().getExtras().getString("push_key");
      if (key != null && !key.isEmpty()) {
        LogUtil.d("pushKey : " + key);
        intent.putExtra("push_key", key);
      }
    }
    startActivity(intent);
    finish();
  }

  public final void goToStart() {
    LogUtil.d();
    startActivity(new Intent(this, StartActivity.class));
    finish();
  }
}
