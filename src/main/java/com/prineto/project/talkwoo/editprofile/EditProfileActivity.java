/*
 * Hosts the profile editor. It makes the status bar transparent, inflates its layout and adds an
 * EditProfileFragment to the content frame with an animation. Volume up and down keys also drive
 * the shared call audio manager, and the default key handling still runs.
 */
package com.prineto.project.talkwoo.editprofile;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.prineto.project.talkwoo.R;

import app.common.CallAudioManager;
import app.common.FragmentHelper;

public class EditProfileActivity extends AppCompatActivity {

    public Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.edit_profile_activity);

        // The field is public and may already hold a fragment. A new EditProfileFragment is
        // created only when the field is null or holds another type.
        if (fragment == null || !(fragment instanceof EditProfileFragment)) {
            fragment = EditProfileFragment.newInstance();
        }

        FragmentHelper.addFragmentWithAnimation(getSupportFragmentManager(), fragment, R.id.contentFrame);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                CallAudioManager.getInstance().increaseVolume();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                CallAudioManager.getInstance().decreaseVolume();
                break;
        }

        return super.onKeyDown(keyCode, event);
    }
}
