/*
 * Turns raw touches on a RecyclerView into item callbacks. A GestureDetector watches events over a
 * child view. A completed single tap reports onItemClick and a long press reports onItemLongPress,
 * each with the child's adapter position.
 */
package com.zalsavo.freeIptv.channellist;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

	private GestureDetector gestureDetector;
	private OnItemClickListener listener;

	public RecyclerTouchListener(Context context,
			final RecyclerView recyclerView, final OnItemClickListener clickListener) {
		listener = clickListener;
		
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override 
			public boolean onSingleTapUp(MotionEvent e) {
				// Returning true here makes gestureDetector.onTouchEvent report the tap's up
				// event, which onInterceptTouchEvent uses as its click signal.
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {

				View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
				if (child != null && clickListener != null) {
					clickListener.onItemLongPress(child, recyclerView.getChildPosition(child));
				}
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
		
		View child = view.findChildViewUnder(e.getX(), e.getY());
		// The detector is fed only events that land on a child. Returning false below leaves
		// scrolling and child touches to the RecyclerView.
		if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
			listener.onItemClick(child, view.getChildPosition(child));
		}
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
		void onItemLongPress(View view, int position);
	}

}
