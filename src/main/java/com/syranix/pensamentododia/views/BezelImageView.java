package com.syranix.pensamentododia.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image inside a circle (avatars).
 */
public class BezelImageView extends ImageView {

    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mOutsidePath = new Path();

    public BezelImageView(Context context) {
        this(context, null);
    }

    public BezelImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BezelImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Everything the mask path covers (the area outside the circle) is cut out of the layer.
        mMaskPaint.setColor(Color.BLACK);
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (getDrawable() == null || contentWidth <= 0 || contentHeight <= 0) {
            super.onDraw(canvas);
            return;
        }

        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        float radius = Math.min(contentWidth, contentHeight) / 2f;

        // The image is drawn on its own layer, then everything outside the circle is erased.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        mOutsidePath.rewind();
        mOutsidePath.addCircle(cx, cy, radius, Path.Direction.CW);
        mOutsidePath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(mOutsidePath, mMaskPaint);
        canvas.restoreToCount(saveCount);
    }
}
