/*
 * Builds a confirm dialog and a slider-choice dialog from AlertDialog inside CustomDialogFragment,
 * each shown under a fixed tag. The confirm dialog shows a message or a layout and reports true
 * from its positive button and false from its optional negative one. The slider dialog lets the
 * user pick one of a list of integers on a CircularSlider and reports the shown value as text. A
 * null callback just closes the dialog. Of the tags, only confirmTag and circleSliderTag are used
 * here.
 */
package app.session.dialog;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.util.dialog.IDialogResultListener;
import com.prineto.project.talkwoo.views.CircularSlider;

import java.util.List;

@Deprecated
public class DialogHelper {
    /**
     * Each tag is the simple class name plus a suffix, for example "DialogHelper:confirm".
     */
    public static final String progressTag = DialogHelper.class.getSimpleName() + ":progress";
    public static final String confirmTag = DialogHelper.class.getSimpleName() + ":confirm";
    public static final String accountBannedTag = DialogHelper.class.getSimpleName() + ":accountBanned";
    public static final String accountRejectedTag = DialogHelper.class.getSimpleName() + ":accountRejected";
    public static final String shoppingTag = DialogHelper.class.getSimpleName() + ":shopping";
    public static final String insertTag = DialogHelper.class.getSimpleName() + ":insert";
    public static final String singleChoiceTag = DialogHelper.class.getSimpleName() + ":singleChoice";
    public static final String circleSliderTag = DialogHelper.class.getSimpleName() + ":circleSlider";
    public static final String recordAudioTag = DialogHelper.class.getSimpleName() + ":recordAudio";
    public static final String checkListTag = DialogHelper.class.getSimpleName() + ":checkList";
    public static final String introductionTag = DialogHelper.class.getSimpleName() + ":introduction";

    public static void showConfirmDialog(FragmentManager fragmentManager, String message, int layoutId, IDialogResultListener<Boolean> callback, boolean negativeButton, boolean isCancelableWhenTouchOutside) {
        CustomDialogFragment.newInstance(context -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogLayout);

            // A nonzero layoutId wins and the message is ignored. 0 means no custom layout.
            if (layoutId != 0) {
                builder.setView(layoutId);
            } else {
                builder.setMessage(message);
            }

            // AlertDialog dismisses itself after a button runs. Cancelling by Back or an outside
            // touch reaches neither handler, so the callback gets nothing.
            builder.setPositiveButton("確定", (dialog, which) -> {
                if (callback != null) callback.onDataResult(true);
            });
            if (negativeButton) {
                builder.setNegativeButton("取消", (dialog, which) -> {
                    if (callback != null) callback.onDataResult(false);
                });
            }

            return builder.create();
        }, isCancelableWhenTouchOutside).show(fragmentManager, confirmTag);
    }

    public static void showCircleSliderDialog(FragmentManager fragmentManager, List<Integer> choiceList, int choiceSelected, String choiceMessage, IDialogResultListener<String> callback,
                                              boolean isCancelableWhenTouchOutside) {
        // The null listener makes this the same as newInstance.
        CustomDialogFragment.newInstanceWithCancelListener(context -> {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_circle_slider, null);

            // The int is autoboxed and matched with equals. For [10, 20, 50] and 20, the index is
            // 1. A value not in the list gives -1, which is passed to setSteps unchanged.
            int choiceSelectedIndex = choiceList.indexOf(choiceSelected);

            final TextView messageView = (TextView) view.findViewById(R.id.tv_message);
            final CircularSlider circularSlider = (CircularSlider) view.findViewById(R.id.circularSlider);
            final TextView textView = (TextView) view.findViewById(R.id.circularText);

            // The label starts from choiceSelected itself and then follows the slider.
            textView.setText(Integer.toString(choiceSelected));

            circularSlider.setSteps(choiceList.size(), choiceSelectedIndex);
            messageView.setText(choiceMessage + Integer.toString(choiceSelected) + "顆金幣");
            // progressIndex indexes choiceList, so the step count must stay equal to the list size
            // set above.
            circularSlider.setOnSliderMovedListener((circularSlider1, progressIndex) -> {
                textView.setText(Integer.toString(choiceList.get(progressIndex)));
                messageView.setText(choiceMessage + Integer.toString(choiceList.get(progressIndex)) + "顆金幣");
            });

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.DialogLayout);

            dialogBuilder.setView(view);

            dialogBuilder.setPositiveButton("確定", (dialog, which) -> {
                if (callback != null) {
                    // Sends the last number shown in the label as decimal text, such as "50", so
                    // the caller must parse it.
                    callback.onDataResult(textView.getText().toString());
                }
            });

            dialogBuilder.setNegativeButton("取消", (dialog, which) -> {
                if (callback != null) {
                    // Sends the negative button's own label string instead of a number, so callers
                    // must compare the result against that text.
                    callback.onDataResult("取消");
                }
            });

            return dialogBuilder.create();
        }, isCancelableWhenTouchOutside, null).show(fragmentManager, circleSliderTag);
    }
}
