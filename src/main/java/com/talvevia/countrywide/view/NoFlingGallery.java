/*
 * Splits each touch between the gallery and a ZoomableImageView on the selected page. One-finger
 * moves go first to the image's pan, and two-finger moves to its zoom. If the image takes the
 * move, or other than one finger is down, the gallery gets a cancel; otherwise it gets the event,
 * preceded by a synthetic down when no gallery gesture is running. The actionStarted flag is
 * shared with onDraw, which eases any self-scroll from onScroll back to zero between gestures.
 */
package com.talvevia.countrywide.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Gallery;

import com.talvevia.countrywide.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

public class NoFlingGallery extends Gallery {
    
    /**
     * Snapshot of one pointer's position; each move stores a new instance, so the previous one
     * stays intact for computing the delta.
     */
    private static class PointerStatus {
        float x;
        float y;
    }
    
    /**
     * True when pan or zoom consumed the current event; reset at the start of every event that
     * takes the image path.
     */
    private boolean childActed;
    /**
     * True while the gallery has been given a down for the gesture in progress; cleared on a
     * pointer down, on cancel and on up.
     */
    private boolean actionStarted;
    
    /**
     * Last known position per pointer id, written on each down and on each one- or two-pointer
     * move.
     */
    private Map<Integer,PointerStatus> pointers = new HashMap<Integer,PointerStatus>();
    
    public NoFlingGallery(Context context) {
        super(context);
        
    }

    public NoFlingGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoFlingGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Returns false without calling Gallery's handler, so a swipe never flings across pages.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
       View current = getSelectedView();
       
       // The image is either the selected view itself or the view named gallery_item_image inside
       // a selected FrameLayout.
       ZoomableImageView zoomableImageView = null;
       if ( current instanceof ZoomableImageView ) {
           zoomableImageView = (ZoomableImageView) current;
       } else if ( current instanceof FrameLayout){
           FrameLayout frame = (FrameLayout) current;
           if ( frame.findViewById(ResourceUtil.getViewResourceId(getContext(), "gallery_item_image")) != null &&
                   frame.findViewById(ResourceUtil.getViewResourceId(getContext(), "gallery_item_image")) instanceof ZoomableImageView ) {
               
               zoomableImageView = (ZoomableImageView) 
                       frame.findViewById(ResourceUtil.getViewResourceId(getContext(), "gallery_item_image"));
           }
       }
           
