/*
 * Stateless static helpers used across the app for date and number formatting, dp-to-pixel
 * conversion, soft keyboard control, base64 encoding of bitmaps and files, an MD5 hex digest,
 * asset and raw-resource lookups, and device and package details. Each call builds its own
 * formatter, digest or stream, so nothing is shared between calls. The two version getters share
 * one package lookup that turns a missing package into null; each getter then maps null to "" or
 * 0. ActivityUtils.sendEmail takes the device model and version name from here.
 */
package app.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formatting, encoding, device and keyboard helpers shared by the screens.
 */
public class DateFormatter {

    /**
     * Only static members; never instantiated.
     */
    private DateFormatter() {
    }

    /** Epoch milliseconds in the given pattern, in the device's time zone. */
    public static String format(long timestamp, String pattern) {
        // A new SimpleDateFormat is built on each call because that class is not thread-safe. The
        // pattern uses SimpleDateFormat letters, e.g. "HH:mm".
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timestamp));
    }

    /** A whole number with thousands separators, e.g. 12,345. */
    public static String formatNumber(long number) {
        // Groups digits in threes with the default locale's separator, so 1234567 becomes
        // "1,234,567" where the separator is a comma.
        return new DecimalFormat("#,###").format(number);
    }

    /**
     * Multiplies by the display density: at density 3.0, 16 dp gives 48.0 px. Callers round the
     * float themselves.
     */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void showKeyboard(View view) {
        // Focus is requested first because showSoftInput acts on the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        // A null view does nothing, so a possibly null focused view can be passed without a check.
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The bitmap as JPEG, base64 without line breaks: the form the server takes for pictures. */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90 keeps no alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP keeps the text on one line; the default flags would break it every 76
        // characters.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** A file's bytes, base64 without line breaks; null when it can't be read. */
    public static String encodeFile(File file) {
        try {
            // The whole file is in memory twice, as bytes and as base64 text, which is a third
            // longer: 3 bytes become 4 characters.
            return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    /** MD5 of the text, in lower-case hex. */
    public static String hash(String text) {
        try {
            // The text is hashed as UTF-8, so non-ASCII text gives the same digest on every
            // device. The 16 digest bytes become 32 hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps the leading zero and reads the byte as unsigned: 0x0a gives "0a" and
                // -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java implementation must provide MD5, so this is not expected. Wrapping it
            // unchecked spares callers a try.
            throw new IllegalStateException(e);
        }
    }

    /** The gift's picture from assets/<giftId>.png, or null when there is none. */
    public static Drawable getGiftDrawable(Context context, String giftId) {
        // try-with-resources closes the asset stream after decoding. A missing asset throws
        // IOException, which becomes null.
        try (InputStream in = context.getAssets().open(giftId + ".png")) {
            return Drawable.createFromStream(in, giftId);
        } catch (IOException e) {
            return null;
        }
    }

    /** The Uri of a sound in res/raw, named by its file name. */
    public static Uri getSoundUri(Context context, String fileName) {
        // Strips only the last extension: "ring.mp3" gives "ring", "a.b.ogg" gives "a.b", and a
        // name with no dot is used as is.
        String name = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
        return Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + name);
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id becomes "", so callers can concatenate or compare without a null check.
        return id == null ? "" : id;
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 when the package lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Looks up the app's own package with no extra flags. NameNotFoundException becomes null, and
     * both callers check for it.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
