/*
 * Small working replacement for the circle menu library (com.ramotion.circlemenu, not served here).
 * Only what the app calls: open(boolean), close(boolean), setEventListener, getEventListener and the
 * EventListener callbacks. A centre button opens and closes a ring of buttons whose icons and colours
 * come from the layout (app:button_icons, app:button_colors, both <array> resources; see
 * stubs/res/values/attrs.xml). The listener hears the start and end of opening and of closing (both at
 * once when not animated), and of a ring button's click with its index; that click closes the menu
 * without reporting a close.
 */
package com.ramotion.circlemenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class CircleMenuView extends FrameLayout {

    public interface EventListener {
        void onMenuOpenAnimationStart(CircleMenuView view);

        void onMenuOpenAnimationEnd(CircleMenuView view);

        void onMenuCloseAnimationStart(CircleMenuView view);

        void onMenuCloseAnimationEnd(CircleMenuView view);

        void onButtonClickAnimationStart(CircleMenuView view, int buttonIndex);

        void onButtonClickAnimationEnd(CircleMenuView view, int buttonIndex);
    }

    private static final long DURATION = 300;

    private final List<ImageButton> buttons = new ArrayList<>();
    private final ImageButton centre;
    private final Drawable iconMenu;
    private final Drawable iconClose;
    private EventListener listener;
    private boolean opened;
    private int buttonSize;
    private float progress;
    private ValueAnimator animator;

    public CircleMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleMenuView);
        int iconsId = a.getResourceId(R.styleable.CircleMenuView_button_icons, 0);
        int colorsId = a.getResourceId(R.styleable.CircleMenuView_button_colors, 0);
        int mainColor = a.getColor(R.styleable.CircleMenuView_main_color, 0xFF546E7A);
        iconMenu = context.getDrawable(a.getResourceId(R.styleable.CircleMenuView_icon_menu,
                android.R.drawable.ic_menu_more)).mutate();
        iconClose = context.getDrawable(a.getResourceId(R.styleable.CircleMenuView_icon_close,
                android.R.drawable.ic_menu_close_clear_cancel)).mutate();
        if (a.hasValue(R.styleable.CircleMenuView_icon_color)) {
            int iconColor = a.getColor(R.styleable.CircleMenuView_icon_color, 0);
            iconMenu.setTint(iconColor);
            iconClose.setTint(iconColor);
        }
        a.recycle();

        if (iconsId != 0) {
            TypedArray icons = getResources().obtainTypedArray(iconsId);
            TypedArray colors = colorsId != 0 ? getResources().obtainTypedArray(colorsId) : null;
            for (int i = 0; i < icons.length(); i++) {
                ImageButton button = newButton(context.getDrawable(icons.getResourceId(i, 0)),
                        colors != null ? colors.getColor(i, mainColor) : mainColor);
                final int index = i;
                button.setOnClickListener(v -> onButtonClick(index));
                button.setVisibility(INVISIBLE);
                buttons.add(button);
                addView(button);
            }
            icons.recycle();
            if (colors != null) colors.recycle();
        }

        // Added last, so it is drawn over the ring buttons while they are inside it.
        centre = newButton(iconMenu, mainColor);
        centre.setOnClickListener(v -> {
            if (opened) close(true);
            else open(true);
        });
        addView(centre);
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public EventListener getEventListener() {
        return listener;
    }

    public void open(boolean animate) {
        if (opened) return;
        opened = true;
        centre.setImageDrawable(iconClose);
        if (listener != null) listener.onMenuOpenAnimationStart(this);
        moveRing(1f, animate, () -> {
            if (listener != null) listener.onMenuOpenAnimationEnd(this);
        });
    }

    public void close(boolean animate) {
        if (!opened) return;
        opened = false;
        centre.setImageDrawable(iconMenu);
        if (listener != null) listener.onMenuCloseAnimationStart(this);
        moveRing(0f, animate, () -> {
            if (listener != null) listener.onMenuCloseAnimationEnd(this);
        });
    }

    private void onButtonClick(int index) {
        if (!opened) return;
        opened = false;
        centre.setImageDrawable(iconMenu);
        if (listener != null) listener.onButtonClickAnimationStart(this, index);
        moveRing(0f, true, () -> {
            if (listener != null) listener.onButtonClickAnimationEnd(this, index);
        });
    }

    private ImageButton newButton(Drawable icon, int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        ImageButton button = new ImageButton(getContext());
        button.setBackground(circle);
        button.setImageDrawable(icon);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = Math.round(4 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    /** Moves the ring to target (0 all buttons hidden in the centre, 1 all out on the ring). */
    private void moveRing(float target, boolean animate, Runnable end) {
        // A run cut short by a newer one does not report its end.
        if (animator != null) animator.cancel();
        if (!animate) {
            placeRing(target);
            end.run();
            return;
        }
        animator = ValueAnimator.ofFloat(progress, target).setDuration(DURATION);
        animator.addUpdateListener(anim -> placeRing((float) anim.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator anim) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator anim) {
                if (!cancelled) end.run();
            }
        });
        animator.start();
    }

    private void placeRing(float p) {
        progress = p;
        float radius = (Math.min(getWidth(), getHeight()) - buttonSize) / 2f * p;
        for (int i = 0; i < buttons.size(); i++) {
            // clockwise from the top
            double angle = 2 * Math.PI * i / buttons.size() - Math.PI / 2;
            ImageButton button = buttons.get(i);
            button.setTranslationX((float) (radius * Math.cos(angle)));
            button.setTranslationY((float) (radius * Math.sin(angle)));
            button.setAlpha(p);
            button.setVisibility(p > 0f ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxButton = Math.round(56 * getResources().getDisplayMetrics().density);
        int width = resolveSize(4 * maxButton, widthMeasureSpec);
        int height = resolveSize(4 * maxButton, heightMeasureSpec);
        buttonSize = Math.min(maxButton, Math.min(width, height) / 3);
        int exact = MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(exact, exact);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = (right - left - buttonSize) / 2;
        int y = (bottom - top - buttonSize) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(x, y, x + buttonSize, y + buttonSize);
        }
        // The ring's radius follows the size, e.g. after open(false) ran before the first layout.
        placeRing(progress);
    }
}
