/*
 * Custom view that plots up to three series (systolic, diastolic and pulse) as dots joined by
 * lines over a fixed grid. SetInfo or the setters supply the x labels and the data arrays. Each
 * onDraw first recomputes the geometry from the canvas size in initView. It then draws four
 * horizontal gridlines with y labels, seven dashed vertical lines with x labels, and each series.
 * Values map linearly onto a 40 to 190 scale at 50 units per division, and a coordinate of 0 marks
 * a point to skip.
 */
package com.quarator.emr.android.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.quarator.emr.android.common.util.DensityUtil;

public class BPChartView extends View {

    // 设置距离左边和下边的距离
    private int XOffset = 100;
    private int YOffset = 20;

    // 设置Padding
    private int PaddingLeft = 0;
    private int PaddingTop = 50;
    private int PaddingBottom = 50;
    private int PaddingRight = 0;

    // 定义X轴、Y轴坐标值
    private String XLabel[];
    /**
     * One label per horizontal gridline, bottom to top. Their 50-unit spacing matches the scale
     * YCoord uses, so changing the labels moves no points.
     */
    private String YLabel[] = { "40", "90", "140", "190" };

    /**
     * Each array is spread evenly across the x range by index. A 0 entry is not drawn, and the
     * line joins the valid points on either side of it.
     */
    private int[] SBPData;
    private int[] DBPData;
    private int[] PulseData;

    // 定义画圆点大小及画线宽度
    private int CircleSize;
    private int AxisLineWidth;
    private int CurveLineWidth;
    private int AxisTextSize;

    // 定义X轴、Y轴点，以及长度和单位刻度长度
    private int XPoint;
    private int YPoint;
    private int XLength;
    private int YLength;
    private int YScale; // 一个刻度的长度
    private int XScale;

    private Paint paint = new Paint();

    // 设置绘图区域大小
    private int screenW;
    private int screenH;

    // 设置画笔颜色
    private int AxisLineColor = Color.parseColor("#dddddd");
    private int AxisTextColor = Color.parseColor("#333333");
    private int SBPLineColor = Color.parseColor("#cc00cc");
    private int DBPLineColor = Color.parseColor("#00cccc");
    private int PulseLineColor = Color.parseColor("#6633ff");

    private Context mContext;

    public BPChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Stores the arrays by reference. XLabels needs 7 entries, one per vertical line.
     */
    public void SetInfo(String XLabels[], int[] sbpData, int[] dbpData, int[] pulseData) {
        XLabel = XLabels;
        SBPData = sbpData;
        DBPData = dbpData;
        PulseData = pulseData;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initView(canvas);
        drawAxis(canvas);
        drawBPLine(canvas, SBPLineColor, SBPData);
        drawBPLine(canvas, DBPLineColor, DBPData);
        drawBPLine(canvas, PulseLineColor, PulseData);
    }

    // 初始化视图
    private void initView(Canvas canvas) {
        screenW = canvas.getWidth(); // 控件宽
        screenH = canvas.getHeight(); // 控件高

        XOffset = DensityUtil.dip2px(mContext, 35);
        CircleSize = DensityUtil.dip2px(mContext, 3);
        AxisTextSize = DensityUtil.sp2px(mContext, 13);
        AxisLineWidth = 2;
        CurveLineWidth = DensityUtil.dip2px(mContext, 1);

        // Example with zero left and right padding, XOffset of 105px and a 1000x600 canvas:
        // XPoint=105, YPoint=600-50-20=530, XLength=1000-105-105=790, YLength=530-50-20=460.
        XPoint = PaddingLeft + XOffset; // 原点横坐标
        YPoint = screenH - PaddingBottom - YOffset; // 原点纵坐标
        XLength = screenW - XPoint - PaddingRight - XOffset;
        YLength = YPoint - PaddingTop - YOffset;
        // 固定为3个纵向刻度、6个横向刻度
        YScale = YLength / 3;
        XScale = XLength / 6;
        // Rounding down to whole divisions puts the last vertical line and the rightmost point at
        // XPoint+XLength, e.g. XScale=790/6=131, so XLength becomes 786.
        XLength = XScale * 6;
    }

