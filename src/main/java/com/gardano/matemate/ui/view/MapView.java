/*
 * Scrollable, zoomable container for a MapInternalView that holds the scale, clamps scrolling to
 * the zoomed map size, and animates flings and centering with a Scroller. Touch goes to a
 * PinchTouchListener, or to a FlingTouchListener if the pinch listener cannot be created. Scale
 * changes resize the tile view through setZoom and scroll so the focus point ends up centered;
 * setTouching(false) then commits the final size and tile level. computeScroll moves the view
 * along running animations, and the scrolling flag suppresses invalidations while it does.
 */
package com.gardano.matemate.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Display;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.logging.MapSize;
import com.gardano.matemate.ui.RootActivity;

@SuppressWarnings({"EmptyCatchBlock"})
public final class MapView extends FrameLayout {

    private MapInternalView tileView;
    private OnTouchListener touchListener;
    private boolean multiTouchSupported;
    private Scroller scroller;
    private long lastScrollTime;
    private long lastTouchTime;
    private int lastX, lastY, touchX, touchY;
    // The scale at which the base map covers the display's longer side in both directions; it
    // stays 1 when the base is already that large.
    private float fitScale;
    // Map point to center on during a scale change; setTouching clears it, and when it is null the
    // view center is used.
    private Point focusPoint;
    private float scale;
    private boolean zoomEnabled, panEnabled, pinchEnabled;
    // maxScale is the tile view's scale ratio; minScale starts at 1 and is raised in the
    // constructor so the map fills the display.
    private float minScale, maxScale;
    private MapGestureListener gestureListener;
    private boolean scrolling, touching;
    private String mapName;
    private boolean drawEnabled;
    private boolean scaleLocked;
    private Handler handler = new Handler();

    public MapView(Context context, String name) {
        super(context);

        tileView = new MapInternalView(getContext(), name);
        mapName = name;

        // Any Throwable from creating the pinch listener, including errors, falls back to the
        // fling listener and marks multitouch as unsupported.
        try {
            touchListener = new PinchTouchListener(this);
            setOnTouchListener(touchListener);
            multiTouchSupported = true;
        } catch (Throwable e) {
            touchListener = new FlingTouchListener(this);
            setOnTouchListener(touchListener);
            multiTouchSupported = false;
            AppLog.verbose("MapView2", "NO MULTITOUCH");
        }

        scroller = new Scroller(getContext());
        lastScrollTime = 0;
        lastTouchTime = 0;
        lastX = lastY = touchX = touchY = 0;
        fitScale = 1;
        scale = 1;

        zoomEnabled = true;
        panEnabled = true;
        pinchEnabled = true;

        minScale = 1f;
        maxScale = tileView.getScaleRatio();

        scrolling = false;
        drawEnabled = true;

        addView(tileView);

        // The longer display side is used for both axes, so the map fills the screen in either
        // orientation.
        Display display = RootActivity.getInstance().getWindowManager().getDefaultDisplay();
        float maxSize = Math.max(display.getWidth(), display.getHeight());

        MapSize baseSize = tileView.getBaseSize();

        // For example, a 1920 px display and a 1000x800 base give scales 1.92 and 2.4; the larger,
        // 2.4, becomes minScale so both dimensions cover the screen.
        if (baseSize.width < maxSize || baseSize.height < maxSize) {
            float xScale = maxSize / baseSize.width;
            float yScale = maxSize / baseSize.height;
            minScale = Math.max(xScale, yScale);
            fitScale = minScale;

            // Scale is still 1 and the new minimum is above 1 here, so the fit scale is applied
            // right away.
            if (scale < fitScale) {
                setScale(fitScale, false);
            }
            AppLog.verbose("MapView2", "Set min scale to: " + minScale);
        }
    }

