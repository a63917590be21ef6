// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers, not from the real server.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * content/…: a user's profile gallery. data/content/ContentRemoteDataSource (getContents,
 * deleteContents, updateContentInfo, called by the profile galleries and EditGalleryActivity),
 * UploadHelper.uploadContentToProfile (addLockMultipartContent, from AddContentDialogFragment), and
 * the unlock of a paid content, app/points/PointsRepository.unlockContent
 * (point_transaction/unLockContent, from GalleryActivity).
 */
final class ContentModule {

    /** The app's two media types (MediaPagerAdapter and the gallery tabs know no others). */
    static final String IMAGE = "image/jpeg";
    static final String VIDEO = "video/mp4";
    /** What the profile gallery asks for and what its uploads are (ContentListViewModel). */
    static final String HOME_PAGE = "home_page";

    private final BackendServer server;
    private final Store store;

    ContentModule(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("content/getContents", this::getContents);
        server.route("content/addLockMultipartContent", this::addLockMultipartContent);
        server.route("content/deleteContents", this::deleteContents);
        server.route("content/updateContentInfo", this::updateContentInfo);
        server.route("point_transaction/unLockContent", this::unlockContent);
    }

    /**
     * GET ?user_id=&content_type=&use_type= (ContentRemoteDataSource.getContentList). Answers
     * {content_infos: [...]}: that user's contents of the type and use, newest first (an upload
     * comes in at the top of the own grid), each as the asker sees it. The array is always there:
     * the app maps a missing one to null.
     */
    JsonObject getContents(Request r) throws Refusal {
        String userId = r.requireString("user_id");
        if (!store.users.containsKey(userId)) {
            throw new Refusal(Codes.NO_SUCH_USER, "找不到此用戶");
        }
        String type = r.string("content_type");
        String useType = r.has("use_type") ? r.string("use_type") : HOME_PAGE;
        JsonArray list = new JsonArray();
        for (int i = store.contents.size() - 1; i >= 0; i--) {
            JsonObject c = store.contents.get(i);
            if (userId.equals(string(c, "user_id")) && (type == null || type.isEmpty() || type.equals(string(c, "content_type")))
                    && useType.equals(string(c, "use_type"))) {
                list.add(view(c, r.userId));
            }
        }
        JsonObject out = new JsonObject();
        out.add("content_infos", list);
        return out;
    }

    /**
     * Multipart (UploadHelper.uploadContentToProfile): content_title, content_points (the shown
     * tier: a woman's price; blank or 0 is free), files "file" and "thumbnail_file". The type is
     * the file's: video/mp4 for a video, image/jpeg otherwise. Answers {content_info}, which
     * EditProfileGalleryFragment.onSuccess makes a row of.
     */
    JsonObject addLockMultipartContent(Request r) throws Refusal {
        Request.Upload file = r.file("file");
        if (file == null || file.bytes.length == 0) {
            throw Refusal.badParameter("file");
        }
        String points = r.string("content_points");
        int price = points == null || points.trim().isEmpty() ? 0 : r.requireInt("content_points");
        if (price < 0) {
            throw Refusal.badParameter("content_points");
        }
        String title = r.string("content_title");
        boolean video = isVideo(file);

        JsonObject c = new JsonObject();
        c.addProperty("content_id", store.newContentId());
        c.addProperty("user_id", r.userId);
        c.addProperty("content_type", video ? VIDEO : IMAGE);
        c.addProperty("content_title", title == null ? "" : title.trim());
        c.addProperty("content_url", server.fileUrl(store.storeFile(video ? "mp4" : "jpg", video ? VIDEO : IMAGE, file.bytes)));
        Request.Upload thumbnail = r.file("thumbnail_file");
        if (thumbnail != null && thumbnail.bytes.length > 0) {
            c.addProperty("content_thumbnail_url", server.fileUrl(store.storeFile("jpg", IMAGE, thumbnail.bytes)));
        }
        c.addProperty("content_points", price);
        c.addProperty("use_type", HOME_PAGE);
        c.addProperty("created_at", store.clock.millis());
        store.contents.add(c);

        JsonObject out = new JsonObject();
        out.add("content_info", view(c, r.userId));
        return out;
    }

