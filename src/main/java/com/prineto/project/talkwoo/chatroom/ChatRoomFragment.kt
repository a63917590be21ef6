/*
 * Runs a chat screen with one other member, or a mass-send screen when no room id is given.
 * Arguments and saved preferences are read in onCreate. onViewCreated builds the views, observes
 * ChatViewModel for history, sent rooms, point checks and uploads, and also observes
 * activity-scoped media, upload, relation, gift and guard view models. Text and gifts go through
 * ChatViewModel. Photos, videos and audio go through upload helpers that report back through the
 * RequestObserverDelegate callbacks, which track rows by message id in messagePosition. Messages
 * from the other side arrive as a local broadcast and are shown only while PubNubManager's current
 * channel matches the sender. onResume relies on chatRoomViewModel, which is created in
 * onViewCreated.
 */
package com.prineto.project.talkwoo.chatroom

import io.reactivex.disposables.Disposable
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import com.orhanobut.logger.Logger
import ikidou.reflect.TypeBuilder
import androidx.core.view.GestureDetectorCompat
import io.reactivex.Completable
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.ArrayMap
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.prineto.project.talkwoo.App
import com.prineto.project.talkwoo.R
import com.prineto.project.talkwoo.bean.ChatRoom
import com.prineto.project.talkwoo.bean.Content
import com.prineto.project.talkwoo.bean.Gift
import com.prineto.project.talkwoo.bean.MediaStoreData
import com.prineto.project.talkwoo.bean.Message
import com.prineto.project.talkwoo.bean.Relation
import com.prineto.project.talkwoo.bean.User
import com.prineto.project.talkwoo.call.Call
import com.prineto.project.talkwoo.chatroom.messagegallery.MessageGalleryActivity
import com.prineto.project.talkwoo.domain.Resource
import com.prineto.project.talkwoo.errorhandle.ServerException
import com.prineto.project.talkwoo.gift.GiftFragment
import com.prineto.project.talkwoo.guard.GuardFragment
import com.prineto.project.talkwoo.imagepicker.AlbumBottomFragment
import com.prineto.project.talkwoo.profile.ProfileActivity
import com.prineto.project.talkwoo.profile.ProfileFragment
import com.prineto.project.talkwoo.pubnub.PubNubManager
import com.prineto.project.talkwoo.quickbilling.QuickBillingFragment
import com.prineto.project.talkwoo.shortvideo.ShortVideoActivity
import com.prineto.project.talkwoo.upload.UploadHelper
import com.prineto.project.talkwoo.util.AudioPlayer
import com.prineto.project.talkwoo.util.LogUtil

import app.di.ImageLoader
import app.di.Injection
import app.ui.binding.ChatRoomBinding
import app.call.CallLauncher
import app.common.ActivityUtils
import app.common.DateFormatter
import app.common.FragmentHelper
import app.common.MediaFileUtil
import app.common.PrefsHelper
import app.session.dialog.PermissionDialogs
import app.gallery.ImagePreviewFragment
import app.gift.GiftViewModel
import app.guard.GuardViewModel
import app.guard.GuardViewModelFactory
import app.media.ui.ChatViewModel
import app.media.ui.MediaViewModel
import app.media.ui.PointsSelectorDialog
import app.media.ui.UploadViewModel
import app.content.user.RelationViewModel
import app.ui.common.GiftClickListener
import app.ui.decor.DateHeaderDecoration
import app.ui.decor.EdgeSpacingDecoration
import app.upload.UploadResultHandler

import io.reactivex.Maybe
import io.reactivex.Observable

import java.io.File
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

import net.gotev.uploadservice.observer.request.RequestObserverDelegate

import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.network.ServerResponse

import org.parceler.Parcels

/**
 * Acts as the listener for four callbacks: points chosen for a media item, an applied image
 * preview, taps on child views of chat rows, and upload progress. The class and messagePosition
 * are open, so subclasses can extend them.
 */
