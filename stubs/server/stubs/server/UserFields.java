// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers, not from the real server.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The profile fields of a user, keyed and typed as bean/User.java reads them (its @SerializedName
 * keys, or the field names where it has none), and which of them user/updateUserInfo may change.
 */
final class UserFields {

    enum Kind { STRING, INT, LONG, BOOLEAN, STRING_LIST }

    /** Every JSON key of bean/User.java with its type (guardian_info, an object, is left out). */
    static final Map<String, Kind> KINDS = new LinkedHashMap<>();

    static {
        for (String k : new String[] {"user_id", "email", "greeting", "admin_level", "account_status",
                "bank_account_beneficiary_name", "bank_account_bank_name", "bank_account_branch_name",
                "profile_picture_reject_reason", "nickname_reject_reason", "company_code",
                "mass_message_visibility", "bank_account_number", "id_card_picture", "id_card_picture_second",
                "profile_picture_thumbnail", "address", "profile_picture", "nickname", "id_number", "intro",
                "intro_voice", "gender"}) {
            KINDS.put(k, Kind.STRING);
        }
        for (String k : new String[] {"fans_count", "sent_points", "is_payout_apply", "payout_info_need_review",
                "payout_apply_rejected", "payout_info_rejected", "liking_count", "is_private",
                "profile_picture_rejected", "nickname_rejected", "is_on_call", "mass_message_enabled",
                "message_points_per_time", "points", "is_call_video", "call_points_per_minute",
                "call_video_points_per_minute", "is_vip", "age", "unread_message_count", "gift_count",
                "sent_gift_count", "received_points", "display_points_enabled"}) {
            KINDS.put(k, Kind.INT);
        }
        for (String k : new String[] {"payout_info_review_time", "call_duration_summation",
                "call_video_duration_summation", "reject_calling_until"}) {
            KINDS.put(k, Kind.LONG);
        }
        KINDS.put("is_customer", Kind.BOOLEAN);
        KINDS.put("interest_tags", Kind.STRING_LIST);
    }

    /**
     * What the app's callers send to user/updateUserInfo: the register fragments (gender; nickname
     * and age), EditProfile (greeting, intro, display_points_enabled), tags, privacy and call
     * settings, rates (BenefitFragment), payout forms, and MainViewModel's fcm_token, is_on_call,
     * device_model, login_time (kept apart, see {@link Store.UserRecord}). Pictures and the voice
     * intro come as "<field>_data" (base64) or as files: {@link #UPLOADED}.
     */
    static final Set<String> EDITABLE = new HashSet<>(Arrays.asList(
            "gender", "nickname", "age", "greeting", "intro", "email", "address", "interest_tags",
            "is_private", "is_on_call", "is_call_video", "reject_calling_until", "display_points_enabled",
            "call_points_per_minute", "call_video_points_per_minute", "message_points_per_time",
            "mass_message_visibility", "is_payout_apply", "payout_info_need_review",
            "bank_account_beneficiary_name", "bank_account_bank_name", "bank_account_branch_name",
            "bank_account_number", "id_number"));

    /** Fields whose value is the address of an uploaded file. */
    static final Set<String> UPLOADED = new HashSet<>(Arrays.asList(
            "profile_picture", "profile_picture_thumbnail", "intro_voice", "id_card_picture",
            "id_card_picture_second"));

    /** Shown to the user only, never in another user's profile. */
    static final Set<String> OWN_ONLY = new HashSet<>(Arrays.asList(
            "email", "address", "bank_account_beneficiary_name", "bank_account_bank_name",
            "bank_account_branch_name", "bank_account_number", "id_number", "id_card_picture",
            "id_card_picture_second", "is_payout_apply", "payout_info_need_review", "payout_apply_rejected",
            "payout_info_rejected", "payout_info_review_time", "profile_picture_reject_reason",
            "nickname_reject_reason", "unread_message_count", "company_code"));

