package com.belrevex.overseas.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that grows with its content up to a share of the screen height.
 */
public class MaxHeightView extends FrameLayout {

    private float mMaxRatio;

    public MaxHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param maxRatio the highest height as a share of the screen height, e.g. 0.55f
     */
    public void setmMaxRatio(float maxRatio) {
        this.mMaxRatio = maxRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = (int) (getResources().getDisplayMetrics().heightPixels * mMaxRatio);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || height > maxHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