    // Converts a screen point to full-resolution map coordinates: it adds the scroll offset,
    // divides by scale to get base pixels, then multiplies by maxScale. For example, scroll 500,
    // touch 100, scale 2 and maxScale 4 give (600 / 2) * 4 = 1200.
    public Point screenToMap(Point screenPoint) {

        float x = screenPoint.x;
        float y = screenPoint.y;

        x += getScrollX();
        y += getScrollY();

        x = (x / scale) * maxScale;
        y = (y / scale) * maxScale;

        return new Point((int) x, (int) y);
    }

    public MapInternalView getTileView() {
        return tileView;
    }

    // delta is relative: 0.1 grows the scale by ten percent and -0.1 shrinks it by ten percent.
    public void zoomBy(float delta) {
        setScale(scale + (scale * delta), true);
    }

    // Does nothing when zoom is disabled or when the clamped scale equals the current one.
    public void setScale(float newScale, boolean redraw) {

        if (!zoomEnabled) {
            return;
        }

        if (newScale > maxScale) {
            newScale = maxScale;
        } else if (newScale < minScale) {
            newScale = minScale;
        }

        if (newScale != scale) {
            MapSize curSize = tileView.getCurrentSize();
            float x, y;
            if (focusPoint != null) {
                x = focusPoint.x;
                y = focusPoint.y;
            } else {
                x = getScrollX() + (getWidth() / 2);
                y = getScrollY() + (getHeight() / 2);
            }

            // Records the focus as a fraction of the current size so the same map point can be
            // found at the new size.
            float ratioX = x / curSize.width;
            float ratioY = y / curSize.height;

            tileView.setZoom(newScale, redraw);

            curSize = tileView.getCurrentSize();

            // For example, a focus at 500 of 1000 px (ratio 0.5) lands at 1000 of 2000 px after
            // doubling; subtracting half the view size then puts that point at the view's center.
            x = ratioX * curSize.width;
            y = ratioY * curSize.height;

            x = x - (getWidth() / 2);
            y = y - (getHeight() / 2);
            scale = newScale;

            // The overridden scrollTo clamps the result to the new map size.
            scrollTo(Math.round(x), Math.round(y));

            if (!scrolling) {
                super.invalidate();
            }
        }
    }

    // Starts a Scroller fling bounded to the zoomed map's scroll range; computeScroll then applies
    // it frame by frame.
    public void fling(int xVelocity, int yVelocity) {
        scroller.fling(
                getScrollX(),
                getScrollY(),
                xVelocity,
                yVelocity,
                0,
                tileView.getCurrentSize().width - getWidth(),
                0,
                tileView.getCurrentSize().height - getHeight());
        if (!scrolling) {
            super.invalidate();        // animate
        }
    }

    // Scrolls so position is horizontally centered and either vertically centered (tap == -1) or
    // tap pixels below the top edge.
    public void centerOn(Point position, float tap) {

        Point lastPosition = new Point(position);
        lastPosition.x -= getWidth() / 2;

        // This means do vertical center

        if (tap == -1) {
            lastPosition.y -= getHeight() / 2;
        } else {
            lastPosition.y -= tap;
        }

        final int scrollPadding = 0;
        int x = lastPosition.x;
        int y = lastPosition.y;

        // x and y become deltas from the current scroll, which the clamping below turns into
        // absolute positions and back.
        x -= getScrollX();
        y -= getScrollY();

        if (getChildCount() == 0) {
            return;
        } else if (AnimationUtils.currentAnimationTimeMillis() - lastScrollTime > 250) {

            int sy = getScrollY();
            int sx = getScrollX();

            int maxX = tileView.getCurrentSize().width - getWidth();
            int maxY = tileView.getCurrentSize().height - getHeight();

            // Clamps to the far edge first and to zero second, so when the map is smaller than the
            // view the target ends up at 0.
            int left = y + sy;

            if (left > maxY) {
                y = maxY;
            } else {
                y = left;
            }

            if ((x + sx) > maxX) {
                x = maxX;
            } else {
                x += sx;
            }

            y -= sy;
            x -= sx;

            left = y + sy;

            if (left < scrollPadding) {
                y = scrollPadding;
            } else {
                y = left;
            }

            if ((x + sx) < scrollPadding) {
                x = scrollPadding;
            } else {
                x += sx;
            }

            y -= sy;
            x -= sx;

            // startScroll takes the start position and the deltas computed above.
            scroller.startScroll(sx, sy, x, y);
            if (!scrolling) {
                super.invalidate();
            }
        } else {
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            // scrollBy goes through the overridden scrollTo, which clamps the result.
            scrollBy(x, y);
        }
        lastScrollTime = AnimationUtils.currentAnimationTimeMillis();
    }

