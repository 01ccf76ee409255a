package com.talvevia.countrywide.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.EditText;

import com.talvevia.countrywide.utils.ResourceUtil;

/**
 * EditText that draws a ruled line under each text line and keeps ruling the empty space below.
 */
public class NoteEditor extends EditText {
    
    private Paint mPaint;
    private Rect mRect;

    public NoteEditor(Context context, AttributeSet attrs) {
        super(context, attrs);

        mRect = new Rect();
        mPaint = new Paint();
        
        // Make our paint object for drawing lines later.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(ResourceUtil.getColor(getContext(),"note_line_pattern"));
    }

    // This gets called when it's time for the text view
    // to draw itself.  We override this to add lines
    // to the text area.
    @Override
    protected void onDraw(Canvas canvas) {
        // Start by drawing the lines for the background.

        // For each line, draw a line below it.
        // The y-offset of the lines starts at the
        // baseline of the first line of text.
        //
        
        // As we're adding three dips below each baseline
        // this needs adding each time to the starting point
        int offset = dipToPixel(getResources(), 3);
        
        // Work out the height of the populated lines
        // If we have some blanks at the end of the box
        // still fill with lines to signify the user can start adding.
        int baseline = getLineBounds(0, mRect);
        int lineH = getLineHeight();
        // Text lines or as many lines as fit the height, whichever is more. A height of 300 with
        // lineH 40 gives 7 lines even for 2 lines of text.
        int fullLineCount = Math.max(getLineCount(), getMeasuredHeight()/lineH);
        
        for (int i = 0; i < fullLineCount; i++) {
            // Lines are evenly spaced from the first baseline, not from each line's own bounds.
            int lineY = i * lineH + baseline + offset;
            canvas.drawLine(mRect.left, lineY, mRect.right, lineY, mPaint);
        }
        // Call the TextView's onDraw() function
        super.onDraw(canvas);
    }
    
    private int dipToPixel(Resources r, int dip) {
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Adding 0.5 rounds to nearest: 3 dip at density 1.5 gives 4.5 + 0.5, which is 5 px.
        return (int) (dip * metrics.density + 0.5f);
    }
}
