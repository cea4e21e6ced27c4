/*
 * Stand-in for the SlidingMenu library's SlidingMenu, which no registry serves here. Written from
 * the app's calls alone: a menu on the left behind the content, which slides right to show it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;

    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final int touchSlop;
    private int behindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private Drawable shadow;
    private float fadeDegree;
    private int touchModeAbove;
    private float downX, downY, startOffset;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOffset(0);
    }

    public void setContent(View content) {
        above.removeAllViews();
        above.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        behind.removeAllViews();
        behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Only LEFT is offered: the menu always sits on the left.
     */
    public void setMode(int mode) {
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        behind.getLayoutParams().width = width;
        behind.requestLayout();
        setOffset(isOpen() ? width : 0);
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
        invalidate();
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
        setOffset(above.getTranslationX());
    }

    /**
     * TOUCHMODE_FULLSCREEN: a horizontal swipe anywhere on the content opens the menu;
     * TOUCHMODE_NONE: no swipe does.
     */
    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void showMenu() {
        setOffset(openWidth());
    }

    public void toggle() {
        setOffset(isOpen() ? 0 : openWidth());
    }

    private boolean isOpen() {
        return above.getTranslationX() > 0;
    }

    private int openWidth() {
        return behindWidth > 0 ? behindWidth : getWidth();
    }

    /**
     * Slides the content right by offset pixels; the menu is hidden when closed and faded while
     * only partly open.
     */
    private void setOffset(float offset) {
        float open = Math.max(0, Math.min(offset, openWidth()));
        above.setTranslationX(open);
        behind.setVisibility(open > 0 ? VISIBLE : INVISIBLE);
        behind.setAlpha(open > 0 ? 1 - fadeDegree * (1 - open / openWidth()) : 1);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadow != null && isOpen()) {
            int edge = (int) above.getTranslationX();
            shadow.setBounds(edge - shadow.getIntrinsicWidth(), 0, edge, getHeight());
            shadow.draw(canvas);
        }
    }

    /**
     * Follows a horizontal drag on the content, allowed when the menu is open or the touch mode is
     * full screen, and settles on open or closed when the finger lifts.
     */
    private boolean track(MotionEvent ev) {
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = above.getTranslationX();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
                        && (touchModeAbove == TOUCHMODE_FULLSCREEN || isOpen())) {
                    dragging = true;
                }
                if (dragging) {
                    setOffset(startOffset + dx);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean dragged = dragging;
                if (dragging) {
                    setOffset(above.getTranslationX() > openWidth() / 2f ? openWidth() : 0);
                }
                dragging = false;
                return dragged;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return track(ev) || (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && (touchModeAbove == TOUCHMODE_FULLSCREEN || isOpen()));
    }
}
