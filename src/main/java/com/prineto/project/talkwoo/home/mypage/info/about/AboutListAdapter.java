/*
 * Turns a label array into clickable rows: one ItemHolder per inflated mypage_list_button row,
 * with the label text set and a click action chosen by the row's position. Rows 0 to 2 open
 * GeneralWebViewActivity, with the label as title and a url picked by position. Row 3 starts
 * IntroductionActivity instead. The row count equals the array length.
 */
package com.prineto.project.talkwoo.home.mypage.info.about;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prineto.project.talkwoo.GeneralWebViewActivity;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.start.introduction.IntroductionActivity;

import app.common.PrefsHelper;

public class AboutListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private final Context context;
    private String[] labels;




    public AboutListAdapter(Context context, String[] labels) {
        this.context = context;

        this.labels = labels;


    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.mypage_list_button,
                parent,
                false));
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {

        // The cast holds because onCreateViewHolder only ever returns an ItemHolder.
        ItemHolder itemHolder = (ItemHolder) holder;


        final String label = labels[position];
        // 設定值
        itemHolder.tv_label.setText(label);


        // Each bind replaces the row's previous listener, so a recycled row opens the action for
        // its current position.
        itemHolder.layout.setOnClickListener(view ->
        {


            String url="";

            // Positions above 3 match no case and open the web view with url left as an empty
            // string.
            switch (position)
            {
                case 0:
                    url = "https://www.chat-service.example/app/specification.html";


                    break;


                case 1:
                    url = "https://www.chat-service.example/app/privacy.html";


                    break;
                case 2:


                    // -1 is the default passed to PrefsHelper. For that value, or any gender other
                    // than 1 or 0, url stays an empty string and the web view still opens.
                    int gender = (int) PrefsHelper.get(context, "gender_int", -1);
                    if (gender == 1){
                        url = "https://www.chat-service.example/app/qa/qa_boy.html";

                    } else if (gender == 0){
                        url = "https://www.chat-service.example/app/qa/qa_girl.html";

                    }

                    break;

                case 3:
                    Intent startIntent = new Intent(context, IntroductionActivity.class);
                    context.startActivity(startIntent);
                    // Returning skips the web view launch below, so row 3 only opens the
                    // introduction screen.
                    return;
            }


            // webview

            Intent intent = new Intent(context, GeneralWebViewActivity.class);

            intent.putExtra("title", label);
            intent.putExtra("url", url);
            context.startActivity(intent);



        });

    }



    @Override
    public int getItemCount()
    {
        return labels.length;
    }


    public static class ItemHolder extends RecyclerView.ViewHolder{


        @BindView(R.id.tv_label)
        public TextView tv_label;


        @BindView(R.id.layout)
        public View layout;




        public ItemHolder(View itemView)
        {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }
}
