/*
 * Keeps a circular path sized to the view and clips every draw to it. onSizeChanged rebuilds the
 * path, and onDraw clips before the normal image drawing, so nothing outside the circle is
 * painted.
 */
package zzw.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view whose content is clipped to the largest circle centred in it. */
public class CircleImageView extends AppCompatImageView {
    private final Path circle = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        circle.reset();
        // For a 200 by 100 view the circle is centred at (100, 50) with radius 50, touching the
        // top and bottom edges.
        circle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        // Restoring to the saved count removes the clip, so drawing after this view's own is not
        // cut to the circle.
        canvas.restoreToCount(save);
    }
}
