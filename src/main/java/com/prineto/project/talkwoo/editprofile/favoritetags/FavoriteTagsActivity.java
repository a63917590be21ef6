/*
 * Hosts the favorite-tags editing screen. It inflates its layout, binds the toolbar views, and
 * turns the support action bar into an up-navigation bar that shows its own title text. It then
 * attaches a FavoriteTagsFragment into the content frame, and that fragment does the tag editing
 * and sets the activity result.
 */
package com.prineto.project.talkwoo.editprofile.favoritetags;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import app.common.FragmentHelper;

public class FavoriteTagsActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    public TextView toolbar_title;

    public Fragment fragment;
    public Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_tags_activity);

        // Binding must come after setContentView so the toolbar views exist; the returned Unbinder
        // is released in onDestroy.
        unbinder = ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // The built-in title is hidden, and the text is shown in the separate toolbar_title
            // view instead.
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar_title.setText("喜好");

        if (fragment == null || !(fragment instanceof FavoriteTagsFragment)) {
            fragment = FavoriteTagsFragment.newInstance();
        }

        FragmentHelper.addFragmentWithAnimation(getSupportFragmentManager(), fragment, R.id.contentFrame);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }
}
