/*
 * Shows the extra-settings screen for the signed-in user and forwards its actions to a
 * SettingsViewModel and to InfoActivity. onCreateView binds the views, creates the view model, and
 * observes four streams. Errors become toasts, the loaded user sets invoice visibility and the
 * private switch, an updated user is posted on the is_hidden event channel, and a logout result
 * with code 0000 ends the session. Privacy changes travel from the switch to
 * viewModel.updatePrivacy and come back through getUpdatedUser. The invoice, block-list and
 * account-deletion pages all open InfoActivity with a string resource id under extra_info.
 */
package com.prineto.project.talkwoo.home.mypage.info.moresetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.home.mypage.info.InfoActivity;

import com.jeremyliao.liveeventbus.LiveEventBus;
import app.settings.viewmodel.SettingsViewModel;
import app.common.SessionManager;

public class MoreSettingFragment extends Fragment {

    /**
     * Scoped to this fragment through ViewModelProvider, so it outlives a view recreation while
     * the fragment instance lives.
     */
    public SettingsViewModel viewModel;

    /**
     * Held from onCreateView to onDestroyView, where it clears the bound views.
     */
    public Unbinder unbinder;
    @BindView(R.id.layout_invoice)
    public View layout_invoice;
    @BindView(R.id.layout_logout)
    public View layout_logout;

    @BindView(R.id.switch_private)
    public Switch switch_private;

    public static MoreSettingFragment newInstance() {

        return new MoreSettingFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.info_more_setting_fragment, container, false);

        unbinder = ButterKnife.bind(this, root);

        viewModel = new ViewModelProvider(this).get(SettingsViewModel.class);

        // Observers use the view lifecycle owner, so they stop when the view is destroyed and are
        // added fresh on each onCreateView.
        viewModel.errorMessage.observe(getViewLifecycleOwner(), error -> showToast(error));

        viewModel.getUser().observe(getViewLifecycleOwner(), user -> updateUserSettings(user));

        viewModel.getUpdatedUser().observe(getViewLifecycleOwner(), user -> updatePrivacy(user));

        viewModel.getLogoutResult().observe(getViewLifecycleOwner(), logoutResult -> handleLogoutResult(logoutResult));

        return root;
    }

    private void showToast(String errorMessage) {
        Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    private void updateUserSettings(User user) {
        // The invoice entry shows only when the gender string is exactly male and the user is VIP;
        // a female VIP or a non-VIP male hides it.
        setInvoiceVisible("male".equals(user.getGender()) && user.isVip());
        updatePrivateSwitch(user.isPrivate());
    }

    private void updatePrivacy(User user) {
        postHiddenState(user.isPrivate());
    }

    private void handleLogoutResult(JsonObject logoutResult) {
        // Only the result code 0000 leads to session logout; any other code leaves the user signed
        // in.
        if ("0000".equals(logoutResult.get("result").getAsString())) {
            showNotice();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views so the fragment keeps no references to the destroyed layout.
        unbinder.unbind();
    }

    public final void updatePrivateSwitch(boolean isPrivate) {
        // On the first call the state is set before any listener exists, so loading the user sends
        // no privacy update; on later calls the earlier listener is still attached and fires if
        // the value changes.
        switch_private.setChecked(isPrivate);
        switch_private.setOnCheckedChangeListener((buttonView, isChecked) -> onPrivateSwitchChanged(buttonView, isChecked));
    }

    private void onPrivateSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        viewModel.updatePrivacy(isChecked);
    }

    public final void postHiddenState(boolean isHidden) {
        // Broadcasts the value on the is_hidden key of the event bus, so any observer of that key
        // receives it without a reference to this fragment.
        LiveEventBus.get("is_hidden", Boolean.class).post(isHidden);
    }

    @OnClick(R.id.layout_private)
    public void clickPrivateSetting() {
        // The toggle reaches the view model only after updatePrivateSwitch has attached the
        // listener; before the user loads, it changes only the switch.
        switch_private.toggle();
    }

    @OnClick(R.id.layout_delete_user)
    public void deleteUser() {
        showDeleteUserDialog(R.string.mypage_delete_user_alert_content1);
    }

    @OnClick(R.id.layout_logout)
    public void logout() {
        // The server logout is requested only from the positive button; the negative button just
        // closes the dialog.
        new MaterialDialog.Builder(requireContext())
                .content(R.string.logout_check_message)
                .positiveText(R.string.dialog_positive)
                .negativeText(R.string.dialog_negative)
                .onPositive((dialog, which) -> onLogoutConfirmed(dialog, which)).show();
    }

    private void onLogoutConfirmed(MaterialDialog dialog, DialogAction which) {
        viewModel.requestRemoteLogout();
    }

    @OnClick(R.id.layout_invoice)
    public void navigateToInvoice() {
        Intent intent = new Intent(requireContext(), InfoActivity.class);
        intent.putExtra("extra_info", R.string.invoice_page_title);
        startActivity(intent);
    }

    @OnClick(R.id.layout_block)
    public void navigateBlockList() {
        Intent intent = new Intent(requireContext(), InfoActivity.class);
        intent.putExtra("extra_info", R.string.mypage_blocks);
        startActivity(intent);
    }

    /**
     * Button roles are swapped from their labels: the positive button carries the negative label
     * and only dismisses, while the neutral button, labelled delete, leads on. Because cancelable
     * is false, a back press or outside tap won't close the dialog, so one of the two buttons must
     * be chosen.
     */
    public final void showDeleteUserDialog(Integer messageResId) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(requireContext())
                .title(R.string.mypage_delete_user_alert_title)
                .content(messageResId)
                .positiveText(R.string.dialog_negative)
                .neutralText(R.string.dialog_delete)
                .onPositive((dialog, which) -> dialog.dismiss());
        builder.titleGravity(GravityEnum.CENTER).contentGravity(GravityEnum.CENTER)
                .onNeutral((dialog, which) -> onDeleteConfirmed(dialog, which))
                .cancelable(false).show();
    }

    private void onDeleteConfirmed(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        Intent deleteAccountIntent = new Intent(requireContext(), InfoActivity.class);
        // The deletion continues in InfoActivity; this dialog only confirms intent and sends no
        // request itself.
        deleteAccountIntent.putExtra("extra_info", R.string.mypage_delete_user_warning_info);
        startActivity(deleteAccountIntent);
    }

    public final void setInvoiceVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden row takes no space.
        layout_invoice.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void showNotice() {
        // requireContext throws if the fragment has been detached by the time the logout result
        // arrives.
        SessionManager.logout(requireContext());
    }
}
