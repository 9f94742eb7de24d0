/*
 * Draws a row of page dots for a bound ViewPager and tracks which page is current. Binding
 * registers the indicator as the pager's page-change listener, so a selected page moves the filled
 * dot, and all three callbacks are passed on to the optional listener from
 * setOnPageChangeListener. The page count is read from the pager's adapter on every measure and
 * draw, so notifyDataSetChanged only has to relayout and redraw.
 */
package in.solralio.diagnose.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page of the bound ViewPager, centred in a row; the current page's circle is
 * filled, the others are outlined.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    /**
     * Radius in pixels is 4dp, e.g. 8 pixels at density 2; circle centres sit three radii apart.
     */
    private float mRadius;
    private Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 4 * density;
        mPaintFill.setColor(0xFF1E88E5);
        mPaintStroke.setColor(0xFF9E9E9E);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(density);
    }

    private int getPageCount() {
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        // Zero with no bound pager or no adapter, so the view then measures to its padding and
        // draws nothing.
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Three radii per page: 3 pages at radius 8 give 72 pixels plus padding; the height fits
        // one circle, its stroke and one pixel.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 3 * mRadius);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + mPaintStroke.getStrokeWidth() + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        float step = 3 * mRadius;
        // Centres the row of centres in the full width: width 100, 3 pages and step 24 give x =
        // 26, 50 and 74.
        float x = (getWidth() - (count - 1) * step) / 2;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++, x += step) {
            canvas.drawCircle(x, y, mRadius, i == mCurrentPage ? mPaintFill : mPaintStroke);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // This replaces any listener the pager had, so other code hears page changes only through
        // setOnPageChangeListener here.
        mViewPager.setOnPageChangeListener(this);
        mCurrentPage = view.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Needs a bound pager, so call setViewPager first.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