    private void drawAxis(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setTextSize(AxisTextSize);

        // 绘制x轴
        for (int i = 0; i <= 3; i++) {
            paint.setColor(AxisLineColor);
            paint.setStrokeWidth(AxisLineWidth);

            // 画x轴线
            canvas.drawLine(XPoint - XOffset, YPoint - (YScale * i), XPoint + XLength + XOffset,
                    YPoint - (YScale * i), paint);
            // 画y轴刻度值
            try {
                // Label color and zero stroke width are set here, and line settings are restored
                // at the top of the next pass. If YLabel is null or has fewer than 4 entries, the
                // label is skipped by the empty catch.
                paint.setColor(AxisTextColor);
                paint.setStrokeWidth(0);
                canvas.drawText(YLabel[i], XPoint - XOffset, YPoint - YScale * i - 10,
                        paint);
            } catch (Exception e) {
            }
        }

        // 绘制y轴
        for (int i = 0; i <= 6; i++) {
            // 画竖向虚线
            paint.setColor(AxisLineColor);
            paint.setStrokeWidth(AxisLineWidth);

            Path p = new Path();
            p.moveTo(XPoint + (XScale * i), YPoint);
            p.lineTo(XPoint + (XScale * i), YPoint - YLength - YOffset);
            PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
            paint.setPathEffect(effects);
            canvas.drawPath(p, paint);

            try {
                paint.setColor(AxisTextColor);
                paint.setStrokeWidth(0);

                // Labels are placed 50px left of their line and 40px below the origin, in raw
                // pixels. Missing XLabel entries are skipped by the catch.
                canvas.drawText(XLabel[i], XPoint + (XScale * i) - 50, YPoint + 40, paint);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Draws a filled dot at each plottable point and a segment back to the previous plottable
     * point. lastX stays 0 until the first valid point, so that point gets only a dot. A null
     * array draws nothing.
     */
    private void drawBPLine(Canvas canvas, int color, int[] Data) {
        paint.setColor(color);
        paint.setStrokeWidth(CurveLineWidth);
        if (Data != null) {
            int lastX = 0, lastY = 0;
            for (int i = 0; i < Data.length; i++) {
                paint.setStyle(Paint.Style.FILL);
                int x = XCoord(i, Data.length);
                int y = YCoord(Data[i]);
                if (x == 0 || y == 0)
                    continue;
                canvas.drawCircle(x, y, CircleSize, paint);

                if (lastX != 0 && lastY != 0) {
                    canvas.drawLine(lastX, lastY, x, y, paint);
                }
                lastX = x;
                lastY = y;
            }
        }
    }

    /**
     * Maps a reading to a y pixel. 0 returns the skip value 0. Other readings are clamped to 40 to
     * 190, with 50 units per division. E.g. with YPoint 530 and YScale 153, a reading of 120 gives
     * 530-(80*153/50)=530-244=286.
     */
    private int YCoord(int BPValue) {
        if (BPValue == 0)
            return 0;
        if (BPValue > 190)
            BPValue = 190;

        try {
            int nY = 0;
            if (BPValue < 40)
                BPValue = 40;
            // Multiplying before dividing keeps integer precision. 190 maps exactly to
            // YPoint-3*YScale, the top gridline.
            nY = YPoint - ((BPValue - 40) * YScale / 50);
            if (nY > YPoint || nY < YPoint - YLength) {
                return 0;
            }
            return nY;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Spreads totalCount points by index from XPoint to XPoint+XLength. E.g. 7 points with XLength
     * 786 fall every 131px, on the vertical lines. With a single point the division by zero is
     * caught, and 0 is returned, so that point is not drawn.
     */
    private int XCoord(int index, int totalCount) {
        try {
            int nX = XPoint + ((XLength * index) / (totalCount - 1));
            if (nX > XPoint + XLength) {
                return 0;
            }
            return nX;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Rotates the canvas by angle degrees about the text anchor, draws, then rotates back so later
     * drawing is unaffected.
     */
    void drawText(Canvas canvas, String text, float x, float y, Paint paint,
            float angle) {
        if (angle != 0) {
            canvas.rotate(angle, x, y);
        }
        canvas.drawText(text, x, y, paint);
        if (angle != 0) {
            canvas.rotate(-angle, x, y);
        }
    }

    /**
     * These padding accessors return the chart's own fields, which initView reads at the next
     * draw.
     */
    public int getPaddingLeft() {
        return PaddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        PaddingLeft = paddingLeft;
    }

    public int getPaddingTop() {
        return PaddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        PaddingTop = paddingTop;
    }

    public int getPaddingBottom() {
        return PaddingBottom;
    }

    public void setPaddingBottom(int paddingBottom) {
        PaddingBottom = paddingBottom;
    }

    public int getPaddingRight() {
        return PaddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        PaddingRight = paddingRight;
    }

    public String[] getXLabel() {
        return XLabel;
    }

    public void setXLabel(String[] xLabel) {
        XLabel = xLabel;
    }

    public String[] getYLabel() {
        return YLabel;
    }

    public void setYLabel(String[] yLabel) {
        YLabel = yLabel;
    }

    public int[] getSBPData() {
        return SBPData;
    }

    public void setSBPData(int[] sBPData) {
        SBPData = sBPData;
    }

    public int[] getDBPData() {
        return DBPData;
    }

    public void setDBPData(int[] dBPData) {
        DBPData = dBPData;
    }

    public int[] getPulseData() {
        return PulseData;
    }

    public void setPulseData(int[] pulseData) {
        PulseData = pulseData;
    }

    public int getAxisLineColor() {
        return AxisLineColor;
    }

    public void setAxisLineColor(int axisLineColor) {
        AxisLineColor = axisLineColor;
    }

    public int getAxisTextColor() {
        return AxisTextColor;
    }

    public void setAxisTextColor(int axisTextColor) {
        AxisTextColor = axisTextColor;
    }

    public int getSBPLineColor() {
        return SBPLineColor;
    }

    public void setSBPLineColor(int sBPLineColor) {
        SBPLineColor = sBPLineColor;
    }

    public int getDBPLineColor() {
        return DBPLineColor;
    }

    public void setDBPLineColor(int dBPLineColor) {
        DBPLineColor = dBPLineColor;
    }

    public int getPulseLineColor() {
        return PulseLineColor;
    }

    public void setPulseLineColor(int pulseLineColor) {
        PulseLineColor = pulseLineColor;
    }
}
