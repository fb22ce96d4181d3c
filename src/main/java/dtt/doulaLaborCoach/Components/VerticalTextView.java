package dtt.doulaLaborCoach.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * A TextView whose text reads from bottom to top, as the title of a y axis.
 */
public class VerticalTextView extends AppCompatTextView {

    public VerticalTextView(Context context) {
        super(context);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured on its side, so width and height swap.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The text was measured with the specs swapped. Swapping the result back makes the view as
        // wide as the text is tall.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        // super.onDraw is not called, so the paint's color and state are set here by hand.
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();

        canvas.save();
        // Move the origin to the bottom-left, then rotate 90 degrees counterclockwise so the text
        // runs upward. The padding shift comes after the rotation, so it applies along the text's
        // own axes.
        canvas.translate(0, getHeight());
        canvas.rotate(-90);
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }
}
