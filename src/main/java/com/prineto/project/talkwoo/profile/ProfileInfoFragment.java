/*
 * Shows one user's profile statistics. newInstance stores the user in the fragment arguments,
 * onCreate reads it back, and onCreateView binds the layout's views before calling populateViews
 * to fill them. Which counters appear depends on the user's gender and a coin-display flag.
 * onDestroyView releases the bindings, so the view fields are usable only between those two
 * callbacks.
 */
package com.prineto.project.talkwoo.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.User;

import java.util.List;
import java.util.Locale;

public class ProfileInfoFragment extends Fragment {
    public Unbinder unbinder;

    public User user;

    @BindView(R.id.lltCoins)
    public LinearLayoutCompat lltCoins;


    @BindView(R.id.tv_intro)
    public TextView tv_intro;
    @BindView(R.id.tv_fans_count)
    public TextView tv_fans_count;
    @BindView(R.id.tv_call_time)
    public TextView tv_call_time;
    @BindView(R.id.tv_get_points)
    public TextView tv_get_points;
    @BindView(R.id.tv_get_gifts)
    public TextView tv_get_gifts;

    @BindView(R.id.tv_coins)
    public TextView tv_coins;

    /**
     * Order matters here: populateViews fills these three in list order, one interest tag each.
     */
    @BindViews({R.id.tv_favorite_first, R.id.tv_favorite_second, R.id.tv_favorite_third})
    public List<TextView> tv_tags_list;

    @OnClick(R.id.tv_fans_count)
    public void doSomething() {

    }


    @OnClick(R.id.tv_call_time)
    public void doSomething2() {

    }

    @OnClick(R.id.tv_get_points)
    public void doSomething3() {

    }

    @OnClick(R.id.tv_get_gifts)
    public void doSomething4() {

    }

    public ProfileInfoFragment() {
        //空构造必须有
    }

    /**
     * Requires a non-null user and bound views; onCreateView calls it right after binding.
     */
    public final void populateViews() {
        // Voice and video totals are summed and shown as minutes and seconds, e.g. 125 gives "2 分鐘
        // 5 秒".
        long duration = user.getCall_duration_summation() + user.getCall_video_duration_summation();

        // Female users see what they received and never see the coin row. Everyone else sees what
        // they sent, with coins shown only when the display flag equals 1.
        if ("female".equals(user.getGender())) {
            tv_get_points.setText(String.valueOf(user.getReceivedPoints()));
            tv_get_gifts.setText(String.valueOf(user.getGiftCount()));
            lltCoins.setVisibility(View.GONE);
        } else {
            tv_get_points.setText(String.valueOf(user.getSentPoints()));
            tv_get_gifts.setText(String.valueOf(user.getSentGiftCount()));

            if (user.getDisplayPointsEnabled() == 1) {
                lltCoins.setVisibility(View.VISIBLE);
                tv_coins.setText(String.valueOf(user.getPoints()));
            } else {
                lltCoins.setVisibility(View.GONE);
            }
        }

        tv_fans_count.setText(String.valueOf(user.getFansCount()));
        tv_call_time.setText(String.format(Locale.getDefault(), "%d 分鐘 %d 秒", duration / 60, duration % 60));
        tv_intro.setText(user.getIntro());

        List<String> favorites = user.getInterest_tags();
        if (favorites != null) {
            // Stops at the shorter list. Five tags fill the three views; one tag fills only the
            // first view, and the other two keep their state from the layout.
            for (int i = 0; i < favorites.size() && i < tv_tags_list.size(); i++) {
                tv_tags_list.get(i).setText(favorites.get(i));
                tv_tags_list.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    public static ProfileInfoFragment newInstance(@NonNull User user) {
        ProfileInfoFragment fragment = new ProfileInfoFragment();
        Bundle bundle = new Bundle();
        // The user travels through the Bundle as a Serializable, so it can be restored when the
        // system recreates the fragment.
        bundle.putSerializable("user", user);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, user stays null and populateViews then fails, so the fragment should
        // be built with newInstance.
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable("user");
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.profile_info_fragment, container, false);

        unbinder = ButterKnife.bind(this, rootView);
        populateViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields and click listeners; any use of those fields afterwards
        // sees null.
        unbinder.unbind();
    }
}
