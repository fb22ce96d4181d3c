/*
 * Builds a labeled graph container around a GraphLineView: styled title texts, y-axis labels down
 * the side, time labels along the bottom and colored arrow images. Construction reads the styled
 * attributes, inflates the layout, caches its child views in a Holder, styles them and queues the
 * y labels. loadGraphFor later computes time labels from the shared timer and passes the maximum Y
 * value and the states to the line view. Label views are built inside posted runnables because
 * their sizes come from measured heights and widths, which are only known after layout.
 */
package dtt.doulaLaborCoach.Components;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.widget.Space;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dtt.doulaLaborCoach.Applications.DoulaApplication;
import dtt.doulaLaborCoach.Objects.LaborState;
import dtt.doulaLaborCoach.Objects.Timer;
import dtt.doulaLaborCoach.R;

import java.util.ArrayList;
import java.util.Calendar;

public class GraphView extends RelativeLayout {
	
	/*
	 * VARIABLES
	 */

    private String title;
    /**
     * Drawn in onDraw together with paint.
     */
    private Path path;
    private Paint paint;
    private MEASUREMENT yMeasurement;

    private int[] yValues;
    private int mMaxYvalue;
    private String[] xValues;

    /**
     * A resolved color value, not a resource id, since it comes from TypedArray.getColor or
     * Resources.getColor.
     */
    private int mMainColorId;
    
    private View mView;
    
    private Timer mTimer;
    
    /*
     * Object that holds all the relevant views in view.
     */
    private class Holder{
    	private TextView mTextViewGraphTitle;
    	private GraphLineView mGraphLineView;
    	private LinearLayout mLinearLayoutXValues;
    	private LinearLayout mLinearLayoutYValues;
    	private VerticalTextView mRotatableTitleY;
    	private TextView mTextViewTitleX;
    	private ImageView mArrowLeft;
        private ImageView mArrowRight;
    }
    
    private Holder mHolder;
    
    /*
     * CONSTRUCTORS AND INIT FUNCTIONINALITY
     */
    
    public GraphView(Context context){
    	super(context);
    	this.path = new Path();
        this.paint = new Paint();

        init(null, 0);
    }
    
    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.path = new Path();
        this.paint = new Paint();

        init(attrs, 0);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.path = new Path();
        this.paint = new Paint();

