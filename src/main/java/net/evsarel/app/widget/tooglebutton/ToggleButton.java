/*
 * Draws a pill-shaped on/off switch whose colour and knob side follow mToggleOn. A default click
 * listener flips the state and redraws. A View holds one click listener, so a caller's
 * setOnClickListener replaces the default, and that caller must then call setToggleOn or
 * setToggleOff itself. The setters only change the flag and request a redraw; they notify no one.
 */
package net.evsarel.app.widget.tooglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.evsarel.app.R;

/**
 * 开关：打开时轨道为绿色、圆钮在右，关闭时为灰色、圆钮在左。
 * 点击会切换开关；界面自己调用 setOnClickListener 后，点击只调用界面的监听（由它决定开关）。
 */
public class ToggleButton extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mToggleOn;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 默认的点击监听切换开关；界面设置的监听会取代它
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mToggleOn = !mToggleOn;
                invalidate();
            }
        });
    }

    public void setToggleOn() {
        mToggleOn = true;
        invalidate();
    }

    public void setToggleOff() {
        mToggleOn = false;
        invalidate();
    }

    public boolean isToggleOn() {
        return mToggleOn;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Default size is 50×28 dp, which at density 2.0 is 100×56 px. resolveSize caps it to an
        // AT_MOST limit or replaces it with an EXACTLY size.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // A radius of half the height gives semicircular ends. The knob's radius is h/2 − h/12, so
        // at h = 56 px it is 28 − 4.67 ≈ 23.3 px, leaving a visible rim of track.
        float radius = h / 2;
        float inset = h / 12;
        mRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        mPaint.setColor(getResources().getColor(mToggleOn ? R.color.widget_toggle_on : R.color.widget_toggle_off));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(getResources().getColor(R.color.widget_toggle_knob));
        // The knob centre sits one radius in from the chosen end, so it is concentric with that
        // rounded end.
        float cx = mToggleOn ? mRect.right - radius : mRect.left + radius;
        canvas.drawCircle(cx, mRect.centerY(), radius - inset, mPaint);
    }
}
