/*
 * Stand-in for ViewPagerBottomSheet's ViewPagerBottomSheetDialogFragment (biz.laenger.android.vpbs,
 * not served here): a dialog fragment whose dialog is a ViewPagerBottomSheetDialog, so its view
 * sits in a sheet whose CoordinatorLayout behavior is a ViewPagerBottomSheetBehavior.
 */
package biz.laenger.android.vpbs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

public class ViewPagerBottomSheetDialogFragment extends AppCompatDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new ViewPagerBottomSheetDialog(requireContext(), getTheme());
    }
}
