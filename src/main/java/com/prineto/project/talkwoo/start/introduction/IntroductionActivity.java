/*
 * Shows a swipeable introduction of four images, chosen by the stored gender preference, with a
 * page indicator and a skip button that closes the screen. onCreate binds the views, builds the
 * inner pager adapter over the male or female image list and attaches the indicator to the pager.
 * When the activity is launched with the isNewUser extra set to 1, onCreate also shows a dialog on
 * top. The adapter inflates one gallery item per page and lets Glide fill it. Bindings made in
 * onCreate are released in onDestroy.
 */
package com.prineto.project.talkwoo.start.introduction;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.prineto.project.talkwoo.R;
import com.viewpagerindicator.CirclePageIndicator;

import app.common.PrefsHelper;

import java.util.Arrays;
import java.util.List;

public class IntroductionActivity extends AppCompatActivity {
    @BindView(R.id.view_pager)
    public ViewPager view_pager;
    @BindView(R.id.indicator)
    public CirclePageIndicator indicator;

    public Unbinder unbinder;

    /**
     * Raw image resource ids for the male pages, in display order; Arrays.asList wraps this array
     * for the adapter.
     */
    public static final Integer[] maleIntroImages = {R.raw.introduction_for_male_01,
            R.raw.introduction_for_male_02,
            R.raw.introduction_for_male_03,
            R.raw.introduction_for_male_04};
    public static final Integer[] femaleIntroImages = {R.raw.introduction_for_female_01,
            R.raw.introduction_for_female_02,
            R.raw.introduction_for_female_03,
            R.raw.introduction_for_female_04};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.introduction_activity);
        unbinder = ButterKnife.bind(this);

        // 1 = male, anything else shows the female introduction
        int gender = (int) PrefsHelper.get(this,"gender_int",-1);
        // The registration gender screen stores 0 for female and 1 otherwise, and an unset
        // preference reads as the default -1.
        view_pager.setAdapter(new IntroductionPagerAdapter(this,gender == 1 ? Arrays.asList(maleIntroImages) : Arrays.asList(femaleIntroImages)));
        // The pager must already have its adapter here, because the indicator draws one circle per
        // adapter page.
        indicator.setViewPager(view_pager);

        // A missing extra reads as 0, so only an explicit 1 opens the new-user dialog.
        if (getIntent().getIntExtra("isNewUser",0) == 1){
            showNewUserDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbind clears the bound view fields and detaches the skip listener; a second call throws
        // IllegalStateException.
        unbinder.unbind();
    }

    @OnClick(R.id.btn_skip)
    public void skipIntroduction (){
        finish();
    }

    /**
     * Both dialog buttons are wired by hand through the dialog's custom view, so its btn_skip is a
     * different view from the activity's bound skip button. btn_browse only dismisses, which
     * leaves the user on the pager; btn_skip dismisses and finishes the activity.
     */
    public final void showNewUserDialog(){
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(R.layout.dialog_introduction,false).build();
        View view = dialog.getCustomView();
        view.findViewById(R.id.btn_browse).setOnClickListener((v) -> dialog.dismiss());
        view.findViewById(R.id.btn_skip).setOnClickListener((v) -> closeDialogAndFinish(dialog,v));
        dialog.show();
    }

    private void closeDialogAndFinish(MaterialDialog dialog, View view){
        dialog.dismiss();
        finish();
    }

    /**
     * Serves one page per image id, and each page's view is also its key object; that is why
     * isViewFromObject compares the two with equals and destroyItem casts the key back to a View.
     */
    public class IntroductionPagerAdapter extends PagerAdapter {
        public List<Integer> images;
        public LayoutInflater inflater;

        public IntroductionPagerAdapter(Context context, List<Integer> images){
            this.images = images;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object arg1) {
            return view.equals(arg1);
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.gallery_item, container, false);
            ImageView imageView = view.findViewById(R.id.iv_image);
            // Glide loads the raw resource id asynchronously into the page's image view, tied to
            // the activity's lifecycle.
            Glide.with(IntroductionActivity.this).load(images.get(position)).into(imageView);
            container.addView(view, 0);
            return view;
        }
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object){
            container.removeView((View) object);
        }
    }
}
