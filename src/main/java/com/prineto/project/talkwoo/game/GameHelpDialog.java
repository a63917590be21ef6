/*
 * Help screen for the game, shown as a dialog fragment without a title bar. It inflates
 * game_help_fragment, binds its click handler once the view exists and releases that binding when
 * the view is destroyed. Tapping the back icon dismisses it.
 */
package com.prineto.project.talkwoo.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

public class GameHelpDialog extends DialogFragment {

    public Unbinder unbinder;

    public static GameHelpDialog newInstance() {
        return new GameHelpDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because it must be set before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.game_help_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Binding happens here, not in onCreateView, so the returned Unbinder always belongs to
        // the current view.
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        // Unbinding before super.onDestroyView removes the back-icon listener. This relies on
        // onViewCreated having run, since unbinder is assigned only there.
        unbinder.unbind();
        super.onDestroyView();
    }

    @OnClick(R.id.iv_back)
    public void onBackPressed(){
        dismiss();
    }
}
