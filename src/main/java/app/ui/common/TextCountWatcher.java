/*
 * After every edit, writes the text's current length and a fixed maximum into a separate TextView
 * as "current/max".
 */
package app.ui.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * 文字变化监听，显示文字长度
 */
public class TextCountWatcher implements TextWatcher {
    public TextView textView;
    public int maxLength;

    public TextCountWatcher(TextView textView, int maxLength) {
        this.textView = textView;
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        int currentLength = s.length();
        // For example, 12 characters with maxLength 140 shows "12/140". The maximum is only shown
        // here and is never enforced.
        textView.setText(String.format("%d/%d", currentLength, maxLength));
    }
}
