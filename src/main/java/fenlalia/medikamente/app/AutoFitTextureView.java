package fenlalia.medikamente.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/* Diese TextureView kann auf ein festes Seitenverhaeltnis, z.B. 4:3, eingestellt werden. */

public class AutoFitTextureView
        extends TextureView {

    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    /**
     * Set the aspect ratio for this view. The view will be measured based on the
     * ratio calculated from the parameters.
     *
     * @param  width
     * @param  height
     *    A value less than 0 will throw an exception.
     */
    public void setAspectRatio(int width, int height) {

        // Only negative values are rejected; a zero in either argument switches the ratio off, so
        // onMeasure falls back to the full offered size.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Solange kein Seitenverhaeltnis gesetzt ist, die volle Groesse uebernehmen.
        if (0 == mRatioWidth || 0 == mRatioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // Integer math with a 4:3 ratio: offered 1080x1920 gives 1920*4/3 = 2560, more than
            // 1080, so the height shrinks to 1080*3/4 = 810.
            if (width < height * mRatioWidth / mRatioHeight) {
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            } else {
                // Otherwise the height is the limit and the width follows, e.g. 1440x1080 at 4:3
                // gives 1080*4/3 = 1440.
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
            }
        }
    }

}
