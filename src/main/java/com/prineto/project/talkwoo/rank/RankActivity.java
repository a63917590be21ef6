/*
 * Hosts the ranking screen: it sets the rank_activity layout, binds the toolbar, makes its
 * navigation icon finish the activity and adds a RankFragment into contentFrame on first creation.
 */
package com.prineto.project.talkwoo.rank;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prineto.project.talkwoo.R;

import app.common.FragmentHelper;

public class RankActivity extends AppCompatActivity {
  @BindView(R.id.toolbar) public Toolbar toolbar;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rank_activity);
    // Must follow setContentView so that the toolbar can be found in the layout.
    ButterKnife.bind(this);

    toolbar.setNavigationIcon(R.drawable.ic_navigate_before_24dp);
    toolbar.setNavigationOnClickListener(this::onBackClicked);

    // A recreated activity keeps the RankFragment its fragment manager restored.
    if (savedInstanceState == null) {
      RankFragment rankFragment = RankFragment.newInstance();
      FragmentHelper.addFragmentWithAnimation(
          getSupportFragmentManager(), rankFragment, R.id.contentFrame);
    }
  }

  /**
   * The toolbar arrow closes the whole activity rather than popping fragments.
   */
  private void onBackClicked(View view) {
    finish();
  }
}
