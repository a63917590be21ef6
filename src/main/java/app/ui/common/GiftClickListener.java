package app.ui.common;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns single taps on a RecyclerView's items into onItemClick(view, position) calls. The tapped
 * child and its adapter position are found from the touch point; taps between items, and items
 * that are being removed, are ignored. Scrolls and flings are not taps, so they pass through.
 */
public class GiftClickListener implements RecyclerView.OnItemTouchListener {

    /**
     * Receives the tapped item view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Same callback as OnItemClickListener. It extends it, so the one constructor takes either
     * kind, and a lambda resolves to it without ambiguity.
     */
    public interface OnItemClickListener2 extends OnItemClickListener {
    }

    public OnItemClickListener listener;
    public GestureDetector gestureDetector;

    public GiftClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    /**
     * The event is never consumed, so the item's own views still get their touches.
     */
    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Every event goes to the detector, so it sees the whole gesture from its DOWN.
        if (gestureDetector.onTouchEvent(e) && listener != null) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            int position = child != null ? rv.getChildAdapterPosition(child) : RecyclerView.NO_POSITION;
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(child, position);
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
