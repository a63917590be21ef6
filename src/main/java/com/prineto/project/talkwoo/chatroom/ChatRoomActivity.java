/*
 * Hosts a chat room screen. Each launch or new intent reads the room id, title and member from the
 * extras and adds a ChatRoomFragment for them. While the activity is resumed it listens for
 * headset plug changes to switch the speakerphone, and volume keys are also forwarded to the
 * shared CallAudioManager. On each start it clears the room's notification and, if a call service
 * is running, shows a non-cancelable dialog that leads back to the call screen.
 */
package com.prineto.project.talkwoo.chatroom;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.appevents.AppEventsLogger;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.ChatRoom;
import com.prineto.project.talkwoo.call.CallService;
import com.prineto.project.talkwoo.call.WebRtcCallActivity;

import app.common.CallAudioManager;
import app.common.FragmentHelper;

public class ChatRoomActivity extends AppCompatActivity {

  public Unbinder butterKnifeUnbinder;
  public String roomId;

  public MaterialDialog callWarningDialog;

  /**
   * An extra "state" of 0, which is also the default when the extra is missing, turns the speaker
   * on. A value of 1 turns it off. Any other value only resets the audio mode to normal.
   */
  public final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      audioManager.setMode(AudioManager.MODE_NORMAL);
      switch (intent.getIntExtra("state", 0)) {
        case 0:
          audioManager.setSpeakerphoneOn(true);
          break;
        case 1:
          audioManager.setSpeakerphoneOn(false);
          break;
      }
    }
  };

  private void openCallActivity(MaterialDialog dialog, DialogAction dialogAction) {
    startActivity(new Intent(this, WebRtcCallActivity.class));
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.chat_room_activity);
    // The unbinder is kept so onDestroy can release the bindings.
    butterKnifeUnbinder = ButterKnife.bind(ChatRoomActivity.this);
    openChatRoomFragment(getIntent());
  }

  @Override public void onDestroy() {
    super.onDestroy();
    butterKnifeUnbinder.unbind();
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_VOLUME_UP:
        CallAudioManager.getInstance().increaseVolume();
        break;
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        CallAudioManager.getInstance().decreaseVolume();
        break;
      default:
        break;
    }

    // The key is still passed to super, so the base handling runs after the call volume is
    // adjusted.
    return super.onKeyDown(keyCode, event);
  }

  @Override public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent makes getIntent return this newer intent. Each new intent with extras adds another
    // fragment.
    setIntent(intent);
    openChatRoomFragment(intent);
  }

  @Override public void onPause() {
    super.onPause();
    // Pairs with the registration in onResume, so the receiver is active only between resume and
    // pause.
    unregisterReceiver(headsetReceiver);
  }

  @Override public void onResume() {
    super.onResume();
    registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
  }

  @Override public void onStart() {
    super.onStart();
    NotificationManager notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // onCreate sets roomId before the first onStart, so this removes notification 200 tagged with
    // the current room. Without extras, roomId stays null.
    notificationManager.cancel(roomId, 200);

    // Checked on every start, so coming back to the screen updates the dialog to match whether a
    // call service is running.
    if (CallService.isRunning) {
      showCallWarningDialog();
    } else if (callWarningDialog != null && callWarningDialog.isShowing()) {
      callWarningDialog.dismiss();
    }
  }

  @Override public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }


  public void openChatRoomFragment(Intent intent) {
    Bundle bundle = intent.getExtras();
    // Without extras nothing changes: roomId keeps its old value and no fragment is added.
    if (bundle == null) {
      return;
    }

    boolean notify_click = bundle.getBoolean("notify_click", false);
    if (notify_click) {
      AppEventsLogger.newLogger(this).logEvent("mobile_opened_from_push_notification");
    }

    roomId = bundle.getString("room_id");
    ChatRoom.Member member = (ChatRoom.Member) bundle.getSerializable("member");
    if (member == null) {
      // A missing member falls back to one built from two empty strings, so the fragment always
      // receives a non-null member.
      member = new ChatRoom.Member("", "");
    }
    String roomTitle = bundle.getString("room_title");

    ChatRoomFragment fragment = ChatRoomFragment.newInstance(roomId, roomTitle, member);
    FragmentHelper.addFragmentWithAnimation(getSupportFragmentManager(), fragment,
        R.id.contentFrame);
  }

  public final void showCallWarningDialog() {
    // The dialog is built once and reshown after that. It cannot be cancelled, and its positive
    // button opens WebRtcCallActivity.
    if (callWarningDialog != null) {
      callWarningDialog.show();
    } else {
      callWarningDialog = new MaterialDialog.Builder(ChatRoomActivity.this).content(R.string.on_call_warning)
          .cancelable(false)
          .positiveText(R.string.dialog_positive)
          .onPositive(this::openCallActivity)
          .show();
    }
  }
}
