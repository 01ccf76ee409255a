/*
 * Draws the image, then, when an overlay drawable is set and marked visible, draws the overlay in
 * the top-right corner, scaled down to fit the view while keeping its aspect ratio.
 */
package com.talvevia.countrywide.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class OverlayImageView extends ImageView {

    private Drawable overlayDrawable;
    private boolean overlayVisible;

    public OverlayImageView(Context context) {
        super(context);
    }

    public OverlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setOverlayDrawable(Drawable overlayDrawable) {
        this.overlayDrawable = overlayDrawable;
        requestLayout();
    }
    
    public void setOverlayVisible(boolean overlayVisible) {
        // Only stores the flag; it is read at the next draw.
        this.overlayVisible = overlayVisible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if ( overlayDrawable != null && overlayVisible ) {
            int vw = this.getMeasuredWidth();
            int vh = this.getMeasuredHeight();
            
            float ow = overlayDrawable.getIntrinsicWidth();
            float oh = overlayDrawable.getIntrinsicHeight();
            
            // Width is fitted first, then height: a 200x100 overlay in a 100x30 view scales by 0.5
            // to 100x50, then by 0.6 to 60x30, giving bounds (40, 0, 100, 30).
            if ( ow > vw) {
                float scale = (float) vw / ow;
                ow = ow * scale;
                oh = oh * scale;
            }
            
            if ( oh > vh) {
                float scale = (float) vh / oh;
                ow = ow * scale;
                oh = oh * scale;
            }
            
            Rect bounds = new Rect( vw - (int)ow,0,vw,(int) oh);
            
            overlayDrawable.setBounds(bounds);
            overlayDrawable.draw(canvas);
        }
    }

   
}
