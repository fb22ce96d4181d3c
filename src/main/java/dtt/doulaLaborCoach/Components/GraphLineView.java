/*
 * Draws a labor-state graph inside the view's own onDraw while the shared timer is running. Each
 * state becomes a right triangle: it starts on the baseline, rises to a peak whose height is the
 * state's duration relative to mMaxYValue, and drops back down. The triangle's horizontal position
 * and width are the state's start time and duration as fractions of the timer's duration up to the
 * last state. mLastDrawnPoint carries the end of one state over to the next, so baseline
 * connectors join consecutive triangles, and a final line runs to the right edge.
 */
package dtt.doulaLaborCoach.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import dtt.doulaLaborCoach.Applications.DoulaApplication;
import dtt.doulaLaborCoach.Constants.GraphLineConstants;
import dtt.doulaLaborCoach.Objects.LaborState;
import dtt.doulaLaborCoach.Objects.Timer;
import dtt.doulaLaborCoach.R;

import java.util.ArrayList;

public class GraphLineView extends RelativeLayout {
	
	/*
	 * VARIABLES
	 */
	
	private Paint mPaint;
	/**
	 * Holds the canvas of the current onDraw pass; every drawing helper writes to it, so they may
	 * only run from within onDraw.
	 */
	private Canvas mCanvas;
	
	/**
	 * Total seconds mapped to the full width, refreshed on every draw pass before any state is
	 * positioned.
	 */
	private int mMaxXValue;
	
	/**
	 * The point the next connector line starts from; it stays on the baseline because start points
	 * copy its y and last points use the baseline y.
	 */
	private Point mLastDrawnPoint;
	
	private Timer mTimer;
	
	private int mMaxYValue;
	
	private ArrayList<LaborState> mLaborStates;

	/*
	 * CONSTRUCTORS
	 */
	
	public GraphLineView(Context context, int maxYValue, 
			ArrayList<LaborState> laborStates) {
		// The line view is inflated, given its max Y value and its states all in one step here,
		// while the attribute constructors leave mLaborStates null until setmLaborStates is
		// called.
		super(context);
		inflate(getContext(), R.layout.graph_line_view, this);
		mTimer = DoulaApplication.getmTimer();
		mMaxYValue = maxYValue;
		mLaborStates = laborStates;
		initPaint();
		// ViewGroups skip onDraw by default; without this the graph would never be drawn.
		setWillNotDraw(false);
	}

