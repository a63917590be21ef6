/*
 * Wraps a dialog built by a caller-supplied factory in a DialogFragment, with an optional hook
 * that runs on cancel. The factory and listener live only in public fields set by the static
 * builders, not in fragment arguments. A fragment the system recreates therefore has neither and
 * shows the default dialog. show commits with state loss allowed, so it does not throw after the
 * host has saved its state.
 */
package app.session.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class CustomDialogFragment extends DialogFragment {

    public interface CancelListener {
        void onCancel();
    }

    public interface DialogFactory {
        Dialog createDialog(Context context);
    }

    public CancelListener cancelListener = null;
    public DialogFactory dialogFactory = null;

    public static CustomDialogFragment newInstance(DialogFactory factory, boolean cancelable) {
        return newInstanceWithCancelListener(factory, cancelable, null);
    }

    public static CustomDialogFragment newInstanceWithCancelListener(DialogFactory factory, boolean cancelable, CancelListener listener) {
        CustomDialogFragment fragment = new CustomDialogFragment();
        // setCancelable controls whether Back and outside touches cancel the dialog.
        fragment.setCancelable(cancelable);
        fragment.cancelListener = listener;
        fragment.dialogFactory = factory;
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);

        // Runs only on cancel (Back, an outside touch or cancel()), not when a button dismisses
        // the dialog.
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialogFactory == null) {
            // no factory, e.g. after the fragment was recreated by the system
            return super.onCreateDialog(savedInstanceState);
        }

        return dialogFactory.createDialog(requireContext());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // A fragment added after state was saved may be missing when that state is restored.
        transaction.commitAllowingStateLoss();
    }
}
