/*
 * Draws a divider line and a circular button outline on top of the layout's children. The line
 * sits tabHeight pixels above the bottom edge. The circle has a diameter of buttonHeight, is
 * centred horizontally and touches the bottom edge. The constructor reads the colour and the two
 * heights from XML attributes and prepares a single stroke paint, which draw then uses. Clipping
 * leaves a gap in the line where the circle is, and shows only the part of the circle above the
 * line.
 */
package cc.mibelor.mobile.sevenpa.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cc.mibelor.mobile.sevenpa.R;

public class BottomTabFrameLayout extends FrameLayout {
    private Paint mPaint;
    private int mButtonHeight;
    private int mTabHeight;

    public BottomTabFrameLayout(Context context) {
        this(context, null);
    }

    public BottomTabFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomTabFrameLayout(Context context,
                                AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.BottomTabFrameLayout,
                0,
                0);
        // Falls back to black when the layout XML gives no dividerColor.
        int dividerColor = Color.BLACK;
        try {
            if (typedArray.hasValue(R.styleable.BottomTabFrameLayout_dividerColor)) {
                dividerColor = typedArray.getColor(R.styleable.BottomTabFrameLayout_dividerColor, dividerColor);
            }
            // Both heights default to the fields' initial 0, so a missing attribute gives an empty
            // circle or a line at the very bottom.
            mButtonHeight = typedArray.getDimensionPixelSize(R.styleable.BottomTabFrameLayout_buttonHeight, mButtonHeight);
            mTabHeight = typedArray.getDimensionPixelSize(R.styleable.BottomTabFrameLayout_tabHeight, mTabHeight);
        } finally {
            // Recycling in finally releases the array even if reading an attribute throws.
            typedArray.recycle();
        }

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(dividerColor);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.divider_width));

        // A layout that skips drawing would never call this draw override, so neither the line nor
        // the circle would appear.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // The children are drawn first so the line and circle are painted over them.
        super.draw(canvas);
        int h = this.getMeasuredHeight();
        int w = this.getMeasuredWidth();

        int y1 = h - mButtonHeight;//y坐标
        // Example: with w=1080 and buttonHeight=120, x1=480 and the circle spans x 480 to 600.
        int x1 = (w - mButtonHeight) / 2;//X坐标

        int y2 = h - mTabHeight; // y position of the tab divider line

        Path path = new Path();
        path.addArc(new RectF(x1, y1, x1 + mButtonHeight, y1 + mButtonHeight), 0, 360);
        canvas.save();
        // DIFFERENCE excludes the circle's interior, so the line is broken where it crosses the
        // button.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawLine(0, y2, w, y2, mPaint);
        canvas.restore();
        canvas.save();
        // Only the part of the circle above the line stays visible. With h=1920, buttonHeight=120
        // and tabHeight=100, the circle spans y 1800 to 1920 and the line is at 1820, so a 20px
        // cap shows.
        canvas.clipRect(new RectF(0, 0, w, y2));
        canvas.drawPath(path, mPaint);
        canvas.restore();

    }
}