    /**
     * POST JSON {content: [content_id, ...]} (ContentListViewModel.reportContents,
     * ContentViewModel.fetchContent). Only one's own contents; an unknown or another's id refuses
     * the whole call and nothing is deleted. Answers the bare envelope.
     */
    JsonObject deleteContents(Request r) throws Refusal {
        JsonElement ids = r.params.get("content");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            throw Refusal.badParameter("content");
        }
        List<JsonObject> doomed = new ArrayList<>();
        for (JsonElement id : ids.getAsJsonArray()) {
            doomed.add(own(r, id.getAsString()));
        }
        store.contents.removeAll(doomed);
        for (JsonObject c : doomed) {
            for (java.util.Set<String> unlocked : store.unlockedContents.values()) {
                unlocked.remove(string(c, "content_id"));
            }
        }
        return new JsonObject();
    }

    /**
     * POST JSON {content_id, content_title} (ContentRemoteDataSource.reportContent, from
     * EditGalleryActivity's title edit). One's own content only. Answers {content_info}.
     */
    JsonObject updateContentInfo(Request r) throws Refusal {
        JsonObject c = own(r, r.requireString("content_id"));
        c.addProperty("content_title", r.requireString("content_title"));
        JsonObject out = new JsonObject();
        out.add("content_info", view(c, r.userId));
        return out;
    }

    /**
     * POST form {content_id, content_amount} (PointsRepository.unlockContent). The price is the
     * content's own. The viewer pays once: the points move from viewer to owner, recorded for both
     * (unlock_content, redeem_unlock_content), and the content stays unlocked for the viewer; a
     * free, own or already unlocked content costs nothing. Fewer points than the price:
     * {@link Codes#POINTS_NOT_ENOUGH}. Answers {points}: the viewer's balance.
     */
    JsonObject unlockContent(Request r) throws Refusal {
        JsonObject c = find(r.requireString("content_id"));
        Store.UserRecord viewer = server.self(r);
        if (locked(c, viewer.id)) {
            int price = c.get("content_points").getAsInt();
            if (viewer.getInt("points") < price) {
                throw new Refusal(Codes.POINTS_NOT_ENOUGH, "點數不足");
            }
            Store.UserRecord owner = store.users.get(string(c, "user_id"));
            String contentId = string(c, "content_id");
            viewer.addToInt("points", -price);
            viewer.addToInt("sent_points", price);
            owner.addToInt("points", price);
            owner.addToInt("received_points", price);
            Store.of(store.unlockedContents, viewer.id).add(contentId);
            PointModule.record(store, viewer.id, "unlock_content", -price, null);
            PointModule.record(store, owner.id, "redeem_unlock_content", price, null);
        }
        JsonObject out = new JsonObject();
        out.addProperty("points", viewer.getInt("points"));
        return out;
    }

    // ---- helpers ----

    /** Locked for that viewer: priced, another's, and not unlocked by them yet. */
    private boolean locked(JsonObject c, String viewerId) {
        return c.get("content_points").getAsInt() > 0 && !viewerId.equals(string(c, "user_id"))
                && !Store.of(store.unlockedContents, viewerId).contains(string(c, "content_id"));
    }

    /** The content as the viewer sees it: with is_lock and the owner's nickname and picture. */
    private JsonObject view(JsonObject c, String viewerId) {
        JsonObject out = c.deepCopy();
        out.remove("created_at");
        Store.UserRecord owner = store.users.get(string(c, "user_id"));
        out.addProperty("nickname", owner.getString("nickname"));
        out.addProperty("profile_picture_thumbnail", owner.getString("profile_picture_thumbnail"));
        out.addProperty("is_lock", locked(c, viewerId) ? 1 : 0);
        return out;
    }

    private JsonObject find(String contentId) throws Refusal {
        for (JsonObject c : store.contents) {
            if (contentId.equals(string(c, "content_id"))) {
                return c;
            }
        }
        throw new Refusal(Codes.BAD_PARAMETERS, "找不到此內容");
    }

    private JsonObject own(Request r, String contentId) throws Refusal {
        JsonObject c = find(contentId);
        if (!r.userId.equals(string(c, "user_id"))) {
            throw new Refusal(Codes.BAD_PARAMETERS, "找不到此內容");
        }
        return c;
    }

    private static boolean isVideo(Request.Upload file) {
        String type = file.contentType.toLowerCase(Locale.ROOT);
        if (type.startsWith("video/")) {
            return true;
        }
        if (type.startsWith("image/")) {
            return false;
        }
        // no type sent: an MP4 has "ftyp" at bytes 4-7
        byte[] b = file.bytes;
        return b.length > 8 && b[4] == 'f' && b[5] == 't' && b[6] == 'y' && b[7] == 'p';
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
