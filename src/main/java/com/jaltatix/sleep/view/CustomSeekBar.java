/*
 * A vertical slider view that draws a pill-shaped outline, a filled bar up to the current level,
 * and a round thumb with a tinted icon. onMeasure stores the size, onDraw turns the progress into
 * the thumb's Y position, and touches turn a Y back into progress through responseTouch, the
 * inverse of the same formula. thumbRadius is computed in onDraw but read in responseTouch, so a
 * touch before the first draw sees a radius of 0. Moves report to a SliderTouchEvent listener and
 * drive an Indicator popup; release reports the final value and hides the popup.
 */
package com.jaltatix.sleep.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jaltatix.sleep.R;

/**
 * 自定义垂直SeekBar
 */
public class CustomSeekBar extends View {

    private static String TAG = "CustomSeekBar";
    private Context context;
    /**
     * Upper bound of the range and the divisor in both the draw and touch formulas.
     */
    private int maxProgress = 100;
    /**
     * Lower clamp for progress set by touch.
     */
    private int minProgress = 0;
    private int currentProgress = 0;
    private int multiple = 1;   //进度条刻度精确度

    private int width;
    private int height;
    private Paint mPaint;   //区域画笔
    private Paint pPaint;   //进度条填充画笔
    private Paint tPaint;   //滑块画笔
    private Paint bPaint;   //图标画笔

    private Bitmap thumbBitmap;   //图标图片资源

    private int borderColor;    //区域颜色
    private int progressColor;  //进度条填充颜色
    private int thumbColor;     //滑块颜色
    private int thumbTouchColor;    //滑块触摸后颜色
    private int bitmapColor;    //图标颜色
    private int bitmapTouchColor; //图标触摸后颜色

    /**
     * Set on every onDraw from the view width and reused by responseTouch.
     */
    private float thumbRadius;  //滑块半径

    private Indicator mIndicator;

    private int mShowIndicatorType;

    private SliderTouchEvent mSliderTouchEvent;

    private int mIndicatorTextSize = 13;

    /**
     * When true, updateIndicator returns early and the popup is not shown or moved on drag.
     */
    private boolean mIndicatorStayAlways = false;

    private View mIndicatorTopContentView;
    private View mIndicatorContentView;

    public interface SliderTouchEvent {
        void onSlider(int progress);     //进度调节回调

