// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers, not from the real server.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * user/…: c/data/user/UserRemoteDataSource (getUserInfo, updateUserInfo, getUserNotificationTopics),
 * called by the register fragments through h/…/UserInfoViewModel, MainViewModel, the profile and
 * settings screens. Each answers its data where the caller reads it: "user_info", "topics".
 */
final class UserModule {

    private final BackendServer server;
    private final Store store;

    UserModule(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("user/getUserInfo", this::getUserInfo);
        server.route("user/updateUserInfo", this::updateUserInfo);
        server.route("user/getUserNotificationTopics", this::getUserNotificationTopics);
        server.route("user/reportUser", this::reportUser);
        server.route("user/reviewUser", this::reviewUser);
    }

    /**
     * GET ?user_id=… (UserRepository.getCurrentUser sends the own id from prefs, possibly empty;
     * profiles send another's). Own or empty id: the whole profile; another's: without the private
     * fields. Unknown id: {@link Codes#NO_SUCH_USER}. Answers {user_info}, with the user's current
     * guardian in guardian_info ({@link GuardianModule}).
     */
    JsonObject getUserInfo(Request r) throws Refusal {
        String userId = r.string("user_id");
        Store.UserRecord u;
        boolean self;
        if (userId == null || userId.trim().isEmpty() || userId.trim().equals(r.userId)) {
            u = server.self(r);
            self = true;
        } else {
            u = store.users.get(userId.trim());
            self = false;
        }
        if (u == null) {
            throw new Refusal(Codes.NO_SUCH_USER, "找不到此用戶");
        }
        JsonObject out = new JsonObject();
        out.add("user_info", UserFields.view(u, self));
        GuardianModule.addGuardianInfo(store, u, out.getAsJsonObject("user_info"));
        return out;
    }

    /**
     * POST JSON (postModuleJson) with any of the fields the callers send; form and multipart
     * bodies are read the same way. Profile fields: {@link UserFields#EDITABLE}, in their own types
     * ("25" becomes 25). Pictures and the voice intro: "profile_picture_data",
     * "profile_picture_thumbnail_data", "intro_voice_data", "id_card_picture_data",
     * "id_card_picture_second_data" as base64 (DateFormatter.encodeBitmap / encodeFile), or a
     * multipart file part named after the field (with or without "_data"); the field then holds
     * the served address. Kept apart: fcm_token, device_model, login_time. Other keys are
     * ignored. All checks run before anything changes. Answers {user_info} (own view), which
     * UserRemoteDataSource.updateUser reads, failing on profile_picture_rejected /
     * nickname_rejected = 1 (set by the operator's review,
     * {@link BackendServer#rejectProfileField}).
     */
    JsonObject updateUserInfo(Request r) throws Refusal {
        Store.UserRecord u = server.self(r);
        Map<String, JsonElement> changes = new LinkedHashMap<>();
        Map<String, Upload> uploads = new LinkedHashMap<>();

        for (Map.Entry<String, JsonElement> e : r.params.entrySet()) {
            String key = e.getKey();
            JsonElement value = e.getValue();
            if (key.endsWith("_data") && UserFields.UPLOADED.contains(stripData(key))) {
                if (value == null || value.isJsonNull()) {
                    continue;
                }
                if (!value.isJsonPrimitive()) {
                    throw Refusal.badParameter(key);
                }
                if (!value.getAsString().isEmpty()) {
                    uploads.put(stripData(key), new Upload(decodeBase64(key, value.getAsString()), stripData(key)));
                }
            } else if (UserFields.EDITABLE.contains(key)) {
                changes.put(key, checked(key, UserFields.coerce(key, value)));
            }
        }
        for (Request.Upload file : r.files) {
            String field = stripData(file.field);
            if (UserFields.UPLOADED.contains(field) && file.bytes.length > 0) {
                uploads.put(field, new Upload(file.bytes, field));
            }
        }

        // MyPageFragment sends how long to reject calls, in seconds (0: no more); kept as the
        // time it ends, in epoch seconds, which User.isCallEnabled and BoardAdapter read
        if (changes.containsKey("reject_calling_until")) {
            long seconds = changes.get("reject_calling_until").getAsLong();
            changes.put("reject_calling_until", new com.google.gson.JsonPrimitive(
                    seconds == 0 ? 0 : System.currentTimeMillis() / 1000 + seconds));
        }
        String oldGender = u.getString("gender");
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
            u.profile.add(e.getKey(), e.getValue());
        }
        if (changes.containsKey("nickname")) {
            u.profile.addProperty("nickname_rejected", 0);
            u.profile.remove("nickname_reject_reason");
        }
        for (Upload up : uploads.values()) {
            String path = store.storeFile(up.extension, up.contentType, up.bytes);
            u.profile.addProperty(up.field, server.fileUrl(path));
        }
        if (uploads.containsKey("profile_picture")) {
            u.profile.addProperty("profile_picture_rejected", 0);
            u.profile.remove("profile_picture_reject_reason");
            if (!uploads.containsKey("profile_picture_thumbnail")) {
                u.profile.addProperty("profile_picture_thumbnail", u.getString("profile_picture"));
            }
        }
        // the register bonus (system_config register_free_points) goes to a man once he is one
        if (oldGender == null && "male".equals(u.getString("gender"))) {
            u.addToInt("points", SystemModule.REGISTER_FREE_POINTS);
            PointModule.record(store, u.id, "register_free_points", SystemModule.REGISTER_FREE_POINTS, null);
        }

