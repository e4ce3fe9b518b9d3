// Small working replacement for the PullToRefresh-ListView library, which is not served here: a
// ListView that calls onRefresh once when pulled down while at its top, and not again until
// onRefreshComplete. No header or animation.
package eu.erikw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Pull detection sits in dispatchTouchEvent: a down is tracked only when the list is at its top,
 * and a later move more than three touch slops lower fires onRefresh mid-drag, while mRefreshing
 * blocks repeats.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mTracking;
    private float mDownY;
    private int mPullDistance;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mPullDistance = 3 * ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
    }

    /** Watches every touch, including ones a list item takes. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTracking = isAtTop();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && !mRefreshing && ev.getY() - mDownY > mPullDistance
                        && isAtTop()) {
                    mTracking = false;
                    mRefreshing = true;
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isAtTop() {
        return getChildCount() == 0
                || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }
}
