package syvonor.imagedownloader.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose height follows its width in the ratio given to setImageSize, so a grid
 * cell keeps the image's shape before the image itself has loaded.
 */
public class AdjustableImageView extends AppCompatImageView {
    private int imageWidth;
    private int imageHeight;

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A size of 0 (unknown) leaves the ordinary measuring in place.
     */
    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (imageWidth > 0 && imageHeight > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, width * imageHeight / imageWidth);
        }
    }
}
