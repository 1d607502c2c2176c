/*
 * Base activity that builds a PermissionHelper in onCreate. On Lollipop and later it paints the
 * status bar with the application's theme color, and it swaps in slide animations both on open and
 * in finish; subclasses turn either off by overriding the two should methods. It records a coarse
 * lifecycle state in onResume and onStop and forwards permission results to the helper. It also
 * watches raw touches to close the screen on a long enough swipe from the left edge.
 */
package lib.kuaizhan.sohu.com.baselib.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.WindowManager;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;
import lib.kuaizhan.sohu.com.baselib.util.PermissionHelper;

/**
 * 页面基类：状态栏颜色、切换动画、左边缘右滑关闭、权限申请、页面状态
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Values held by mState; onPause never changes it, so a paused but still visible screen keeps
     * reporting STATE_RESUMED.
     */
    public static final int STATE_NEW = 0;
    public static final int STATE_RESUMED = 1;
    public static final int STATE_STOPPED = 2;

    // 从左边缘多少dp内按下才算右滑返回
    private static final int SWIPE_EDGE_DP = 20;

    /**
     * Created in onCreate, so subclasses can use it only after calling super.onCreate; results
     * reach it through onRequestPermissionsResult below.
     */
    protected PermissionHelper mPermissionHelper;

    private int mState = STATE_NEW;

    private boolean mSwipeBackEnable = true;

    // 右滑返回的起点，-1表示不是从左边缘开始
    private float mSwipeStartX = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissionHelper = new PermissionHelper(this);
        if (shouldSetStatusBarColor() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor has no effect unless the window draws the system bar backgrounds,
            // so this flag is added first.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ApplicationProxy.getInstance().mThemeColor);
        }
        if (shouldOverrideTransition()) {
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mState = STATE_RESUMED;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mState = STATE_STOPPED;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the replacement animation applies to this closing
        // transition.
        if (shouldOverrideTransition()) {
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 从左边缘向右滑过三分之一屏宽时关闭页面
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mSwipeBackEnable) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Only the x at down and at up are compared, and moves in between are ignored.
                // Example: at density 2 the edge is dip2px(20) = 40 px, so a press at x=30 records
                // 30, while a press at x=50 records -1 and disables the swipe for this gesture.
                mSwipeStartX = ev.getX() < DisplayUtil.dip2px(this, SWIPE_EDGE_DP) ? ev.getX() : -1;
            } else if (ev.getAction() == MotionEvent.ACTION_UP && mSwipeStartX >= 0) {
                // Integer division: with a 1080 px decor view the threshold is 360, so starting at
                // 30 and lifting at 400 gives 370 > 360 and closes. The start is reset either way,
                // so the next gesture begins fresh.
                boolean swiped = ev.getX() - mSwipeStartX > getWindow().getDecorView().getWidth() / 3;
                mSwipeStartX = -1;
                if (swiped) {
                    finish();
                    // Returning true consumes the up event, so the views below never receive it.
                    return true;
                }
            }
        }
        // Every event that does not close the screen passes through unchanged, so children still
        // get the down and up of a swipe that fell short.
        return super.dispatchTouchEvent(ev);
    }

    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
    }

    protected boolean shouldSetStatusBarColor() {
        return true;
    }

    protected boolean shouldOverrideTransition() {
        return true;
    }

    /**
     * @return 0 新建，1 已resume，2 已stop
     */
    public int getState() {
        return mState;
    }
}
