/*
 * Pans and zooms an ImageView by editing the matrix from getImageMatrix. Each request is first
 * tried on a scratch matrix and checked against edge or scale limits. Only an accepted change is
 * written back and invalidated, and the boolean result reports acceptance. Deselecting restores
 * the baseline matrix.
 */
package com.talvevia.countrywide.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose image matrix can be panned and zoomed. The matrix at an image's first draw is the
 * baseline that zoom-out cannot go below.
 */
public class ZoomableImageView extends ImageView {
    
    /**
     * Null until the first draw after a new bitmap; originalValues holds its nine entries for
     * zoom's limits and blending.
     */
    private Matrix originalMatrix;
    private float[] originalValues = new float[9];
    /**
     * Scratch matrix and values reused by pan and zoom to test a change before applying it.
     */
    private Matrix testMatrix = new Matrix(); 
    private float[] testValues = new float[9];

    public ZoomableImageView(Context context) {
        super(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new image takes its own baseline at the next draw.
        originalMatrix = null;
    }
    
    public boolean pan(float xChange, float yChange) {
        boolean xAllowTranslate = false;
        boolean yAllowTranslate = false;
        Matrix imageMatrix = getImageMatrix();
        
        Drawable drawable = getDrawable();
        testMatrix.set(imageMatrix);
        testMatrix.postTranslate(xChange, yChange);
               
        if (drawable != null) {
            
            // Maps the image's top-left and bottom-right corners through the trial matrix to find
            // where its edges would land.
            float[] testPoints = new float[] { 0f, 0f, 
                    drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() };
            testMatrix.mapPoints(testPoints);
            
            // A move right is allowed only while the left edge stays at or left of 0; a move left
            // only while the right edge stays beyond the width minus padding.
            if ( xChange > 0f ) { // ie dragging to the right            
                xAllowTranslate = testPoints[0] <= 0f;
            } else if ( xChange < 0f ) {
                xAllowTranslate = testPoints[2] > getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            }
            
            if ( yChange > 0f ) { // ie dragging down the screen
                yAllowTranslate = testPoints[1] <= 0f;
            } else if ( yChange < 0f ) { // ie dragging up the screen
                yAllowTranslate = testPoints[3] > getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            }
            
            // A blocked vertical part is dropped, but the move is applied only when the horizontal
            // part is allowed, and that alone is returned.
            if ( !yAllowTranslate ) {
                yChange = 0f;
            }
            
            if ( xAllowTranslate ) {
                imageMatrix.postTranslate(xChange, yChange);
                invalidate();
            }   
        }
        
        return xAllowTranslate;
    }
    
    public boolean zoom(float change, float x, float y) {
        Matrix imageMatrix = getImageMatrix();
        
        Drawable drawable = getDrawable();
        testMatrix.set(imageMatrix);
        testMatrix.postScale(change, change, x, y);
        
        testMatrix.getValues(testValues);
        boolean allowScale = false;
        
        if ( change < 1f ) {
            
            if ( drawable != null ) {
                // Zooming out is allowed only while both scales stay at or above the baseline's; a
                // change of exactly 1 allows nothing.
                allowScale = (testValues[Matrix.MSCALE_X] >= originalValues[Matrix.MSCALE_X]) &&
                        (testValues[Matrix.MSCALE_Y] >= originalValues[Matrix.MSCALE_Y]);

                float[] testPoints = new float[] { 0f, 0f, 
                        drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() };
                
                testMatrix.mapPoints(testPoints);
            }
        } else if ( change > 1f) {
            // Zooming in stops once either scale would exceed 2.5.
            allowScale = (testValues[Matrix.MSCALE_X] <= 2.5) && (testValues[Matrix.MSCALE_Y] <= 2.5);
        }
        
        if ( allowScale ) {
            
            // Translation is blended from the baseline toward the trial value by the fraction of
            // scale above baseline, capped at 1: baseline scale 1 and translation 0, trial scale
            // 1.5 and translation -100 give 0.5 and -50, so zooming out glides back to the
            // baseline position.
            float scaleChange = (testValues[Matrix.MSCALE_X]-originalValues[Matrix.MSCALE_X])/originalValues[Matrix.MSCALE_X];
            
            scaleChange = Math.min(scaleChange, 1);
            
            float scaleChangeInverse = 1f - scaleChange;
            
            testValues[Matrix.MTRANS_X] = (originalValues[Matrix.MTRANS_X] * scaleChangeInverse) + (scaleChange * testValues[Matrix.MTRANS_X]);
            testValues[Matrix.MTRANS_Y] = (originalValues[Matrix.MTRANS_Y] * scaleChangeInverse) + (scaleChange * testValues[Matrix.MTRANS_Y]);
           
            imageMatrix.setValues(testValues);
            invalidate();
        }
        
        return allowScale;
    }
    
    public void reset() {
        if ( originalMatrix != null ) 
            setImageMatrix(originalMatrix);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Leaving selection restores the baseline, so a page scrolled away comes back unzoomed.
        if (!selected) {
            reset();
        }
    }
  
    @Override
    protected void onDraw(Canvas canvas) {
        // Captured once per image, after ImageView has set its matrix for it.
        if ( originalMatrix == null ) {
            originalMatrix = new Matrix(getImageMatrix());
            originalMatrix.getValues(originalValues);
        }
        
        super.onDraw(canvas);
    }

}
