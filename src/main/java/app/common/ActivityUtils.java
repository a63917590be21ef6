package app.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

/**
 * Intents that leave the app: the customer-service mail, the system gallery picker and the camera.
 */
public class ActivityUtils {

    /**
     * Where customer-service mail goes.
     */
    public static final String SUPPORT_EMAIL = "service@chatapp.example";

    private ActivityUtils() {
    }

    /**
     * Opens a mail app with a mail to SUPPORT_EMAIL. The body is started with the member id, the
     * device and the app version, so the service can find the account; the user writes below it.
     * Without a mail app, a toast says so.
     */
    public static void sendEmail(Activity activity) {
        String userId = (String) PrefsHelper.get(activity, "user_id", "");
        String body = "會員編號：" + userId + "\n"
                + "裝置：" + DateFormatter.getDeviceModel() + "\n"
                + "系統版本：Android " + Build.VERSION.RELEASE + "\n"
                + "App 版本：" + DateFormatter.getAppVersionName(activity) + "\n"
                + "\n"
                + "問題描述：\n";

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{SUPPORT_EMAIL});
        intent.putExtra(Intent.EXTRA_SUBJECT, "聯絡客服");
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "找不到可寄信的應用程式，請寫信至 " + SUPPORT_EMAIL, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Picks one picture from the system gallery; the result's getData() is its content uri.
     */
    public static Intent createPickImageIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * Takes a photo with the camera app, which writes it to output (a FileProvider uri); the
     * result carries no data, so the caller reads output itself.
     */
    public static Intent createCaptureIntent(Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