        if (r.has("fcm_token")) {
            u.fcmToken = r.string("fcm_token");
        }
        if (r.has("device_model")) {
            u.deviceModel = r.string("device_model");
        }
        if (r.has("login_time")) {
            u.loginTime = r.string("login_time");
        }

        JsonObject out = new JsonObject();
        out.add("user_info", UserFields.view(u, true));
        return out;
    }

    /**
     * GET, no parameters (UserRemoteDataSource.getSessionKey). Answers {topics: [..]}, the FCM
     * topics the user subscribes to after login: the fan club "<user_id>_fansclub" of each user
     * followed (RelationCache subscribes the same topic on a like). The array is always there:
     * without it the app's stream fails.
     */
    JsonObject getUserNotificationTopics(Request r) {
        JsonArray topics = new JsonArray();
        for (String liked : Store.of(store.likes, r.userId)) {
            topics.add(liked + "_fansclub");
        }
        JsonObject out = new JsonObject();
        out.add("topics", topics);
        return out;
    }

    /**
     * POST form {reported_user_id, report_reason} (UserRemoteDataSource.submitFeedback, from the
     * profile's and chat room's report dialogs). Keeps the report for the operator; answers the
     * bare envelope.
     */
    JsonObject reportUser(Request r) throws Refusal {
        String reportedId = r.requireString("reported_user_id");
        if (!store.users.containsKey(reportedId) || reportedId.equals(r.userId)) {
            throw new Refusal(Codes.NO_SUCH_USER, "找不到此用戶");
        }
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("user_id", r.userId);
        report.put("reported_user_id", reportedId);
        report.put("report_reason", r.requireString("report_reason"));
        report.put("time", System.currentTimeMillis());
        store.userReports.add(report);
        return new JsonObject();
    }

    /** The admin levels that User.isAdmin counts (the profile's ban menu shows for them). */
    static final java.util.List<String> ADMIN_LEVELS = java.util.Arrays.asList("admin", "pm", "broker");

    /**
     * POST form {user_id, account_suspended, profile_picture_rejected}, either flag "1" or "0" and
     * a missing one unchanged (UserRemoteDataSource.blockUser sends account_suspended=1,
     * unblockUser profile_picture_rejected=1; the profile's admin ban menu). Only an admin
     * (admin_level as User.isAdmin reads it) may; others are refused. A suspended account's
     * account_status is "suspended" (the chat room treats any status but "active" as banned), and
     * "active" again on 0; a rejected picture sets profile_picture_rejected with a reason.
     * Answers the bare envelope.
     */
    JsonObject reviewUser(Request r) throws Refusal {
        if (!ADMIN_LEVELS.contains(server.self(r).getString("admin_level"))) {
            throw new Refusal(Codes.BAD_PARAMETERS, "沒有管理權限");
        }
        Store.UserRecord u = store.users.get(r.requireString("user_id"));
        if (u == null) {
            throw new Refusal(Codes.NO_SUCH_USER, "找不到此用戶");
        }
        Integer suspended = r.has("account_suspended") ? r.requireInt("account_suspended") : null;
        Integer rejected = r.has("profile_picture_rejected") ? r.requireInt("profile_picture_rejected") : null;
        if ((suspended != null && suspended != 0 && suspended != 1) || (rejected != null && rejected != 0 && rejected != 1)) {
            throw Refusal.badParameter(suspended != null && suspended != 0 && suspended != 1 ? "account_suspended" : "profile_picture_rejected");
        }
        if (suspended != null) {
            u.profile.addProperty("account_status", suspended == 1 ? "suspended" : "active");
        }
        if (rejected != null) {
            u.profile.addProperty("profile_picture_rejected", rejected);
            if (rejected == 1) {
                u.profile.addProperty("profile_picture_reject_reason", "大頭貼未通過審核");
            } else {
                u.profile.remove("profile_picture_reject_reason");
            }
        }
        return new JsonObject();
    }

    // ---- checks and uploads ----

    /** The rules a value must keep; a refusal names the field. */
    private static JsonElement checked(String key, JsonElement v) throws Refusal {
        if (v == null || v.isJsonNull()) {
            throw Refusal.badParameter(key);
        }
        switch (key) {
            case "gender":
                if (!v.getAsString().equals("male") && !v.getAsString().equals("female")) {
                    throw Refusal.badParameter(key);
                }
                break;
            case "nickname": {
                String s = v.getAsString().trim();
                if (s.isEmpty() || s.length() > 30) {
                    throw new Refusal(Codes.BAD_PARAMETERS, "暱稱格式錯誤");
                }
                return new com.google.gson.JsonPrimitive(s);
            }
            case "age":
                if (v.getAsInt() < 18 || v.getAsInt() > 99) {
                    throw new Refusal(Codes.BAD_PARAMETERS, "年齡格式錯誤");
                }
                break;
            case "is_on_call":
            case "is_private":
            case "is_call_video":
            case "display_points_enabled":
            case "is_payout_apply":
            case "payout_info_need_review":
                if (v.getAsInt() != 0 && v.getAsInt() != 1) {
                    throw Refusal.badParameter(key);
                }
                break;
            case "call_points_per_minute":
            case "call_video_points_per_minute":
            case "message_points_per_time":
            case "reject_calling_until":
                if (v.getAsLong() < 0) {
                    throw Refusal.badParameter(key);
                }
                break;
            default:
                break;
        }
        return v;
    }

    private static String stripData(String key) {
        return key.endsWith("_data") ? key.substring(0, key.length() - "_data".length()) : key;
    }

    private static byte[] decodeBase64(String key, String text) throws Refusal {
        String s = text.trim();
        // a data URL ("data:image/jpeg;base64,…") is taken too
        int comma = s.startsWith("data:") ? s.indexOf(',') : -1;
        if (comma >= 0) {
            s = s.substring(comma + 1);
        }
        try {
            return Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw Refusal.badParameter(key);
        }
    }

    /** Bytes for a field, with the type read from their first bytes. */
    private static final class Upload {
        final byte[] bytes;
        final String field;
        final String extension;
        final String contentType;

        Upload(byte[] bytes, String field) {
            this.bytes = bytes;
            this.field = field;
            boolean voice = field.equals("intro_voice");
            if (startsWith(bytes, 0xFF, 0xD8)) {
                extension = "jpg";
                contentType = "image/jpeg";
            } else if (startsWith(bytes, 0x89, 'P', 'N', 'G')) {
                extension = "png";
                contentType = "image/png";
            } else if (bytes.length > 8 && bytes[4] == 'f' && bytes[5] == 't' && bytes[6] == 'y' && bytes[7] == 'p') {
                extension = voice ? "m4a" : "mp4";
                contentType = voice ? "audio/mp4" : "video/mp4";
            } else if (bytes.length > 1 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xF6) == 0xF0) {
                extension = "aac";
                contentType = "audio/aac";
            } else {
                extension = voice ? "aac" : "jpg";
                contentType = voice ? "audio/aac" : "image/jpeg";
            }
        }

        private static boolean startsWith(byte[] b, int... prefix) {
            if (b.length < prefix.length) {
                return false;
            }
            for (int i = 0; i < prefix.length; i++) {
                if ((b[i] & 0xFF) != prefix[i]) {
                    return false;
                }
            }
            return true;
        }
    }
}
