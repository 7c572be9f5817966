/*
 * Draws a line graph of integer values onto an Android view. onDraw fills the background and pads
 * the data to at least two points. It then calls buildLabels, which plots the lines and dots and
 * fills the shared labels list and the grid bounds. drawGrid next draws horizontal grid lines from
 * those labels over the plot, and onDraw finally writes the label text. Labels with a negative
 * value mark a rating-class boundary and are drawn and described differently from plain value
 * labels. The base value, the activity's orientation and the data are all read during drawing.
 */
package app.graph;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import app.core.EloRange;
import app.core.AppUtils;

import com.weldania.reversi.core.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class GraphView extends View {
  private Canvas canvas;
  private Rect drawingRect;
  /**
   * Static, so every GraphView shares it; onDraw overwrites it with the measured width of four
   * digits before buildLabels uses it.
   */
  private static int labelWidth = 75;
  private int graphWidth;
  private int graphHeight;
  private Activity activity = null;

  private int baseValue;

  /**
   * Raw list of DataPoint; onDraw may replace it or append to it, and the list given to
   * setDataPoints is stored without copying.
   */
  private List dataPoints = new ArrayList();
  /**
   * LabelPoint entries cleared and rebuilt by each buildLabels call, then read by drawGrid and
   * onDraw.
   */
  private List labels = new ArrayList();
  /**
   * Pixel x of the first and last plotted point, set while plotting; drawGrid uses them as the
   * left and right ends of every grid line.
   */
  private int gridLeft = 0;
  private int gridRight = 0;
  /**
   * Smallest and largest pixel y of the plotted points; a minY of 0 is treated as not yet set.
   */
  private int minY = 0;
  private int maxY = 0;

  /**
   * A horizontal grid position in pixels with the value it labels. A negative label stores a class
   * boundary as its negated value, and highlighted marks the base value line, which gets text but
   * no grid line.
   */
  private static class LabelPoint {
    float y;
    int label;
    boolean highlighted;

    public LabelPoint(float y, int label) {
      this.y = y;
      this.label = label;
      this.highlighted = false;
    }

    public LabelPoint(float y, int label, boolean highlighted) {
      this(y, label);
      this.highlighted = highlighted;
    }
  }

  public GraphView(Context context) {
    super(context);
    drawingRect = new Rect();
  }

  public void setBaseValue(int value) {
    baseValue = value;
  }

  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  public void setDataPoints(List<DataPoint> dataPoints) {
    this.dataPoints = dataPoints;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    this.canvas = canvas;

    // set up text paint
    Paint tp = new Paint();
    tp.setColor(getContext().getResources().getColor(R.color.graphText));
    tp.setStyle(Paint.Style.FILL);
    tp.setStrokeWidth(2);
    if (AppUtils.isSmallScreen(getContext())) {
      tp.setTextSize(21);
    } else {
      tp.setTextSize(30);
    }
    tp.setTextAlign(Paint.Align.LEFT);

    // Measured from the actual text size so the label column fits four-digit values on either
    // screen size.
    labelWidth = (int) tp.measureText("0000");

    getDrawingRect(drawingRect);

    graphWidth = drawingRect.right - drawingRect.left;
    graphHeight = drawingRect.bottom - drawingRect.top;

    Paint pf = new Paint();
    pf.setColor(getContext().getResources().getColor(android.R.color.white));

    getResources();

    // Reads the background colour from the theme, falling back to 0 when the attribute is absent;
    // the TypedArray must be recycled after reading.
    TypedArray attr = getContext().getTheme().obtainStyledAttributes(
        new int[] { R.attr.graph_bg_color });
    int bgColor = attr.getColor(0, 0);
    attr.recycle();

    Paint backgroundPaint = new Paint();
    backgroundPaint.setColor(bgColor);
    this.canvas.drawRect(drawingRect, backgroundPaint);

    // if no data, then just draw a single base point of the right size
    if (dataPoints == null || dataPoints.size() == 0) {
      dataPoints = new ArrayList();
      dataPoints.add(new DataPoint(this.baseValue, new Date()));
      dataPoints.add(new DataPoint(this.baseValue, new Date()));
    }

    // A single point is repeated so there are always at least two, since buildLabels divides the
    // width by size minus one; this appends to the caller's list.
    while (dataPoints.size() < 2) {
      dataPoints.add(dataPoints.get(0));
    }

    // Must run before drawGrid, which needs the labels, gridLeft and gridRight that buildLabels
    // produces.
    buildLabels(this.canvas);

    drawGrid(this.canvas);

    Iterator iterator = labels.iterator();
    while (iterator.hasNext()) {
      LabelPoint lp = (LabelPoint) iterator.next();

      // Negative labels are class boundaries: the positive rating is turned into a description and
      // written to the right of the value column, below its line.
      if (lp.label < 0) {
        String label = EloRange.describeRating(lp.label * -1);
        if (AppUtils.isSmallScreen(getContext())) {
          canvas.drawText(label, labelWidth + 30, lp.y + 20, tp);
        } else {
          canvas.drawText(label, labelWidth + 100, lp.y + 40, tp);
        }
      } else {
        // Plain value labels are written just left of labelWidth, 10 pixels below their line.
        if (AppUtils.isSmallScreen(getContext())) {
          canvas.drawText("" + lp.label, labelWidth - 25, lp.y + 10, tp);
        } else {
          canvas.drawText("" + lp.label, labelWidth - 50, lp.y + 10, tp);
        }
      }
    }

    buildLabels(this.canvas);
  }

  /**
   * Fills a circle centred on x,y whose radius is the paint's stroke width, scaled by 1.25 on
   * larger screens; with dotPaint's stroke of 5 that is a radius of 6.25.
   */
  private void drawDot(float x, float y, Paint paint) {
    double base = 1.25;

    float radius = paint.getStrokeWidth();
    if (!AppUtils.isSmallScreen(getContext())) {
      radius = (float) (paint.getStrokeWidth() * base);
    }

    RectF rect = new RectF(x - radius, y - radius, x + radius, y + radius);
    canvas.drawArc(rect, 0, 360, true, paint);
  }

  private void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
    canvas.drawLine(x1, y1, x2, y2, paint);
  }

  /**
   * Only called after onDraw has ensured at least two points; on an empty list it would return
   * Integer.MIN_VALUE.
   */
  private int maxDataValue() {
    int max = Integer.MIN_VALUE;

    Iterator iterator = dataPoints.iterator();
    while (iterator.hasNext()) {
      DataPoint dp = (DataPoint) iterator.next();
      if (dp.value > max) {
        max = dp.value;
      }
    }

    return max;
  }

  private int minDataValue() {
    int min = Integer.MAX_VALUE;

    Iterator iterator = dataPoints.iterator();
    while (iterator.hasNext()) {
      DataPoint dp = (DataPoint) iterator.next();
      if (dp.value < min) {
        min = dp.value;
      }
    }

    return min;
  }

  /**
   * Converts a value to a pixel y, with larger values higher since 0 is the top. All callers pass
   * cy, which is 0, as gridStroke, so the half-stroke shift has no effect here.
   */
  private float computeY(float y0, float bottomLabelSpace, int value, int minV, float scale,
      float gridStroke) {
    float yP = y0 - (bottomLabelSpace + ((value - minV) * scale));

    return yP - (gridStroke / 2);
  }

  /**
   * Draws one horizontal line per label between gridLeft and gridRight, then two vertical edge
   * lines spanning the highest to the lowest label.
   */
  private void drawGrid(Canvas canvas) {
    LabelPoint lp;

    Paint gridPaint = new Paint();
    gridPaint.setColor(getContext().getResources().getColor(R.color.graphgrid));

    Paint classPaint = new Paint();
    classPaint.setColor(getContext().getResources().getColor(R.color.graphgridClass));
    classPaint.setStrokeWidth(5);

    if (AppUtils.isSmallScreen(getContext())) {
      classPaint.setStrokeWidth(2);
    }

    Paint currentPaint = new Paint();
    currentPaint.setColor(getContext().getResources().getColor(R.color.graphgridCurrent));
    currentPaint.setStrokeWidth(5);

    if (AppUtils.isSmallScreen(getContext())) {
      currentPaint.setStrokeWidth(2);
    }

    float startY = Float.MAX_VALUE;
    float endY = Float.MIN_VALUE;

    Iterator iterator = labels.iterator();
    while (iterator.hasNext()) {
      lp = (LabelPoint) iterator.next();

      float y = lp.y;

      // Class boundaries use the thicker class paint; the highlighted base value line is skipped,
      // so only its text appears.
      if (lp.label < 0) {
        drawLine(gridLeft, y, gridRight, y, classPaint);
      } else {
        if (!lp.highlighted) {
          drawLine(gridLeft, y, gridRight, y, gridPaint);
        }
      }

      if (lp.y < startY) {
        startY = lp.y;
      }

      if (lp.y > endY) {
        endY = lp.y;
      }
    }

    drawLine(gridLeft, startY, gridLeft, endY, gridPaint);
    drawLine(gridRight, startY, gridRight, endY, gridPaint);
  }

  /**
   * Plots the data and computes the label positions. Values map linearly from minV, 20 pixels
   * above the bottom, up to maxV, 40 pixels below the top. For example, a graphHeight of 500 with
   * every value at 1234 gives maxV 1330 and minV 1120. That is a range of 210 and a scale of (450
   * - 20) / 210, about 2.05 pixels per unit.
   */
  private void buildLabels(Canvas canvas) {
    labels.clear();

    // 0 is top of image
    // max height is graphHeight

    float centreX = graphWidth - labelWidth + 20;
    float bottom = graphHeight - 10;

    // offset of the plotted points
    float cx = labelWidth - 10;
    float cy = 0;

    // the max and min data point from the dataPoints
    int maxD = maxDataValue();
    int minD = minDataValue();

    // Each bound is rounded to a multiple of 10 and widened by 100: roundUp(1234, 5) is 1230 and
    // roundDown(1234, 5) is 1220.
    int maxV = roundUp(maxD, 5) + 100;
    int minV = roundDown(minD, 5) - 100;

    float y0 = bottom; // y0: bottom
    float x0 = centreX - 100; // x0: width of the plot

    if (AppUtils.isSmallScreen(getContext())) {
      x0 = centreX - 40;
    }

    // this is to leave some space for the label under the graph
    float bottomLabelSpace = 20;

    // usable height, leaving 40 pixels at the top
    float plotHeight = y0 - 40;

    // the label should be the plot range
    float scale;
    int labelRange = maxV - minV;
    // Falls back to a scale of 1 when the range is zero, avoiding a division by zero.
    if (labelRange != 0) {
      scale = (plotHeight - bottomLabelSpace) / (float) labelRange;
    } else {
      scale = 1.0f;
    }

    Paint pp = new Paint();
    pp.setColor(getContext().getResources().getColor(R.color.plotpoint));
    pp.setStrokeWidth(3);

    if (AppUtils.isSmallScreen(getContext())) {
      pp.setStrokeWidth(1);
    }

    Paint linePaint = new Paint();
    linePaint.setColor(getContext().getResources().getColor(R.color.plotlinegreen));
    linePaint.setStrokeWidth(5);

    if (AppUtils.isSmallScreen(getContext())) {
      linePaint.setStrokeWidth(1);
    }

    Paint dotPaint = new Paint();
    dotPaint.setColor(getContext().getResources().getColor(R.color.plotPoint));
    dotPaint.setStrokeWidth(5);

    if (AppUtils.isSmallScreen(getContext())) {
      dotPaint.setStrokeWidth(1);
    }

    // The negative start values mean no previous point exists, so no connecting line is drawn
    // before the first point.
    float prevX = -100;
    float prevY = -100;

    // Spreads the points evenly: with 5 points and an x0 of 420, each step is (420 - 20) / 4 = 100
    // pixels.
    float xOffset = (x0 - bottomLabelSpace) / (dataPoints.size() - 1);

    float x = cx;
    Iterator iterator = dataPoints.iterator();
    while (iterator.hasNext()) {
      DataPoint dp = (DataPoint) iterator.next();

      // the y value to plot
      float yP = y0 - (bottomLabelSpace + ((dp.value - minV) * scale));
      yP -= cy;

      if (prevX > 0) {
        drawLine(prevX + cx, prevY + cy, x + cx, yP + cy, linePaint);
      }

      // gridLeft is set only while it is still 0, so it keeps the first x it receives; gridRight
      // ends at the last point's x.
      if (gridLeft == 0) {
        gridLeft = (int) (x + cx);
      }

      if (minY == 0) {
        minY = (int) (yP + cy);
      }

      if ((yP + cy) < minY) {
        minY = (int) (yP + cy);
      }

      if ((yP + cy) > maxY) {
        maxY = (int) (yP + cy);
      }

      gridRight = (int) (x + cx);

      prevX = x;
      x = x + xOffset;

      prevY = yP;
    }

    // The second pass draws the dots after all the lines so the dots sit on top of them.
    iterator = dataPoints.iterator();
    x = cx;
    while (iterator.hasNext()) {
      DataPoint dp = (DataPoint) iterator.next();

      // the y value to plot
      float yP = y0 - (bottomLabelSpace + ((dp.value - minV) * scale));
      yP -= cy;
      yP += cy;

      drawDot(x + cx, yP, dotPaint);

      x = x + xOffset;
    }

    // Labels start at maxV and step down numPens times by labelRange / numPens. With a range of
    // 210 and 9 steps, each step is 23 (integer division), so the last label lands at 1330 - 207 =
    // 1123.
    float yL = computeY(y0, bottomLabelSpace, maxV, minV, scale, cy);
    labels.add(new LabelPoint(yL + cy, maxV));

    int numPens = 9;

    if (AppUtils.isLandscape(activity)) {
      numPens = 4;
    }

    int incV = labelRange / numPens;

    for (int i = 0; i < numPens; i++) {
      maxV -= incV;
      yL = computeY(y0, bottomLabelSpace, maxV, minV, scale, cy);
      labels.add(new LabelPoint(yL + cy, maxV));
    }

    // The base value gets its own highlighted label, which drawGrid leaves without a grid line.
    yL = computeY(y0, bottomLabelSpace, this.baseValue, minV, scale, cy);
    labels.add(new LabelPoint(yL + cy, this.baseValue, true));

    // When the class lower bound is below the lowest data value, EloRange.adjustUpper supplies the
    // boundary instead. It is stored negated so drawGrid and onDraw treat it as a class line.
    int lowerVal = EloRange.lowerBoundFor(this.baseValue);

    if (lowerVal < minD) {
      lowerVal = EloRange.adjustUpper(this.baseValue);
    }

    yL = computeY(y0, bottomLabelSpace, lowerVal, minV, scale, cy);
    labels.add(new LabelPoint(yL + cy, lowerVal * -1));
  }

  /**
   * Integer division truncates toward zero, so for negative inputs (value - 5) / 10 moves toward
   * zero; roundDown(-3, 5) is (-8 / 10) * 10 = 0.
   */
  private int roundDown(int value, int margin) {
    return ((value - margin) / 10) * 10;
  }

  private int roundUp(int value, int margin) {
    return ((value + margin) / 10) * 10;
  }
}