    private UserFields() {
    }

    /**
     * A fresh user as StartFragment.routeUser expects it on the first login: no gender, nickname,
     * age or picture (so it goes through Gender → Nickname/Age → Photo). admin_level is never null
     * (User.isAdmin switches on it).
     */
    static void initNewUser(Store.UserRecord u, int defaultCallRate, int defaultVideoRate, int defaultMessageRate) {
        JsonObject p = u.profile;
        p.addProperty("user_id", u.id);
        p.addProperty("admin_level", "user");
        p.addProperty("account_status", "active");
        p.addProperty("company_code", "000");
        p.addProperty("mass_message_visibility", "hidden");
        p.add("interest_tags", new JsonArray());
        p.addProperty("is_customer", false);
        for (Map.Entry<String, Kind> e : KINDS.entrySet()) {
            if (e.getValue() == Kind.INT || e.getValue() == Kind.LONG) {
                p.addProperty(e.getKey(), 0);
            }
        }
        p.addProperty("call_points_per_minute", defaultCallRate);
        p.addProperty("call_video_points_per_minute", defaultVideoRate);
        p.addProperty("message_points_per_time", defaultMessageRate);
        p.addProperty("is_call_video", 1);
    }

    /** The profile as user_info: the whole of it for its owner, without {@link #OWN_ONLY} for others. */
    static JsonObject view(Store.UserRecord u, boolean self) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : u.profile.entrySet()) {
            if (self || !OWN_ONLY.contains(e.getKey())) {
                out.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return out;
    }

    /**
     * The value in the field's own type. Form values arrive as text ("25", "0"), JSON ones as
     * numbers or text; interest_tags as a JSON array, JSON text or comma-separated text.
     */
    static JsonElement coerce(String key, JsonElement value) throws Refusal {
        Kind kind = KINDS.get(key);
        if (value == null || value.isJsonNull()) {
            return kind == Kind.STRING ? com.google.gson.JsonNull.INSTANCE : null;
        }
        try {
            switch (kind) {
                case STRING:
                    return new JsonPrimitive(value.isJsonPrimitive() ? value.getAsString() : value.toString());
                case INT:
                    return new JsonPrimitive(toLong(value, key, Integer.MIN_VALUE, Integer.MAX_VALUE));
                case LONG:
                    return new JsonPrimitive(toLong(value, key, Long.MIN_VALUE, Long.MAX_VALUE));
                case BOOLEAN: {
                    String s = value.getAsString().trim();
                    return new JsonPrimitive(s.equals("1") || s.equalsIgnoreCase("true"));
                }
                case STRING_LIST: {
                    JsonArray out = new JsonArray();
                    JsonElement v = value;
                    if (v.isJsonPrimitive() && v.getAsString().trim().startsWith("[")) {
                        v = JsonParser.parseString(v.getAsString());
                    }
                    if (v.isJsonArray()) {
                        for (JsonElement item : v.getAsJsonArray()) {
                            out.add(item.getAsString());
                        }
                    } else {
                        for (String s : v.getAsString().split(",")) {
                            if (!s.trim().isEmpty()) {
                                out.add(s.trim());
                            }
                        }
                    }
                    return out;
                }
                default:
                    throw Refusal.badParameter(key);
            }
        } catch (RuntimeException e) {
            throw Refusal.badParameter(key);
        }
    }

    private static long toLong(JsonElement value, String key, long min, long max) throws Refusal {
        if (!value.isJsonPrimitive()) {
            throw Refusal.badParameter(key);
        }
        String s = value.getAsString().trim();
        long v;
        try {
            v = Long.parseLong(s);
        } catch (NumberFormatException e) {
            double d = Double.parseDouble(s);
            if (d != Math.rint(d)) {
                throw Refusal.badParameter(key);
            }
            v = (long) d;
        }
        if (v < min || v > max) {
            throw Refusal.badParameter(key);
        }
        return v;
    }
}
