/*
 * Shows the outcome of a game round as a frameless dialog for one GameResult.Prize. newInstance
 * packs the prize into the arguments with Parceler, and onCreate unpacks it. onViewCreated then
 * binds the views, animates the result container, and picks the image and the visible texts from
 * the prize id. A tap anywhere on the dialog's root view dismisses it. The ButterKnife binding is
 * made in onViewCreated and released in onDestroyView, so the view fields hold views only between
 * those two calls.
 */
package com.prineto.project.talkwoo.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindAnim;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.GameResult;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.di.ImageLoader;

import org.parceler.Parcels;

public class GameResultDialog extends DialogFragment {

    @BindView(R.id.container_result)
    public View container_result;
    @BindView(R.id.tv_congratulation)
    public TextView tv_congratulation;
    @BindView(R.id.tv_result)
    public TextView tv_result;
    @BindView(R.id.tv_point_text)
    public TextView tv_point_text;
    @BindView(R.id.iv_result_image)
    public ImageView iv_result_image;
    @BindView(R.id.iv_light_background)
    public ImageView iv_light_background;
    @BindAnim(R.anim.scale_in)
    public Animation scale_in;

    public Unbinder unbinder;
    /**
     * Read from the arguments in onCreate. onViewCreated relies on it being set, so the dialog has
     * to be built through newInstance.
     */
    public GameResult.Prize prize;

    public GameResultDialog() {
    }

    public static GameResultDialog newInstance(GameResult.Prize prize) {
        Bundle bundle = new Bundle();
        // Parceler wraps the bean so it can go into a Bundle. onCreate must read it back under the
        // same "arg_prize" key.
        bundle.putParcelable("arg_prize", Parcels.wrap(prize));
        GameResultDialog dialog = new GameResultDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.GameResultDialog);
        // getArguments() is null if the dialog was made with the bare constructor instead of
        // newInstance, and this line would then throw.
        prize = Parcels.unwrap(getArguments().getParcelable("arg_prize"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_result_fragment, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unbinds before the superclass tears the view down. The binding nulls the six view
        // fields, and a second unbind throws.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, view);
        // The listener sits on the root view, so a tap anywhere in the layout closes the dialog,
        // not just a tap on a button.
        view.setOnClickListener(v -> dismissOnClick(v));
        container_result.startAnimation(scale_in);
        tv_result.setText(prize.getPrizeName());

        // The String switch matches ids with equals(), and a null id would throw
        // NullPointerException. Any id other than the four literals falls to default. For example,
        // an unlisted id shows game_win_points with both the point text and the congratulation
        // visible.
        switch (prize.getPrizeId()) {
            // no points won
            case "201904010010007":
                iv_result_image.setImageResource(R.drawable.game_no_points);
                tv_point_text.setVisibility(View.GONE);
                tv_congratulation.setVisibility(View.GONE);
                break;

            // pool prizes
            case "201904010010008":
            case "201904010010009":
            case "201904010010010":
                iv_result_image.setImageResource(R.drawable.game_pool_prize);
                tv_point_text.setVisibility(View.VISIBLE);
                tv_congratulation.setVisibility(View.VISIBLE);
                // Only this branch fills iv_light_background; in the other branches it keeps
                // whatever the layout gives it. DiskCacheStrategy.RESOURCE stores the decoded
                // image on disk for reuse.
                ImageLoader.with(this)
                        .load(R.drawable.game_light_background)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(iv_light_background);
                break;

            default:
                iv_result_image.setImageResource(R.drawable.game_win_points);
                tv_point_text.setVisibility(View.VISIBLE);
                tv_congratulation.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void dismissOnClick(View view) {
        dismiss();
    }
}
