/*
 * A ListView that lets the user drag a row to a new place. A touch down to the right of a row's
 * text view copies the row into a bitmap and shows it in its own floating window. Each move slides
 * that window, works out the insert position, tells the drag listener, reshapes the visible rows
 * to open a gap and scrolls near the edges. Up or cancel removes the window and gives the start
 * and final positions to the drop listener. Drag state set on the down event in
 * onInterceptTouchEvent is read by onTouchEvent, which only drags while dragView is non-null.
 */
package com.talnorel.apps.urly;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import unnamed.DragListener;
import unnamed.DropListener;

public class TouchInterceptor extends ListView {

	private WindowManager windowManager;
	private WindowManager.LayoutParams dragLayoutParams;
	private DragListener dragListener;
	private DropListener dropListener;
	private GestureDetector gestureDetector;
	private View dragView;
	private Bitmap dragBitmap;
	/**
	 * Only the value 1 turns on the fade in updateDragView and the skipped drop on release; every
	 * other value keeps plain reordering.
	 */
	private int dragMode = -1;
	/**
	 * Adapter position where the row would currently land; startPosition is the position of the
	 * row that was picked up.
	 */
	private int dragPosition;
	private int startPosition;
	/**
	 * Distance from the touched row's top to the finger, so the floating image keeps the same
	 * offset under the finger.
	 */
	private int touchYInItem;
	/**
	 * Screen y minus list y at touch down; adding it turns list coordinates into the screen
	 * coordinates the floating window uses.
	 */
	private int rawYOffset;
	/**
	 * Touch y values above upperScrollBound or below lowerScrollBound make onTouchEvent scroll the
	 * list.
	 */
	private int upperScrollBound;
	private int lowerScrollBound;
	private int listHeight;
	/**
	 * Shared scratch rectangle; each user overwrites it before reading it.
	 */
	private Rect hitRect = new Rect();
	