        void stopSlider(int progress);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomSeekBar, defStyleAttr, 0);
        // Attributes are read by their index in the CustomSeekBar styleable, so the numbers must
        // match the order of its declared attributes.
        maxProgress = mTypedArray.getInt(2, 100);
        borderColor = mTypedArray.getColor(0, ContextCompat.getColor(context, R.color.color2c3450));
        thumbColor = mTypedArray.getColor(6, ContextCompat.getColor(context, R.color.color363f5f));
        int thumbAsset = mTypedArray.getResourceId(4, R.mipmap.img_bed_hardness);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), thumbAsset);
        progressColor = mTypedArray.getColor(1, ContextCompat.getColor(context, R.color.color2A314C));
        bitmapColor = mTypedArray.getColor(7, ContextCompat.getColor(context, R.color.color7C84AF));
        thumbTouchColor = mTypedArray.getColor(8, ContextCompat.getColor(context, R.color.bottomMenuSelectedFontColor));
        bitmapTouchColor = mTypedArray.getColor(5, ContextCompat.getColor(context, R.color.colorWhite));
        multiple = mTypedArray.getInt(3, 1);
        mTypedArray.recycle();

        // Must run after the attributes are read, because the Indicator is built with
        // thumbTouchColor.
        initIndicatorContentView();

        init();
    }


    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dip2px(context, 2));
        mPaint.setColor(borderColor);

        pPaint = new Paint();
        pPaint.setAntiAlias(true);
        pPaint.setColor(progressColor);

        tPaint = new Paint();
        tPaint.setAntiAlias(true);
        tPaint.setColor(thumbColor);

        bPaint = new Paint();
        bPaint.setAntiAlias(true);
        bPaint.setColorFilter(new PorterDuffColorFilter(bitmapColor, PorterDuff.Mode.SRC_IN));
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float paddingX = 0.0f;
        float mHalfWidth = width / 2;
        //外围区域RoundRect
        RectF mRectF = new RectF();
        mRectF.left = paddingX;
        mRectF.right = width;
        mRectF.top = 0;
        mRectF.bottom = height;
        // Corner radius of half the width rounds both ends of the outline into a pill.
        canvas.drawRoundRect(mRectF, mHalfWidth, mHalfWidth, mPaint);

        //滑块大小
        thumbRadius = (width - dip2px(context, 10)) / 2;
        //滑块最底部点距离上方距离
        float totalHeightLinesTop = dip2px(context, 6);
        //滑块当前位置
        float curY = height - totalHeightLinesTop - thumbRadius - currentProgress * (height - dip2px(context, 12) - thumbRadius * 2) / maxProgress;
        //进度条，填充到当前滑块位置
        RectF progressRect = new RectF();
        progressRect.left = dip2px(context, 5);
        progressRect.right = thumbRadius * 2 + dip2px(context, 5);
        // The fill starts at the thumb's top edge and runs to 6dp above the bottom, so the thumb
        // always sits inside its own fill.
        progressRect.top = curY - thumbRadius;
        progressRect.bottom = height - dip2px(context, 6);
        canvas.drawRoundRect(progressRect, thumbRadius, thumbRadius, pPaint);

        //圆心X位置
        float circleCenterX=mHalfWidth;
        //画滑块
        canvas.drawCircle(circleCenterX, curY, thumbRadius, tPaint);
        //画滑块图标
        float bitmapX = circleCenterX - thumbBitmap.getWidth() / 2;
        float bitmapY = curY - thumbBitmap.getHeight() / 2;
        // bPaint's SRC_IN filter recolours the icon's opaque pixels to the normal or touch colour.
        canvas.drawBitmap(thumbBitmap, bitmapX, bitmapY, bPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps the whole gesture, so MOVE and UP keep arriving
        // after DOWN.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                tPaint.setColor(thumbTouchColor);
                // DOWN switches to touch colours and moves the thumb but does not call the
                // listener; only MOVE and UP do.
                bPaint.setColorFilter(new PorterDuffColorFilter(bitmapTouchColor, PorterDuff.Mode.SRC_IN));
                responseTouch((int)event.getX(), (int)event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                responseTouch((int)event.getX(), (int)event.getY());
                if (mSliderTouchEvent != null) {
                    mSliderTouchEvent.onSlider(currentProgress);
                }
                // The raw touch Y, not the clamped thumb position, is given to the popup.
                updateIndicator(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tPaint.setColor(thumbColor);
                bPaint.setColorFilter(new PorterDuffColorFilter(bitmapColor, PorterDuff.Mode.SRC_IN));
                // The release position is applied once more before stopSlider, so the listener
                // gets the final value.
                responseTouch((int)event.getX(), (int)event.getY());
                if (mSliderTouchEvent != null) {
                    mSliderTouchEvent.stopSlider(currentProgress);
                }
                if (mIndicator != null) {
                    mIndicator.hide();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void updateIndicator(float y) {
        if (mIndicatorStayAlways) {
            return;
        }
        if (mIndicator == null) {
            return;
        }
        // initPop runs on every move before show or update.
        mIndicator.initPop();
        if (!mIndicator.isShowing()) {
            mIndicator.show(y);
        } else {
            Log.v(TAG, y + "," + this.getProgress());
            // Once the popup is visible, it is moved only while y is strictly between 0 and 400.
            if (y > 0 && y < 400) {
                mIndicator.update(y);
            }
        }
    }

    private void responseTouch(int x, int y) {
        //根据滑块的中心点定位当前进度（onDraw中curY的反算）
        currentProgress = (int) ((height - dip2px(context, 6) - thumbRadius - y) * maxProgress / (height - dip2px(context, 12) - thumbRadius * 2));
        if (currentProgress < minProgress){
            currentProgress = minProgress;
        }
        if (currentProgress > maxProgress) {
            currentProgress = maxProgress;
        }
        Log.v(TAG, "当前进度：progress=" + currentProgress);
        invalidate();
    }

    /**
     * Unlike responseTouch, the value is stored as given, and the next draw places the thumb from
     * it.
     */
    public void setProgress(int progress) {
        this.currentProgress = progress;
        invalidate();
    }

    public int getProgress() {
        return currentProgress;
    }

    /**
     * Rounds progress to the nearest multiple of the step. With multiple 10, 47 leaves 7, which is
     * above 5, so it gives 50. 45 leaves exactly 5, so it rounds down to 40.
     */
    public int getProgressText() {
        //按刻度精确度四舍五入
        float half = multiple / 2.0f;
        int left = currentProgress % multiple;
        return left > half ? (currentProgress - left + multiple) : (currentProgress - left);
    }

    public void setOnSliderTouchEvent(SliderTouchEvent event) {
        this.mSliderTouchEvent = event;
    }

    private void initIndicatorContentView() {
        if (mIndicator == null) {
            // Created only once, with the content views still null and type 0. The inner view the
            // Indicator builds is then kept in mIndicatorContentView.
            mIndicator = new Indicator(getContext(),
                    this,
                    thumbTouchColor,
                    mShowIndicatorType,
                    mIndicatorTextSize,
                    0xFFFFFFFF,
                    mIndicatorContentView,
                    mIndicatorTopContentView);

            mIndicatorContentView=mIndicator.getInsideContentView();
        }
    }

    public static int dip2px(Context mContext, float dpValue) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 2dp at density
        // 2.75 gives 5.5 + 0.5 = 6.
        return (int) (dpValue * scale + 0.5f);
    }
}