        init(attrs, defStyle);

    }

    /**
     * Defaults: 10 x labels, 13 y labels, maximum Y value 120 and the blue color resource.
     */
    private void init(AttributeSet attrs, int defStyle) {
    	mTimer = DoulaApplication.getmTimer();
    	
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.GraphView, defStyle, 0);

        int amountXValues = a.getInt(R.styleable.GraphView_amountXValues, 10);
        int amountYValues = a.getInt(R.styleable.GraphView_amountYValues, 13);
        this.title = a.getString(R.styleable.GraphView_graphTitle);
        this.mMainColorId = a.getColor(R.styleable.GraphView_mainColor, getResources().getColor(R.color.BLUE));
        this.xValues = new String[amountXValues];
        this.yValues = new int[amountYValues];
        mMaxYvalue = a.getInt(R.styleable.GraphView_maxYValue, 120);
        // The TypedArray must be recycled after reading; no attribute is read after this point.
        a.recycle();
        
        mView = inflate(getContext(), R.layout.graph_view, this);
        
        // The holder must be filled before style and the y labels, which all read its views.
        initHolder();
        style();
        initYValues();
    }
    
    /*
     * HOLDER FUNCTIONINALITY
     */
    
    private void initHolder(){
    	mHolder = new Holder();
    	mHolder.mTextViewGraphTitle = (TextView) mView.findViewById(R.id.graph_view_textview_title);
    	mHolder.mGraphLineView = (GraphLineView) mView.findViewById(R.id.graph_view_line_view);
    	mHolder.mLinearLayoutYValues = (LinearLayout) mView.findViewById(R.id.graph_view_linear_y);
    	mHolder.mLinearLayoutXValues = (LinearLayout) mView.findViewById(R.id.graph_view_linear_x);
    	mHolder.mRotatableTitleY = (VerticalTextView) mView.findViewById(R.id.graph_view_vertical_textview);
    	mHolder.mTextViewTitleX = (TextView) mView.findViewById(R.id.graph_view_textview_title_x);
    	mHolder.mArrowLeft = (ImageView) mView.findViewById(R.id.arrow_left_graph);
        mHolder.mArrowRight = (ImageView) mView.findViewById(R.id.arrow_right_graph);
    }
    
    /*
     * Y VALUES FUNCTIONINALITY
     */
    
    private void initYValues() {
    	setYValues();
    	putYValues();
	}
    
    private void setYValues(){
    	// Integer division; example: 120 with 13 labels gives 10, so labels run 120, 110, down to
    	// 0. At least two labels are needed, since one gives a zero divisor and an
    	// ArithmeticException.
    	int interval = mMaxYvalue / (yValues.length - 1);
    	int startvalue = mMaxYvalue;
    	
    	for(int i = 0; i < yValues.length; i++){
    		yValues[i] = startvalue;
    		startvalue = startvalue - interval;
    	}
    }
    
    /*
     * Adds the y-axis labels once the layout has been measured.
     */
    
    public void putYValues(){
    	// Posted so the measured heights of the title and the line view exist when the labels are
    	// sized.
    	post(new Runnable() {
            @Override
            public void run() {
                for(int i = 0; i < yValues.length; i++) {
                	if(i == 0){
                		// A spacer above the top label shifts the column so the labels line up
                		// with the graph area instead of the title.
                		Space space = new Space(getContext());
                		if(isTablet(getContext())){
                			space.setMinimumHeight(
                					maxYTextSpace()
                					- mHolder.mTextViewGraphTitle.getMeasuredHeight() / 2 + 15);
                		} else {
                			space.setMinimumHeight(mHolder.mTextViewGraphTitle.getMeasuredHeight() -
                					maxYTextSpace() / 2 + 2);
                		}
                		mHolder.mLinearLayoutYValues.addView(space);
                	}
                    mHolder.mLinearLayoutYValues.addView(yValueTextView(yValues[i]));
                }
            }
    	});
    }
    
    private TextView yValueTextView(int yValue){
    	// Tablets get 23 sp text, other screens 13 sp.
    	TextView value = new TextView(getContext());
    	if(isTablet(getContext())){
    		value.setTextSize(23);
    	} else {
    		value.setTextSize(13);
    	}
    	value.setText(yValue + "");
    	value.setHeight(maxYTextSpace());
    	value.setGravity(Gravity.RIGHT);
    	return value;
    }
    
    private int maxYTextSpace(){
    	// Splits the line view height evenly among the labels; example: 520 px over 13 labels
    	// gives 40 px each.
    	return mHolder.mGraphLineView.getMeasuredHeight() / yValues.length;
    }
    
    /*
     * Loads laborStates into graph.
     */
    
    public void loadGraphFor(final ArrayList<LaborState> laborStates){
    	// An empty list leaves the graph unchanged, including any states loaded earlier.
    	if(laborStates.size() > 0){
	    	// Posted so putXValues can read the measured width of the y-label column.
	    	post(new Runnable() {
	            @Override
	            public void run() {
	            	initXValues();
	    	    	mHolder.mGraphLineView.setmMaxYValue(mMaxYvalue);
	    	    	mHolder.mGraphLineView.setmLaborStates(laborStates);
	            }
	    	});
    	}
    }
    /*
     * Applies the main color, title and arrow images.
     */
    
    public void style(){
    	mHolder.mRotatableTitleY.setTextColor(mMainColorId);
    	mHolder.mTextViewTitleX.setTextColor(mMainColorId);
    	
    	mHolder.mGraphLineView.changeLineColor(mMainColorId);
    	
        mHolder.mTextViewGraphTitle.setText(title);
        if(isTablet(getContext())){
        	mHolder.mTextViewGraphTitle.setTextSize(32);
        	mHolder.mRotatableTitleY.setTextSize(26);
        }
        
        // Only the exact blue color gets blue arrows; every other main color gets the red ones.
        if(mMainColorId == getResources().getColor(R.color.BLUE)){
            mHolder.mArrowLeft.setImageResource(R.drawable.arrow_graph_blue);
            mHolder.mArrowRight.setImageResource(R.drawable.arrow_graph_blue);
        }else{
            mHolder.mArrowLeft.setImageResource(R.drawable.arrow_graph_red);
            mHolder.mArrowRight.setImageResource(R.drawable.arrow_graph_red);
        }
    }

    /*
     * X VALUES FUNCTIONINALITY
     */
    
    private void initXValues() {
    	setXValues();
    	putXValues();
	}
    
    public void setXValues() {
    	// The cast applies to the duration before the integer division; example: 600 s over 10
    	// labels gives 60 s steps.
    	int interval = (int) mTimer.durUpUntilLastState() / xValues.length;
    	Calendar startCal = mTimer.getmStartTime();
    	xValues[0] = timeToString(startCal);
    	for(int i = 1; i < xValues.length; i++){
    		// Each step copies the previous time into a fresh Calendar, so the timer's own start
    		// Calendar is never shifted by add. Labels begin at the start time, so with 60 s steps
    		// the last label reads 540 s after start.
    		Calendar newCal = Calendar.getInstance();
       	 	newCal.setTime(startCal.getTime());
       	 	newCal.add(Calendar.SECOND, interval);
       	 	xValues[i] = timeToString(newCal);
       	 	startCal = newCal;
    	}
	}
	
	private String timeToString(Calendar cal){
		// Hours are not padded while minutes and seconds are, e.g. 9:05:07.
		return cal.get(Calendar.HOUR_OF_DAY) + ":" + 
				twoCharacter(cal.get(Calendar.MINUTE)) + ":" +
				twoCharacter(cal.get(Calendar.SECOND));
	}
	
	private String twoCharacter(int number){
		if(number < 10) return "0" + number;
		else return number + "";
	}
	
	public void putXValues(){
		// Invullen voor juiste plek x-as; labels of an earlier load go first
		mHolder.mLinearLayoutXValues.removeAllViews();
    	// The spacer is as wide as the y-label column so the first time label starts at the
    	// graph's left edge.
    	Space spaceXAxis = new Space(getContext());
		spaceXAxis.setLayoutParams(new LinearLayout.LayoutParams(
				mHolder.mLinearLayoutYValues.getMeasuredWidth(),
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		spaceXAxis.setMinimumWidth(mHolder.mLinearLayoutYValues.getMeasuredWidth());
		mHolder.mLinearLayoutXValues.addView(spaceXAxis);
		
        // After mInvalidate the labels are empty until setXValues runs again.
        for(String value : xValues) {
        	AngledTextView xValue = new AngledTextView(getContext());
        	// A weight of 1 on every label splits the remaining row width evenly.
        	xValue.setLayoutParams(new LinearLayout.LayoutParams(
        			LinearLayout.LayoutParams.WRAP_CONTENT,
        			LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        	if(isTablet(getContext())){
        		xValue.setTextSize(21);
        	}else{
        		xValue.setTextSize(12);
        	}
        	xValue.setText(value);
            mHolder.mLinearLayoutXValues.addView(xValue);
        }
    }
    
    /*
     * DRAW FUNCTIONINALITY
     */

    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
        canvas.drawPath(path, paint);
        // Calling invalidate from onDraw schedules another draw right away, so this view keeps
        // redrawing while it is shown.
        invalidate();
    }
    
    /*
     * INVALIDATE ME
     */

    public void mInvalidate(){
    	// invalidate of view
    	emptyXValues();
    	// The line view is invalidated separately below so it redraws its graph from the current
    	// timer and states.
    	invalidate();
    	// invalidate of lv
    	mHolder.mGraphLineView.invalidate();
    }
    
    private void emptyXValues(){
    	// Keeps the label count but sets every entry to null.
    	xValues = new String[xValues.length];
    }
    
   /*
    * Helper methode
    */
   
	public static boolean isTablet(Context context) {
	    // True for the large and extra-large screen size buckets.
	    return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK)
	            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	public void hideXValues(){
		// INVISIBLE keeps the row's space in the layout, so the graph does not shift when the
		// labels are hidden.
		mHolder.mLinearLayoutXValues.setVisibility(View.INVISIBLE);
	}
	
	public void showXVAlues(){
		mHolder.mLinearLayoutXValues.setVisibility(View.VISIBLE);
	}

    private enum MEASUREMENT{
        SECONDS,
        MINUTES
    }

}
