/*
 * Reacts to upload-service callbacks for uploads registered through putPendingUpload. Success and
 * failure both first delete the uploaded copies from the uploads folder. For a registered upload,
 * success parses the server's message_info into a Message and broadcasts it as a ChatRoom, while a
 * failure or an unreadable response posts a notification naming the receiver. The static
 * pendingUploads map links upload ids to receiver nicknames between registration and these
 * callbacks, and currentUser is loaded on demand before the first dispatch.
 */
package app.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonParser;
import com.prineto.project.talkwoo.App;
import com.prineto.project.talkwoo.bean.ChatRoom;
import com.prineto.project.talkwoo.bean.Message;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.pubnub.PubNubManager;
import com.prineto.project.talkwoo.util.LogUtil;

import com.orhanobut.logger.Logger;
import app.di.Injection;
import app.common.MediaFileUtil;
import app.common.JsonUtil;
import app.common.NotificationHelper;
import app.scheduler.SchedulerProvider;
import app.user.UserRepository;

import io.reactivex.Observable;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.gotev.uploadservice.data.UploadFile;
import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.network.ServerResponse;
import net.gotev.uploadservice.observer.request.RequestObserverDelegate;

import org.parceler.Parcels;

public class UploadResultHandler implements RequestObserverDelegate {

    /**
     * Loaded lazily by fetchCurrentUser; supplies the id, thumbnail and nickname used in built
     * chat rooms.
     */
    public User currentUser;
    // upload id -> nickname of the receiver
    public static Map<String, String> pendingUploads = new ArrayMap<>();

    /**
     * Number of registered uploads not yet finished by onSuccess or onError.
     */
    public static int getPendingUploadCount() {
        return pendingUploads.size();
    }

    @Override
    public void onProgress(@NonNull Context context, @NonNull UploadInfo uploadInfo) {

    }

    @Override
    public void onSuccess(@NonNull Context context, @NonNull UploadInfo uploadInfo, @NonNull ServerResponse serverResponse) {
        // Files are cleaned up for every finished upload, whether registered or not.
        deleteUploadFiles(context, uploadInfo.getFiles());


        String id = uploadInfo.getUploadId();
        if(pendingUploads.containsKey(id)) {
            String nickname = pendingUploads.get(id);
            // The entry is removed before parsing, so a repeated success callback for the same id
            // is ignored.
            pendingUploads.remove(uploadInfo.getUploadId());
            Injection.provideUserRepository().markUserStale();
            // No scheduler is set, so the chain runs synchronously on the callback thread. A
            // non-JSON body, a missing message_info key or an unparsable message all end in
            // onMessageFetchError.
            Observable.just(serverResponse.getBodyString())
                    .map(s -> JsonParser.parseString(s).getAsJsonObject())
                    .map(jsonObject -> jsonObject.get("message_info").toString())
                    .map(json -> JsonUtil.parseJson(json, Message.class))
                    .subscribe(message -> dispatchMessage(message),
                                e -> onMessageFetchError(context, nickname, e));
        }
    }

    @Override
    public void onError(@NonNull Context context, @NonNull UploadInfo uploadInfo, @NonNull Throwable exception) {
        deleteUploadFiles(context, uploadInfo.getFiles());
        String id = uploadInfo.getUploadId();
        if(pendingUploads.containsKey(id)) {
            // Only registered uploads are recorded and notified; the nickname is read before the
            // entry is removed.
            FirebaseCrashlytics.getInstance().recordException(exception);
            showUploadFailure(context, pendingUploads.get(id));
            pendingUploads.remove(uploadInfo.getUploadId());
        }

    }

    @Override
    public void onCompleted(@NonNull Context context, @NonNull UploadInfo uploadInfo) {

    }

    @Override
    public void onCompletedWhileNotObserving() {

    }

    /**
     * Uses the current user's nickname and a single member entry for the current user. Example of
     * the lock rule: a content message worth 10 points is locked, while one worth 0 stays open.
     */
    public final ChatRoom buildChatRoom(Message message) {
        ChatRoom.Member member = new ChatRoom.Member(currentUser.getId(), currentUser.getProfile_picture_thumbnail());
        // paid content is locked until the receiver unlocks it
        if ("content".equals(message.getType()) && message.getContent().getPoints() > 0) {
            message.getContent().lock();
        }
        return new ChatRoom(message.getRoomId(), currentUser.getNickname(), message, Collections.singletonList(member));
    }

    @SuppressLint("CheckResult")
    public final void fetchCurrentUser(Message message) {
        UserRepository userRepository = Injection.provideUserRepository();
        SchedulerProvider schedulerProvider = Injection.provideSchedulerProvider();
        // Dispatch runs on completion, after the user has been stored; if the fetch fails, the
        // error is only logged and the message is not dispatched.
        userRepository.getCurrentUser()
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(user -> setCurrentUser(user),
                        throwable -> Logger.d(throwable.getMessage()),
                        () -> dispatchLoadedMessage(message));
    }

    private void setCurrentUser(User currentUser) throws Exception {
        this.currentUser = currentUser;
    }

    private void dispatchLoadedMessage(Message message) throws Exception {
        dispatchMessage(message);
    }

    public final void dispatchMessage(Message message) {
        // A message that arrives before the user is loaded waits for the fetch and comes back here
        // through dispatchLoadedMessage.
        if(currentUser == null) {
            fetchCurrentUser(message);
            return;
        }

        ChatRoom chatRoom = buildChatRoom(message);
        // Local broadcast, delivered only within this app; the room travels as a Parceler-wrapped
        // extra.
        Intent syncBroadIntent = new Intent("com.prineto.project.talkwoo.syncMessage");
        syncBroadIntent.putExtra("chat_room", Parcels.wrap(chatRoom));
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(syncBroadIntent);

        // Blocked messages are still broadcast locally but trigger no push notification.
        if(message.isBlock() == false) {
            PubNubManager.getInstance().sendPushNotification(chatRoom);
        }
    }

    private void onMessageFetchError(Context context, String nickname, Throwable e) throws Exception {
        LogUtil.e(e.getMessage());
        showUploadFailure(context, nickname);
    }

    public final void showUploadFailure(Context context, String nickname) {
        NotificationHelper notificationHelper = new NotificationHelper(context);
        NotificationCompat.Builder builder = notificationHelper.buildDefaultNotification(
                "新訊息",
                String.format("給%s的相片/影片/語音傳送失敗", nickname));
        // The fixed id 209 means each new failure replaces the previous failure notification
        // instead of adding another.
        notificationHelper.showNotification(209, builder);
    }

    public final void deleteUploadFiles(Context context, List<UploadFile> uploadFiles) {
        for(UploadFile uploadFile : uploadFiles) {
            File file = new File(uploadFile.getPath());
            // Paths containing upload_cache map to the same file name in the uploads folder, so
            // .../upload_cache/a.jpeg deletes <cache>/uploads/a.jpeg. Other files are deleted only
            // when they sit directly in the uploads folder, so files elsewhere are kept.
            if(file.toString().contains("upload_cache")) {
                new File(MediaFileUtil.getUploadDir(context), file.getName()).delete();
            } else if(file.getParentFile().equals(MediaFileUtil.getUploadDir(context))){
                file.delete();
            }
        }
    }

    /**
     * Must be called with the upload id before that upload finishes; otherwise its result is not
     * reported or notified.
     */
    public static void putPendingUpload(String uploadId, String nickname) {
        pendingUploads.put(uploadId, nickname);
    }
}
