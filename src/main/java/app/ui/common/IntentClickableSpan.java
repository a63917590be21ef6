/*
 * A span that starts the stored Intent when its text is tapped and draws that text in tangerine.
 */
package app.ui.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.prineto.project.talkwoo.R;

/**
 * 如果TextView 需要能点击，就必须搭配TextView.setMovementMethod方法
 */
public class IntentClickableSpan extends ClickableSpan {
    public Context context;
    public Intent intent;

    public IntentClickableSpan(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onClick(View widget) {
        // The activity is started from the context stored at construction, not from the widget
        // that was tapped.
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // This runs after the superclass styling, so the default link underline stays and only the
        // color is replaced.
        ds.setColor(ResourcesCompat.getColor(context.getResources(), R.color.tangerine, null));
    }
}
