/*
 * Turns single taps on a RecyclerView's rows into ClickListener.onClick calls that carry the
 * tapped child view and its position. The GestureDetector built in the constructor decides when a
 * run of touch events is a tap. onInterceptTouchEvent feeds it every event, finds the child under
 * the finger, and calls back only when a child, a listener and a tap are all present. It always
 * returns false, so the RecyclerView still gets every event and scrolls as usual.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.utilities;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a tap on a RecyclerView row to its ClickListener with the row's position.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    private ClickListener clickListener;
    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
        this.clickListener = clickListener;
        // Returning true from onSingleTapUp makes gestureDetector.onTouchEvent report true for the
        // up event of a tap, which is the signal checked in onInterceptTouchEvent; the empty
        // onLongPress sends no callback for a held press.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }
        });
    }
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, rv.getChildPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
    public interface ClickListener {

        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
