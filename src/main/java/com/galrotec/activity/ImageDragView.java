/*
 * Shows a window onto a bitmap that can be larger than the view. setViewSize sets the window to
 * the smaller of bitmap and view size in each dimension and moves it back to the top-left corner.
 * drag then moves it one step inside the bitmap, has cropBitmap copy it into displayBitmap, and
 * redraws, and onDraw centres the result. A bitmap must come from the bitmap constructor or
 * setBitmap first, because setViewSize reads its size.
 */
package com.galrotec.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class ImageDragView extends View{
	//裁剪位图
	int visibleWidth ;
	int visibleHeight ;
	//原图宽高
	int bitmapWidth ;
	int bitmapHeight ; 
	//水平、上下偏移坐标
	private float offsetX ;
	private float offsetY ;
	//每监听一次滑动事件所移动的值
	int step = 20 ;
	//水平、上下是否可以滑动
	boolean horizontalEnabled = true ;
	boolean verticalEnabled = true ;
	//这个view在手机的宽高（单位：px）
	int viewWidth = 0;
	int viewHeight = 0 ;
	
	Paint paint = new Paint() ;
	
	Bitmap sourceBitmap ;
	/**
	 * Holds the current crop, or the whole source until the first drag.
	 */
	Bitmap displayBitmap ;
	
	public ImageDragView(Context context) {
		super(context);
	}

	public ImageDragView(Context context , Bitmap bitmap , int viewWidth , int viewHeight){
		super(context);
		sourceBitmap = bitmap ;
		if(displayBitmap == null){
			displayBitmap = bitmap ;
		}
		setViewSize(viewWidth , viewHeight) ;
	}
	
	public ImageDragView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	/**
	 * 生成裁剪后的位图
	 */
	protected void cropBitmap(){ 
		try{
			// Offsets are truncated to int, and drag keeps them within bitmap size minus visible
			// size, so the rectangle fits. On any Exception or Error the trace is printed and the
			// last crop stays.
			displayBitmap = Bitmap.createBitmap(sourceBitmap , (int)offsetX , (int)offsetY , visibleWidth , visibleHeight)  ;  
		}
		catch(Exception e){
			e.printStackTrace() ;
		}
		catch(Error e){
			e.printStackTrace() ;
		}
	}

	
	/**
	 * 响应事件处理，移动图片位置
	 * @param offX
	 * @param offY
	 */
	protected void drag(float offX , float offY){		
		int maxX = Math.max(bitmapWidth - visibleWidth , 0) ;
		int maxY = Math.max(bitmapHeight - visibleHeight , 0) ;
		
		// Deltas within ±12 are ignored, and any larger one moves a single 20-pixel step, whatever
		// its size. Example: a bitmap 1000 wide in a 480 view gives maxX 520; at offsetX 500 a
		// delta of 30 fails 500 < 500, so offsetX clamps to 520.
		int v = 12 ;
		if(horizontalEnabled){
			if(offX > v){
				if(offsetX < maxX-step){
					offsetX += step ;
				}
				else{
					offsetX = maxX ;
				}			
			}
			else if(offX < -v){
				if(offsetX >= step){
					offsetX -= step ;
				}
				else{
					offsetX = 0 ;
				}		
			}
		}
		if(verticalEnabled){
			if(offY > v){
				if(offsetY < maxY-step){
					offsetY += step ;
				}
				else{
					offsetY = maxY ;
				}
			}
			else if(offY < -v){
				if(offsetY >= step){
					offsetY -= step;
				}
				else{
					offsetY = 0 ;
				}
			}
		}
		//缓存裁剪后的位图
		cropBitmap() ;		
		invalidate() ;
	}
	
	/**
	 * 根据viewWidth、viewHeight，初始化
	 */
	protected void setViewSize(int width , int height){
		offsetX = 0 ;
		offsetY = 0 ;
		viewWidth = width ;
		viewHeight = height ;
		bitmapWidth = sourceBitmap.getWidth() ;
		bitmapHeight = sourceBitmap.getHeight() ;
		
		//位图裁剪最大尺寸为view分辨率
		visibleWidth = Math.min(bitmapWidth, width);
		// A 300-wide bitmap in a 480 view gives visibleWidth 300 and maxX 0, so it cannot move
		// sideways.
		visibleHeight = Math.min(bitmapHeight, height);
		
		ViewGroup.LayoutParams lp = getLayoutParams() ;
		if(lp != null ){
			lp.height = ViewGroup.LayoutParams.FILL_PARENT ;
			lp.width = ViewGroup.LayoutParams.FILL_PARENT ;
			setLayoutParams(lp);
		}
		else{
			setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 
					ViewGroup.LayoutParams.FILL_PARENT));
		}
	}
	
	/**
	 * 设置图片
	 * @param bitmap
	 * @param width
	 * @param height
	 */
	public void setBitmap(Bitmap bitmap  , int width , int height){
		sourceBitmap = bitmap ;	
		displayBitmap = bitmap ;
		setViewSize(width , height) ;
	}
	
	public void recycleBitmaps(){
		if (sourceBitmap != null && sourceBitmap.isRecycled() == false) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		if (displayBitmap != null && displayBitmap.isRecycled() == false) {
			displayBitmap.recycle();
			displayBitmap = null;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(displayBitmap  != null){
			// This can be negative before the first drag: a bitmap 1000 wide in a 480 view draws
			// at -260, centred with both edges cut off.
			int offX = (viewWidth - displayBitmap.getWidth())/2 ;
			int offY = (viewHeight - displayBitmap.getHeight())/2 ;
			
			canvas.drawBitmap(displayBitmap, offX , offY, paint);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