       if ( zoomableImageView == null ) {
           super.onTouchEvent(event);
           
       } else {
           int action = event.getAction() & MotionEvent.ACTION_MASK;
           // For a second finger's ACTION_POINTER_DOWN the action word is 5 plus 1 shifted left by
           // 8, i.e. 261, so action is 5 and the index is (261 - 5) >> 8 = 1.
           int index = (event.getAction() - action) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
           
           int pointerCount = event.getPointerCount();
           float newDistance;
           
           childActed = false;
           if ( (action==MotionEvent.ACTION_DOWN) || (action==MotionEvent.ACTION_POINTER_DOWN) ) {
               PointerStatus pointerStatus = new PointerStatus();
               pointers.put(event.getPointerId(index), pointerStatus);
               pointerStatus.x = event.getX(index);
               pointerStatus.y = event.getY(index);
               // A new finger ends the gallery's gesture, so the next single-pointer event it
               // receives is preceded by a synthetic down.
               actionStarted = false;
               
           } else if (  action==MotionEvent.ACTION_MOVE ) {            
               if (pointerCount == 1) {
                   int id0 = event.getPointerId(0);
                    
                   PointerStatus pointerStatus0 = pointers.get(id0);
                   PointerStatus newPointerStatus0 = new PointerStatus();
                   newPointerStatus0.x = event.getX(0);
                   newPointerStatus0.y = event.getY(0);
                   pointers.put(id0, newPointerStatus0);
                   
                   // With no earlier position for this id, the move only records the point.
                   if ( pointerStatus0 != null ) {
                       float xChange = newPointerStatus0.x - pointerStatus0.x;
                       float yChange =  newPointerStatus0.y - pointerStatus0.y;
                       childActed = zoomableImageView.pan(xChange, yChange);
                   } 
                   
               } else if (pointerCount == 2) {
                   int id0 = event.getPointerId(0);
                   int id1 = event.getPointerId(1);
                   
                   PointerStatus pointerStatus0 = pointers.get(id0);
                   PointerStatus pointerStatus1 = pointers.get(id1);

                   PointerStatus newPointerStatus0 = new PointerStatus();
                   newPointerStatus0.x = event.getX(0);
                   newPointerStatus0.y = event.getY(0);
                   
                   PointerStatus newPointerStatus1 = new PointerStatus();
                   newPointerStatus1.x = event.getX(1);
                   newPointerStatus1.y = event.getY(1);
                   
                   pointers.put(id0, newPointerStatus0);
                   pointers.put(id1, newPointerStatus1);
                   
                   // The zoom factor reduces to new over old distance, e.g. 100 to 150 px gives
                   // (150 - 100) / 100 + 1 = 1.5, applied about the new midpoint.
                   if ( pointerStatus0 != null && pointerStatus1 != null ) {
                       // Determine old distance between the two pointers.
                       float oldDistance = getDistance(pointerStatus0, pointerStatus1);
                       
                       // Determine new distance
                       newDistance = getDistance(newPointerStatus0, newPointerStatus1);
                       
                       // Determine change
                       float change = (newDistance - oldDistance) / oldDistance + 1f;
                       
                       // Determine midpoint between pointers
                       float x = (newPointerStatus0.x + newPointerStatus1.x) / 2f;
                       float y = (newPointerStatus0.y + newPointerStatus1.y) / 2f;
                       childActed = zoomableImageView.zoom(change, x, y);
                   }
               } 
               
            }

            // If the child has acted on itself then cancel any action so the parent can't act
            if ( childActed || pointerCount != 1 ) {
                // A cancel copy stops the gallery from scrolling while the image pans or zooms.
                MotionEvent cancelEvent = MotionEvent.obtain(event);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancelEvent);
                actionStarted = false;
            } else {
                if ( !actionStarted ) {
                    // Without a prior down, such as after a cancel, a down copy at the current
                    // position restarts the gallery's gesture tracking before the real event.
                    MotionEvent startEvent = MotionEvent.obtain(event);
                    startEvent.setAction(MotionEvent.ACTION_DOWN);                   
                    super.onTouchEvent(startEvent);
                    actionStarted = true;
                }
                
                super.onTouchEvent(event);
                
                // The gesture is over, so onDraw may ease the gallery's own scroll back.
                if ( ( action == MotionEvent.ACTION_UP ) || ( action == MotionEvent.ACTION_CANCEL ) ) {
                    actionStarted = false;
                }
            }
        }
        
        return true;         
    }
    
    /**
     * Distance is cut to whole pixels by the int cast: dx 3.6 and dy 4.8 give sqrt(36) = 6.
     */
    private static float getDistance(PointerStatus pointerStatus0, PointerStatus pointerStatus1) {
        float dx = Math.abs(pointerStatus0.x - pointerStatus1.x);
        float dy = Math.abs(pointerStatus0.y - pointerStatus1.y);
        int distance = (int) Math.sqrt(dx*dx + dy*dy);
        return distance;
    }

    /**
     * An empty body without super, so a long press triggers nothing.
     */
    @Override
    public void onLongPress(MotionEvent e) { 
        // do nothing
    }
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        View selected = getSelectedView();

        if ( selected != null ) {
            // If Gallery's scroll left the selected view in place, the gallery scrolls its own
            // content by distanceX instead, which onDraw later eases back.
            int scrollX = selected.getLeft();
            super.onScroll(e1, e2, distanceX, distanceY);
            if ( scrollX == selected.getLeft() ) {
                // The selected view is not scrolling so allow self scrolling
                float newDistance = getScrollX() + distanceX;
                scrollTo((int)newDistance, 0);
            }
        }
        return true;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each frame moves the offset 90% of the way toward zero and redraws: 100 becomes 90, 81,
        // 72, and the int cast ends at 0 once 1 becomes 0.9.
        if ( !actionStarted && getScrollX() != 0 ) {
            scrollTo((int) ( getScrollX() * 0.9 ), 0);
            invalidate();
        }
    }
}
