/*
 * Lets the user drag a list row to a new place and reports the move to a DropListener. On
 * ACTION_DOWN, onInterceptTouchEvent picks the touched row, copies it into a bitmap and shows it
 * in a floating window through createDragView. onTouchEvent then moves that window with the finger
 * and tracks the target row through getDropPositionAt. On UP or CANCEL it removes the window,
 * calls onItemDrop and lays the list out again. Dragging runs only while dropListener and dragView
 * are both set.
 */
package com.galrotec.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

// 拖动ListView的核心类
public class ListDragView extends ListView {
	
	private ImageView dragView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams dragLayoutParams;
    private Bitmap dragBitmap;
    private int dragPosition;
    private int dropPosition;
    private int dragOffset;
	private int touchOffsetY;
	private int screenOffsetY;
	int lowerScrollBound;
	int upperScrollBound;
	private Rect hitRect = new Rect();
	private int dragBackgroundColor = Color.TRANSPARENT;
	
	int displayWidth;
	int displayHeight;
	
	private DropListener dropListener;
	
	private int listHeight;
	
	private ViewGroup dragItem;
    private final int touchSlop;
    private boolean reserveFooter;
    private Display display = null;
    
	/**
	 * Only this constructor gets the window manager and display size that createDragView,
	 * moveDragView and getDropPositionAt use; it runs after the three-argument one, so its
	 * dragOffset of 26 replaces the 32 set there.
	 */
	public ListDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();
        dragOffset = 26;
    }
	
	public ListDragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragOffset = 32;
        dragItem = null;
        display = null;
        displayWidth = 0;
        displayHeight = 0;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
	
	/**
	 * Shifts the finger y by the grab offset and a fixed margin, then finds the row there.
	 * Example: y 300, touchOffsetY 20, dragOffset 26 gives 254; if that hits position 4 while
	 * dragPosition is 5, 4 is at or above the dragged row, so 5 is returned. A miss above the list
	 * gives 0, and any other miss gives -1.
	 */
	private int getDropPositionAt(int y) {
		y = y - touchOffsetY - dragOffset;
		
		int position = getChildPositionAt(displayWidth / 2, y);
		if (position >= 0) {
			if (position <= dragPosition)
				position++;
		} else if (y < 0)
			position = 0;

		return position;
	}
    
    private void removeDragView() {
    	if (dragView != null) {
			WindowManager manager = (WindowManager) getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			manager.removeView(dragView);
			dragView.setImageDrawable(null);
			dragView = null;
		}
		// dragBitmap is only set after dragItem has been assigned in onInterceptTouchEvent, so
		// dragItem is non-null here.
		if (dragBitmap != null) {
			dragItem.destroyDrawingCache();
			dragBitmap.recycle();
			dragBitmap = null;
		}
    }
    
    /**
     * Only the vertical position follows the finger, and x is ignored. Example: rawY 500 and view
     * y 300 give screenOffsetY 200; with touchOffsetY 20 the copy's top sits at screen y 480.
     */
    private void moveDragView(int x, int y) {
    	dragLayoutParams.alpha = 0.8F;
		dragLayoutParams.y = y - touchOffsetY + screenOffsetY;
		windowManager.updateViewLayout(dragView, dragLayoutParams);
    }
    
    private void createDragView(Bitmap bitmap, int y) {
    	removeDragView();
    	dragLayoutParams = new WindowManager.LayoutParams();
		// y counts from the top of the screen.
		dragLayoutParams.gravity = Gravity.TOP;
		dragLayoutParams.x = 0;
		dragLayoutParams.y = y - touchOffsetY + screenOffsetY;
		dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// FLAG_NOT_TOUCHABLE lets touches pass through the floating copy to the list, which keeps
		// receiving the move and up events.
		dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		dragLayoutParams.format = PixelFormat.TRANSLUCENT;
		dragLayoutParams.windowAnimations = 0;
		ImageView imageView = new ImageView(getContext());
		imageView.setBackgroundColor(dragBackgroundColor);
		imageView.setImageBitmap(bitmap);
		dragBitmap = bitmap;
		windowManager.addView(imageView, dragLayoutParams);
		dragView = imageView;
    }
    
    /**
     * Scans children from the bottom up and returns the first one whose hit rectangle holds the
     * point; the result is reused in hitRect.
     */
    private int getChildPositionAt(int x, int y) {
    	int i = 0;
    	
    	Rect rect = hitRect;
		int position = -1;

		// Every visible child can be a hit, the bottom one too; the result is an adapter position.
		for (i = getChildCount() - 1;; i--) {
			if (i < 0) {
				position = -1;
				break;
			} else{
				getChildAt(i).getHitRect(rect);
				if (rect.contains(x, y)){
					position = getFirstVisiblePosition() + i;
					break;
				}
			}
				
		}
		return position;
    }
    
    private void updateDropTarget() {
    	int target = dropPosition;
        if(dropPosition > dragPosition) {
        	target++;
        }
        int index = 0;
    	View dragChild = getChildAt(dragPosition - getFirstVisiblePosition());
    	for(View v= null;(v= getChildAt(index)) != null; index++){
    		if(v.equals(dragChild) && dropPosition == dragPosition){
    			
    		}
    	}
    	
    }
    
    /**
     * Walks the child indices until it finds an empty slot, then lays the children out again and
     * stops if that slot is still empty. With isNotify it resets the adapter first and restores
     * the first visible position and its top offset, so the scroll position survives.
     */
    private void refreshLayout(boolean isNotify) {
    	
        int i= 0;
        
        do{
        	if(getChildAt(i) == null) {
        		if(isNotify) {
	            	int refreshPos = getFirstVisiblePosition();
	                int refreshTop = getChildAt(0).getTop();
	                setAdapter(getAdapter());
	                setSelectionFromTop(refreshPos, refreshTop);
        		}
                layoutChildren();
                if(getChildAt(i) == null)
                    break;
        	}
            i++;
        }while(true);
    }
    
    public void setDropListener(DropListener listener) {
    	dropListener = listener;
    }
    
    public void setReserveFooter(boolean isReserve) {
    	reserveFooter = isReserve;
    }
    
    public boolean onInterceptTouchEvent(MotionEvent event) {
    	if(dropListener != null) {
    		switch(event.getAction()) {
    		case MotionEvent.ACTION_DOWN:
    			int x = (int)event.getX();
    			int y = (int)event.getY();
    			int p = pointToPosition(x, y);
        		if(p != INVALID_POSITION){
	                dragItem = (ViewGroup)getChildAt(p - getFirstVisiblePosition());
	                // touchOffsetY is the finger's distance below the row top, and screenOffsetY
	                // turns view coordinates into screen coordinates for the floating window.
	                touchOffsetY = y - dragItem.getTop();
	                screenOffsetY = (int)event.getRawY() - y;
	                // Rows near the end cannot be dragged: with 10 items, reserveFooter blocks
	                // positions 8 and 9, and otherwise only 9 is blocked.
	                if(reserveFooter && getCount() - p < 3) {
	                    return false;
                    }
	                if(!reserveFooter && getCount() - p < 2) {
	                    return false;
                    }
	                View dragImage = dragItem.findViewById(R.id.imageView2);
	                if(dragImage != null) {
	                    Rect rect = hitRect;
	                    rect.left = dragImage.getLeft() + 20;
	                    rect.right = displayWidth;
	                    rect.top = dragImage.getTop();
	                    rect.bottom = dragImage.getBottom();
	                    // A drag starts only when the touch lies right of imageView2's left edge
	                    // plus 20 pixels; a touch elsewhere clears dragView so the list handles
	                    // the gesture as usual.
	                    if(x > rect.left && x < rect.right) {
	                        dragItem.setDrawingCacheEnabled(true);
	                        Bitmap dragBitmap = Bitmap.createBitmap(dragItem.getDrawingCache());
	                        createDragView(dragBitmap, y);
	                        dragPosition = p;
	                        dropPosition = p;
	                        listHeight = getHeight();
	                        // Example: listHeight 900, y 100 and touchSlop 16 give an upper bound
	                        // of min(84, 300) = 84 and a lower bound of max(116, 600) = 600.
	                        upperScrollBound = Math.min(y - touchSlop, listHeight / 3);
	                        lowerScrollBound = Math.max(y + touchSlop, (listHeight * 2) / 3);
	                        // The event is not intercepted even when a drag starts; the drag goes
	                        // on in onTouchEvent, which checks dragView.
	                        return false;
	                    }
	                }
	                dragView = null;
                }
    			break;
    		}
    	}
        return super.onInterceptTouchEvent(event);
    }
    
    public boolean onTouchEvent(MotionEvent event){
    	boolean flag = false;
    	int action;
    	if(dropListener != null && dragView != null) {
    		switch(action = event.getAction()) {
    		default:
    			break;
    		case MotionEvent.ACTION_DOWN:
    		case MotionEvent.ACTION_MOVE: {
	            int x = (int)event.getX();
	            int y = (int)event.getY();
	            moveDragView(x, y);
	            int p = getDropPositionAt(y);
	            if(p >= 0) {
	                // dropPosition is rewritten only on DOWN or when the target row changes, which
	                // skips repeated updates for the same row.
	                if(action == MotionEvent.ACTION_DOWN || p != dropPosition) {
	                    dropPosition = p;
	                    updateDropTarget();
	                }
	            }
	            break;
	        }
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_UP: {
	        	Rect rect = hitRect;
		        dragView.getDrawingRect(rect);
		        removeDragView();
		        // The drop is reported only when both positions lie before the last item; with 10
		        // items that means positions 0 to 8.
		        if(dropListener != null && dropPosition >= 0 && dropPosition < getCount() - 1 && dragPosition < getCount() - 1)
		            dropListener.onItemDrop(dragPosition, dropPosition);
		        refreshLayout(false);
		        break;
	        }
     	}
    		
    		// Every event is consumed while a drag is active, so the list does not scroll or click
    		// during it.
    		flag = true;
    	} else {
    		flag = super.onTouchEvent(event);
    	}
    	return flag;
    }
}
