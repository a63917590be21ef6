/*
 * Shows a full-screen promotion image dialog unless the user has opted out of that exact
 * promotion. One preference key holds the id of the last promotion the user chose to skip; the
 * checkbox writes it and the next call reads it.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Promotion;

import com.bumptech.glide.Glide;

import java.util.Objects;

public class AdPopup {
    public static void showAdPopup(Context context, Promotion promotion) {
        String mostlyRecentShown = (String) PrefsHelper.get(context, "mostly_recent_show_ad_popup", "");
        // Only one id is remembered: after skipping promotion A, promotion B still shows, and
        // checking B's box overwrites A so A shows again.
        if(promotion.getId().equals(mostlyRecentShown)) {
            return;
        }

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.advertising_dialog);

        Window window = dialog.getWindow();
        Objects.requireNonNull(window);

        // The transparent background and match-parent size let the layout's own container fill the
        // screen.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        ImageView image = dialog.findViewById(R.id.iv_image);
        Glide.with(context).load(promotion.getImageUrl()).into(image);
        CheckBox skipCheckbox = dialog.findViewById(R.id.cb_skip);
        // Unchecking removes the key, so the same promotion shows again on the next call.
        skipCheckbox.setOnCheckedChangeListener((v, isChecked) -> {
            if(isChecked) {
                PrefsHelper.put(context, "mostly_recent_show_ad_popup", promotion.getId());
            } else {
                PrefsHelper.remove(context, "mostly_recent_show_ad_popup");
            }
        });

        // Tapping anywhere on the root container closes the dialog.
        dialog.findViewById(R.id.container).setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.show();
    }
}
