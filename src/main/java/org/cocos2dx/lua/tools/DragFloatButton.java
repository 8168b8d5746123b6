/*
 * A floating "back" button that can be dragged across a full-screen FrameLayout. When released it
 * snaps to the nearest screen edge, and three seconds later it slides half off that edge and fades
 * to 55% alpha. A tap runs a registered Lua function on the GL thread, unless the button was
 * tucked away, in which case the tap only brings it back on screen. The touch listener, the four
 * edge-snap methods and doAction share the drag coordinates, the start and destination points and
 * the running AnimatorSet. Snapping bounds come from screenWidth and screenHeight, which
 * setScreenSize or onLayout provide.
 */
package org.cocos2dx.lua.tools;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cxx.base.R;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class DragFloatButton extends FrameLayout {
    public static String TAG = "DragFloatButton";

    private Context context;
    /**
     * Always this; onLayout reads the measured size through it.
     */
    private DragFloatButton instance;
    private FrameLayout.LayoutParams layoutParams;
    /**
     * -1 means no Lua function is registered, so taps skip the callback.
     */
    private int clickFunId = -1;
    private float lastX, lastY;      // 上次移动的坐标
    private TextView backBtn;

    private boolean isCancelByUser; //是否被用户点击停止自动隐藏
    /**
     * Set when the hide animation finishes by itself; the next tap then only reveals the button
     * instead of calling Lua.
     */
    private boolean isFirstClick;
    /**
     * Raw screen position of ACTION_DOWN, used to tell a tap from a drag.
     */
    private float originX, originY;

    /**
     * doAction animates the button from start to dest; the edge-snap methods fill in both points.
     */
    private float destX, destY;     // 终点
    private float startX, startY;   // 起点

    private AnimatorSet set;
    /**
     * True while no hide animation is waiting or running.
     */
    private boolean isEnd;

    private int screenWidth, screenHeight;    //屏幕的宽高

    public DragFloatButton(Context context) {
        super(context);
        backBtn = null;
        isFirstClick = false;
        isCancelByUser = false;
        set = null;
        isEnd = true;
        instance = null;

        this.context = context;
        instance = this;

        backBtn = new TextView(context);
        backBtn.setBackgroundResource(R.drawable.back_float_btn);
        backBtn.setText(R.string.Back);
        backBtn.setTextColor(Color.WHITE);
        backBtn.setGravity(Gravity.CENTER);
        backBtn.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(backBtn.getRootView());

        // Before layout, getWidth and getHeight return 0, so both start at 0 until a snap method
        // sets real targets.
        destX = backBtn.getWidth() * -0.5f;
        destY = backBtn.getHeight() * -0.5f;
        layoutParams = (LayoutParams) backBtn.getLayoutParams();

        backBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // When the button is visible, the Lua function runs on the GL thread. When it was
                // tucked away, the tap only clears the flag and shows it. Both cases restart the
                // hide countdown through showAllBtn.
                if (!isFirstClick) {
                    if (clickFunId != -1) {
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(clickFunId, "");
                            }
                        });
                    }
                    showAllBtn();
                } else {
                    isFirstClick = false;
                    showAllBtn();
                }
            }
        });
        backBtn.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    default:
                        return false;
                    case MotionEvent.ACTION_UP:
                        // Example: down at (100,200) and up at (105,208) moves 5 and 8 pixels,
                        // both under 10. It returns false, so the click listener treats it as a
                        // tap; a larger move counts as a drag and snaps to an edge.
                        float originx_change = Math.abs(event.getRawX() - originX);
                        float originy_change = Math.abs(event.getRawY() - originY);
                        if ((originx_change < 10) && (originy_change < 10)) {
                            return false;
                        }
                        // A drag clears the flag, so the next tap calls Lua.
                        isFirstClick = false;
                        updateViewLayout(event);
                        return true;
                    case MotionEvent.ACTION_DOWN:
                        // Touching during a pending or running hide ends that animation.
                        // isCancelByUser keeps onAnimationEnd from marking the button as tucked
                        // away.
                        if ((set != null) && !isEnd) {
                            isCancelByUser = true;
                            set.end();
                            isEnd = true;
                        }
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        originX = lastX;
                        originY = lastY;
                        backBtn.setAlpha(1.0f);
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        // Moves by the change since the previous event; the stored position is
                        // truncated to whole pixels.
                        float deltaX = event.getRawX() - lastX;
                        float deltaY = event.getRawY() - lastY;
                        backBtn.setX(backBtn.getX() + deltaX);
                        backBtn.setY(backBtn.getY() + deltaY);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                }
                return false;
            }
        });
    }

    /**
     * @brief 设置点击回调函数
     */
    public void setClickFunId(int funId) {
        this.clickFunId = funId;
    }

    /**
     * Clamps the button into [0, screen size minus button size] on each axis. Example: screen
     * width 1080, button width 120, x 1000 becomes 960. It then restarts the delayed hide toward
     * the dest last chosen by a snap method.
     */
    public void showAllBtn() {
        if (backBtn.getX() < 0) {
            backBtn.setX(0);
        }
        if (backBtn.getX() > screenWidth - backBtn.getWidth()) {
            backBtn.setX(screenWidth - backBtn.getWidth());
        }

        if (backBtn.getY() < 0) {
            backBtn.setY(0);
        }

        if (backBtn.getY() > screenHeight - backBtn.getHeight()) {
            backBtn.setY(screenHeight - backBtn.getHeight());
        }

        startX = backBtn.getX();
        startY = backBtn.getY();
        doAction();
    }

    private void showInLeft() {
        // Slides to the left edge in 200 ms. The hide target is half the width past it: width 120
        // gives destX -60.
        ObjectAnimator animator = ObjectAnimator.ofFloat(backBtn, "translationX", backBtn.getX(), 0.0f);
        animator.setDuration(200L).start();

        limitYInScreen();

        destX = (backBtn.getWidth() * -0.5f);
        destY = backBtn.getY();

        startX = 0.0f;
        startY = backBtn.getY();
        doAction();
    }

    private void showInRight() {
        // Example: screen 1080, width 120 snaps to x 960, and the hide target is 1080 - 60 = 1020.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(backBtn, "translationX", backBtn.getX(), screenWidth - backBtn.getWidth());
        objectAnimator.setDuration(200L).start();

        limitYInScreen();

        destX = (screenWidth - backBtn.getWidth() * 0.5f);
        destY = backBtn.getY();

        startX = (screenWidth - backBtn.getWidth());
        startY = backBtn.getY();
        doAction();
    }

    /**
     * @brief 限制X不能超过屏幕
     */
    private void limitXInScreen() {
        float x = backBtn.getX();
        if (x < 0) {
            backBtn.setX(0);
        }
        if (x > screenWidth - backBtn.getWidth()) {
            backBtn.setX(screenWidth - backBtn.getWidth());
        }
    }

    /**
     * @brief 限制Y不能超过屏幕
     */
    private void limitYInScreen() {
        float y = backBtn.getY();
        if (y < 0) {
            backBtn.setY(0);
        }

        if (y > screenHeight - backBtn.getHeight()) {
            backBtn.setY(screenHeight - backBtn.getHeight());
        }
    }

    private void showInTop() {
        // Same pattern as the left edge, vertically: snaps to y 0 and hides half the height above
        // it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(backBtn, "translationY", backBtn.getY(), 0.0f);
        animator.setDuration(200L).start();

        limitXInScreen();

        destX = backBtn.getX();
        destY = (backBtn.getHeight() * -0.5f);

        startX = backBtn.getX();
        startY = 0.0f;
        doAction();
    }

    private void showInBottom() {
        // Example: screen height 1920, button height 80 snaps to y 1840, and the hide target is
        // 1920 - 40 = 1880.
        ObjectAnimator animator = ObjectAnimator.ofFloat(backBtn, "translationY", backBtn.getY(), screenHeight - backBtn.getHeight());
        animator.setDuration(200L).start();

        limitXInScreen();

        destX = backBtn.getX();
        destY = (screenHeight - backBtn.getHeight() * 0.5f);

        startX = backBtn.getX();
        startY = (screenHeight - backBtn.getHeight());
        doAction();
    }

    private void doAction() {
        backBtn.setAlpha(1.0f);
        // Ends any earlier set first, so only one hide animation exists at a time. The new set
        // waits 3000 ms, then over 200 ms fades from 1.0 to 0.55 and moves from start to dest.
        if ((set != null) && !isEnd) {
            set.end();
            isEnd = true;
        }
        isEnd = false;
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(backBtn, "alpha", 1.0f, 0.55f);
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(backBtn, "translationX", startX, destX);
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(backBtn, "translationY", startY, destY);
        set = new AnimatorSet();
        set.playTogether(alphaAnimator, translationXAnimator, translationYAnimator);
        set.setDuration(200L);
        set.setStartDelay(3000L);
        set.addListener(new Animator.AnimatorListener() {
            // A cancel only marks the set as finished; it does not mark the button as tucked away.
            public void onAnimationCancel(Animator animator) {
                isEnd = true;
            }

            public void onAnimationEnd(Animator animator) {
                // Only an end the user did not cause marks the button as tucked away; the flag is
                // reset for the next run either way.
                if (!isCancelByUser) {
                    isFirstClick = true;
                }
                isCancelByUser = false;
                isEnd = true;
            }

            public void onAnimationRepeat(Animator animator) {
            }

            public void onAnimationStart(Animator animator) {
            }
        });
        set.start();
    }

    private void updateViewLayout(MotionEvent event) {
        // Picks the edge by the dominant offset from the screen centre. Example on 1080x1920:
        // release at (900,1000) gives 360 against 40, so the right edge; (500,200) gives -40
        // against -760, so the top. Ties go horizontal, and zero goes left or top.
        float deltaX = 0;
        float deltaY = 0;
        if (event != null) {
            deltaX = event.getRawX() - screenWidth * 0.5f;
            deltaY = event.getRawY() - screenHeight * 0.5f;
        } else {
            // onLayout passes null, so the position stored in lastX and lastY is used instead of a
            // touch.
            deltaX = lastX - screenWidth * 0.5f;
            deltaY = lastY - screenHeight * 0.5f;
        }
        if (Math.abs(deltaX) >= Math.abs(deltaY)) {
            if (deltaX <= 0) {
                showInLeft();
            } else {
                showInRight();
            }
        } else {
            if (deltaY <= 0) {
                showInTop();
            } else {
                showInBottom();
            }
        }
    }

    public void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * @brief 布局变化时更新屏幕宽高并重新贴边
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // When the measured width differs from the stored one, for example after rotation, the
        // measured size becomes the screen size and the button re-snaps from where it is. A change
        // in height alone is not picked up.
        final int w = instance.getMeasuredWidth();
        final int h = instance.getMeasuredHeight();
        if (screenWidth != w) {
            screenWidth = w;
            screenHeight = h;

            lastX = backBtn.getX();
            lastY = backBtn.getY();
            updateViewLayout(null);
        }
    }
}
