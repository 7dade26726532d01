/*
 * Plays an animated tutorial read from system/tutorial.json, in which each page holds timed image
 * frames and the pages scroll horizontally over a tiled background strip. init parses the JSON,
 * builds one ImageView per page and decodes the background images; onLayout sizes everything from
 * the measured width and then posts frameRunnable after 10 ms. changePage advances and scrolls to
 * the next page and shows its first frame. changeFrame steps through a page's frames, decoding
 * each bitmap on demand and recycling the previous one. All timers run through one Handler, and
 * stop cancels them and releases the bitmaps.
 */
package com.gardano.matemate.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.gardano.files.AssetUtils;
import com.gardano.matemate.logging.AppLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TutorialView extends FrameLayout
{
	private List backgroundImageNames;
	/**
	 * Runs both timeout runnables on the thread that created the view.
	 */
	private Handler handler = new Handler();
	private int currentPage;
	/**
	 * Index into the current page's frames; it is -1 after a page change so the next changeFrame
	 * shows index 0.
	 */
	private int currentFrame;
	private int pageCount;
	private int totalWidth;
	private Page currentPageObj;
	private Frame currentFrameObj;
	/**
	 * Set around scrollTo in computeScroll so the overridden invalidate ignores the calls that
	 * scrolling makes.
	 */
	private boolean suppressInvalidate = false;
	private List backgroundBitmaps;
	
	/**
	 * Once true, no method here posts another timer.
	 */
	private boolean stopped = false;
	
	private List pageImageViews;
	private List pages;
	
	/**
	 * The measured view width; page n scrolls to n × pageWidth.
	 */
	private int pageWidth;
	
	/**
	 * Scroll duration in milliseconds for a page change.
	 */
	private int pageTransitionInterval;
	LinearLayout pageContainer;
	
	LinearLayout backgroundContainer;
	private PageListener listener;
	private Scroller scroller;
	
	public TutorialView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		init();
	}
	
	/**
	 * frameRunnable is posted when a page's frames run out and after layout; pageRunnable is
	 * posted after each frame's duration.
	 */
	private Runnable frameRunnable = new PageTimeoutTask(this);
	private Runnable pageRunnable = new FrameTimeoutTask(this);
	
	/**
	 * Removing the pending pageRunnable first keeps at most one queued, and nothing is posted
	 * without a current frame. computeScroll calls this whenever no scroll is running, so the
	 * countdown restarts on each such call.
	 */
	private void scheduleNextFrame()
	{
		AppLog.verbose("TutorialView", "Schedule changing frame");
		handler.removeCallbacks(pageRunnable);
		if (this.currentFrameObj != null)
		{
			if (!this.stopped)
				handler.postDelayed(pageRunnable, currentFrameObj.durationMillis);
		}
		else
			AppLog.verbose("TutorialView","Schedule changing frame is null");
		
	}
	
	/**
	 * Detaches the bitmaps from the page views before they are recycled, so no view is left
	 * holding a recycled bitmap.
	 */
	private void recycleImages()
	{
		Iterator imageViews = this.pageImageViews.iterator();
		
		while(imageViews.hasNext())
		{
			ImageView iv = (ImageView)imageViews.next();
			iv.setImageBitmap(null);
		}
		
	}
	
	/**
	 * Cancels both timers first so no callback runs on freed bitmaps, then clears the views and
	 * recycles the background and frame bitmaps. Failures on single recycles are ignored, and any
	 * other error is logged.
	 */
	public final void stop()
	{
		this.stopped = true;
		
		handler.removeCallbacks(frameRunnable);
		handler.removeCallbacks(pageRunnable);
		
		try
		{
			
			if (this.pageImageViews != null)
			{
				this.recycleImages();
				this.pageImageViews.clear();
			}
			
			if (this.backgroundContainer != null)
			{
				this.backgroundContainer.removeAllViews();
			}
			
			if (this.backgroundBitmaps != null)
			{
				Iterator i = this.backgroundBitmaps.iterator();
				while(i.hasNext())
				{
					Bitmap bitmap = (Bitmap)i.next();
					try { bitmap.recycle(); } catch (Exception e){}
				}
				this.backgroundBitmaps.clear();
			}
			
			if (this.pages != null)
			{
				Iterator iPages = this.pages.iterator();
				
				while(iPages.hasNext())
				{
					Page page = (Page)iPages.next();
					Iterator i2 = page.frames.iterator();
					
					while(i2.hasNext())
					{
						Frame frame = (Frame)i2.next();
						try { if (frame.bitmap != null) { frame.bitmap.recycle(); frame.bitmap = null; } } catch (Exception e){}
					}
				}
			}
		}
		catch(Exception e)
		{
			AppLog.errorWithThrowable("TutorialView", "Failed to cleanup tutorial: ", e);
		}
		
		
	}
	
	public final void setPageListener(PageListener listener)
	{
		this.listener = listener;
		// Making the view visible here matters because changePage and changeFrame do nothing while
		// it is hidden.
		setVisibility(View.VISIBLE);
		invalidate();
	}
	
	private void init()
	{
		
		// Starts from an empty layout and fresh lists. Any failure while reading assets is logged
		// and leaves whatever was built so far.
		this.removeAllViews();
		
		this.backgroundImageNames = new LinkedList();
		this.backgroundBitmaps = new LinkedList();
		this.pages = new LinkedList();
		this.pageImageViews = new LinkedList();
		
		scroller = new Scroller(this.getContext());
		
		pageContainer = new LinearLayout(this.getContext());
		
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		
		setFocusable(false);
		setFocusableInTouchMode(false);
		
		try
		{
			// Expected shape: background_images names, pages each with screens that have an image
			// and a duration in seconds, and page_transition_interval in seconds.
			String json = AssetUtils.readAssetString(this.getContext(), "system/tutorial.json");
			
			JSONObject tutorialJson = new JSONObject(json);
			
			JSONArray bgImageNames = tutorialJson.getJSONArray("background_images");
			
			for (int i=0;i<bgImageNames.length();i++)
				this.backgroundImageNames.add(bgImageNames.getString(i));
			
			JSONArray pagesJson = tutorialJson.getJSONArray("pages");
			
			for(int i=0;i<pagesJson.length();i++)
			{
				JSONObject pageJson = pagesJson.getJSONObject(i);
				Page page = new Page(this);
				pages.add(page);
				
				JSONArray screensJson = pageJson.getJSONArray("screens");
				
				for(int i2=0;i2<screensJson.length();i2++)
				{
					JSONObject screenJson = screensJson.getJSONObject(i2);
					
					Frame frame = new Frame(page.view, screenJson.getString("image"), screenJson.getDouble("duration"));
					
					page.frames.add(frame);
				}
				
				// One ImageView per page, centered in its own wrapper; every frame of that page
				// reuses it.
				ImageView imageView = new ImageView(this.getContext());
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2,-2);
				imageView.setLayoutParams(layoutParams);
				imageView.setScaleType(ScaleType.CENTER_INSIDE);
				
				pageImageViews.add(imageView);
				
				LinearLayout layout = new LinearLayout(getContext());
				layout.setGravity(Gravity.CENTER);
				layout.addView(imageView);
				
				pageContainer.addView(layout);
				
			}
			
			this.pageCount = pages.size();
			
			// Converts seconds to milliseconds, so 0.75 becomes 750.
			int pageInterval = (int)(tutorialJson.getDouble("page_transition_interval") * 1000.0);
			this.pageTransitionInterval = pageInterval;
			
			
			Iterator i = this.backgroundImageNames.iterator();
			while(i.hasNext())
			{
				String path = (String)i.next();
				byte[] imageData = AssetUtils.readAssetBytes(this.getContext(), "system/" + path);
				// Background names resolve under system/, like frame images.
				this.backgroundBitmaps.add(BitmapFactory.decodeByteArray(imageData,0,imageData.length));
			}
			
			this.backgroundContainer = new LinearLayout(getContext());
			this.pageContainer.setOrientation(LinearLayout.HORIZONTAL);
			this.pageContainer.setGravity(Gravity.CENTER_VERTICAL);
			this.backgroundContainer.setOrientation(LinearLayout.HORIZONTAL);
			this.backgroundContainer.setGravity(Gravity.CENTER_VERTICAL);
			
			// Added before the page container so the background draws beneath the pages.
			this.addView(backgroundContainer);
			this.addView(pageContainer);
			
		}
		catch(Exception e)
		{
			AppLog.errorWithThrowable("TutorialView", "Failed to initialize tutorial", e);
		}
		
	}
	
	protected boolean awakenScrollBars()
	{
		return false;
	}
	
	/**
	 * Moves to the next page and wraps to 0 after the last one, notifying the listener at that
	 * point; with 3 pages, currentPage 2 triggers onTutorialFinished and then shows page 0. It
	 * then shows the page's first frame and starts a scroll lasting pageTransitionInterval ms.
	 */
	public final void changePage()
	{
		if (this.getVisibility() != View.VISIBLE)
			return;
		
		int pageIndex = currentPage + 1;
		AppLog.verbose("TutorialView", "Change Page " + currentPage + " 1");
		if (pageIndex < 0)
			pageIndex = 0;
		else if (pageIndex >= pages.size())
		{
			if (listener != null)
				listener.onTutorialFinished();
			pageIndex = 0;
		}
		
		if (this.getVisibility() != View.VISIBLE)
			return;
		
		
		boolean pageChanged = pageIndex != currentPage;
		currentPage = pageIndex;
		
		AppLog.verbose("TutorialView", "Changing page to " + this.currentPage + " duration " + this.pageTransitionInterval);
		
		currentPageObj = (Page)pages.get(currentPage);
		
		// Set to -1 so the next changeFrame advances to index 0.
		currentFrame = -1;
		
		// A page without an image view ends the tutorial instead of indexing past the list.
		if (pageImageViews.size() <= currentPage)
		{
			if (listener != null)
				listener.onTutorialFinished();
			return;
		}
		
		ImageView iv = (ImageView)pageImageViews.get(currentPage);

		if (currentFrameObj != null)
		{
			// The previous frame's bitmap is released before this page's first frame is decoded.
			recycleImages();
			if (currentFrameObj.bitmap != null)
			{
				currentFrameObj.bitmap.recycle();
				currentFrameObj.bitmap = null;
			}
		}
		
		// A real page change takes the first frame. When the index wraps back to the same page, as
		// with a single page, the previous frame object is kept and decoded again.
		if (pageChanged)
			currentFrameObj = null;
		
		if (currentFrameObj == null)
			currentFrameObj = (Frame)currentPageObj.frames.get(0);
		
		if (currentFrameObj.bitmap == null)
		{
			byte[] data = AssetUtils.readAssetBytes(currentFrameObj.view.getContext(), "system/" + currentFrameObj.path);
			currentFrameObj.bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		
		iv.setImageBitmap(currentFrameObj.bitmap);
		
		// Scroll distance from the current offset: page 2 with width 480 at scrollX 480 gives a dx
		// of 480.
		int dx = (currentPage*pageWidth) - getScrollX();
		
		scroller.startScroll(getScrollX(), 0, dx, 0, pageTransitionInterval);
		invalidate();
		
	}
	
	/**
	 * Advances within the current page. Past the last frame it posts frameRunnable after the
	 * current frame's duration and shows nothing new. Otherwise it releases the previous bitmap,
	 * decodes the new frame and schedules the one after it.
	 */
	public final void changeFrame()
	{
		if (this.getVisibility() != View.VISIBLE)
			return;
		
		if (currentPageObj == null) return;
		
		int frameCount = currentPageObj.frames.size();
		 
		currentFrame++;
		
		AppLog.verbose("TutorialView", "Changing frame to " + currentFrame + " in " + frameCount + " on page " + currentPage);
		
		if (frameCount <= currentFrame)
		{
			if (!stopped)
			{
				handler.removeCallbacks(frameRunnable);
				handler.postDelayed(frameRunnable, currentFrameObj.durationMillis);
			}
			return;
		}
		
		ImageView iv = (ImageView)pageImageViews.get(currentPage);
		
		// Right after changePage, this recycles the frame 0 shown there, and frame 0 is then
		// decoded again.
		if (currentFrameObj != null)
		{
			recycleImages();
			if (currentFrameObj.bitmap != null)
			{
				currentFrameObj.bitmap.recycle();
				currentFrameObj.bitmap = null;
			}
		}

		currentFrameObj = (Frame)currentPageObj.frames.get(currentFrame);
		
		
		if (currentFrameObj.bitmap == null)
		{
			
			byte[] data = AssetUtils.readAssetBytes(currentFrameObj.view.getContext(), "system/" + currentFrameObj.path);
			currentFrameObj.bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		
		iv.setImageBitmap(currentFrameObj.bitmap);
		
		// Calls super directly, so suppressInvalidate cannot swallow this redraw.
		super.invalidate();
		
		scheduleNextFrame();
		
	}
	
	
	/**
	 * Called during drawing. While the scroller runs, it applies the clamped offset and requests
	 * another pass; once the scroll is finished, it reschedules the frame timer.
	 */
	@Override
	public void computeScroll()
	{
		
		if (scroller.computeScrollOffset()) 
		{
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();
			
			if (x < 0)
				x = 0;
			
			AppLog.debug("TutorialView", "Compute scroll");
			// scrollTo would otherwise invalidate on every step; the single postInvalidate
			// afterwards drives the next animation pass.
			suppressInvalidate = true;
			scrollTo(x, y);
			suppressInvalidate = false;
			postInvalidate();
		}
		else
		{
			AppLog.verbose("TutorialView", "Scroll complete");
			scheduleNextFrame();
		}
	}
	public void invalidate()
	{
		if (!suppressInvalidate)
			super.invalidate();
	}
	
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Rebuilds only when the bounds changed or no width is known yet.
		if (changed || this.totalWidth <= 0)
		{
			// For example, width 480 and 3 pages give 1440; a 512-wide background then needs
			// ceil(1440/512) = 3 tiles, cycling through the background bitmaps.
			totalWidth = getMeasuredWidth() * pageCount;
			pageWidth = getMeasuredWidth();
			AppLog.verbose("TutorialView", "Tutorial total width: " + totalWidth);
			
			this.backgroundContainer.removeAllViews();			
			
			// Needs at least one background bitmap; its size is used for every tile.
			Bitmap bitmap = (Bitmap)backgroundBitmaps.get(0);
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			
			int imageCount = (int)Math.ceil((float)totalWidth / bitmapWidth);			
			AppLog.verbose("TutorialView","Tutorial BG Image Count: " + imageCount + " bg image width " + bitmapWidth);
			
			for(int i=0;i<imageCount;i++)
			{
				int index = i % backgroundBitmaps.size();
				
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(bitmapWidth, bitmapHeight);
				ImageView imageView = new ImageView(getContext());
				imageView.setImageBitmap((Bitmap)backgroundBitmaps.get(index));
				imageView.setScaleType(ScaleType.FIT_XY);				
				imageView.setLayoutParams(layoutParams);
				backgroundContainer.addView(imageView);
			}

			
			// Each page wrapper fills exactly one view-sized screen of the strip.
			for(int i=0;i<pageContainer.getChildCount();i++)
			{
				LinearLayout childLayout = (LinearLayout)pageContainer.getChildAt(i);
				int width = this.pageWidth;
				int height = this.getMeasuredHeight();
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
				childLayout.setLayoutParams(layoutParams);
			}
			
			LayoutParams layoutParams = new LayoutParams(totalWidth, getMeasuredHeight());
			this.backgroundContainer.setLayoutParams(layoutParams);
			this.pageContainer.setLayoutParams(layoutParams);
			
	
			this.backgroundContainer.setVisibility(View.VISIBLE);
			this.pageContainer.setVisibility(View.VISIBLE);
			
			// Steps back one page so the next changePage lands on the page that was current; on
			// first layout, 0 becomes -1 and changePage then selects 0.
			currentPage--;
			
			if(!this.stopped)
			{
				handler.removeCallbacks(frameRunnable);
				handler.postDelayed(frameRunnable, 10);
			}
		}
		super.onLayout(changed,l,t,r,b);
	}
	
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	
	
	
	/**
	 * Vertical offsets are ignored; only horizontal scrolling applies.
	 */
	public void scrollBy(int aXoffset, int aYoffset)
	{		
		scrollTo(this.getScrollX() + aXoffset, 0);
	}
	
	/**
	 * Scrolling is ignored when there are no pages, and y is always forced to 0.
	 */
	public void scrollTo(int aXoffset, int aYoffset)
	{
		if (this.pageCount > 0)
			super.scrollTo(aXoffset, 0);
	}

}
