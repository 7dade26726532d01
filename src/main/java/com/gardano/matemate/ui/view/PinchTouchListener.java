/*
 * Adds two-finger pinch zoom on top of the single-finger pan and fling of its parent listener.
 * When the event has more than one pointer and the container allows zoom, it handles the event
 * itself. A second finger going down records the starting distance between the fingers, marks the
 * container as touching and ends any pan. Moves then zoom by how much that distance changes. Any
 * other event goes to the parent's onTouch.
 */
package com.gardano.matemate.ui.view;

import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

public final class PinchTouchListener extends FlingTouchListener
{
  /**
   * Finger distance at the last applied zoom step. It is reset when a second pointer goes down.
   */
  private float previousDistance;

  public PinchTouchListener(MapView mapView)
  {
    super(mapView);
  }

  /**
   * Straight-line distance between two points. FloatMath.sqrt keeps it in float.
   */
  private static float distance(float x1, float y1, float x2, float y2)
  {
    float dx = x2 - x1;
    float dxSquared = dx * dx;
    float dy = y2 - y1;
    float dySquared = dy * dy;
    float sum = dxSquared + dySquared;
    return FloatMath.sqrt(sum);
  }

  public final boolean onTouch(View view, MotionEvent event)
  {
    boolean handled;
    if ((event.getPointerCount() > 1) && (this.container.getZoomEnabled()))
    {
      // Masking drops the pointer-index bits, so pointer down and up match for any finger.
      int action = MotionEvent.ACTION_MASK & event.getAction();
      switch (action)
      {
      case MotionEvent.ACTION_MOVE:
        if (this.container.getTouching())
        {
          // Only the first two pointers are measured, even if more fingers are down.
          float currentDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
          float delta = currentDistance - this.previousDistance;
          // ignore small jitter between the two fingers
          if (Math.abs(delta) > 5.0F)
          {
            Math.min(event.getX(0), event.getX(1));
            Math.max(event.getX(0), event.getX(1));
            Math.min(event.getY(0), event.getY(1));
            Math.max(event.getY(0), event.getY(1));
            // The distance change is scaled before zooming. For example, fingers moving 40 pixels
            // apart zoom by 0.2 and 40 pixels together by -0.2. The base distance only moves when
            // a step is applied, so slow motion builds up until it passes 5 pixels.
            this.container.zoomBy(delta * 0.005F);
            this.previousDistance = currentDistance;
          }
        }
        if (this.container.getGestureListener() != null)
          this.container.getGestureListener().onGestureTap(event);
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        this.container.setTouching(true);
        // Clearing the scale lock stops the parent's move handling from panning, and dropping the
        // tracker keeps the later up from flinging.
        this.container.setScaleLocked(false);
        if (this.velocityTracker != null)
        {
          this.velocityTracker.recycle();
          this.velocityTracker = null;
        }
        this.previousDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        if (this.container.getGestureListener() != null)
          this.container.getGestureListener().onGestureStart(event);
        break;
      case MotionEvent.ACTION_POINTER_UP:
        // Zooming stops as soon as either extra finger lifts.
        this.container.setTouching(false);
        if (this.container.getGestureListener() != null)
          this.container.getGestureListener().onGestureMove(this.container, event, true);
        break;
      default:
        break;
      }
      handled = true;
    }
    else
    {
      handled = super.onTouch(view, event);
    }
    return handled;
  }
}
