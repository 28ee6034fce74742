package com.syranix.pensamentododia.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.syranix.pensamentododia.R;

/**
 * An ImageView that shows its image inside a circle (avatars), with an optional ring drawn on the
 * edge. The border is set in layouts with bezelBorderWidth / bezelBorderColor; without them there
 * is no border.
 */
public class BezelImageView extends ImageView {

    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mOutsidePath = new Path();
    private float mBorderWidth = 0f;

    public BezelImageView(Context context) {
        this(context, null);
    }

    public BezelImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BezelImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        int borderColor = Color.TRANSPARENT;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BezelImageView, defStyle, 0);
            mBorderWidth = a.getDimension(R.styleable.BezelImageView_bezelBorderWidth, 0f);
            borderColor = a.getColor(R.styleable.BezelImageView_bezelBorderColor, Color.TRANSPARENT);
            a.recycle();
        }

        // Everything the mask path covers (the area outside the circle) is cut out of the layer.
        mMaskPaint.setColor(Color.BLACK);
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setColor(borderColor);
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

        if (mBorderWidth > 0f && mBorderPaint.getColor() != Color.TRANSPARENT) {
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
