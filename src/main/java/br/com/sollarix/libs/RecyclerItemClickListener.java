/*
 * Turns single taps on RecyclerView rows into onItemClick calls. A GestureDetector sees every
 * event passed to onInterceptTouchEvent. When it reports a finished single tap, the row under the
 * finger and its adapter position go to the listener. Because interception is always refused,
 * onTouchEvent is never called for this listener.
 */
package br.com.sollarix.libs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports single taps on a RecyclerView row with the row's adapter position. Touches are never
 * consumed, so scrolling and the rows' own buttons keep working.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {

        this.listener = listener;
        // Returning true from onSingleTapUp makes the detector return true for the finger-up event
        // of a tap. Drags and long presses stay false.
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {

        // Every event goes to the detector so it sees whole gestures; it answers true on the
        // finger-up of a single tap.
        if (gestureDetector.onTouchEvent(e) && listener != null) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                int position = recyclerView.getChildAdapterPosition(child);
                // NO_POSITION appears while a row is being removed or the layout is pending, and
                // such taps are dropped.
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(child, position);
                }
            }
        }
        // Never intercepts, so events keep going to the RecyclerView and its rows.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
