/*
 * Entry activity that hides the soft keyboard on touches outside the focused text field and places
 * one starting fragment in contentFrame. The PROFILE_REJECTED int extra picks that fragment: 2
 * opens nickname-and-age editing, 1 opens the photo step, and anything else, including a missing
 * extra, opens the start screen.
 */
package com.prineto.project.talkwoo.start;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.start.register.NicknameAndAgeFragment;
import com.prineto.project.talkwoo.start.register.PhotoFragment;

import app.common.FragmentHelper;

/**
 * Start Activity
 */
public class StartActivity extends AppCompatActivity {

    /***********************************************************
     *  private variable
     ***********************************************************/
    private Fragment currentFragment;

    /**
     * Acts only on ACTION_UP and ACTION_MOVE while an EditText whose class is not under
     * android.webkit has focus.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        if (v != null &&
                (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) &&
                v instanceof EditText &&!v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts the raw screen touch into the focused view's parent coordinates: raw
            // position plus left minus screen position. Example: a view at screen x 100 with left
            // 20, touched at raw x 50, gives 50 + 20 - 100 = -30, which is left of 20 and so
            // counts as outside.
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(this.getWindow().getDecorView().getApplicationWindowToken(), 0);
        }
        // The event always continues through normal dispatch, whether or not the keyboard was
        // hidden.
        return super.dispatchTouchEvent( ev );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null means saved state, including previously added fragments, is not restored,
        // so the fragment chosen below is the only one added after recreation.
        super.onCreate(null);
        setContentView(R.layout.start_activity);

        Intent intent = getIntent();
        // -1 when the extra is absent, which falls to the default case.
        int isProfileRejected = intent.getIntExtra("PROFILE_REJECTED", -1);
        switch (isProfileRejected) {
            case 2:
                if(currentFragment == null || !(currentFragment instanceof StartFragment)) {
                    currentFragment = NicknameAndAgeFragment.newInstance(true);
                }
                break;
            case 1:
                if(currentFragment == null ||!(currentFragment instanceof StartFragment)) {
                    currentFragment = PhotoFragment.newInstance();
                }
                break;
            default:
                if(currentFragment == null || !(currentFragment instanceof StartFragment)) {
                    currentFragment = StartFragment.newInstance();
                }
        }

        FragmentHelper.addFragmentWithAnimation(getSupportFragmentManager(), currentFragment, R.id.contentFrame);
    }


}
