/*
 * Holds typed references to the views of the chat_room_fragment layout, so callers need no
 * findViewById of their own. inflate builds the layout and hands the root to bind. bind looks up
 * each required view by id, stops and throws at the first one missing, and otherwise passes every
 * view to the constructor. The constructor only stores what it is given, except ivPickerClose,
 * which it looks up itself from the root. getRoot returns the ConstraintLayout at the top of the
 * layout.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prineto.project.talkwoo.R;

public final class ChatRoomBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout actionCallContainer;

  /**
   * A Barrier positions itself against the farthest edge of the views it references. bind requires
   * both barriers to exist in the layout.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final Barrier barrierEnd;

  @NonNull
  public final FrameLayout bottomPickerContainer;

  @NonNull
  public final EditText editInputText;

  @NonNull
  public final FloatingActionButton fabExpandImagePicker;

  /**
   * A ConstraintLayout Group sets the visibility of the views it references together, so showing
   * or hiding groupGuard or groupStartAction affects several views at once.
   */
  @NonNull
  public final Group groupGuard;

  @NonNull
  public final Group groupStartAction;

  @NonNull
  public final ImageButton ibCall;

  @NonNull
  public final ImageButton ibVideoCall;

  @NonNull
  public final ImageView ivAudioBtn;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivCamera;

  @NonNull
  public final ImageView ivCollapse;

  @NonNull
  public final ImageView ivGallery;

  @NonNull
  public final ImageView ivGift;

  /**
   * Not a constructor parameter. The constructor fills it from rootView by R.id.iv_picker_close,
   * and bind neither looks it up nor checks it.
   */
  @NonNull
  public final ImageView ivPickerClose;

  @NonNull
  public final ImageView ivGuardAvatar;

  @NonNull
  public final ImageView ivGuardDecoration;

  @NonNull
  public final ImageView ivSendBtn;

  @NonNull
  public final LinearLayout pickerToolbar;

  @NonNull
  public final RecyclerView rvChat;

  @NonNull
  public final RecyclerView rvQuickMessage;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView tvRecordAudioWarning;

  @NonNull
  public final TextView tvUse;

  @NonNull
  public final View viewLine;

  /**
   * The layout's top view. bind casts the view it receives to ConstraintLayout, so the layout's
   * root must be one.
   */
  @NonNull
  public final ConstraintLayout rootView;

  public ChatRoomBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actionCallContainer, @NonNull Barrier barrier,
      @NonNull Barrier barrierEnd, @NonNull FrameLayout bottomPickerContainer,
      @NonNull EditText editInputText, @NonNull FloatingActionButton fabExpandImagePicker,
      @NonNull Group groupGuard, @NonNull Group groupStartAction, @NonNull ImageButton ibCall,
      @NonNull ImageButton ibVideoCall, @NonNull ImageView ivAudioBtn, @NonNull ImageView ivBack,
      @NonNull ImageView ivCamera, @NonNull ImageView ivCollapse, @NonNull ImageView ivGallery,
      @NonNull ImageView ivGift, @NonNull ImageView ivGuardAvatar,
      @NonNull ImageView ivGuardDecoration, @NonNull ImageView ivSendBtn,
      @NonNull LinearLayout pickerToolbar, @NonNull RecyclerView rvChat,
      @NonNull RecyclerView rvQuickMessage, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle, @NonNull TextView tvRecordAudioWarning,
      @NonNull TextView tvUse, @NonNull View viewLine) {
    this.rootView = rootView;
    this.actionCallContainer = actionCallContainer;
    this.barrier = barrier;
    this.barrierEnd = barrierEnd;
    this.bottomPickerContainer = bottomPickerContainer;
    this.editInputText = editInputText;
    this.fabExpandImagePicker = fabExpandImagePicker;
    this.groupGuard = groupGuard;
    this.groupStartAction = groupStartAction;
    this.ibCall = ibCall;
    this.ibVideoCall = ibVideoCall;
    this.ivAudioBtn = ivAudioBtn;
    this.ivBack = ivBack;
    this.ivCamera = ivCamera;
    this.ivCollapse = ivCollapse;
    this.ivGallery = ivGallery;
    this.ivGift = ivGift;
    // findViewById searches rootView and all its descendants, and whatever it returns is stored as
    // is.
    this.ivPickerClose = rootView.findViewById(R.id.iv_picker_close);
    this.ivGuardAvatar = ivGuardAvatar;
    this.ivGuardDecoration = ivGuardDecoration;
    this.ivSendBtn = ivSendBtn;
    this.pickerToolbar = pickerToolbar;
    this.rvChat = rvChat;
    this.rvQuickMessage = rvQuickMessage;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.tvRecordAudioWarning = tvRecordAudioWarning;
    this.tvUse = tvUse;
    this.viewLine = viewLine;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets a non-null parent supply layout parameters. The
    // view is added by hand below only when asked, so parent must be non-null whenever
    // attachToParent is true, since addView is called on it.
    View root = inflater.inflate(R.layout.chat_room_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView. If a view is missing, the exception comes only after the root
    // has already been attached to parent.
    return bind(root);
  }

  @NonNull
  public static ChatRoomBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump past the return straight to the throw below.
    // id is set before each lookup, so after a break it still holds the id that was not found.
    missingId: {
      id = R.id.action_call_container;
      ConstraintLayout actionCallContainer = rootView.findViewById(id);
      if (actionCallContainer == null) {
        break missingId;
      }

      // Lookups run in this fixed order, so when several views are missing only the first is
      // reported. If both barrier and iv_gift were absent, the message would name barrier.
      id = R.id.barrier;
      Barrier barrier = rootView.findViewById(id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.barrier_end;
      Barrier barrierEnd = rootView.findViewById(id);
      if (barrierEnd == null) {
        break missingId;
      }

      id = R.id.bottom_picker_container;
      FrameLayout bottomPickerContainer = rootView.findViewById(id);
      if (bottomPickerContainer == null) {
        break missingId;
      }

      id = R.id.edit_input_text;
      EditText editInputText = rootView.findViewById(id);
      if (editInputText == null) {
        break missingId;
      }

      id = R.id.fab_expand_image_picker;
      FloatingActionButton fabExpandImagePicker = rootView.findViewById(id);
      if (fabExpandImagePicker == null) {
        break missingId;
      }

      id = R.id.group_guard;
      Group groupGuard = rootView.findViewById(id);
      if (groupGuard == null) {
        break missingId;
      }

      id = R.id.group_start_action;
      Group groupStartAction = rootView.findViewById(id);
      if (groupStartAction == null) {
        break missingId;
      }

      id = R.id.ib_call;
      ImageButton ibCall = rootView.findViewById(id);
      if (ibCall == null) {
        break missingId;
      }

      id = R.id.ib_video_call;
      ImageButton ibVideoCall = rootView.findViewById(id);
      if (ibVideoCall == null) {
        break missingId;
      }

      id = R.id.iv_audio_btn;
      ImageView ivAudioBtn = rootView.findViewById(id);
      if (ivAudioBtn == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_camera;
      ImageView ivCamera = rootView.findViewById(id);
      if (ivCamera == null) {
        break missingId;
      }

      id = R.id.iv_collapse;
      ImageView ivCollapse = rootView.findViewById(id);
      if (ivCollapse == null) {
        break missingId;
      }

      id = R.id.iv_gallery;
      ImageView ivGallery = rootView.findViewById(id);
      if (ivGallery == null) {
        break missingId;
      }

      id = R.id.iv_gift;
      ImageView ivGift = rootView.findViewById(id);
      if (ivGift == null) {
        break missingId;
      }

      id = R.id.iv_guard_avatar;
      ImageView ivGuardAvatar = rootView.findViewById(id);
      if (ivGuardAvatar == null) {
        break missingId;
      }

      id = R.id.iv_guard_decoration;
      ImageView ivGuardDecoration = rootView.findViewById(id);
      if (ivGuardDecoration == null) {
        break missingId;
      }

      id = R.id.iv_send_btn;
      ImageView ivSendBtn = rootView.findViewById(id);
      if (ivSendBtn == null) {
        break missingId;
      }

      id = R.id.picker_toolbar;
      LinearLayout pickerToolbar = rootView.findViewById(id);
      if (pickerToolbar == null) {
        break missingId;
      }

      id = R.id.rv_chat;
      RecyclerView rvChat = rootView.findViewById(id);
      if (rvChat == null) {
        break missingId;
      }

      id = R.id.rv_quick_message;
      RecyclerView rvQuickMessage = rootView.findViewById(id);
      if (rvQuickMessage == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = rootView.findViewById(id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.tv_record_audio_warning;
      TextView tvRecordAudioWarning = rootView.findViewById(id);
      if (tvRecordAudioWarning == null) {
        break missingId;
      }

      id = R.id.tv_use;
      TextView tvUse = rootView.findViewById(id);
      if (tvUse == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = rootView.findViewById(id);
      if (viewLine == null) {
        break missingId;
      }

      // Every lookup succeeded at this point. The cast requires rootView to be a ConstraintLayout
      // and fails with ClassCastException otherwise.
      return new ChatRoomBinding((ConstraintLayout) rootView, actionCallContainer, barrier,
          barrierEnd, bottomPickerContainer, editInputText, fabExpandImagePicker, groupGuard,
          groupStartAction, ibCall, ibVideoCall, ivAudioBtn, ivBack, ivCamera, ivCollapse,
          ivGallery, ivGift, ivGuardAvatar, ivGuardDecoration, ivSendBtn, pickerToolbar, rvChat,
          rvQuickMessage, toolbar, toolbarTitle, tvRecordAudioWarning, tvUse, viewLine);
    }
    // getResourceName turns the numeric id into its full resource name. A layout lacking view_line
    // therefore gives a message ending in that resource name rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // bind throws rather than returning null, so callers of bind and inflate get either a binding
    // whose checked views were all found or an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