	public TouchInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragMode = -1;
	}
		
	/**
	 * Returns the adapter position where the dragged row would land for touch y, or -1 when y is
	 * over no row and not above the list. The probe point is the image's top edge minus 32. For
	 * example, touchYInItem 20 and y 200 probe y 148. A hit at or above startPosition is shifted
	 * down by one.
	 */
	private int getInsertPosition(int y) {
		int position = findItemAt(0, y - touchYInItem - 32);
		if (position >= 0) {
			if (position <= startPosition) {
				position++;
			}
		} else if (y - touchYInItem < 0) {
			position = 0;
		}
		return position;
	}

	/**
	 * Scans visible children from last to first and returns the first whose hit rect, in list
	 * coordinates, holds the point, as an adapter position; for example child 2 with first visible
	 * 10 gives 12. Returns -1 when no child matches.
	 */
	private int findItemAt(int x, int y) {
		Rect rect = hitRect;
		int i = getChildCount() - 1;
		do {
			if (i < 0) {
				break;
			}
			getChildAt(i).getHitRect(rect);
			if (!rect.contains(x, y)) {
				i--;
				continue;
			}
			return i + getFirstVisiblePosition();
		} while (true);
		return -1;
	}

	// Resizes the visible rows so that a gap opens where the dragged item would be dropped
	private void adjustItemLayout() {
		// Nothing is reshaped unless the row at dragPosition is on screen.
		View view = getChildAt(dragPosition - getFirstVisiblePosition());
		if (view != null) {
			View startView = getChildAt(startPosition - getFirstVisiblePosition());
			// Walks every visible child until getChildAt returns null past the last one.
			int i = 0;
			do {
				view = getChildAt(i);
				if (view == null) {
					break;
				}
				int visibility = View.VISIBLE;
				int upperHeight = 0;
				int lowerHeight = 0;
				int height = 64;
				// If nothing has moved, the start row keeps its slot but is hidden. Otherwise it
				// collapses to 1 pixel because the gap now sits at dragPosition.
				if (view.equals(startView)) {
					if (dragPosition == startPosition) {
						visibility = View.INVISIBLE;
						height = 64;
					} else {
						height = 1;
					}
				} else if (i == dragPosition - getFirstVisiblePosition()) {
					if (dragPosition > startPosition) {
						lowerHeight = 64;
						height = 128;
					} else if (dragPosition < startPosition) {
						upperHeight = 64;
						height = 128;
					} else {
						height = 128;
					}
				} else {
					lowerHeight = 0;
					visibility = View.VISIBLE;
					upperHeight = 0;
					height = 64;
				}
				
				ViewGroup.LayoutParams param = view.getLayoutParams();
				param.height = height;
				view.setLayoutParams(param);
				view.setVisibility(visibility);
				
				// Each row layout needs upperBound and lowerBound views; a row without them fails
				// here.
				View upperBound = view.findViewById(R.id.upperBound);
				ViewGroup.LayoutParams params1 = upperBound.getLayoutParams();
				params1.height = upperHeight;
				upperBound.setLayoutParams(params1);
				
				View lowerBound = view.findViewById(R.id.lowerBound);
				ViewGroup.LayoutParams params = lowerBound.getLayoutParams();
				params.height = lowerHeight;
				lowerBound.setLayoutParams(params);
				
				i++;
			} while (true);
		}
	}

	private void startDrag(Bitmap bitmap, int startY) {
		dragLayoutParams = new WindowManager.LayoutParams();
		dragLayoutParams.gravity = Gravity.TOP;
		dragLayoutParams.x = 0;
		// Row top in list coordinates plus rawYOffset; for example, a touch at y 200, 20 into the
		// row, with offset 150 puts the window at 330.
		dragLayoutParams.y = (startY - touchYInItem) + rawYOffset;
		dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// Not focusable and not touchable, so touches keep going to the list; layout in screen
		// makes y count from the screen's top.
		dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		dragLayoutParams.format = PixelFormat.TRANSLUCENT;
		dragLayoutParams.windowAnimations = 0;
		ImageView image = new ImageView(getContext());
		image.setBackgroundColor(getContext().getResources().getColor(R.color.dragndrop_background));
		image.setImageBitmap(bitmap);
		dragBitmap = bitmap;
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(image, dragLayoutParams);
		dragView = image;
	}

	/**
	 * Puts every visible row back at 64 pixels, visible and with no spacers. When a child is
	 * missing, it runs layoutChildren once and tries again, so rows added by that pass are reset
	 * too.
	 */
	private void resetItemLayout(boolean flag) {
		int i = 0;
		
		do {
			View view = getChildAt(i);
			if (view == null) {
				layoutChildren();
				view = getChildAt(i);
				if (view == null) {
					break;
				}
			}
			
			View bound  = view.findViewById(R.id.upperBound);
			ViewGroup.LayoutParams params = bound.getLayoutParams();
			params.height = 0;
			bound.setLayoutParams(params);
			
			bound  = view.findViewById(R.id.lowerBound);
			params = bound.getLayoutParams();
			params.height = 0;
			bound.setLayoutParams(params);
			
			params = view.getLayoutParams();
			params.height = 64;
			view.setLayoutParams(params);
			
			view.setVisibility(View.VISIBLE);
			i++;
		} while (true);
	}

	/**
	 * Clearing dragView ends drag handling in onTouchEvent; it must only run while the image is
	 * attached.
	 */
	private void stopDrag() {
		WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		manager.removeView(dragView);
		dragView = null;
		if (dragBitmap != null) {
			dragBitmap = null;
		}
	}

	/**
	 * At touch down the bounds may sit closer to the finger than the thirds; once the finger
	 * crosses a third they widen back. For example, with height 900 and an upper bound of 92,
	 * moving to y 320 sets it to 300.
	 */
	private void updateScrollBounds(int y) {
		if (y >= listHeight / 3) {
			upperScrollBound = listHeight / 3;
		}
		if (y <= (listHeight * 2) / 3) {
			lowerScrollBound = (listHeight * 2) / 3;
		}
	}

	private void updateDragView(int x, int y) {
		if (dragMode == 1) {
			int width = dragView.getWidth();
			float alpha = 0.0F;
			
			// Fade the dragged item out as it moves over the right half
			if (x > width / 2) {
				// Fades from 1 at mid-width to 0 at the right edge; with width 400 and x 300,
				// alpha is 100/200 = 0.5.
				alpha = (float) (width - x) / (width / 2);
			} else {
				alpha = 1.0F;
			}
			
			dragLayoutParams.alpha = alpha;
		}
		dragLayoutParams.y = (y - touchYInItem) + rawYOffset;
		windowManager.updateViewLayout(dragView, dragLayoutParams);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionevent) {
		boolean stop = false;
		
		if (dragListener != null || dropListener != null) {
			switch (motionevent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					
					int x = (int) motionevent.getX();
					int y = (int) motionevent.getY();
					int position = pointToPosition(x, y);
					
					if (position != INVALID_POSITION) {
						ViewGroup viewgroup = (ViewGroup) getChildAt(position - getFirstVisiblePosition());
						TextView handle = ((TextView) viewgroup.findViewById(R.id.listitemTextview));
						
						// Rows whose text starts with ">" can't be dragged and get normal list
						// handling.
						if (handle.getText().toString().startsWith(">")) {
							break;
						}
						
						touchYInItem = y - viewgroup.getTop();
						rawYOffset = ((int) motionevent.getRawY()) - y;
						
						Rect rect = hitRect;
						// The drawing rect's right edge is the text view's width plus its scroll,
						// compared with the touch x in list coordinates.
						handle.getDrawingRect(rect);
						
						// Dragging starts only when the touch is to the right of the text
						if (x > rect.right) {
							viewgroup.setDrawingCacheEnabled(true);
							// The drawing cache must be on before getDrawingCache, and the bitmap
							// is copied from it for the floating image.
							startDrag(Bitmap.createBitmap(viewgroup.getDrawingCache()), y);
							dragPosition = position;
							startPosition = dragPosition;
							listHeight = getHeight();
							int touchSlop = ViewConfiguration.getTouchSlop();
							// With height 900, y 100 and slop 8, the bounds become min(92, 300) =
							// 92 and max(108, 600) = 600, so no scrolling starts right under the
							// finger.
							upperScrollBound = Math.min(y - touchSlop, listHeight / 3);
							lowerScrollBound = Math.max((y + touchSlop), (listHeight * 2) / 3);
							return stop;
						}
						// A touch left of the text clears any drag, so onTouchEvent doesn't drag.
						dragView = null;
					}
			}
		}
		return super.onInterceptTouchEvent(motionevent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionevent) {
		boolean stop = false;
		
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(motionevent);
		}
		if (dragListener != null || dropListener != null) {
			// While a drag is running every event is used here and returns true, so the list
			// neither scrolls nor clicks itself.
			if (dragView != null) {
				switch (motionevent.getAction()) {
					case MotionEvent.ACTION_MOVE:
						
						int x = (int) motionevent.getX();
						int y = (int) motionevent.getY();
						
						updateDragView(x, y);
						
						int insertPosition = getInsertPosition(y);
						
						// A negative position leaves the drag state, row layout and scrolling
						// unchanged for this move.
						if (insertPosition >= 0) {
							if (dragListener != null) {
								// The listener gets the old and new positions before dragPosition
								// takes the new one.
								dragListener.drag(dragPosition, insertPosition);
							}
							dragPosition = insertPosition;
							adjustItemLayout();
							updateScrollBounds(y);
							int scrollStep = 0;
							// Step 16 past the midpoint between the bound and the edge, else 4;
							// with height 900 and bound 600, y 700 gives 4 and y 800 gives 16.
							if (y > lowerScrollBound) {
								if (y > (listHeight + lowerScrollBound) / 2) {
									scrollStep = 16;
								} else {
									scrollStep = 4;
								}
							} else if (y < upperScrollBound) {
								if (y < upperScrollBound / 2) {
									scrollStep = -16;
								} else {
									scrollStep = -4;
								}
							}
							if (scrollStep != 0) {
								// Scrolls by pinning the row at the list's middle scrollStep
								// pixels higher; if the middle falls on a divider, it looks one
								// divider plus 64 pixels lower.
								int listItemPosition = pointToPosition(0, listHeight / 2);
								
								if (listItemPosition == INVALID_POSITION) {
									listItemPosition = pointToPosition(0, (listHeight / 2 + getDividerHeight()) + 64);
								}
								
								View listItem = getChildAt(listItemPosition - getFirstVisiblePosition());
								if (listItem != null) {
									setSelectionFromTop(listItemPosition, listItem.getTop() - scrollStep);
								}
							}
						}
						break;
						
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						
						Rect rect = hitRect;
						// The image's width is read before stopDrag removes it and clears
						// dragView.
						dragView.getDrawingRect(rect);
						stopDrag();
						
						// Drop and reset are skipped only when dragMode is 1 and the release lies
						// past three quarters of the image width.
						if (dragMode != 1 || motionevent.getX() <= (rect.right * 3) / 4) {
							if (dropListener != null) {
								dropListener.drop(startPosition, dragPosition);
							}
							resetItemLayout(false);
						}
						break;
				}
				stop = true;
				return stop;
			}
		}
		return super.onTouchEvent(motionevent);
	}

	/**
	 * Setting either listener turns dragging on.
	 */
	public void setDragListener(DragListener listener) {
		dragListener = listener;
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}
}
