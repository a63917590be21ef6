/*
 * Shows one media type of a user's profile gallery (photos for "image/jpeg", videos for
 * "video/mp4") in a three-column grid, and lets the user add, browse, retitle and delete items.
 * Contents are loaded through ContentListViewModel on resume and handed to
 * EditProfileGalleryAdapter. New items come from the camera, the short-video screen or the album
 * dialog; images first pass through the cropper, and every item ends in AddContentDialogFragment.
 * Upload progress arrives through a RequestObserver and shows as a null progress cell at the top
 * of the adapter, tracked by progressInit. Edit mode (adapter mode 3) selects items for deletion;
 * browse mode (mode 2) opens EditGalleryActivity.
 */
package com.prineto.project.talkwoo.editprofile

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.binding.EditProfileBinding
import app.common.DateFormatter
import app.common.JsonUtil
import app.common.MediaFileUtil
import app.common.PrefsHelper
import app.session.dialog.PermissionDialogs
import app.media.ui.MediaViewModel
import app.ui.common.CropImageHelper
import app.ui.common.GiftClickListener
import app.ui.decor.GridSpacingDecoration
import app.util.ContentListViewModel
import butterknife.BindColor
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.prineto.project.talkwoo.R
import com.prineto.project.talkwoo.bean.Content
import com.prineto.project.talkwoo.bean.MediaStoreData
import com.prineto.project.talkwoo.editprofile.addcontents.AddContentDialogFragment
import com.prineto.project.talkwoo.gallery.editgallery.EditGalleryActivity
import com.prineto.project.talkwoo.imagepicker.AlbumDialogFragment
import com.prineto.project.talkwoo.shortvideo.ShortVideoActivity
import com.prineto.project.talkwoo.util.LogUtil
import com.theartofdev.edmodo.cropper.CropImage
import io.reactivex.Observable
import java.io.File
import java.io.Serializable
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.network.ServerResponse
import net.gotev.uploadservice.observer.request.RequestObserver
import net.gotev.uploadservice.observer.request.RequestObserverDelegate

/**
 * Acts as the upload observer delegate for uploads whose id starts with "add_", and as the grid's
 * item-click listener through GiftClickListener.
 */
class EditProfileGalleryFragment : Fragment(), RequestObserverDelegate, GiftClickListener.OnItemClickListener2 {
    @JvmField
    @BindView(R.id.layout_no_data)
    var layout_no_data: View? = null

    @JvmField
    @BindView(R.id.rv_gallery)
    var rv_gallery: RecyclerView? = null

    @JvmField
    @BindView(R.id.swipe_refresh_layout)
    var swipe_refresh_layout: SwipeRefreshLayout? = null

    @JvmField
    @BindView(R.id.tv_empty_title)
    var tv_empty_title: TextView? = null

    @JvmField
    @BindView(R.id.tv_empty_description)
    var tv_empty_description: TextView? = null

    @JvmField
    @BindView(R.id.tv_action_insert)
    var tv_action_insert: TextView? = null

    @JvmField
    @BindView(R.id.tv_action_edit)
    var tv_action_edit: TextView? = null

    @JvmField
    @BindView(R.id.action_container)
    var action_container: View? = null

    @JvmField
    @BindView(R.id.action_edit_container)
    var action_edit_container: View? = null

    @JvmField
    @BindView(R.id.tv_action_delete)
    var tv_action_delete: TextView? = null

    @JvmField
    @BindColor(R.color.tangerine)
    var mainPinkColor = 0

    /**
     * Set in onCreateView and released in onDestroyView, so the ButterKnife-bound views are only
     * valid between those two calls.
     */
    private var unbinder: Unbinder? = null
    /**
     * Read from the arguments in onCreate; most branches compare it with "image/jpeg" or
     * "video/mp4", and any other value makes those branches do nothing or throw.
     */
    private var mediaType: String? = null
    /**
     * Written by openCamera before the camera starts, and read back by handlePhoto when the camera
     * returns, so the crop opens the file the camera wrote.
     */
    private var photoURI: Uri? = null
    private var userId: String? = null
    private var adapter: EditProfileGalleryAdapter? = null
    /**
     * True from the first progress event of a matching upload until it succeeds or fails; while it
     * is true, adapter position 0 holds the progress cell.
     */
    private var progressInit = false
    private var editProfileGalleryViewModel: ContentListViewModel? = null
    /**
     * Created in selectMedia just before the album permission request, and shown only if that
     * request is granted.
     */
    private var albumDialogFragment: AlbumDialogFragment? = null