open class ChatRoomFragment : Fragment(), PointsSelectorDialog.PointsSelectedListener, ImagePreviewFragment.OnApplyListener, BaseQuickAdapter.OnItemChildClickListener, RequestObserverDelegate {
    companion object {
        /**
         * Argument keys. newInstance writes them and onCreate reads them back.
         */
        const val EXTRA_MEMBER = "EXTRA_MEMBER"
        const val EXTRA_ROOM_ID = "EXTRA_ROOM_ID"
        const val EXTRA_ROOM_TITLE = "EXTRA_ROOM_TITLE"
        @JvmStatic
        fun newInstance(roomId: String?, roomTitle: String?, member: ChatRoom.Member?): ChatRoomFragment {
            return ChatRoomFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_ROOM_ID, roomId)
                    putString(EXTRA_ROOM_TITLE, roomTitle)
                    putSerializable(EXTRA_MEMBER, member)
                }
            }
        }
    }

    /**
     * Assigned in onCreateView. Every view access, including the tap detector built in onCreate,
     * needs it to be set first.
     */
    private lateinit var binding: ChatRoomBinding
    /**
     * Stays null until onViewCreated. onResume, the receiver and the click handlers dereference it
     * with !!, so they depend on that order.
     */
    private var chatRoomViewModel: ChatViewModel? = null
    private var adapter: ChatRoomAdapter? = null
    private var roomId: String? = null
    private var roomTitle: String? = null
    private var member: ChatRoom.Member? = null
    /**
     * Read from preferences with an empty-string default. Used to tell the user's own rows from
     * the other member's and to attribute placeholder upload rows.
     */
    private var myUserId: String? = null
    /**
     * Kept up to date by the keyboard listener. The pickers read it to decide whether to show at
     * once or wait for the keyboard to close.
     */
    private var isKeyboardShow: Boolean = false
    /**
     * Read with a default of -1. Gender branches only test 0 and 1, so any other value skips both
     * branches in onImageApply and onSendContent.
     */
    private var myGender: Int = 0
    /**
     * Seeded from the loaded user. checkRateBeforeCalling overwrites it with the rate returned by
     * the server's point check before a call starts.
     */
    private var callRates: Int = 0
    private var videoCallRates: Int = 0
    /**
     * The per-message rate last reported by the server. Each send compares it with
     * user.messageRate and asks for confirmation when they differ.
     */
    private var currentMessageRate: Int = 0
    /**
     * Set when a picker is requested while the keyboard is open. The keyboard-closed branch clears
     * it and shows the picker.
     */
    private var pendingShowBottomPicker = false
    private var isLoadHistoryMessage = false
    /**
     * Set by hideKeyboard in mass-send mode. While it is true, closing the keyboard does not bring
     * back the start-action group.
     */
    var isMassSend = false
    /**
     * The other member, delivered by userLiveData. While it is null, calls, image taps and profile
     * taps do nothing, and text is sent only on the mass-send path.
     */
    private var user: User? = null
    /**
     * The picker fragments are created on first use and reused each time the bottom container is
     * opened.
     */
    private var giftPickerFragment: GiftFragment? = null
    private var albumBottomFragment: AlbumBottomFragment? = null
    private var audioRecordFragment : AudioRecordFragment? = null
    /**
     * Set by openCamera before the capture intent is launched. handleImageIntent reads it when the
     * camera returns.
     */
    private var photoUri: Uri? = null
    private var guardViewModel: GuardViewModel? = null

    /**
     * Detects single taps on the chat list. A tap hides the bottom picker and the keyboard.
     */
    private var detector: GestureDetectorCompat? = null
    /**
     * Timer that hides the recording warning. A new warning disposes it, and so does
     * onDestroyView.
     */
    private var recordAudioWarningDisposable: Disposable? = null
    private var audioRecordViewModel: UploadViewModel? = null
    private var relationViewModel: RelationViewModel? = null

    /**
     * One player is shared by all audio rows. It is paused in onPause and released in
     * onDestroyView.
     */
    var audioPlayer = AudioPlayer()
    /**
     * Maps a message id, taken from the upload id, to its adapter row. onProgress then avoids
     * searching on every tick. Positions belong to the current adapter, so onDestroyView clears
     * the map.
     */
    open var messagePosition : MutableMap<String, Int> = ArrayMap()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching. The container only supplies layout params.
        binding = ChatRoomBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // Read only when arguments exist. Without arguments, member and room stay null and the
            // preference-based gender and id keep their initial values.
            member = requireArguments().getSerializable(EXTRA_MEMBER) as ChatRoom.Member?
            roomId = requireArguments().getString(EXTRA_ROOM_ID)
            roomTitle = requireArguments().getString(EXTRA_ROOM_TITLE)
            myGender = PrefsHelper.get(requireContext(), "gender_int", -1) as Int
            myUserId = PrefsHelper.get(requireContext(), "user_id", "") as String
        }
        // The listener consumes confirmed single taps only. initRecyclerView feeds it every touch
        // on the chat list.
        detector =
            GestureDetectorCompat(requireContext(),
                object : GestureDetector.SimpleOnGestureListener() {
                    override fun onSingleTapConfirmed(ev: MotionEvent): Boolean {
                        hideBottomPicker()
                        DateFormatter.hideKeyboard(binding.editInputText)
                        return true
                    }
                })
        // Registered against this fragment's lifecycle. System back goes to onBackPressed, which
        // first closes the picker, then asks about unsent text, and only then finishes the
        // activity.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true
        ) {
            override fun handleOnBackPressed() {
                onBackPressed()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Enters the room on every resume. appendIncomingMessage calls it again for each message
        // shown from the other member.
        chatRoomViewModel!!.enterRoom(roomId!!)
    }

    override fun onPause() {
        super.onPause()
        if (audioPlayer.isPlaying){
            audioPlayer.pause2()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the registrations made in onViewCreated: the sync receiver and the current PubNub
        // channel. It also drops cached row positions and the player.
        recordAudioWarningDisposable?.dispose()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(broadcastReceiver)
        PubNubManager.clearCurrentChannel()
        messagePosition.clear()
        adapter!!.clearProgressData()
        audioPlayer.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initRecyclerView must run before any observer delivers messages, because the handlers
        // use adapter with !!. The remote-config fetch finishes asynchronously.
        initRemoteConfig()
        initEditView()
        initRecyclerView()
        initMenu()
        initKeyboardListener()
        initAudio()

        // Taken from the activity, so the same instance is shared with other fragments of the
        // activity. Its loading state drives the picker toolbar.
        val mediaViewModel = ViewModelProvider(requireActivity()).get(MediaViewModel::class.java)
        mediaViewModel.loading.observe(viewLifecycleOwner, Observer { isLoading ->
            binding.pickerToolbar.visibility = if(isLoading) View.VISIBLE else View.GONE
        })
        // Each media event goes through onImageApply, which chooses the send path by gender.
        mediaViewModel.mediaEvent.observe(this, Observer {
            onImageApply(it)
        })

        // The member's user id becomes the current channel. appendIncomingMessage checks incoming
        // senders against it.
        if (member != null) {
            PubNubManager.setCurrentChannel(member!!.userId)
        }
        // Listens for the same action that setMessage and setMessageMass broadcast. The user's own
        // sent messages therefore come back here too, and they are shown only if isCurrentChannel
        // accepts their sender.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(broadcastReceiver, IntentFilter("com.prineto.project.talkwoo.syncMessage"))

        // Selects whose guard to show: the user's own id when myGender is 0, otherwise the
        // member's. showGuard applies the same rule. Outside gender 0 this needs member.
        val user = if(myGender == 0) myUserId else member!!.userId
        val guardsFactory =
            GuardViewModelFactory(user)
        // The factory only takes effect when the activity creates the view model for the first
        // time. setUserId is then called so that a reused instance still points at this id.
        guardViewModel = ViewModelProvider(requireActivity(), guardsFactory).get(
            GuardViewModel::class.java
        )
        guardViewModel!!.setUserId(user)

        // Scoped to this fragment, unlike the activity-scoped view models above.
        chatRoomViewModel =
            ViewModelProvider(this).get(ChatViewModel::class.java)
        chatRoomViewModel!!.userLiveData.observe(viewLifecycleOwner, Observer { person ->
            setUserInfo(person)
        })

        chatRoomViewModel!!.messagesLiveData.observe(viewLifecycleOwner, Observer { messages ->
            handleHistoryMessages(messages)
        })

        chatRoomViewModel!!.roomLiveData.observe(viewLifecycleOwner, Observer { room ->
            setMessage(room)
        })

        chatRoomViewModel!!.newRoomLiveData.observe(viewLifecycleOwner, Observer { room ->
            setMessageMass(room)
        })

        chatRoomViewModel!!.messageTextLiveData.observe(viewLifecycleOwner, Observer { messageText ->
            resumeText(messageText)
        })

        // Each result of checkCallPoints arrives as a (type, rate) pair. The pair continues to the
        // permission request for that call type.
        chatRoomViewModel!!.pointsLiveData.observe(viewLifecycleOwner, Observer { points ->
            checkRateBeforeCalling(points.first, points.second)
        })

        // ChatViewModel.uploadMedia reports back here, and the upload itself then starts as it
        // does for gender 0.
        chatRoomViewModel!!.uploadLiveData.observe(viewLifecycleOwner, Observer { data ->
            startUploadService(data.media, data.points, data.messageText, data.thumbnailFile)
        })

        chatRoomViewModel!!.sessionExpired.observe(viewLifecycleOwner, Observer {
            showQuickBilling()
        })

        chatRoomViewModel!!.errorMessage.observe(viewLifecycleOwner, Observer {
            Toast.makeText(requireActivity(), it, Toast.LENGTH_SHORT).show()
        })

        // Remove unread badge
        val intent = Intent("clear_unread_badge")
        // Tells listeners to clear the unread badge for this room id.
        intent.putExtra("room_id", roomId)
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);

        setOnClick()

        // The user is loaded only when the member has a non-empty id. Otherwise user stays null
        // for the whole screen.
        if (null != member && !TextUtils.isEmpty(member!!.userId)) {
            chatRoomViewModel?.loadUser(member!!.userId)
        }

        chatRoomViewModel?.loadMessages(roomId!!)
    }

    private fun initRemoteConfig() {
        // Fetches and activates the config asynchronously. Only a successful fetch fills the
        // quick-message row.
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(requireActivity()) {  task ->
            if (task.isSuccessful){
                val value = firebaseRemoteConfig.getString("quick_message")
                // Builds the List<String> type for Gson, since a generic type cannot be passed as
                // a class literal.
                val type: Type = TypeBuilder.newInstance(List::class.java).addTypeParam(String::class.java).build()
                val messages: List<String>? = Gson().fromJson(value, type)
                // If the value does not parse to a list, the quick-message row stays empty. For
                // example, a two-element JSON array gives two chips.
                if (null != messages) {
                    initQuickMessagesRecyclerView(messages)
                }
            }
        }
    }

    private fun initAudio() {
        // Both view models are activity-scoped and shared with the recording and relation flows.
        audioRecordViewModel =
            ViewModelProvider(requireActivity()).get(UploadViewModel::class.java)
        relationViewModel =
            ViewModelProvider(requireActivity())[RelationViewModel::class.java]

        audioRecordViewModel!!.errorMessage.observe(viewLifecycleOwner, Observer {
            Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
        })

        // Each finished recording goes to onSendAudio, which checks the rate and uploads the file.
        audioRecordViewModel!!.fileLiveData.observe(viewLifecycleOwner, Observer {
            onSendAudio(it)
        })

        audioRecordViewModel!!.insufficientPointsLiveData.observe(viewLifecycleOwner, Observer {
            showQuickBilling()
        })

        audioRecordViewModel!!.messageLiveData.observe(viewLifecycleOwner, Observer {
            Logger.w(it)
            // Disposes any earlier timer so that it cannot hide a newer warning before that
            // warning's full three seconds have passed.
            recordAudioWarningDisposable?.dispose()
            binding.tvRecordAudioWarning.text = it
            binding.tvRecordAudioWarning.visibility = View.VISIBLE

            // The warning hides itself after three seconds
            recordAudioWarningDisposable = Completable.timer(3, TimeUnit.SECONDS)
                .observeOn(Injection.provideSchedulerProvider().mainThread())
                .subscribe {
                    binding.tvRecordAudioWarning.visibility = View.GONE
                }
        })

        // Requests the relation only when a member exists. setUserInfo starts observing the
        // result, and only for non-customer users.
        if(member != null) {
            relationViewModel!!.getRelation(member!!.userId)
        }
        relationViewModel!!.reportResult.observe(viewLifecycleOwner, Observer {
            // Only a successful report produces a toast. Failures show nothing.
            if (it.isSuccess) {
                Toast.makeText(requireContext(), "成功檢舉", Toast.LENGTH_SHORT).show()
            }
        })

        // Each gift selected in the shared GiftViewModel is sent to this room through onSendGift.
        ViewModelProvider(requireActivity())[GiftViewModel::class.java].selectedGift.observe(viewLifecycleOwner) { gift ->
            onSendGift(gift)
        }

    }

    private fun initQuickMessagesRecyclerView(messages: List<String>) {
        // A tap on a quick message appends its text to the input and moves the cursor to the end.
        // For example, the typed text "Hi " plus a chip "there" gives "Hi there". The
        // 300-character cap in initEditView still applies.
        with(binding.rvQuickMessage) {
            val quickMessageAdapter = ChatRoomQuickMessageAdapter(context, messages)
            setHasFixedSize(true)
            adapter = quickMessageAdapter
            // Orientation 0 is the horizontal layout, so the chips scroll sideways.
            layoutManager = LinearLayoutManager(context, 0, false)
            addOnItemTouchListener(
                GiftClickListener(context) { view, position ->
                    val oldMessage = binding.editInputText.text.toString()
                    val newMessage = StringBuilder(oldMessage).append(messages[position])
                    binding.editInputText.setText(newMessage)
                    binding.editInputText.setSelection(binding.editInputText.text.length)
                }
            )
            addItemDecoration(
                EdgeSpacingDecoration(
                    context,
                    8,
                    0
                )
            )
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initEditView() {
        // Focusing the input hides the bottom picker, so the keyboard and the picker do not show
        // together.
        binding.editInputText.onFocusChangeListener = View.OnFocusChangeListener { v, has ->
            if (has)
                hideBottomPicker()
        }

        binding.editInputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Only one of the two buttons is visible. Empty input shows the audio button, and any
            // text shows the send button.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val isEmpty: Boolean = TextUtils.isEmpty(s)
                binding.ivSendBtn.visibility = if (isEmpty) View.GONE else View.VISIBLE
                binding.ivAudioBtn.visibility = if (isEmpty) View.VISIBLE else View.GONE
            }

            // Keeps the input at 300 characters. For example, pasting 350 keeps the first 300.
            // setText triggers the watcher again, and that second pass is already within the
            // limit, so it stops.
            override fun afterTextChanged(s: Editable) {
                if (binding.editInputText.text.length > 300) {
                    binding.editInputText.setText(binding.editInputText.text.subSequence(0, 300))
                }
            }
        })
        // Acts only on ACTION_UP. If the picker is hidden or holds a different fragment, the gift
        // picker opens; otherwise the picker closes. Every touch is consumed.
        binding.ivGift.setOnTouchListener(View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                if (!isBottomPickerShow() || (childFragmentManager.findFragmentById(
                        R.id.bottom_picker_container
                    ) !is GiftFragment))
                    showGiftPicker()
                else
                    hideBottomPicker()
                return@OnTouchListener true
            }
            true
        })
    }

    private fun initKeyboardListener() {
        // On open, the start actions are swapped for the collapse button and quick messages. On
        // close, they are restored, and a picker requested while the keyboard was up is shown. The
        // floating button reappears only when the album fragment is the one in the container.
        KeyboardVisibilityEvent.setEventListener(requireActivity()) { isOpen ->
            if (isOpen) {
                isKeyboardShow = true
                binding.groupStartAction.visibility = View.GONE
                binding.ivCollapse.visibility = View.VISIBLE
                binding.rvQuickMessage.visibility = View.VISIBLE
                scrollToBottom()
            } else {
                isKeyboardShow = false
                binding.editInputText.clearFocus()
                // In mass-send mode the start actions stay hidden after the input is cleared.
                if (!isMassSend) {
                    binding.groupStartAction.visibility = View.VISIBLE
                }
                binding.ivCollapse.visibility = View.GONE
                binding.editInputText.clearFocus()
                binding.rvQuickMessage.visibility = View.GONE
                if (pendingShowBottomPicker) {
                    pendingShowBottomPicker = false
                    if (childFragmentManager.findFragmentById(R.id.bottom_picker_container) is AlbumBottomFragment) {
                        binding.fabExpandImagePicker.show()
                    }
                    showBottomPicker()
                }
            }
        }
    }

    private fun initMenu() {
        binding.toolbarTitle.text = roomTitle

        binding.toolbar.setNavigationIcon(R.drawable.ic_navigate_before_24dp)
        binding.toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // The follow, block and report items exist only after setUserInfo inflates the menu for
        // non-customer users.
        binding.toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                android.R.id.home -> {
                    onBackPressed()
                    return@setOnMenuItemClickListener true
                }
                R.id.action_call -> {
                    binding.actionCallContainer.visibility = if (binding.actionCallContainer.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                    return@setOnMenuItemClickListener true
                }
                // The same call serves both items. setUserInfoRelation then shows whichever item
                // fits the returned relation.
                R.id.action_follow, R.id.action_unfollow -> {
                    relationViewModel!!.likeUser(member!!.userId)
                    return@setOnMenuItemClickListener true
                }
                R.id.action_block, R.id.action_unblock -> {
                    relationViewModel!!.blockUser(member!!.userId)
                    return@setOnMenuItemClickListener true
                }
                R.id.action_report -> {
                    showReportDialog()
                    return@setOnMenuItemClickListener true
                }
            }
            return@setOnMenuItemClickListener false
        }
    }

    private fun onBackPressed() {
        // Priority order: close an open picker first, then confirm unsent text, and only then
        // leave.
        if (isBottomPickerShow()) {
            hideBottomPicker()
            return
        }
        if (!TextUtils.isEmpty(binding.editInputText.text.toString())) {
            showExitCheckDialog()
            return
        }
        requireActivity().finish()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initRecyclerView() {
        // The adapter gets the user's own id, to tell rows apart, and the member's thumbnail, or
        // null without a member.
        adapter = ChatRoomAdapter(myUserId, if(null != member) member?.thumbnail else null)
        adapter!!.setOnItemChildClickListener(this)

        binding.rvChat.setHasFixedSize(true)
        binding.rvChat.layoutManager = LinearLayoutManager(requireContext())
        binding.rvChat.adapter = adapter
        binding.rvChat.itemAnimator = null
        // Every touch on the list is passed to the tap detector. The list returns the detector's
        // result, and false when there is no event or no detector.
        binding.rvChat.setOnTouchListener { v, event -> if (event != null) detector?.onTouchEvent(event) ?: false else false }
        binding.rvChat.addItemDecoration(EdgeSpacingDecoration(requireContext(), 8, 1))
        // The date headers are computed over the adapter's data list.
        binding.rvChat.addItemDecoration(DateHeaderDecoration(requireContext(), adapter!!.data))
    }

    private val broadcastReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            // Handles only the sync action. It unwraps the Parceler-wrapped ChatRoom and ignores
            // an intent without a room or without a message.
            override fun onReceive(context: Context, intent: Intent) {
                if ("com.prineto.project.talkwoo.syncMessage" == intent.action) {
                    val chatRoom: ChatRoom? =
                        Parcels.unwrap(intent.getParcelableExtra("chat_room"))
                    if (null != chatRoom) {
                        val message = chatRoom.message
                        if (null != message) {
                            appendIncomingMessage(message)
                        }
                    }
                }
            }

            // A message is shown only when its sender is the current channel. It then re-enters
            // the room, and the list follows only if the user is near the bottom.
            private fun appendIncomingMessage(message: Message) {
                if (PubNubManager.isCurrentChannel(message.fromId)) {
                    adapter!!.addData(message)
                    scrollToBottom()
                    chatRoomViewModel!!.enterRoom(roomId!!)
                }
            }
        }

    /**
     * Stores the member and the rates. Customer accounts hide the gift and guard controls and get
     * no toolbar menu. When myGender is 1, the hint shows the message rate.
     */
    private fun setUserInfo(user: User) {
        this.user = user
        currentMessageRate = user.messageRate
        callRates = user.call_points_per_minute
        videoCallRates = user.call_video_points_per_minute
        binding.ivGift.visibility = if(user.isCustomer) View.GONE else View.VISIBLE
        binding.groupGuard.visibility = if(user.isCustomer) View.GONE else View.VISIBLE
        if (!user.isCustomer) {
            binding.toolbar.inflateMenu(R.menu.chatroom_toolbar)
            relationViewModel!!.relation.observe(viewLifecycleOwner, Observer {
                setUserInfoRelation(it)
            })
        }
        if(myGender == 1) {
            binding.editInputText.hint =
                getString(R.string.chat_room_input_hint, currentMessageRate)
        }
        binding.ibVideoCall.isEnabled = user.isVideoCallEnabled
        // "deactivated" shows the deactivated dialog. Any other status that is not "active", null
        // included, shows the banned dialog.
        if("deactivated" == user.account_status) {
            showAccountDeactivatedDialog()
        } else if("active" != user.account_status) {
            showAccountBannedDialog()
        }

        // Shows the guard avatar when a guard exists and either myGender is 1 or the guard is the
        // member.
        guardViewModel?.getCurrentGuard()?.observe(viewLifecycleOwner, Observer {
            if(null != it && (myGender == 1 || member!!.userId == it.id)) {
                ImageLoader.with(this)
                    .load(it.thumbnailUrl)
                    .circleCrop()
                    .into(binding.ivGuardAvatar)
            }
        })
    }

    /**
     * Cannot be dismissed. The positive button calls blockUser again, the same call the block and
     * unblock items make, and the negative button leaves the screen.
     */
    private fun showBlockHintDialog() {
        MaterialDialog.Builder(requireContext())
            .content(R.string.chat_room_warning_block)
            .positiveText(R.string.chat_room_unblock)
            .negativeText(R.string.chat_room_exit)
            .cancelable(false)
            .onPositive { _, _ ->
                relationViewModel!!.blockUser(member!!.userId)
            }
            .onNegative { _, _ ->
                requireActivity().finish()
            }
            .show()
    }

    /**
     * Both account dialogs cannot be dismissed, and their only button finishes the activity.
     */
    private fun showAccountDeactivatedDialog() {
        MaterialDialog.Builder(requireContext())
            .content(R.string.chat_room_warning_deactivated)
            .positiveText(R.string.chat_room_exit)
            .cancelable(false)
            .onPositive { _, _ ->
                requireActivity().finish()
            }
            .show()
    }

    private fun showAccountBannedDialog() {
        MaterialDialog.Builder(requireContext())
            .content(R.string.chat_room_warning_ban)
            .positiveText(R.string.chat_room_exit)
            .cancelable(false)
            .onPositive { _, _ ->
                requireActivity().finish()
            }
            .show()
    }

    /**
     * Only successful results are used. The menu items must already exist, which holds because
     * setUserInfo inflates the menu before it observes the relation.
     */
    private fun setUserInfoRelation(relationResource: Resource<*>) {
        if(relationResource.isSuccess) {
            val relation = relationResource.data as Relation

            binding.toolbar.menu.findItem(R.id.action_follow).isVisible = !relation.isLike
            binding.toolbar.menu.findItem(R.id.action_unfollow).isVisible = relation.isLike
            binding.toolbar.menu.findItem(R.id.action_block).isVisible = !relation.isBlock
            binding.toolbar.menu.findItem(R.id.action_unblock).isVisible = relation.isBlock

            // A blocked relation shows the blocking dialog on every successful update.
            if (relation.isBlock) {
                showBlockHintDialog()
            }

            // Like events take priority: if both flags are set, only the like toast and broadcast
            // happen. Either event broadcasts syncLiking.
            if (relation.showLikeEvent()) {
                val msg = if (relation.isLike == true) "已關注" else "取消關注"
                Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
                val intent =
                    Intent("com.prineto.project.talkwoo.syncLiking")
                LocalBroadcastManager.getInstance(requireContext())
                    .sendBroadcast(intent)
            } else if (relation.showBlockEvent()) {
                val msg = if (relation.isBlock == true) "已封鎖" else "解除封鎖"
                Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
                val intent =
                    Intent("com.prineto.project.talkwoo.syncLiking")
                LocalBroadcastManager.getInstance(requireContext())
                    .sendBroadcast(intent)
            }
        }
    }

    /**
     * Also hides the floating gallery button and the picker toolbar, so every caller gets a fully
     * closed picker.
     */
    private fun hideBottomPicker() {
        binding.bottomPickerContainer.visibility = View.GONE
        binding.fabExpandImagePicker.hide()
        binding.pickerToolbar.visibility = View.GONE
    }

    /**
     * Leaves the floating button alone. Each caller shows or hides it for its own picker.
     */
    private fun showBottomPicker() {
        binding.bottomPickerContainer.visibility = View.VISIBLE
        scrollToBottom()
    }

    private fun isBottomPickerShow() = (binding.bottomPickerContainer.visibility == View.VISIBLE)

    /**
     * Records the server-provided rate, then asks for permissions. makeCall and makeVideoCall read
     * the stored rate. Unknown types do nothing.
     */
    private fun checkRateBeforeCalling(type: String, ratePerMin: Int) {
        if (type == "call") {
            callRates = ratePerMin
            requestAudioPermission.launch(arrayOf(Manifest.permission.RECORD_AUDIO))
        } else if (type == "call_video") {
            videoCallRates = ratePerMin
            requestVideoPermission.launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
        }
    }

    private fun handleHistoryMessages(messages: List<Message>) {
        if (messages.isEmpty()) {
            showEmptyMessages()
        } else {
            showHistoryMessages(messages)
        }
    }

    /**
     * Takes the new rate from the server's reply and shows the row. It broadcasts the room for
     * other screens and this screen's receiver, and then pushes a notification through PubNub.
     */
    private fun setMessage(chatRoom: ChatRoom) {
        currentMessageRate = chatRoom.message.messageRate
        addMineMessage(chatRoom.message)
        val intent = Intent("com.prineto.project.talkwoo.syncMessage")
        intent.putExtra("chat_room", Parcels.wrap(chatRoom))
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent)
        PubNubManager.getInstance().sendPushNotification(chatRoom)
    }

    /**
     * Same as setMessage but without the push notification.
     */
    private fun setMessageMass(chatRoom: ChatRoom) {
        currentMessageRate = chatRoom.message.messageRate
        addMineMessage(chatRoom.message)
        val intent = Intent("com.prineto.project.talkwoo.syncMessage")
        intent.putExtra("chat_room", Parcels.wrap(chatRoom))
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent)
    }

    private fun resumeText(messageText: String) {
        binding.editInputText.setText(messageText)
    }

    private fun setOnClick() {
        binding.ibCall.setOnClickListener { onCall() }
        binding.ibVideoCall.setOnClickListener { onVideoCall() }
        binding.ivGuardAvatar.setOnClickListener { showGuard() }
        binding.ivCollapse.setOnClickListener { onCollapse() }
        binding.ivCamera.setOnClickListener { onCameraClick() }
        binding.ivSendBtn.setOnClickListener { onSendMessage() }
        binding.ivGallery.setOnClickListener { onGalleryClick() }
        binding.ivPickerClose.setOnClickListener { onPickerToolbarClose() }
        binding.ivAudioBtn.setOnClickListener { onAudioMessageClick() }
        binding.fabExpandImagePicker.setOnClickListener { unfoldGallery() }
        binding.tvUse.setOnClickListener { onPickerToolbarUse() }
    }

    /**
     * Requires a loaded user. When the member's gender is "female", the server checks points first
     * and the reply continues through pointsLiveData and checkRateBeforeCalling. Otherwise the
     * permission request starts directly.
     */
    private fun onCall() {
        if (user == null) return
        if ("female" == user!!.gender) {
            chatRoomViewModel!!.checkCallPoints("call", member!!.userId)
        } else {
            requestAudioPermission.launch(arrayOf(Manifest.permission.RECORD_AUDIO))
        }
    }

    private fun onVideoCall() {
        if (user == null) return
        if ("female" == user!!.gender) {
            chatRoomViewModel!!.checkCallPoints("call_video", member!!.userId)
        } else {
            requestVideoPermission.launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
        }
    }

    private fun showGuard() {
        // Uses the same owner rule as the guard view model in onViewCreated.
        val user = if(myGender == 0) myUserId else member!!.userId
        val fragment: DialogFragment? = GuardFragment.newInstance(user)
        fragment!!.show(childFragmentManager, ProfileFragment::class.java.simpleName)
    }

    /**
     * Gives back the start actions that the open keyboard had hidden.
     */
    private fun onCollapse() {
        binding.ivCollapse.visibility = View.GONE
        binding.groupStartAction.visibility = View.VISIBLE
    }

    private fun onCameraClick() {
        // Blocks new media when five or more uploads are pending. For example, a count of 5 shows
        // the limit dialog.
        if (UploadResultHandler.getPendingUploadCount() >= 5) {
            showUploadLimitDialog()
            return
        }
        AlertDialog.Builder(requireContext())
            .setTitle("請選擇")
            .setItems(R.array.chatroom_camera_action) { dialog, which ->
                when (which) {
                    0 -> requestCameraPermission.launch(arrayOf(Manifest.permission.CAMERA))
                    1 -> {
                        val intent = Intent(activity, ShortVideoActivity::class.java)
                        intent.putExtra("maxDuration", 30000)
                        openShortVideo.launch(intent)
                    }
                }
            }
            .show()
    }

    private fun onGalleryClick() {
        if (UploadResultHandler.getPendingUploadCount() >= 5) {
            showUploadLimitDialog()
            return
        }
        // Works as a toggle: an open album picker closes. Android 13 and later ask for the image
        // and video media permissions, and earlier versions ask for external storage.
        if (isBottomPickerShow() && childFragmentManager.findFragmentById(R.id.bottom_picker_container) is AlbumBottomFragment) {
            hideBottomPicker()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestAlbumPermission.launch(arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO))
            } else {
                requestAlbumPermission.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
            }
        }
    }

    private fun onAudioMessageClick() {
        if (UploadResultHandler.getPendingUploadCount() >= 5) {
            showUploadLimitDialog()
            return
        }
        // Works as a toggle on the recorder, with the same five-upload limit as the other media
        // entries.
        if (isBottomPickerShow() && childFragmentManager.findFragmentById(R.id.bottom_picker_container) is AudioRecordFragment) {
            hideBottomPicker()
        } else {
            requestAudioRecordPermission.launch(arrayOf(Manifest.permission.RECORD_AUDIO))
        }
    }

    private fun showGiftPicker() {
        // Adds the reused gift fragment to the bottom container. With the keyboard open, the
        // picker waits for the keyboard listener; otherwise it shows at once without the floating
        // button.
        if (giftPickerFragment == null) {
            giftPickerFragment = GiftFragment.newInstance(myGender)
        }
        FragmentHelper.addFragment(
            childFragmentManager,
            giftPickerFragment!!,
            R.id.bottom_picker_container
        )
        if (isKeyboardShow) {
            pendingShowBottomPicker = true
            DateFormatter.hideKeyboard(binding.editInputText)
        } else {
            binding.fabExpandImagePicker.hide()
            showBottomPicker()
        }
    }

    private fun showGallery() {
        if (albumBottomFragment == null) {
            // The bottom album is single-select. unfoldGallery switches the same instance to
            // multi-select.
            albumBottomFragment = AlbumBottomFragment.newInstance(0, 31000)
        }
        albumBottomFragment!!.setMultiSelect(false)
        FragmentHelper.addFragment(
            childFragmentManager,
            albumBottomFragment!!,
            R.id.bottom_picker_container
        )
        // Unlike the gift and audio pickers, the album shows the floating expand button.
        if (isKeyboardShow) {
            pendingShowBottomPicker = true
            DateFormatter.hideKeyboard(binding.editInputText)
        } else {
            binding.fabExpandImagePicker.show()
            showBottomPicker()
        }
    }

    /**
     * Follows the same keyboard-deferral pattern as the other pickers. The recording permission
     * callback calls it.
     */
    fun showAudioRecord() {
        if (audioRecordFragment == null) {
            audioRecordFragment = AudioRecordFragment()
        }
        FragmentHelper.addFragment(
            childFragmentManager,
            audioRecordFragment!!,
            R.id.bottom_picker_container
        )
        if (isKeyboardShow) {
            pendingShowBottomPicker = true
            DateFormatter.hideKeyboard(binding.editInputText)
        } else {
            binding.fabExpandImagePicker.hide()
            showBottomPicker()
        }
    }

    private fun showQuickBilling() {
        QuickBillingFragment.newInstance(
            "spend_virtual_gift"
        ).show(childFragmentManager, "QuickBillingFragment")
    }

    private fun onPickerToolbarUse() {
        // A null selection is ignored by onImageApply. The selection is cleared either way.
        onImageApply(albumBottomFragment?.getSelectedMedia())
        albumBottomFragment?.clearSelection()
    }

    private fun onPickerToolbarClose() {
        hideBottomPicker()
        albumBottomFragment?.clearSelection()
    }

    private fun onSendGift(gift: Gift) {
        // The gift name fills the %s placeholder of the fixed message text.
        val message = String.format("已傳送%s", gift.giftName)
        chatRoomViewModel!!.sendGift(message, gift.giftId, roomId!!, member!!.userId)
    }

    private fun onSendMessage() {
        val messageText = binding.editInputText.text.toString()
        // Empty input is never sent.
        if (TextUtils.isEmpty(messageText)) return

        // Without a loaded member, text is sent only in mass-send mode, that is, with an empty
        // room id. With a room id it waits for the user to load.
        if (user == null) {
            if (TextUtils.isEmpty(roomId)) {
                chatRoomViewModel!!.sendMassText(messageText, currentMessageRate)
                binding.editInputText.setText("")
            }
        } else {
            // For example, if user.messageRate is 10 and the server last reported 15, the dialog
            // syncs the user to 15. Confirming calls this method again, and that pass succeeds.
            if (user!!.messageRate != currentMessageRate) {
                showRateChangedDialog()
                return
            }
            chatRoomViewModel!!.sendText(messageText, currentMessageRate, roomId!!, member!!.userId)
            binding.editInputText.setText("")
        }
    }

    @SuppressLint("CheckResult")
    private fun onSendContent(media: MediaStoreData, points: Int) {
        // Uses the same rate check as text, and then needs a uri. Any mime type not starting with
        // "image/" is labelled as a video.
        if (user != null && user!!.messageRate != currentMessageRate) {
            showRateChangedDialog(media, points)
            return
        }
        if (null == media.uri) return

        val message = if (media.mimeType.startsWith("image/")) "已傳送照片" else "已傳送影片"

        // Compresses on the io scheduler and subscribes there too, so startUploadService switches
        // to the UI thread. Gender 0 uploads directly, and gender 1 goes through uploadMedia,
        // which reports back through uploadLiveData.
        Observable.just(media.uri)
            .map{ uri -> MediaFileUtil.saveCompressedJpeg(requireContext(), uri)}
            .subscribeOn(Injection.provideSchedulerProvider().io())
            .subscribe { file ->
            if (myGender == 0) {
                startUploadService(media, points, message, file)
            } else if (myGender == 1) {
                chatRoomViewModel!!.uploadMedia(currentMessageRate, media, points, message, file)
            }
        }
    }

    /**
     * Uses the same rate check. The upload runs only when both room id and title are present, with
     * this fragment as the progress observer.
     */
    private fun onSendAudio(file: File) {
        if (user != null && user!!.messageRate != currentMessageRate) {
            showRateChangedDialog(file)
            return
        }

        requireActivity().runOnUiThread {
            val roomId = roomId
            val roomTitle = roomTitle
            if (roomId != null && roomTitle != null) {
                audioRecordViewModel!!.uploadFile(
                    roomId,
                    roomTitle,
                    file.path,
                    member!!.userId,
                    currentMessageRate,
                    viewLifecycleOwner,
                    this
                )
            }
        }
    }

    /**
     * Also dismisses the album when it is showing as a dialog, which is the multi-select mode
     * opened by unfoldGallery.
     */
    override fun onPointsSelected(media: MediaStoreData, point: Int) {
        onSendContent(media, point)
        hideBottomPicker()
        if (albumBottomFragment != null && albumBottomFragment!!.dialog != null && albumBottomFragment!!.dialog!!.isShowing) {
            albumBottomFragment?.dismiss()
        }
    }

    /**
     * Runs on the UI thread because the compression subscriber calls it from an io thread. Nothing
     * is uploaded without a room id and title.
     */
    private fun startUploadService(media: MediaStoreData, points: Int, messageText: String, thumbnailFile: File) {
        requireActivity().runOnUiThread {
            val roomId = roomId
            val roomTitle = roomTitle
            if (roomId != null && roomTitle != null) {
                UploadHelper.sendContentToChatRoom(
                    requireContext(),
                    roomId,
                    roomTitle,
                    media.uri,
                    Uri.fromFile(thumbnailFile),
                    member!!.userId,
                    messageText,
                    currentMessageRate,
                    points,
                    viewLifecycleOwner,
                    this
                )
            }
        }
    }

    /**
     * When myGender is 1, the media is sent at once with 0 points. When it is 0, the points dialog
     * opens first and calls back onPointsSelected.
     */
    override fun onImageApply(media: MediaStoreData?) {
        if (media == null)
            return
        when (myGender) {
            1 -> {
                onPointsSelected(media, 0)
            }
            0 -> {
                showPointSelectorDialog(media)
            }
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when(view.id) {
            R.id.iv_image -> {
                // The gallery is told whose media it is: the user's own id for messages they sent,
                // otherwise the member's id. A successful return unlocks the row in
                // openMessageGallery.
                val message: Message = adapter.getItem(position) as Message? ?: return
                if (user == null)
                    return
                val intent = Intent(activity, MessageGalleryActivity::class.java)
                val userId =
                    if (message.fromId == myUserId) myUserId else user!!.id
                intent.putExtra("messageId", message.id)
                intent.putExtra("userId", userId)
                intent.putExtra("position", position)
                intent.putExtra(
                    "content",
                    Parcels.wrap(message.content)
                )
                openMessageGallery.launch(intent)
            }
            R.id.iv_photo -> {
                // Customer accounts, and an unloaded user, have no profile to open.
                if ((null == user) || user!!.isCustomer) {
                    return
                }
                val profileIntent = Intent(activity, ProfileActivity::class.java)
                profileIntent.putExtra("user_id", member!!.userId)
                startActivity(profileIntent)
            }
            R.id.layout_audio_message_block -> {
                // The adapter parameter shadows the field, so this.adapter is the ChatRoomAdapter.
                // Tapping the playing row stops it. Tapping another row loads its url and starts
                // playback and the row timer once the audio is prepared.
                if (audioPlayer.isPlaying) audioPlayer.pause2()

                if (position != this.adapter!!.currentPlayPosition) {
                    val data: Message = adapter.getItem(position) as Message
                    val url = data.content.url
                    audioPlayer.setDataSource(url)
                    audioPlayer.setListener(object : AudioPlayer.PlaybackListener {
                        override fun onPrepared() {
                            audioPlayer.play2()
                            this@ChatRoomFragment.adapter!!.startAudioTimer(position)
                        }

                        override fun onCompleted() {
                        }
                    })
                } else {
                    this.adapter!!.stopPlayAudio()
                }
            }
        }
    }

    /**
     * Always jumps to the newest row, unlike scrollToBottom. hideKeyboard acts only in mass-send
     * mode.
     */
    private fun addMineMessage(message: Message) {
        adapter!!.addData(message)
        binding.rvChat.scrollToPosition(adapter!!.itemCount - 1)
        hideKeyboard()
    }

    /**
     * Follows new rows only when the user is near the bottom. For example, with 50 items, a last
     * visible position of 42 scrolls and 41 stays put.
     */
    private fun scrollToBottom() {
        val layoutManager: LinearLayoutManager? = binding.rvChat.layoutManager as LinearLayoutManager?
        if (null != adapter) {
            if (adapter!!.itemCount > 0) {
                val lastItem: Int = layoutManager!!.findLastVisibleItemPosition()
                if (lastItem >= adapter!!.itemCount - 8) {
                    binding.rvChat.scrollToPosition(adapter!!.itemCount - 1)
                }
            }
        }
    }

    private fun showEmptyMessages() {
        adapter!!.setEmptyView(
            R.layout.view_profile_gallery_empty,
            binding.rvChat
        )
        (adapter!!.emptyView.findViewById<View>(R.id.tv_empty_title) as TextView).setText(R.string.chat_room_empty_title)
        // Marks history as loaded, the same as showHistoryMessages.
        isLoadHistoryMessage = true
    }

    private fun showHistoryMessages(messages: List<Message?>?) {
        adapter!!.replaceData(messages)
        binding.rvChat.scrollToPosition(adapter!!.itemCount - 1)
        isLoadHistoryMessage = true
    }

    private fun hideKeyboard() {
        // Acts only without a room id. After the first mass send it switches into mass-send mode
        // and hides the whole input area, including the pickers.
        if (TextUtils.isEmpty(roomId)) {
            isMassSend = true
            DateFormatter.hideKeyboard(binding.editInputText)
            hideBottomPicker()
            binding.editInputText.visibility = View.GONE
            binding.groupStartAction.visibility = View.GONE
            binding.ivAudioBtn.visibility = View.GONE
            binding.rvQuickMessage.visibility = View.GONE
            binding.ivCamera.visibility = View.GONE
            binding.ivGallery.visibility = View.GONE
            binding.ivSendBtn.visibility = View.GONE
            binding.ivCollapse.visibility = View.GONE
            binding.viewLine.visibility = View.GONE
        }
    }

    private fun showUploadLimitDialog() {
        MaterialDialog.Builder(requireContext())
            .content(R.string.chat_room_send_content_limit)
            .positiveText(R.string.dialog_positive)
            .show()
    }

    private fun showRateChangedDialog() {
        // Syncs the stored user rate before the dialog, so a confirmed retry passes the check. A
        // cancelled send also stops prompting for this rate. The two overloads below repeat this
        // for media and audio.
        user!!.messageRate = currentMessageRate
        binding.editInputText.hint =
            getString(R.string.chat_room_input_hint, currentMessageRate)
        MaterialDialog.Builder(requireContext())
            .content(R.string.chat_room_rate_changed, currentMessageRate)
            .positiveText(R.string.chat_room_send)
            .negativeText(R.string.dialog_negative)
            .onPositive { _, _ -> onSendMessage() }
            .show()
    }

    private fun showRateChangedDialog(media: MediaStoreData, points: Int) {
        user!!.messageRate = currentMessageRate
        binding.editInputText.hint =
            getString(R.string.chat_room_input_hint, currentMessageRate)
        MaterialDialog.Builder(requireContext())
            .content(R.string.chat_room_rate_changed, currentMessageRate)
            .positiveText(R.string.chat_room_send)
            .negativeText(R.string.dialog_negative)
            .onPositive { _, _ ->
                onSendContent(
                    media,
                    points
                )
            }
            .show()
    }

    private fun showRateChangedDialog(file: File) {
        user!!.messageRate = currentMessageRate
        binding.editInputText.hint =
            getString(R.string.chat_room_input_hint, currentMessageRate)
        MaterialDialog.Builder(requireContext())
            .content(R.string.chat_room_rate_changed, currentMessageRate)
            .positiveText(R.string.chat_room_send)
            .negativeText(R.string.dialog_negative)
            .onPositive { _, _ ->
                onSendAudio(
                    file
                )
            }
            .show()
    }

    private fun showExitCheckDialog() {
        // Sending leaves the user on the screen, and exiting finishes the activity without
        // sending.
        MaterialDialog.Builder(requireContext())
            .content(R.string.chat_room_exit_hint)
            .positiveText(R.string.chat_room_send)
            .negativeText(R.string.chat_room_exit)
            .onPositive { _, _ -> onSendMessage() }
            .onNegative { _, _ -> requireActivity().finish() }
            .show()
    }

    private fun showPointSelectorDialog(mediaResource: MediaStoreData) {
        val fragment: PointsSelectorDialog? = PointsSelectorDialog.newInstance(mediaResource)
        // commitAllowingStateLoss lets the dialog be added even after the state has been saved,
        // instead of throwing.
        childFragmentManager.beginTransaction().add(fragment!!, "pointSelector").commitAllowingStateLoss()
    }

    /**
     * The preview's apply action returns through onImageApply, which this fragment implements as
     * ImagePreviewFragment.OnApplyListener.
     */
    private fun showPreview(media: MediaStoreData) {
        val fragment: ImagePreviewFragment? =
            ImagePreviewFragment.newInstance(media)
        fragment!!.show(childFragmentManager, ImagePreviewFragment::class.java.simpleName)
    }

    private fun showReportDialog() {
        MaterialDialog.Builder(requireContext())
            .title(R.string.report_title)
            .inputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
            .input(R.string.report_hint, 0, false) { dialog, input ->
                relationViewModel!!.reportUser(member!!.userId, input.toString())
            }
            .show()
    }

    /**
     * The rate comes from the server's point check when the member's gender is "female", otherwise
     * from the "call_rate" preference, default 0. The Call carries the user's own id and the
     * member's id, nickname and thumbnail.
     */
    fun makeCall() {
        var callRates = 0
        if ("female" == user!!.gender) {
            callRates = this.callRates
        } else {
            callRates = PrefsHelper.get(requireContext(), "call_rate", 0) as Int
        }
        val currentUserId = PrefsHelper.get(requireContext(), "user_id", "") as String
        val currentUsername = user!!.id
        val currentDisplayName = user!!.nickname
        val currentPortrait = user!!.profile_picture_thumbnail
        val call = Call(
            currentUserId,
            currentUsername,
            currentDisplayName,
            currentPortrait,
            true,
            false,
            callRates
        )
        CallLauncher.startService(activity, "ACTION_OUTGOING_CALL", call)
    }

    /**
     * Same as makeCall but with the video rate or "call_video_rate", and the second flag of the
     * Call set to true.
     */
    fun makeVideoCall() {
        var callRates = 0
        callRates = if ("female" == user!!.gender) {
            videoCallRates
        } else {
            PrefsHelper.get(requireContext(), "call_video_rate", 0) as Int
        }
        val currentUserId = PrefsHelper.get(requireContext(), "user_id", "") as String
        val currentUsername = user!!.id
        val currentDisplayName = user!!.nickname
        val currentPortrait = user!!.profile_picture_thumbnail
        val call = Call(
            currentUserId,
            currentUsername,
            currentDisplayName,
            currentPortrait,
            true,
            true,
            callRates
        )
        CallLauncher.startService(activity, "ACTION_OUTGOING_CALL", call)
    }

    /**
     * Completion and errors are only logged. The row is finalized in onSuccess.
     */
    override fun onCompleted(context: Context, uploadInfo: UploadInfo) {
        LogUtil.d()
    }

    override fun onCompletedWhileNotObserving() {
        LogUtil.d()
    }

    override fun onError(context: Context, uploadInfo: UploadInfo, exception: Throwable) {
        LogUtil.d()
    }

    override fun onProgress(context: Context, uploadInfo: UploadInfo) {
        LogUtil.d()
        // The message id follows the first underscore of the upload id
        var uploadId = uploadInfo.uploadId
        // Without an underscore, indexOf returns -1 and the whole id is kept. For example, "x_42"
        // gives "42".
        uploadId = uploadId.substring(uploadId.indexOf("_") + 1)
        var position = 0
        if (messagePosition.containsKey(uploadId)){
                position = messagePosition[uploadId]!!
        } else {
            // A position of -1 means no row exists yet. A placeholder row is then built from the
            // uploaded files: an "audio/aac" upload has one file, and other uploads take the
            // thumbnail from the second file.
            position = adapter?.findPositionById(uploadId) ?: 0
            if (position == -1) {
                val fileToUpload = uploadInfo.files[0]
                val mimeType = MediaFileUtil.getMimeType(requireContext(), Uri.parse(fileToUpload.path))
                    ?: return
                val content: Content
                if ("audio/aac" == mimeType) {
                    val audioUrl = fileToUpload.path
                    content = Content(audioUrl, null, mimeType)
                } else {
                    val mediaUrl = fileToUpload.path
                    val snapshotUrl = uploadInfo.files[1].path
                    content = Content(mediaUrl, snapshotUrl, mimeType)
                }
                // The placeholder carries the upload's message id, so onSuccess can find and
                // replace it.
                val message = Message(myUserId, "", System.currentTimeMillis(), content)
                message.id = uploadId

                adapter?.addData(message)
                scrollToBottom()
                hideKeyboard()
                position = (adapter?.itemCount ?: 0) - 1
            }
            messagePosition[uploadId] = position
        }
        adapter?.setProgress(position, uploadInfo.progressPercent)
    }

    override fun onSuccess(context: Context, uploadInfo: UploadInfo, serverResponse: ServerResponse) {
        LogUtil.d()
        // Reads the "message_info" object of the response as a Message. It updates the rate and
        // replaces the row that carries the upload's message id.
        Maybe.just(serverResponse.bodyString)
            .map { s -> JsonParser.parseString(s).asJsonObject }
            .map { jsonObject -> Gson().fromJson(jsonObject.getAsJsonObject("message_info"), Message::class.java) }
            .subscribe(
                { message ->
                    var uploadId = uploadInfo.uploadId
                    uploadId = uploadId.substring(uploadId.indexOf("_") + 1)
                    currentMessageRate = message.messageRate
                    adapter!!.uploadCompleted(message, adapter!!.findPositionById(uploadId))
                },
                { throwable ->
                    if (throwable is ServerException) {
                        // Error code 1002 opens quick billing. Other failures are dropped.
                        when (throwable.errorCode) {
                            1002 -> {
                                showQuickBilling()
                            }
                        }
                    }
                }
            )
    }

    /**
     * Registered during construction, as the Activity Result API requires, like the other
     * launchers below. A successful return unlocks the content at the returned position and
     * redraws that row.
     */
    private val openMessageGallery = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data != null) {
                val position = data.getIntExtra("position", -1)
                val message: Message? = adapter?.getItem(position) as Message?
                if (message != null) {
                    val content = message.content
                    if (content != null) {
                        content.unlock()
                    }
                }
                adapter?.notifyItemChanged(position)
            }
        }
    }

    /**
     * Any denied permission shows an explanation dialog. Granting all of them starts the audio
     * call.
     */
    private val requestAudioPermission = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            permissions ->
        if (permissions.containsValue(false)) {
            PermissionDialogs.showPermissionDialog(requireContext(), getString(R.string.permission_audio_call, "聊窗"), null)
        } else {
            makeCall()
        }
    }

    private val requestVideoPermission = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            permissions ->
        if (permissions.containsValue(false)) {
            PermissionDialogs.showPermissionDialog(requireContext(), getString(R.string.permission_camera_video_call, "聊窗"), null)
        } else {
            makeVideoCall()
        }
    }

    private val requestAudioRecordPermission = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            permissions ->
        if (permissions.containsValue(false)) {
            PermissionDialogs.showPermissionDialog(requireContext(), getString(R.string.permission_audio_record, "聊窗"), null)
        } else {
            showAudioRecord()
        }
    }

    private val requestCameraPermission = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            permissions ->
        if (permissions.containsValue(false)) {
            PermissionDialogs.showPermissionDialog(requireContext(), getString(R.string.permission_camera_photo, "聊窗"), null)
        } else {
            openCamera()
        }
    }

    /**
     * Relies on photoUri from openCamera. Without it, a failure toast appears; otherwise the photo
     * opens as an image/jpeg preview.
     */
    private val handleImageIntent = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            if (photoUri == null) {
                Toast.makeText(requireContext(), "拍攝失敗", Toast.LENGTH_SHORT).show()
                return@registerForActivityResult
            }
            showPreview(MediaStoreData(photoUri, "image/jpeg"))
        }
    }

    private val openShortVideo = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Android 13 and later use the typed getParcelableExtra. A missing uri still reaches
            // onImageApply, and onSendContent stops on the null uri.
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                result.data?.getParcelableExtra("EXTRA_URI", Uri::class.java)
            } else {
                result.data?.getParcelableExtra<Uri>("EXTRA_URI")
            }
            onImageApply(MediaStoreData(uri, "video/mp4"))
        }
    }

    private val requestAlbumPermission = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            permissions ->
        if (permissions.containsValue(false)) {
            PermissionDialogs.showPermissionDialog(requireContext(), getString(R.string.permission_read_external_storage, "聊窗"), null)
        } else {
            showGallery()
        }
    }

    /**
     * Stores the target uri before launching, because the capture result does not return it.
     */
    private fun openCamera() {
        val uri = MediaFileUtil.createImageUri(requireContext())
        photoUri = uri
        handleImageIntent.launch(ActivityUtils.createCaptureIntent(uri))
    }

    private fun unfoldGallery() {
        hideBottomPicker()
        if (albumBottomFragment == null) {
            albumBottomFragment = AlbumBottomFragment.newInstance(0, 31000)
        }
        // The same album instance is removed from the bottom container before it is shown as a
        // multi-select dialog.
        childFragmentManager.beginTransaction().remove(albumBottomFragment!!).commit()

        albumBottomFragment!!.setMultiSelect(true)
        albumBottomFragment!!.show(childFragmentManager, AlbumBottomFragment::class.java.simpleName)
    }
}
