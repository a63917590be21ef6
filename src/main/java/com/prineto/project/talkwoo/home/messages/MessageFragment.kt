package com.prineto.project.talkwoo.home.messages

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindColor
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.prineto.project.talkwoo.R
import com.prineto.project.talkwoo.bean.ChatRoom
import com.prineto.project.talkwoo.bean.ResultsPage
import com.prineto.project.talkwoo.bean.User
import com.prineto.project.talkwoo.chatroom.ChatRoomActivity
import com.prineto.project.talkwoo.domain.Resource
import com.prineto.project.talkwoo.home.mypage.info.InfoActivity

import app.chat.viewmodel.ChatViewModel
import app.common.PrefsHelper
import app.ui.common.LoadMoreFooterView
import app.ui.decor.DividerDecoration

import java.io.Serializable

import kotlin.jvm.JvmField

import org.parceler.Parcels

class MessageFragment : Fragment(),
    BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.OnItemLongClickListener,
    BaseQuickAdapter.RequestLoadMoreListener {

    private var adapter: MessageAdapter? = null
    private var viewModel: ChatViewModel? = null
    private var unbinder: Unbinder? = null

    @BindColor(R.color.tangerine)
    @JvmField
    var tangerine = 0

    @BindView(R.id.rv_messages)
    @JvmField var rv_messages: RecyclerView? = null

    @BindView(R.id.tv_message_rate)
    @JvmField var tv_message_rate: TextView? = null

    @BindView(R.id.tv_mass_message)
    @JvmField var tv_mass_message: TextView? = null

    private fun handleError(throwable: Throwable) {
        Toast.makeText(context, throwable.message, Toast.LENGTH_SHORT).show()
    }

    private fun handleResource(resource: Resource<ResultsPage<ChatRoom>>) {
        setLoadingIndicator(resource.isLoading)

        if (resource.isSuccess) {
            val page = resource.data!!
            val rooms: List<ChatRoom> = page.data
            showList(rooms)

            if (resource.data!!.hasMore()) {
                adapter!!.loadMoreComplete()
            } else {
                adapter!!.loadMoreEnd()
            }
        }
    }

    private fun setLoadingIndicator(active: Boolean) {
        if (view == null) {
            return
        }

        if (active) {
            adapter!!.setNewData(null)
            adapter!!.setEmptyView(R.layout.view_loading, rv_messages)
        }
    }

    private fun showDeleteDialog(chatRoom: ChatRoom) {
        MaterialDialog.Builder(context!!)
            .content(R.string.message_delete_hint)
            .positiveText(R.string.dialog_positive)
            .negativeText(R.string.dialog_negative)
            .onPositive { dialog, action -> viewModel!!.enterRoom(chatRoom) }
            .show()
    }

    private fun showEmptyList() {
        adapter!!.setEmptyView(R.layout.view_profile_gallery_empty, rv_messages)
        val title = adapter!!.emptyView.findViewById<TextView>(R.id.tv_empty_title)
        val description = adapter!!.emptyView.findViewById<TextView>(R.id.tv_empty_description)
        title.setText(R.string.message_empty_title)
        description.setText(R.string.message_empty_description)
    }

    private fun showList(chatRooms: List<ChatRoom>) {
        if (chatRooms.isEmpty()) {
            showEmptyList()
        } else {
            adapter!!.addData(chatRooms)
        }
    }

    private fun showMyMessageRate(messageRate: Int) {
        val formatted = getString(R.string.benefit_message_rate, messageRate)
        val styled = SpannableString(formatted)
        val colorSpan = ForegroundColorSpan(tangerine)
        val unit = getString(R.string.point_unit)
        // Highlight the rate value, up to the point unit
        styled.setSpan(
            colorSpan, 0,
            formatted.indexOf(unit),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv_message_rate!!.visibility = View.VISIBLE
        tv_message_rate!!.text = styled
    }

    @OnClick(R.id.tv_benefit_description)
    fun navigateToBenefit() {
        val intent = Intent(requireContext(), InfoActivity::class.java).apply {
            putExtra("extra_info", R.string.mypage_benefit_and_rate)
        }
        startActivity(intent)
    }

    @OnClick(R.id.tv_mass_message)
    fun toChatRoom() {
        val intent = Intent(activity, ChatRoomActivity::class.java).apply {
            putExtra("room_id", "")
            putExtra("room_title", "精選用戶")
            putExtra("isGroup", true)
        }
        startActivity(intent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.messages_fragment, container, false)
        unbinder = ButterKnife.bind(this, view)
        viewModel = ViewModelProvider(this).get(ChatViewModel::class.java)

        viewModel!!.rooms.observe(this) { refreshUserResource ->
            handleResource(refreshUserResource)
        }

        viewModel!!.errorMessage.observe(viewLifecycleOwner) { errorMessage ->
            if (adapter!!.data.isEmpty()) {
                adapter!!.setNewData(null)
                adapter!!.setEmptyView(R.layout.view_empty, rv_messages!!.parent as ViewGroup)
                val empty = adapter!!.emptyView.findViewById<TextView>(R.id.tv_error)
                empty.text = errorMessage
            } else {
                Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_SHORT).show()
            }
        }

        viewModel!!.messageRate.observe(viewLifecycleOwner) { messageRate ->
            showMyMessageRate(messageRate)
        }

        viewModel!!.selectedRoom.observe(viewLifecycleOwner) { selectedRoom ->
            adapter!!.remove(selectedRoom)
            if (adapter!!.data.size == 0) {
                showEmptyList()
            }
        }

        adapter = MessageAdapter().apply {
            setOnLoadMoreListener(this@MessageFragment, rv_messages)
            onItemClickListener = this@MessageFragment
            onItemLongClickListener = this@MessageFragment

            setLoadMoreView(LoadMoreFooterView())
            setPreLoadNumber(15)
            disableLoadMoreIfNotFullPage()
        }

        val layoutManager = LinearLayoutManager(context)
        rv_messages!!.apply {
            itemAnimator = null
            this.layoutManager = layoutManager
            adapter = this@MessageFragment.adapter
            addItemDecoration(DividerDecoration(context, 1))
        }

        val filter = IntentFilter().apply {
            addAction("com.prineto.project.talkwoo.syncMessage")
            addAction("clear_unread_badge")
        }
        LocalBroadcastManager.getInstance(context!!)
            .registerReceiver(broadcastReceiver, filter)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unbinder!!.unbind()
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(broadcastReceiver)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val selectedRoom = adapter.getItem(position) as ChatRoom? ?: return
        PrefsHelper.remove(context, "unread_message")
        selectedRoom.resetUnreadCount()
        adapter.notifyItemChanged(position)

        val roomId = selectedRoom.id
        val roomName = selectedRoom.name
        val intent = Intent(activity, ChatRoomActivity::class.java).apply {
            putExtra("room_id", roomId)
            putExtra("room_title", roomName)
            putExtra("member", selectedRoom.members[0] as Serializable)
        }
        startActivity(intent)
    }

    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View,
            position: Int): Boolean {
        val room = adapter.data[position] as ChatRoom
        showDeleteDialog(room)

        return true
    }

    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == null) {
                return
            }

            if (intent.action == "com.prineto.project.talkwoo.syncMessage") {
                val parcelable = intent.getParcelableExtra<Parcelable>("chat_room")
                val room = Parcels.unwrap<ChatRoom>(parcelable)
                adapter!!.syncChatRoom(room)
            } else {
                val roomId = intent.getStringExtra("room_id")
                adapter!!.clearUnreadById(roomId)
            }
        }
    }

    override fun onLoadMoreRequested() {
        page += 1
        viewModel!!.loadRooms(page)
    }

    private var page = 0

    override fun onResume() {
        super.onResume()
        page = 0
        viewModel!!.loadRooms(page)

        val gender = PrefsHelper.get(context, "gender_int", -1) as Int
        if (gender == 0) {
            viewModel!!.loadMessageRate()
        }

        viewModel!!.refreshUser()
        viewModel!!.getUser().observe(viewLifecycleOwner) { user ->
            if (user.massMessageVisibility == User.hidden) {
                tv_mass_message!!.visibility = View.GONE
            } else if (user.massMessageVisibility == User.highlight) {
                tv_mass_message!!.visibility = View.VISIBLE
                tv_mass_message!!.isEnabled = true
            } else if (user.massMessageVisibility == User.visible) {
                tv_mass_message!!.visibility = View.VISIBLE
                tv_mass_message!!.isEnabled = false
            }
        }
    }
}
