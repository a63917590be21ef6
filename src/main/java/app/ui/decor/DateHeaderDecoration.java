package app.ui.decor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prineto.project.talkwoo.bean.Message;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

import java.util.List;

import app.common.DateFormatter;

/**
 * Puts a centred date line ("2024/05/01") above the first message of each day in the chat list.
 * messages is the adapter's own list, read on every layout, so later additions get their headers
 * too; its indices are the adapter positions.
 */
public class DateHeaderDecoration extends RecyclerView.ItemDecoration {
    public static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    public List<Message> messages;
    public int headerHeight;
    public Paint textPaint;

    public DateHeaderDecoration(Context context, List<Message> messages) {
        this.messages = messages;
        this.headerHeight = Math.round(DateFormatter.dpToPx(context, 32f));
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setColor(Color.GRAY);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * A message starts a day when it is the first one, or when the one before it has another
     * date. Returns null when it doesn't, or when the position is outside the list.
     */
    public LocalDate getHeaderDate(int position) {
        if (position < 0 || position >= messages.size()) {
            return null;
        }
        LocalDate date = messages.get(position).getDate();
        if (position == 0 || !date.equals(messages.get(position - 1).getDate())) {
            return date;
        }
        return null;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (getHeaderDate(parent.getChildAdapterPosition(view)) != null) {
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        float centerX = parent.getWidth() / 2f;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            LocalDate date = getHeaderDate(parent.getChildAdapterPosition(child));
            if (date == null) {
                continue;
            }
            // The text is centred vertically in the gap left above the child.
            float gapTop = child.getTop() + child.getTranslationY() - headerHeight;
            float baseline = gapTop + headerHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            c.drawText(DATE_FORMAT.format(date), centerX, baseline, textPaint);
        }
    }
}
