package com.syranix.quotes.shared.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An image view that fills itself with its image anchored at the bottom-right corner: the image is
 * scaled (keeping its aspect ratio) just enough to cover the view, and what does not fit is cut at
 * the top and on the left. Used for backgrounds that are not tiled.
 */
public class BottomRightImageView extends ImageView {

    public BottomRightImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateImageMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageMatrix();
    }

    private void updateImageMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getScaleType() != ScaleType.MATRIX) {
            return;
        }
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        if (viewWidth <= 0 || viewHeight <= 0 || imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        float scale = Math.max((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The scaled image is at least as large as the view; moving it up and left by the excess
        // puts its bottom-right corner on the view's.
        matrix.postTranslate(viewWidth - imageWidth * scale, viewHeight - imageHeight * scale);
        setImageMatrix(matrix);
    }
}
