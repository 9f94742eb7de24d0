/*
 * Touch-screen test view: it builds cells along the four edges, through the centre and along four
 * diagonal arms, and fills a cell green once a recorded touch falls inside it. onTouchEvent stores
 * DOWN and MOVE coordinates and requests a redraw. onDraw builds the cells on its first run, tests
 * the stored points against unselected cells, draws everything, then drops the points. When all
 * cells are selected and a finger has lifted, the listener is told once.
 */
package in.solralio.diagnose.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TouchCalibrationView extends View {

    /**
     * Base sizes in dp, converted to pixels in init; RECT_HEIGHT_DIAGONAL is the height of
     * diagonal-arm cells and the width of the centre and centre-bar cells.
     */
    private static int RECT_WIDTH = 23;
    private static int RECT_HEIGHT = 23;
    private static int RECT_HEIGHT_DIAGONAL = 13;

    /**
     * onDraw stretches these to fit the view, and initDrawingRect swaps them while building; once
     * mTouchPoints exists, later changes here move no cell.
     */
    private float mRectWidth = RECT_WIDTH;
    private float mRectHeight = RECT_HEIGHT;
    private int mRectDiagonalHeight = RECT_HEIGHT_DIAGONAL;

    private List<UserTouch> mUserTouch = new ArrayList();
    private Paint mFillPaint = new Paint();
    private Paint mHollowPaint = new Paint();

    /**
     * Null until the first onDraw builds it, so resetCalibration needs that draw to have happened;
     * a later size change does not rebuild it.
     */
    private List<Cell> mTouchPoints = null;

    /**
     * Armed by ACTION_UP, cleared by ACTION_DOWN and after firing, so the listener hears at most
     * once per finished gesture.
     */
    private boolean mCallbackRequired;
    private OnCalibrationDoneListener mOnCalibrationDoneListener;

    public TouchCalibrationView(Context context) {
        super(context);
        init(null, 0);
    }

    public TouchCalibrationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public TouchCalibrationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public void setOnCalibrationDoneListener(OnCalibrationDoneListener onCalibrationDoneListener) {
        this.mOnCalibrationDoneListener = onCalibrationDoneListener;
    }

    /**
     * Truncates the dp sizes to whole pixels; at density 2 this gives 46 px cells and a 26 px
     * diagonal height.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Getting rect width and height
        mRectWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RECT_WIDTH, getResources().getDisplayMetrics());
        mRectHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RECT_HEIGHT, getResources().getDisplayMetrics());
        mRectDiagonalHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RECT_HEIGHT_DIAGONAL, getResources().getDisplayMetrics());

        // Paints for selected and unselected cells
        mFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mFillPaint.setColor(Color.GREEN);
        mFillPaint.setStrokeJoin(Paint.Join.ROUND);
        mFillPaint.setStrokeMiter(10f);

        mHollowPaint.setColor(Color.BLACK);
        mHollowPaint.setStyle(Paint.Style.STROKE);
        mHollowPaint.setStrokeWidth(2);
    }

    /**
     * The listener can fire again only after all cells are refilled and a finger lifts.
     */
    public void resetCalibration() {
        for (Cell cell : mTouchPoints) {
            cell.isSelected = false;
        }
        invalidate();
    }

    /**
     * Each call reads mRectWidth and mRectHeight as they are at that moment, so the same helper
     * builds both edge rows and the centre bar.
     */
    private void initHorizontalStride(float leftCounter, float topCounter, int wRectCount) {
        for (int i = 0; i < wRectCount; i++) {
            RectF rectF = new RectF(leftCounter, topCounter, leftCounter + mRectWidth, topCounter + mRectHeight);
            mTouchPoints.add(new Cell(rectF, false));
            // Adding rect width to left counter
            leftCounter += mRectWidth;
        }
    }

    private void initVerticalStride(float leftCounter, float topCounter, int hRectCount) {
        for (int i = 0; i < hRectCount; i++) {
            RectF rectF = new RectF(leftCounter, topCounter, leftCounter + mRectWidth, topCounter + mRectHeight);
            mTouchPoints.add(new Cell(rectF, false));
            // Adding rect height to top counter
            topCounter += mRectHeight;
        }
    }

    /**
     * Upper-left arm: each cell sits directly above the previous one and its span shifts left by
     * offset. With rightCounter 321, offset 12.57 and width 48, the first cell spans 308.43 to
     * 356.43 and the next 295.86 to 343.86.
     */
    private void initDiagonalLeftTopStride(float rightCounter, float bottomCounter, int dRectCount, float offset) {

        for (int i = 0; i < dRectCount; i++) {
            float left = rightCounter - offset;
            float right = rightCounter + (mRectWidth - offset);
            float top = bottomCounter - mRectHeight;
            float bottom = bottomCounter;

            RectF rectF = new RectF(left, top, right, bottom);
            mTouchPoints.add(new Cell(rectF, false));
            // Adding rect height to top counter
            rightCounter -= offset;
            bottomCounter -= mRectHeight;
        }
    }

    /**
     * The cell spans leftCounter - width + offset to leftCounter + offset, so each row moves right
     * by offset.
     */
    private void initDiagonalRightTopStride(float leftCounter, float bottomCounter, int dRectCount, float offset) {

        for (int i = 0; i < dRectCount; i++) {
            float left = leftCounter - (mRectWidth - offset);
            float right = left + mRectWidth;
            float top = bottomCounter - mRectHeight;
            float bottom = bottomCounter;

            RectF rectF = new RectF(left, top, right, bottom);
            mTouchPoints.add(new Cell(rectF, false));
            // Adding rect height to top counter
            leftCounter = right;
            bottomCounter -= mRectHeight;
        }
    }

    /**
     * Mirror of the upper-left arm, descending from topCounter instead of climbing.
     */
    private void initDiagonalLeftBottomStride(float rightCounter, float topCounter, int dRectCount, float offset) {

        for (int i = 0; i < dRectCount; i++) {
            float left = rightCounter - offset;
            float right = rightCounter + (mRectWidth - offset);
            float top = topCounter;
            float bottom = topCounter + mRectHeight;

            RectF rectF = new RectF(left, top, right, bottom);
            mTouchPoints.add(new Cell(rectF, false));
            // Adding rect height to top counter
            rightCounter -= offset;
            topCounter += mRectHeight;
        }
    }

    /**
     * Mirror of the upper-right arm: cells descend while shifting right by offset.
     */
    private void initDiagonalRightBottomStride(float leftCounter, float topCounter, int dRectCount, float offset) {
        for (int i = 0; i < dRectCount; i++) {
            float left = leftCounter - (mRectWidth - offset);
            float right = left + mRectWidth;
            float top = topCounter;
            float bottom = topCounter + mRectHeight;

            RectF rectF = new RectF(left, top, right, bottom);
            mTouchPoints.add(new Cell(rectF, false));
            // Adding rect height to top counter
            leftCounter = right;
            topCounter += mRectHeight;
        }
    }

    /**
     * Build order: top and bottom rows, side columns, centre cell, four diagonal arms, then the
     * two halves of the centre bar. Arm cells are mRectWidth wide and mRectDiagonalHeight high;
     * bar cells are mRectDiagonalHeight wide and mRectHeight high.
     */
    private void initDrawingRect(int width, int height, int pWRectCount, int pHRectCount) {

        mTouchPoints = new ArrayList<>(pWRectCount * 2 + pHRectCount * 2);

        // Filling side rect
        int hOffset = 0;
        int yOffset = 0;

        // Filling top side from left to right. It's a horizontal strip.
        float left = hOffset;
        float top = yOffset;
        initHorizontalStride(left, top, pWRectCount);

        // Filling bottom side from left to right. It's a horizontal strip.
        top = height - mRectHeight - yOffset;
        left = hOffset;
        initHorizontalStride(left, top, pWRectCount);

        // Filling left side from top to bottom. It's a vertical strip.
        left = hOffset;
        top = yOffset + mRectHeight;
        // Columns start one cell down and hold two fewer cells, so corners already in the rows are
        // not repeated, and they meet the bottom row because onDraw made count times height equal
        // the view height.
        initVerticalStride(left, top, pHRectCount - 2);

        // Filling right side from top to bottom. It's a vertical strip.
        left = width - mRectWidth - hOffset;
        initVerticalStride(left, top, pHRectCount - 2);


        /****************************************************** Diagonal  *********************************************/
        // Width of the mid rect
        int rw = mRectDiagonalHeight;
        int midX = width / 2;
        int midY = height / 2;
        // rw / 2 is integer division. At 720 x 1280 and density 2 the centre cell spans 347 to 373
        // across and, with height about 47.41, 616.30 to 663.70 down.
        float l = midX - rw / 2;
        float t = midY - mRectHeight / 2f;
        float r = midX + rw / 2;
        float b = midY + mRectHeight / 2f;

        // Filling mid diagonal rect.
        RectF rectF = new RectF(l, t, r, b);
        mTouchPoints.add(new Cell(rectF, false));

        // Saving current rect height for later use
        float temp = mRectHeight;
        // Setting new rect height
        mRectHeight = mRectDiagonalHeight;
        {
            // In the example, (int)(616.30 - 26) = 590, and 590 / 26 = 22.69 truncates to 22,
            // minus 1 gives 21 cells per arm.
            int diagonalRectCount = (int) ((int) (rectF.top - (hOffset + mRectHeight)) / mRectHeight) - 1;

            /*
             *  To minimize the gap between screen edge side & diagonal down the screen. Added offset on every diagonal
             * */
            float offset = ((width / 2) - hOffset - 2 * mRectWidth) / diagonalRectCount;

            // offset is (360 - 96) / 21, about 12.57 px per step; float division means a count of
            // 0 gives an infinite offset, not an exception, and the arms add nothing.
            initDiagonalLeftTopStride(rectF.left - rectF.width(), rectF.top, diagonalRectCount, offset);
            initDiagonalRightTopStride(rectF.right + rectF.width(), rectF.top, diagonalRectCount, offset);

            initDiagonalLeftBottomStride(rectF.left - rectF.width(), rectF.bottom, diagonalRectCount, offset);
            initDiagonalRightBottomStride(rectF.right + rectF.width(), rectF.bottom, diagonalRectCount, offset);
        }

        // Setting rect width to the mid rect width and restoring old rect height
        mRectWidth = rw;
        mRectHeight = temp;

        // Filling Horizontal strip from top
        int wRectCount = (int) ((width - width / 4) / mRectWidth);
        // Forced even so both halves match: (720 - 180) / 26 = 20.77 gives 20, ten cells per side.
        if (wRectCount % 2 != 0) {
            wRectCount--;
        }
        // The halves end at the centre cell's left edge and start at its right edge, at its
        // truncated top: 87 to 347 and 373 to 633.
        left = rectF.left - (wRectCount * mRectWidth) / 2f;
        top = (int) rectF.top;

        initHorizontalStride(left, top, wRectCount / 2);
        left = rectF.right;
        initHorizontalStride(left, top, wRectCount / 2);

        // Vertical strip count, not used for drawing
        int hRectCount = (int) ((height - height / 4) / mRectHeight);
        if (hRectCount % 2 != 0) {
            hRectCount--;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // Screen resolution is not always divisible by widget width.
        // To fill the remaining side of screen, increase the rect width and height.
        // So that total screen will be fill.
        float rw = width % mRectWidth;
        // Example: 720 px at 46 px gives 15 cells and 30 left over, so cells grow to 48 and 15 x
        // 48 = 720. A view narrower than one cell makes the count 0, giving infinity or NaN.
        int wRectCount = (int) (width / mRectWidth);
        mRectWidth += rw / wRectCount;

        float rh = height % mRectHeight;
        int hRectCount = (int) (height / mRectHeight);
        mRectHeight += rh / hRectCount;

        if (mTouchPoints == null) {
            initDrawingRect(width, height, wRectCount, hRectCount);
        }

        boolean isAllRectFilled = true;
        // Selection is sticky: only unselected cells are tested.
        for (Cell cell : mTouchPoints) {
            if (!cell.isSelected) {
                checkForSelected(cell);
            }
            canvas.drawRect(cell.rect, cell.isSelected ? mFillPaint : mHollowPaint);
            isAllRectFilled &= cell.isSelected;
        }

        mUserTouch.clear();
        // If the last cell fills during a move, the listener waits for the redraw after ACTION_UP.
        if (isAllRectFilled && mOnCalibrationDoneListener != null && mCallbackRequired) {
            mOnCalibrationDoneListener.onCalibrationDone();
            System.out.print("Calibration done:::::::::::::::::::::::");
            mCallbackRequired = false;
        }
    }

    /**
     * RectF.contains counts left and top edges as inside and right and bottom as outside, so a
     * point on a shared edge selects only the cell right of or below it.
     */
    private void checkForSelected(Cell cell) {
        for (UserTouch userTouch : mUserTouch) {
            if (cell.rect.contains(userTouch.touchX, userTouch.touchY)) {
                cell.isSelected = true;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-touch pointer actions match no case, and getX and getY read the first pointer
        // only. Returning true consumes ACTION_DOWN, which keeps the move and up events coming.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mUserTouch.add(new UserTouch(event.getX(), event.getY()));
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                mCallbackRequired = true;
                invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                mCallbackRequired = false;
                mUserTouch.add(new UserTouch(event.getX(), event.getY()));
                invalidate();
                break;
        }
        return true;
    }

    private class UserTouch {
        private float touchX;
        private float touchY;

        public UserTouch(float touchX, float touchY) {
            this.touchX = touchX;
            this.touchY = touchY;
        }
    }

    private static class Cell {
        RectF rect;
        boolean isSelected;

        private Cell(RectF rect, boolean isSelected) {
            this.rect = rect;
            this.isSelected = isSelected;
        }
    }

    public interface OnCalibrationDoneListener {
        void onCalibrationDone();
    }
}