	public GraphLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.graph_line_view, this);
        mTimer = DoulaApplication.getmTimer();
        initPaint();
        setWillNotDraw(false);
     }
	
	public GraphLineView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(getContext(), R.layout.graph_line_view, this);
		mTimer = DoulaApplication.getmTimer();
        initPaint();
        setWillNotDraw(false);
	}

	/*
	 * INITIALIZATION
	 */
	
	private void initPaint(){
		// Both setters below need mPaint to exist, so it is created first.
		mPaint = new Paint();
		changeLineColor(R.color.DEFAULT);
		changeLineThicknes(GraphLineConstants.DEFAULT_LINE_THICKNESS);
	}
	
	/*
	 * DRAW
	 */

	@Override
	protected void onDraw(Canvas canvas) {
		mCanvas = canvas;
		// Nothing is drawn while the timer is stopped.
		if(mTimer.isRunning()){
			drawGraphOnCanvas();
		}
		super.onDraw(mCanvas);
	}
	
	/*
	 * PAINT CHANGEABLE
	 */
	
	public void changeLineThicknes(float size){
		mPaint.setStrokeWidth(size);
	}
	
	public void changeLineColor(int colorId){
		mPaint.setColor(colorId);
	}
	
	/*
	 * DRAWING FUNCTIONINALITY
	 */
	
	private void drawGraphOnCanvas(){
		// Restarting at the left baseline on every pass makes each frame redraw the whole graph
		// from scratch.
		mLastDrawnPoint = graphStartPoint();
		if(mLaborStates != null){
			Log.d("GRAPHLINE", "LABORSTATES TO DRAW");
			// Must be set before the loop because startPointForState divides by it.
			mMaxXValue = 
					(int) mTimer.durUpUntilLastState();
			for(LaborState state: mLaborStates){
				drawLaborStateOnCanvas(state);
			}
			drawLineToEnd();
		}
	}
	
	/*
	 * Returns the startpoint of the graph.
	 */
	
	private Point graphStartPoint(){
		// Inset of 3 pixels from the left and bottom edges, so the baseline sits at height minus
		// 3.
		return new Point(3, getHeight() - 3);
	}
	
	/*
	 * Draws the last line from the last labor state to the end of the graph.
	 */
	
	private void drawLineToEnd(){
		// Skipped when the last triangle already reaches or passes the right edge.
		if(mLastDrawnPoint.x < getWidth()){
			mCanvas.drawLine(mLastDrawnPoint.x, mLastDrawnPoint.y, 
					getWidth(), mLastDrawnPoint.y, mPaint);
		}
	}
	
	/*
	 * Draws the triangle corresponding to a labor state on the canvas.
	 */

	private void drawLaborStateOnCanvas(LaborState state){
		
		//points
		Point startPoint = startPointForState(state);
		// The peak and the last point share the same x, so each triangle ends in a vertical drop
		// to the baseline.
		Point highestPoint = highestPointForState(state);
		// The connector is drawn first, then the translucent fill, then the opaque outlines, so
		// the outlines sit on top of the fill.
		Point lastPoint = lastPointForState(state);
		
		//linetostartpoint
		drawLineToStartPoint(startPoint);
		
		//the triangle
		drawStateTriangle(startPoint, highestPoint, lastPoint);
		
		//lines
		drawStateLines(startPoint, highestPoint, lastPoint);
		
		//set next linestart
		mLastDrawnPoint = lastPointForState(state);
		
		// Updating mLastDrawnPoint after drawing lets the next state's connector start where this
		// triangle touched the baseline.
		Log.d("GRAPHLINE", "TOTAL WIDTH = " + getWidth());
		Log.d("GRAPHLINE", "Line drawn with startpoint(" + 
				startPoint.x + ", " + startPoint.y +
				") high point(" + highestPoint.x + ", " + highestPoint.y +
				") en last point (" + lastPoint.x + ", " + lastPoint.y + ").");
	}
	
	/*
	 * Draws the line from the last state ot the current state.
	 */
	
	private void drawLineToStartPoint(Point startPoint){
		// Only drawn when the new state starts to the right; an overlapping or touching state gets
		// no connector.
		if(startPoint.x > mLastDrawnPoint.x){
			// Opacity is reset here because the previous triangle fill left the paint at minimum
			// opacity.
			mPaint.setAlpha(GraphLineConstants.MAX_OPACITY);
			mCanvas.drawLine(mLastDrawnPoint.x, mLastDrawnPoint.y, 
					startPoint.x, startPoint.y, mPaint);
		}
	}

	/*
	 * Draws the triangle of the current laborstate.
	 */
	
	private void drawStateTriangle(Point startPoint, Point highestPoint,
			Point lastPoint) {
		// The paint keeps this alpha and the FILL style after the call returns; later draws set
		// their own alpha.
		mPaint.setAlpha(GraphLineConstants.MIN_OPACITY);
		mPaint.setStyle(Paint.Style.FILL);
		Path triangle = new Path();
		triangle.moveTo(startPoint.x, startPoint.y);
		triangle.lineTo(highestPoint.x, highestPoint.y);
		triangle.lineTo(lastPoint.x, lastPoint.y);
		triangle.close();
		triangle.setFillType(Path.FillType.EVEN_ODD);  
		mCanvas.drawPath(triangle, mPaint);
	}
	
	/*
	 * Draws the lines of the triangle of the current laborstate.
	 */

	private void drawStateLines(Point startPoint, Point highestPoint,
			Point lastPoint) {
		// The base of the triangle gets no outline; only the rising and falling edges are stroked.
		mPaint.setAlpha(GraphLineConstants.MAX_OPACITY);
		mCanvas.drawLine(startPoint.x, startPoint.y, highestPoint.x, highestPoint.y, mPaint);
		mCanvas.drawLine(highestPoint.x, highestPoint.y, lastPoint.x, lastPoint.y, mPaint);
	}
	
	/*
	 * Retuns startpoint for the laborState.
	 */
	
	private Point startPointForState(LaborState state){
		// Milliseconds from the timer start to the state start; the long division by 1000
		// truncates to whole seconds before becoming a double. Example: 90 s in, mMaxXValue 600,
		// width 1200 gives 0.15 × 1200 = x 180.
		double durState = (state.getmStartTime().getTime().getTime() -
				mTimer.getmStartTime().getTime().getTime()) / 1000L;
		double fractionOfMax = fractionOfMax(durState, mMaxXValue);
		int startLine = (int) (fractionOfMax * getWidth());
		Log.d("Linewidth", "state start: " + state.getmStartTime().getTime()
				+ " timer start " + mTimer.getmStartTime().getTime());
		Log.d("Linewidth", "linewidth startline = " + startLine + "TIME FOR START STATE IS" + durState
				+ " MAX X VALUE " + mMaxXValue + " and width " + getWidth());
		return new Point(startLine, mLastDrawnPoint.y);
	}
	
	/*
	 * Returns point for highest labor state.
	 */
	
	private Point highestPointForState(LaborState state){
		int x = xForHighstStatePoint(state);
		int y = yForHighestStatePoint(state);
		return new Point(x, y);
	}
	
	/*
	 * Returns the last point for the laborstate.
	 */
	
	private Point lastPointForState(LaborState state){
		// Uses the peak's x on the baseline, which closes the triangle vertically.
		return new Point(xForHighstStatePoint(state), 
				graphStartPoint().y);
	}
	
	/*
	 * Returns y value of highst state.
	 */
	
	private int yForHighestStatePoint(LaborState state){
		// Example: 60 s with mMaxYValue 120 and height 400 gives 0.5 × 400 = 200 px, so the peak
		// is at baseline y minus 200.
		double fractionStateDur = fractionOfMax(state.durationInSeconds(), mMaxYValue);
		double stateHeight = 	fractionStateDur * getHeight();
		
		Log.d("HIGHEST", "Statedur " + state.durationInSeconds());
		Log.d("HIGHEST", "mMaxY " + mMaxYValue);
		Log.d("HIGHEST", "original height" + getHeight());
		Log.d("HIGHEST", "stateheight" + stateHeight);
		
		Log.d("HIGHEST", "Stateheight" + stateHeight + "duration secs " +
		state.durationInSeconds());
		return (int) (mLastDrawnPoint.y - stateHeight);
	}
	
	/*
	 * Returns x value of highst state.
	 */
	
	private int xForHighstStatePoint(LaborState state){
		// Width is duration over total duration times view width; example: 60 s of 600 s at width
		// 1200 is 120 px, so a state starting at x 180 peaks at x 300.
		double stateWidth = fractionOfMax(state.durationInSeconds(), mTimer.durUpUntilLastState()) * getWidth();
		Log.d("Graphlinewidth", "statewidth: " + stateWidth + " fraction: " + fractionOfMax(state.durationInSeconds(), mTimer.durUpUntilLastState()));
		return (int) (startPointForState(state).x + stateWidth);
	}
	
	/*
	 * GETTERS AND SETTERS
	 */
	
	public void setmLaborStates(ArrayList<LaborState> mLaborStates) {
		this.mLaborStates = mLaborStates;
	}
	
	public void setmMaxYValue(int mMaxYValue) {
		this.mMaxYValue = mMaxYValue;
	}
	
	/*
	 * Returns part divided by max.
	 */
	
	private double fractionOfMax(double part, double max){
		// Being double division, a zero max yields Infinity or NaN instead of throwing.
		double fraction = part / max;
		Log.d("Graphline", "Part: " + part + " all: " + max + " fraction " + fraction);
		return fraction;
	}
}