    private lateinit var binding: EditProfileBinding

    private lateinit var requestCameraPermission: ActivityResultLauncher<Array<String>>
    private lateinit var requestAlbumPermission: ActivityResultLauncher<Array<String>>

    private lateinit var goShortVideoActivity: ActivityResultLauncher<Intent>
    private lateinit var startTakePicture: ActivityResultLauncher<Intent>

    private lateinit var goEditGalleryActivity: ActivityResultLauncher<Intent>

    /**
     * Removes a deleted item from the grid when another screen broadcasts its position; only the
     * action matching this fragment's media type is registered, in onViewCreated.
     */
    private val uploadFileProgressReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: return
            // A missing extra gives -1, which is passed to removeData unchanged.
            val position = intent.getIntExtra("position", -1)
            when (action) {
                "com.prineto.project.talkwoo.onDeletedImage" -> adapter!!.removeData(position)
                "com.prineto.project.talkwoo.onDeletedVideo" -> adapter!!.removeData(position)
            }
        }
    }

    /**
     * Denying any requested permission shows the permission dialog; only when every permission is
     * granted does the album open.
     */
    private fun buildAlbumPermission() =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            if (permissions.containsValue(false)) {
                PermissionDialogs.showPermissionDialog(
                    requireContext(),
                    getString(R.string.permission_read_external_storage,"聊窩"),
                    null
                )
            } else {
                // 開啟相簿
                albumDialogFragment?.show(childFragmentManager, AlbumDialogFragment::class.java.simpleName)
            }
        }

    // 相機權限
    private fun buildCameraPermission() =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            if (permissions.containsValue(false)) {
                // Reached when any camera permission is denied.
                PermissionDialogs.showPermissionDialog(
                    requireContext(),
                    getString(R.string.permission_camera_photo,"聊窩"),
                    null
                )
            } else {
                // All permissions granted, so the capture intent can be started.
                openCamera()
            }
        }

    // 開啟影片錄製
    private fun buildShortVideoActivityLauncher() =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->

            if (result.resultCode == RESULT_OK) {
                // Android 13 and later take the typed getParcelableExtra; older versions need the
                // untyped overload.
                val uri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    result.data?.getParcelableExtra(
                        "EXTRA_URI",
                        Uri::class.java
                    )
                } else {
                    result.data?.getParcelableExtra<Uri?>("EXTRA_URI")
                }
                // A result without a uri is ignored, so no dialog opens.
                uri?.let {
                    showAddContentsDialog("video/mp4", it)
                }
            }
        }

    // 開啟相機錄製
    private fun buildTakingPictureLauncher(): ActivityResultLauncher<Intent> {
        return registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                // The camera wrote into photoURI, so no data is read from the result intent
                // itself.
                handlePhoto()
            }
        }
    }

    /**
     * EditGalleryActivity can return a map from list position to new title; each title is written
     * straight into the adapter's content at that position.
     */
    private fun buildEditGalleryActivity() =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // The typed getSerializableExtra exists only from Android 13; both branches cast
                // the result to Map<Int, String>.
                val maps: Map<Int, String>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    result.data?.getSerializableExtra("newTitleList",
                        Serializable::class.java) as Map<Int, String>?
                }else{
                    result.data?.getSerializableExtra("newTitleList") as Map<Int, String>?
                }
                maps?.let { newTitleList ->
                    for ((position, title) in newTitleList) {
                        adapter!!.contents[position].title = title
                    }
                }
            }
        }

    private fun handlePhoto() {
        // Passing this fragment to start makes the crop result arrive in this fragment's
        // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImageHelper.createCropBuilder(requireContext(), photoURI)
            .start(requireContext(), this)
    }

    /**
     * Receives the album choice through MediaViewModel. It closes the album dialog only if it
     * exists, has a dialog and is showing, then crops images or passes videos straight to the add
     * dialog.
     */
    private fun onImageApply(data: MediaStoreData) {
        if (albumDialogFragment != null) {
            if (albumDialogFragment!!.dialog != null) {
                if (albumDialogFragment!!.dialog!!.isShowing) {
                    albumDialogFragment!!.dismiss()
                }
            }
        }
        if (data.type == MediaStoreData.Type.IMAGE) {
            CropImageHelper.createCropBuilder(requireContext(), data.uri)
                .setActivityTitle(getString(R.string.image_crop_button_text))
                .start(requireContext(), this)
        } else if (data.type == MediaStoreData.Type.VIDEO) {
            showAddContentsDialog("video/mp4", data.uri)
        }
    }

    /**
     * Builds an observer bound to viewLifecycleOwner whose filter forwards only uploads with an id
     * starting with "add_", so upload events stop with the view.
     */
    private fun getRequestObserver() {
        RequestObserver(requireContext(), viewLifecycleOwner, this) {
            uploadInfo: UploadInfo ->
            uploadInfo.uploadId.startsWith("add_")
        }
    }

    /**
     * Reads the arguments and registers every result launcher.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mediaType = requireArguments().getString(MEDIA_TYPE)
        userId = requireArguments().getString(USER_ID)

        // Activity-result launchers must be registered before the fragment is started, which is
        // why all five are created here and not when a button is tapped.
        requestCameraPermission = buildCameraPermission()
        goShortVideoActivity = buildShortVideoActivityLauncher()
        startTakePicture = buildTakingPictureLauncher()
        goEditGalleryActivity = buildEditGalleryActivity()
        requestAlbumPermission = buildAlbumPermission()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The views bound by ButterKnife come from this inflated layout, and it is the view
        // returned.
        val view = inflater.inflate(R.layout.profile_gallery_fragment, container, false)
        unbinder = ButterKnife.bind(this, view)
        binding = EditProfileBinding.inflate(inflater, container, false)

        return view
    }

    /**
     * Undoes onViewCreated's receiver registration and releases the ButterKnife bindings.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        LocalBroadcastManager.getInstance(requireActivity())
            .unregisterReceiver(uploadFileProgressReceiver)
        unbinder?.unbind()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The add and edit actions are shown whatever the media type.
        action_container!!.visibility = View.VISIBLE

        adapter = EditProfileGalleryAdapter(
            requireActivity(),
            ArrayList()
        )

        rv_gallery?.adapter = adapter
        val layoutManager: GridLayoutManager =
            GridLayoutManager(requireContext(), 3)
        rv_gallery?.layoutManager = layoutManager
        rv_gallery?.addItemDecoration(
            GridSpacingDecoration(
                requireContext(),
                3,
                1,
                false
            )
        )
        // Taps on grid items reach onItemClick through this listener.
        rv_gallery?.addOnItemTouchListener(GiftClickListener(context, this))

        //MediaViewModel
        val viewModel = ViewModelProvider(requireActivity()).get(MediaViewModel::class.java)
        // MediaViewModel is scoped to the activity, so a choice made in the album dialog reaches
        // this fragment through it.
        viewModel.mediaEvent.observe(viewLifecycleOwner) { mediaStoreData ->
            onImageApply(mediaStoreData)
        }

        //EditProfileGalleryViewModel
        editProfileGalleryViewModel =
            ViewModelProvider(this).get(ContentListViewModel::class.java)
        editProfileGalleryViewModel!!.observeContents().observe(viewLifecycleOwner) { data ->
            processContents(
                data
            )
        }
        // Fires after reportContents has finished deleting, and then removes the selected items
        // from the grid.
        editProfileGalleryViewModel!!.observeCompleted().observe(
            viewLifecycleOwner
        ) { data -> showContentsDeleted() }
        // Any load or delete error stops the refresh spinner and shows the message as a toast.
        editProfileGalleryViewModel!!.errorMessage.observe(
            viewLifecycleOwner
        ) { errorMessage: String? ->
            setLoadingIndicator(false)
            Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show()
        }
        // Must run after the view exists, since the observer is tied to viewLifecycleOwner.
        getRequestObserver()

        // A media type other than the two known ones leaves the filter null, and no receiver is
        // registered.
        var intentFilter: IntentFilter? = null
        if ("image/jpeg" == mediaType) { //Photo
            intentFilter = IntentFilter("com.prineto.project.talkwoo.onDeletedImage")
        } else if ("video/mp4" == mediaType) { //Video
            intentFilter = IntentFilter("com.prineto.project.talkwoo.onDeletedVideo")
        }
        if (intentFilter != null) LocalBroadcastManager.getInstance(requireActivity())
            .registerReceiver(
                uploadFileProgressReceiver,
                intentFilter
            )
    }

    /**
     * Loads only when the adapter is empty, so returning from the editor or camera keeps the
     * current list; a gallery that is still empty requests again on each resume. userId and
     * mediaType must be non-null here.
     */
    override fun onResume() {
        super.onResume()
        if (adapter!!.itemCount > 0) {
            return
        }
        setLoadingIndicator(true)
        editProfileGalleryViewModel!!.loadHomeContents(userId!!, mediaType!!)
    }

    /**
     * Called by the host: in edit mode it leaves selection mode, otherwise it finishes the
     * activity.
     */
    fun onBackPressed() {
        if (adapter!!.getMode() == 3) {
            onCancel()
        } else {
            requireActivity().finish()
        }
    }

    /**
     * Does nothing once the view has been destroyed.
     */
    fun scrollToTop() {
        if (rv_gallery == null) return
        rv_gallery!!.smoothScrollToPosition(0)
    }

    /**
     * Only the crop result is handled here; any result that isn't RESULT_OK is logged and dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, result: Intent?) {
        super.onActivityResult(requestCode, resultCode, result)
        if (resultCode != RESULT_OK) {
            Log.d("onActivityResult", "canceled or other exception!")
            return
        }

        when (requestCode) {
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                val cropImageResult = CropImage.getActivityResult(result)

                // The cropper returns a file uri, which is rewrapped through this app's
                // FileProvider authority (package name plus ".fileprovider") before it is passed
                // to the add dialog.
                var uri: Uri = FileProvider.getUriForFile(
                    requireContext(),
                    requireContext().packageName + ".fileprovider",
                    File(cropImageResult.uri.path!!)
                )

                showAddContentsDialog("image/jpeg", uri)
            }
        }
    }

    /**
     * Blocks adding once the adapter holds 50 items, then offers the camera (first item) or the
     * album (second item). The choice is made by comparing the item's text.
     */
    @OnClick(R.id.tv_action_insert)
    fun selectMedia() {
        if (adapter!!.itemCount >= LIMIT_UPLOAD_CONTENT_NUM) {
            showOutOfLimitDialog()
            return
        }

        val items = arrayOf<CharSequence>("相機", "相簿")

        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle("請選擇")
            .setItems(items) { dialog, which ->
                if (items[which] == "相機") {
                    onInsert()
                } else if (items[which] == "相簿") {
                    if ("image/jpeg" == mediaType) { //選圖片相簿
                        // The arguments to newInstance differ between the photo and video albums;
                        // another media type leaves albumDialogFragment unchanged.
                        albumDialogFragment = AlbumDialogFragment.newInstance(1, 0)
                    } else if ("video/mp4" == mediaType) { //選影片相簿
                        albumDialogFragment = AlbumDialogFragment.newInstance(2, 11000)
                    }


                    // From Android 13, media reads need READ_MEDIA_IMAGES and READ_MEDIA_VIDEO;
                    // earlier versions use READ_EXTERNAL_STORAGE.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        //打開在內部存儲以及外部存儲上使用
                        requestAlbumPermission.launch(arrayOf(
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO
                        ))
                    }else {
                        //打開在內部存儲以及外部存儲上使用
                        requestAlbumPermission.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
                    }
                }
            }
        builder.show()
    }

    /**
     * Switches the adapter to selection mode 3 and shows the delete and cancel actions; adding
     * stays disabled until onCancel.
     */
    @OnClick(R.id.tv_action_edit)
    fun onEdit() {
        adapter!!.setMode(3)
        action_edit_container!!.visibility = View.VISIBLE
        tv_action_edit?.visibility = View.GONE
        tv_action_insert?.isEnabled = false
    }

    /**
     * Returns to browse mode 2, drops every selection and disables delete until a new selection is
     * made.
     */
    @OnClick(R.id.tv_action_cancel)
    fun onCancel() {
        adapter!!.setMode(2)
        adapter!!.clearSelections()
        action_edit_container!!.visibility = View.GONE
        tv_action_edit?.visibility = View.VISIBLE
        tv_action_insert?.isEnabled = true
        tv_action_delete?.isEnabled = false
    }

    /**
     * Asks for confirmation using the selected count, for example "3" when three items are ticked;
     * on confirm the ids go to reportContents, and the grid changes only once observeCompleted
     * fires.
     */
    @OnClick(R.id.tv_action_delete)
    fun onDelete() {
        var contentRes = 0
        if ("image/jpeg" == mediaType) { //Photo
            contentRes =
                R.string.editprofile_delete_multiple_image_contents
        } else if ("video/mp4" == mediaType) { //Video
            contentRes =
                R.string.editprofile_delete_multiple_video_contents
        } else {
            // An unknown media type shows no dialog.
            return
        }

        MaterialDialog.Builder(requireContext())
            .content(contentRes, adapter!!.selectedDataIds.size)
            .positiveText(R.string.dialog_positive)
            .negativeText(R.string.dialog_negative)
            .onPositive { _, _ ->
                if (adapter != null && adapter!!.selectedDataIds != null) {
                    if (editProfileGalleryViewModel != null) {
                        editProfileGalleryViewModel!!.reportContents(adapter!!.selectedDataIds)
                    }
                }
            }
            .show()
    }

    /**
     * Mode 2 opens the viewer at the tapped item, mode 3 toggles its selection, and other modes do
     * nothing.
     */
    override fun onItemClick(view: View, position: Int){
        // The progress cell is the null entry, so tapping it does nothing.
        adapter!!.contents[position] ?: return

        when (adapter!!.getMode()) {
            2 -> {
                //選取瀏覽
                val intent = Intent(requireActivity(), EditGalleryActivity::class.java)
                val contents: MutableList<Content> =
                    ArrayList(adapter!!.contents.filterNotNull())
                // The list sent to the viewer has the null progress cell removed, so during an
                // upload grid position 3 becomes index 2.
                val contentPosition = if (progressInit) position - 1 else position
                intent.putExtra("contents", contents as Serializable)
                intent.putExtra("mediaType", mediaType)
                intent.putExtra("position", contentPosition)
                goEditGalleryActivity.launch(intent)
            }
            3 -> {
                //選取子內容
                adapter!!.toggleSelection(position)
                // Delete stays enabled only while at least one item is selected.
                tv_action_delete?.isEnabled = adapter!!.selectedDataIds.size > 0
            }
        }
    }

    override fun onCompletedWhileNotObserving() {}
    /**
     * The upload id with "add_image_content_upload_id" counts as an image, and any other "add_" id
     * counts as a video. A fragment of the other type only refilters its list and re-enables its
     * actions.
     */
    override fun onProgress(context: Context, uploadInfo: UploadInfo) {
        val type = if (uploadInfo.uploadId == "add_image_content_upload_id")
            "image/jpeg" else "video/mp4"
        if (type != mediaType) {
            adapter?.setData(adapter?.contents?.filter { it.type == mediaType })
            tv_action_insert!!.isEnabled = true
            tv_action_edit!!.isEnabled = true
            return
        }

        // On the first matching event a progress cell is inserted at 0%, the empty view is hidden,
        // adding and editing are locked and the grid scrolls to the top, so the cell is visible.
        if (!progressInit) {
            layout_no_data!!.visibility = View.GONE
            adapter!!.setProgress(0)

            tv_action_insert!!.isEnabled = false
            tv_action_edit!!.isEnabled = false

            rv_gallery!!.scrollToPosition(0)
            progressInit = true
        }

        adapter!!.setProgress(uploadInfo.progressPercent)
    }

    /**
     * Parses the response body, takes its "content_info" object as a Content and hands it to
     * uploadSuccess; everything runs at once on the calling thread.
     */
    override fun onSuccess(context: Context, uploadInfo: UploadInfo, serverResponse: ServerResponse) {
        Observable.just(JsonParser.parseString(serverResponse.bodyString).asJsonObject)
            .map { jsonObject: JsonObject ->
                JsonUtil.parseJson(
                    jsonObject.getAsJsonObject("content_info").toString(),
                    Content::class.java
                )
            }
            .subscribe { content: Content ->
                uploadSuccess(
                    content
                )
            }
    }

    override fun onError(context: Context, uploadInfo: UploadInfo, throwable: Throwable) {
        // The failed upload's progress cell (the null entry) goes, and adding and editing are
        // usable again; a grid left empty shows the empty view.
        progressInit = false
        adapter?.setData(adapter?.contents?.filter { it != null && it.type == mediaType })
        if (adapter!!.itemCount == 0) {
            showNoContents()
        }
        tv_action_insert?.isEnabled = true
        tv_action_edit?.isEnabled = true
    }

    /**
     * Ends the progress state and re-enables adding and editing. A content of this fragment's type
     * is added to the adapter; one of another type only triggers a refilter by type.
     */
    private fun uploadSuccess(content: Content) {
        progressInit = false
        LogUtil.d("content.type : " + content.type + " mediaType : " + mediaType)
        if (content.type != mediaType) {
            adapter?.setData(adapter?.contents?.filter { it.type == mediaType })

            tv_action_insert!!.isEnabled = true
            tv_action_edit!!.isEnabled = true
            return
        }

        adapter?.addData(content)
        tv_action_insert!!.isEnabled = true
        tv_action_edit!!.isEnabled = true
    }

    /**
     * Photos need the camera permission first, then the capture flow; videos go straight to
     * ShortVideoActivity. Any other type does nothing.
     */
    private fun onInsert() {
        if ("image/jpeg" == mediaType) { //Photo
            requestCameraPermission.launch(arrayOf(Manifest.permission.CAMERA))
        } else if ("video/mp4" == mediaType) { //Video
            goShortVideoActivity.launch(
                Intent(requireActivity(), ShortVideoActivity::class.java)
            )
        }
    }

    /**
     * Creates an empty .jpeg in the upload directory and shares it through FileProvider as
     * EXTRA_OUTPUT, so the camera writes the full image there. If no file can be made, nothing is
     * launched.
     */
    private fun openCamera() {

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        val photoFile = MediaFileUtil.createTempImageFile(
            ".jpeg", MediaFileUtil.getUploadDir(context)
        )
        if (photoFile != null) {
            photoURI = FileProvider.getUriForFile(
                requireContext(),
                requireContext().packageName + ".fileprovider", photoFile
            )
        }else{
            return
        }

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)

        // These three extras ask camera apps to start with the front camera; an app that does not
        // read them ignores them.
        takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", 0)
        takePictureIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1)
        takePictureIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true)

        startTakePicture.launch(takePictureIntent)
    }

    /**
     * An empty list shows the empty view instead of the grid; the spinner stops in both cases.
     */
    private fun processContents(contents: List<Content?>) {
        if (contents.isEmpty()) {
            showNoContents()
        } else {
            showContents(contents)
        }
        setLoadingIndicator(false)
    }

    /**
     * The swipe layout belongs to the view, so with no view there is nothing to update.
     */
    private fun setLoadingIndicator(active: Boolean) {
        if (view == null) {
            return
        }
        swipe_refresh_layout?.isRefreshing = active
    }

    private fun showContents(contents: List<Content?>) {
        layout_no_data!!.visibility = View.GONE
        adapter!!.setData(contents)
    }

    /**
     * Runs after the ViewModel reports the delete as complete. It removes the selected items,
     * picks the photo or video success message by the "image/" prefix, and shows the empty view if
     * nothing is left.
     */
    private fun showContentsDeleted() {
        adapter!!.removeSelectedData()
        tv_action_delete?.isEnabled = false

        val res = if (mediaType!!.startsWith("image/"))
            R.string.photo_delete_success else R.string.video_delete_success
        Toast.makeText(requireContext(), res, Toast.LENGTH_SHORT).show()

        if (adapter!!.itemCount == 0) {
            showNoContents()
        }
    }

    /**
     * Picks the empty-view text by the "gender_int" preference: 0 gives the female strings, 1 the
     * male ones, and any other value, including the -1 default when the key is absent, throws.
     */
    private fun showNoContents() {
        layout_no_data!!.visibility = View.VISIBLE

        val gender: Int = PrefsHelper.get(context, "gender_int", -1) as Int
        when (gender) {
            0 -> showNoContentsViews(
                R.string.editprofile_no_data_title_female,
                R.string.editprofile_no_data_description_female
            )
            1 -> showNoContentsViews(
                R.string.editprofile_no_data_title_male,
                R.string.editprofile_no_data_description_male
            )
            else -> throw RuntimeException("Unknown Gender")
        }
    }

    /**
     * Pads the empty view down so that it sits mid-way in the screen height minus dpToPx(300),
     * raised by dpToPx(56).
     */
    private fun showNoContentsViews(titleMessageRes: Int, descriptionMessageRes: Int) {
        val metrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)

        val height = metrics.heightPixels
        val bottomNavigationBarHeight = DateFormatter.dpToPx(
            context,
            300f
        )
            .toInt()
        val actionHeight = DateFormatter.dpToPx(
            context,
            56f
        )
            .toInt()
        val topHeight = height - bottomNavigationBarHeight

        val measuredHeight = layout_no_data!!.measuredHeight
        // For example, with a 2000 px screen, 900 for the 300 dp value, 168 for the 56 dp value
        // and a measured height of 300, the result is 1100/2 - 150 - 168 = 232. A view not yet
        // measured counts as height 0.
        val padding = topHeight / 2 - measuredHeight / 2 - actionHeight
        layout_no_data!!.setPadding(0, padding, 0, 0)

        tv_empty_title?.setText(titleMessageRes)
        tv_empty_description?.setText(descriptionMessageRes)
    }

    /**
     * Every new item, whether photo or video, from camera or album, ends here; the tag
     * "addContent" goes to the child fragment manager.
     */
    private fun showAddContentsDialog(mediaType: String, uri: Uri) {
        val dialog = AddContentDialogFragment.newInstance(mediaType, uri)
        dialog.show(childFragmentManager, "addContent")
    }

    /**
     * Any media type other than photo or video throws instead of showing the dialog.
     */
    private fun showOutOfLimitDialog() {
        val type: String
        type = if ("image/jpeg" == mediaType) {
            getString(R.string.label_photo)
        } else if ("video/mp4" == mediaType) {
            getString(R.string.label_video)
        } else {
            throw RuntimeException("Unknown media type")
        }

        MaterialDialog.Builder(requireContext())
            .content(R.string.reached_the_upload_number_limit, type, LIMIT_UPLOAD_CONTENT_NUM)
            .positiveText(R.string.dialog_understand)
            .show()
    }

    /**
     * Resets the adapter to the entries whose type matches this fragment's media type.
     */
    override fun onCompleted(context: Context, uploadInfo: UploadInfo) {
        adapter?.setData(adapter?.contents?.filter { it.type == mediaType })
    }

    companion object {
        private const val USER_ID = "user_id"
        private const val MEDIA_TYPE = "media_type"
        /**
         * Checked against the adapter's item count in selectMedia.
         */
        private const val LIMIT_UPLOAD_CONTENT_NUM = 50

        /**
         * Both values are stored as arguments and read back in onCreate; onResume needs both to be
         * non-null.
         */
        @JvmStatic
        fun newInstance(
            mediaType: String?, userId: String?
        ): EditProfileGalleryFragment {
            val fragment = EditProfileGalleryFragment()
            val bundle = Bundle()
            bundle.putString(MEDIA_TYPE, mediaType)
            bundle.putString(USER_ID, userId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
