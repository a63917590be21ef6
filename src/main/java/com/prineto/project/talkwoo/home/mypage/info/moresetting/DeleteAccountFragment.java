/*
 * Shows the account-deletion notice with delete and cancel buttons; cancel finishes the host
 * activity. Delete opens a confirmation dialog that the user cannot dismiss. Its positive button,
 * labelled with the dialog_negative string, also finishes the activity. Its neutral delete button
 * sets the host toolbar title and adds a DeleteAccountReasonFragment into contentFrame.
 * ButterKnife wires the click handlers in onCreateView and unbinds them in onDestroyView.
 */
package com.prineto.project.talkwoo.home.mypage.info.moresetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.home.mypage.info.InfoActivity;

import app.common.FragmentHelper;

public class DeleteAccountFragment extends Fragment {

    public Unbinder unbinder;

    public static DeleteAccountFragment newInstance() {
        return new DeleteAccountFragment();
    }

    @OnClick(R.id.btn_delete)
    public void deleteUser() {
        // Passes the notice text resource shown as the dialog content.
        showDeleteConfirmDialog(R.string.mypage_delete_user_alert_content2);
    }

    @OnClick(R.id.btn_cancel)
    public void cancel() {
        // Finishes the whole host activity, not just this page.
        requireActivity().finish();
    }

    /**
     * cancelable(false) means back presses and outside taps do not close the dialog; only its
     * buttons do.
     */
    public final void showDeleteConfirmDialog(Integer res) {
        new MaterialDialog.Builder(requireContext())
                .title(R.string.mypage_delete_user_alert_title)
                .content(res)
                .positiveText(R.string.dialog_negative)
                .onPositive(this::onCancelDialogClicked)
                .titleGravity(GravityEnum.CENTER)
                .contentGravity(GravityEnum.CENTER)
                .neutralText(R.string.dialog_delete)
                .onNeutral(this::onConfirmDeleteDialog)
                .cancelable(false)
                .show();
    }

    private void onCancelDialogClicked(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        cancel();
    }

    private void onConfirmDeleteDialog(MaterialDialog dialog, DialogAction which) {
        // The next page is opened first, then the dialog is closed.
        showDeleteReasonPage();
        dialog.dismiss();
    }

    /**
     * The host must be an InfoActivity, or the cast throws ClassCastException.
     */
    public final void showDeleteReasonPage() {
        ((InfoActivity) requireActivity()).toolbar_title.setText(R.string.mypage_delete_user);
        // Uses the activity's fragment manager and puts the reason page in the activity's
        // contentFrame container.
        FragmentHelper.addFragmentWithAnimation(
                requireActivity().getSupportFragmentManager(),
                DeleteAccountReasonFragment.newInstance(), R.id.contentFrame);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_delete_account_matters, container, false);
        // Only click handlers are bound here, since the fragment has no bound view fields.
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
