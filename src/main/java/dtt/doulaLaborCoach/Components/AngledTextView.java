/*
 * Text view that lays itself out with width and height exchanged and draws its text rotated 60
 * degrees about its center.
 */
package dtt.doulaLaborCoach.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

public class AngledTextView extends AppCompatTextView {

    public AngledTextView(Context context) {
        super(context);
    }

    public AngledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the constructor used for XML inflation sets FILL gravity.
        setGravity(Gravity.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs exchanged, then reports the result exchanged back. For example,
        // text that measures 100 wide and 40 tall is reported as 40 wide and 100 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Keeps the top left corner and swaps width and height. For example, l=0, t=0, r=100, b=40
        // becomes the frame (0, 0, 40, 100).
        return super.setFrame(l, t, l + b - t, t + r - l);
    }

    @Override
    public void onDraw(Canvas c)  {
        // save and restore keep the rotation from affecting anything drawn after this view.
        c.save();
        c.rotate(60, getMeasuredWidth() / 2, getMeasuredHeight()/2);
        super.onDraw(c);
        c.restore();
    }

}
