/*
 * Draws a grid with right-aligned y-axis labels and a trace in the style of an electrocardiogram
 * that grows one point at a time. The constructor reads the line counts and max from XML
 * attributes, and init builds the paints, the labels and the first cycle of random data. startDraw
 * posts a runnable every 300 ms. It calls addData, which moves the next value from datas into
 * electrocardDatas and redraws. onDraw turns electrocardDatas into a path and adds a shaded band.
 * When a cycle nears its end, the trace is cleared and a new cycle is generated.
 */
package com.jaltatix.sleep.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.luck.picture.lib.tools.ScreenUtils;
import com.jaltatix.sleep.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BrokenLineChartView extends View {

    /**
     * Created with no arguments, so it posts to the Looper of the thread that builds the view.
     * That is normally the main thread, which invalidate in addData needs.
     */
    private Handler mHandler = new Handler();

    /**
     * 表格的宽度
     */
    private int width;

    /**
     * 表格的高度
     */
    private int height;

    private Paint bgPaint;//背景画笔
    private Paint yTextPaint;//y字画笔
    private Paint linePaint;//线画笔
    private Paint shadowPaint;

    private int bgColor;//背景颜色
    private int yTextColor;//y字颜色
    private int lineColor;//线的颜色


    private float yTextSize = 12;//y字大小

    private Context context;
    private Path linePath;

    /**
     * One generated cycle: four groups of 5 zeros plus 3 spikes, then 6 zeros, for 38 values.
     */
    private List<Float> datas = new ArrayList<>();
    /**
     * The first entry is never drawn, because onDraw starts its path at the baseline and loops
     * from index 1.
     */
    private List<Float> electrocardDatas = new ArrayList<>();//存放已经绘制了的坐标
    private List<String> yAxisDatas = new ArrayList<>();

    /**
     * Position in datas of the next value to reveal; stopDraw keeps it, so a later startDraw
     * resumes mid-cycle.
     */
    private int index = 0;

    private int vLineCount;
    private int hLineCount;
    /**
     * Value of the top label, and the divisor that scales the shaded band in onDraw.
     */
    private int max;

    public BrokenLineChartView(Context context) {
        this(context, null);
    }

    public BrokenLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrokenLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BrokenLineChartView, defStyleAttr, 0);

        // Defaults: 4 horizontal lines, 7 vertical lines, top value 150. hLineCount below 3 fails
        // in init or onDraw on division by zero or a negative index.
        hLineCount = ta.getInt(R.styleable.BrokenLineChartView_h_line_count, 4);
        vLineCount = ta.getInt(R.styleable.BrokenLineChartView_v_line_count, 7);
        max = ta.getInt(R.styleable.BrokenLineChartView_max, 150);

        init(context);
    }

    /**
     * 初始化 画笔等
     *
     * @param context
     */
    private void init(Context context) {
        this.context = context;

        bgColor = ContextCompat.getColor(context, R.color.color2c3450);
        lineColor = ContextCompat.getColor(context, R.color.colorWhite);
        yTextColor = ContextCompat.getColor(context, R.color.color656565);


        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(ScreenUtils.dip2px(context, 1f));

        yTextPaint = new Paint();
        yTextPaint.setColor(yTextColor);
        yTextPaint.setAntiAlias(true);
        yTextPaint.setTextSize(ScreenUtils.dip2px(context, yTextSize));

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(ScreenUtils.dip2px(context, 1f));
        linePaint.setStyle(Paint.Style.STROKE);//空心
        linePath = new Path();

        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(ContextCompat.getColor(context, R.color.color3BFFFFFF));

        for (int i = 0; i < hLineCount; i++) {
            // Labels run top to bottom in equal integer steps. With max 150 and 4 lines the step
            // is 150/3 = 50, giving "150", "100", "50", "0". With max 100 the step is 33, giving
            // "99", "66", "33", "0".
            yAxisDatas.add((max / (hLineCount - 1) * (hLineCount - 1 - i)) + "");
        }

        // Fills datas so addData has values before startDraw is first called.
        setData();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for onDraw, which computes its layout from these rather than from onSizeChanged.
        this.width = getMeasuredWidth();
        this.height = getMeasuredHeight();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /**
         * 画y轴字
         */
        int chartWidth = width - ScreenUtils.dip2px(context, 60);//表格绘制区域的宽
        int chartHeight = height - ScreenUtils.dip2px(context, 20);//表格绘制区域的高

        // Row spacing is (chartHeight - hLineCount) / (hLineCount - 1) in integer division, offset
        // 10dp from the top. For chartHeight 400 and 4 lines it is 396/3 = 132, so rows sit at
        // 10dp, +132, +264 and +396 px.
        for (int n = 0; n < hLineCount; n++) {
            /**
             * 横线
             */
            //起始x坐标
            float hLineStartX = ScreenUtils.dip2px(context, 48f);
            //起始y坐标
            float hLineStartY = (chartHeight - hLineCount) / (hLineCount - 1) * n + ScreenUtils.dip2px(context, 10f);
            //结束x坐标
            float hLineStopX = width - ScreenUtils.dip2px(context, 12f);
            //结束y坐标
            float hLineStopY = (chartHeight - hLineCount) / (hLineCount - 1) * n + ScreenUtils.dip2px(context, 10f);
            canvas.drawLine(hLineStartX, hLineStartY, hLineStopX, hLineStopY, bgPaint);

            // Subtracting the measured width right-aligns each label so it ends at 36dp. The
            // label's baseline sits 4dp below its grid line.
            int textWidth = getTextWidth(yTextPaint, yAxisDatas.get(n));

            canvas.drawText(
                    yAxisDatas.get(n),
                    ScreenUtils.dip2px(context, 36) - textWidth,
                    (chartHeight - hLineCount) / (hLineCount - 1) * n + ScreenUtils.dip2px(context, 14f),
                    yTextPaint);
        }

        // Columns are chartWidth / (vLineCount - 1) apart from the 48dp edge. For example, 600 px
        // and 7 lines give 100 px, and each line runs from 10dp to 10dp above the bottom.
        for (int m = 0; m < vLineCount; m++) {
            /**
             * 竖线
             */
            canvas.drawLine(chartWidth / (vLineCount - 1) * m + ScreenUtils.dip2px(context, 48f), ScreenUtils.dip2px(context, 10f), chartWidth / (vLineCount - 1) * m + ScreenUtils.dip2px(context, 48f), height - ScreenUtils.dip2px(context, 10f), bgPaint);

        }

        /**
         * 画心电力数值的坐标轴
         */
        if (datas != null) {
            // The zero level is half the view height. Subtracting a value moves it up, since
            // canvas y grows downward, so a spike of 54 rises 54 px.
            float baselineY = this.height / 2;
            // The path is reset only when a cycle restarts or drawing stops; here a new subpath
            // begins at the left edge on the baseline.
            linePath.moveTo(ScreenUtils.dip2px(context, 48f), baselineY);
            for (int m = 1; m < electrocardDatas.size(); m++) {

                float y = baselineY - electrocardDatas.get(m);
                // Points sit chartWidth / 35 apart, using integer division. For example, a
                // chartWidth of 700 gives 20 px per point, so the 37 points of one cycle span 720
                // px.
                linePath.lineTo(
                        chartWidth / (35) * m + ScreenUtils.dip2px(context, 48f),
                        y);
            }
            // The band drawn after the path lies between the values of the third-last and
            // second-last labels, 100 and 50 by default. Those labels must parse as integers.
            // chartHeight / max is integer division, so the band collapses to a line when max
            // exceeds chartHeight.
            canvas.drawPath(linePath, linePaint);

            //绘制遮罩

            canvas.drawRect(
                    ScreenUtils.dip2px(context, 48f),
                    //y3
                    (chartHeight + ScreenUtils.dip2px(context, 10f)) - Integer.parseInt(yAxisDatas.get(hLineCount - 2)) * (chartHeight / max),
                    width - ScreenUtils.dip2px(context, 12f),
                    //y4
                    (chartHeight + ScreenUtils.dip2px(context, 10f)) - Integer.parseInt(yAxisDatas.get(hLineCount - 3)) * (chartHeight / max),
                    shadowPaint);

        }

    }

    /**
     * 添加数据
     */
    public void addData() {
        // Does nothing while datas is empty, so the runnable keeps ticking without drawing.
        if (datas.size() > 0) {
            electrocardDatas.add(datas.get(index));

            index++;

            // With 38 values, adding datas[36] brings index to 37 and triggers the restart. The
            // last zero is never revealed, and the trace shows at most 36 points.
            if (index >= datas.size() - 1) {
                index = 0;
                electrocardDatas.clear();
                linePath.reset();
                datas.clear();
                // Appends to datas, which is why datas is cleared first.
                generateElectrocar();
            }

            // Must run on the UI thread; the runnable posted through mHandler satisfies this.
            invalidate();
        }
    }

    Runnable runnable;

    public void startDraw() {
        // A run already going stops first, so only one runnable reposts itself.
        mHandler.removeCallbacks(runnable);
        runnable = new Runnable() {
            @Override
            public void run() {
                addData();
                // Reposts itself, so one cycle of 37 steps takes about 37 × 300 ms ≈ 11 s until
                // stopDraw removes it.
                mHandler.postDelayed(runnable, 300L);
            }
        };

        //计时器开启数据添加
        mHandler.post(runnable);

    }

    /**
     * 清除画布上的坐标
     */
    public void stopDraw() {
        // Clears only the shown trace; datas and index stay, so the next startDraw continues the
        // same cycle from an empty line.
        mHandler.removeCallbacks(runnable);

        electrocardDatas.clear();
        linePath.reset();
        invalidate();
    }

    /**
     * 设置Y轴上显示的数值
     */
    public void setYAxisData(List<String> yAxisData) {
        // Replaces the list outright. onDraw reads entries 0 to hLineCount - 1, so it needs at
        // least hLineCount entries. The entries at hLineCount - 2 and hLineCount - 3 must parse as
        // integers.
        this.yAxisDatas = yAxisData;
        postInvalidate();
    }

    public void setMax(int max) {
        // The labels are not rebuilt and nothing is redrawn, so only the band scale changes, on
        // the next draw.
        this.max = max;
    }

    /***
     * 生成心电数工具
     */
    public void generateElectrocar() {
        // Zeros form the flat runs between spikes. Each group's 3 spikes alternate up, down, up
        // with heights 0 to 54.
        for (int a = 0; a < 5; a++) {
            datas.add(0f);
        }
        for (int n = 0; n < 3; n++) {
            if (n % 2 == 0) {
                // A new Random is made for each value; the bound 55 keeps spikes below 55 px from
                // the baseline.
                datas.add((float) new Random().nextInt(55));
            } else {
                datas.add(-(float) new Random().nextInt(55));
            }
        }
        for (int a = 0; a < 5; a++) {
            datas.add(0f);
        }
        for (int n = 0; n < 3; n++) {
            if (n % 2 == 0) {
                datas.add((float) new Random().nextInt(55));
            } else {
                datas.add(-(float) new Random().nextInt(55));
            }
        }
        for (int a = 0; a < 5; a++) {
            datas.add(0f);
        }
        for (int n = 0; n < 3; n++) {
            if (n % 2 == 0) {
                datas.add((float) new Random().nextInt(55));
            } else {
                datas.add(-(float) new Random().nextInt(55));
            }
        }
        for (int a = 0; a < 5; a++) {
            datas.add(0f);
        }
        for (int n = 0; n < 3; n++) {
            if (n % 2 == 0) {
                datas.add((float) new Random().nextInt(55));
            } else {
                datas.add(-(float) new Random().nextInt(55));
            }
        }
        for (int a = 0; a < 6; a++) {
            datas.add(0f);
        }
    }

    /**
     * 返回指定笔和指定字符串的长度
     *
     * @param paint 画笔
     * @param str   字符串
     * @return 字符串的长度
     */
    public static int getTextWidth(Paint paint, String str) {
        // Sums per-character widths, each rounded up. For example, two characters of 6.2 px give
        // 14, not 12.4. A null or empty string gives 0.
        int width = 0;
        if (!TextUtils.isEmpty(str)) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                width += (int) Math.ceil(widths[j]);
            }
        }
        return width;
    }

    /***
     * 初始化数据
     */
    public void setData() {
        // Only generates a cycle; calling it again appends 38 more values to datas.
        generateElectrocar();
    }
}