    public void setGestureListener(MapGestureListener listener) {
        gestureListener = listener;
    }

    public void setScaleLocked(boolean locked) {
        scaleLocked = locked;
    }

    public OnTouchListener getTouchListener() {
        return touchListener;
    }

    // Ending a touch commits the live size: updateBounds(false) picks the tile level for the final
    // zoom and a redraw follows. The focus point is cleared in both cases.
    public void setTouching(boolean value) {
        touching = value;
        if (!value) {
            tileView.updateBounds(false);
            tileView.requestRedraw();
        }
        focusPoint = null;
    }

    public Point getScrollPosition() {
        return new Point(getScrollX(), getScrollY());
    }

    // Advances any Scroller animation and posts another invalidate while one is running; scrolling
    // is set around scrollTo so the invalidate overrides below skip the redraws it triggers.
    public void computeScroll() {
        boolean animation = false;
        if (scroller.computeScrollOffset()) {
            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();
            scrolling = true;
            scrollTo(newX, newY);
            scrolling = false;
            animation = true;
        }

        if (animation) {
            postInvalidate();
        }
    }

    public boolean getZoomEnabled() {
        return zoomEnabled;
    }

    public MapGestureListener getGestureListener() {
        return gestureListener;
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public boolean getScaleLocked() {
        return scaleLocked;
    }

    public boolean getTouching() {
        return touching;
    }

    // Invalidations are dropped while computeScroll is scrolling, because it posts its own.
    public void invalidate() {
        if (!scrolling) {
            super.invalidate();
        }
    }

    public void invalidate(int left, int top, int right, int bottom) {
        if (!scrolling) {
            super.invalidate(left, top, right, bottom);
        }
    }

    public void invalidate(Rect rect) {
        if (!scrolling) {
            super.invalidate(rect);
        }
    }

    public float getScale() {
        return scale;
    }

    public Scroller getScroller() {
        return scroller;
    }

    public float getTileRatio() {
        return tileView.getTileRatio();
    }

    // Children are not laid out here; the tile view sizes and places itself in updateBounds.
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            AppLog.verbose("MapView2",
                String.format("%d/%d/%d/%d", l, t, r, b));
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // Clamps each axis to [0, map size - view size]. When the map is smaller than the view on an
    // axis, that bound is negative, the clamped value fails the check below, and the call is
    // ignored.
    public void scrollTo(int x, int y) {

        int maxX = tileView.getCurrentSize().width - getWidth();
        int maxY = tileView.getCurrentSize().height - getHeight();
        if (x < 0) {
            x = 0;
        }
        if (x > maxX) {
            x = maxX;
        }
        if (y < 0) {
            y = 0;
        }
        if (y > maxY) {
            y = maxY;
        }

        boolean legalScroll =
                x >= 0 &&
                        x <= tileView.getCurrentSize().width - getWidth() &&
                        y >= 0 &&
                        y <= tileView.getCurrentSize().height - getHeight();
        if (legalScroll) {
            super.scrollTo(x, y);

        }
    }

    // Keeps touchListener in step so getTouchListener returns the listener set last.
    public void setOnTouchListener(OnTouchListener listener) {
        super.setOnTouchListener(listener);
        touchListener = listener;
    }

}
