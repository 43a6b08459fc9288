/*
 * Builds and shows a list popup. Callers add items with add and then call show, which sizes the
 * PopupWindow, binds a new MenuAdapter over the shared items list and passes a tapped item to
 * listener before dismissing. With a null anchor the popup is centered on the Activity; with an
 * anchor it drops down below it, and the Activity window is dimmed through setWindowAlpha until
 * the dismiss listener restores it. When animate is set and CompatUtils.isVersionAtLeast(11)
 * holds, the rows stay hidden until the first layout and then slide up one after another.
 */
package com.bribeza.music.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tool.android.CompatUtils;
import com.bribeza.music.gp.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public final class PopupMenu {
    LayoutInflater inflater;
    public OnMenuItemSelectedListener listener;
    /**
     * Items are kept in the order they were added; MenuAdapter and the click handler both index
     * into this same list.
     */
    List items;
    PopupWindow popupWindow;
    View contentView;
    ListView listView;
    private WindowManager windowManager;
    private Context context;
    private float density;
    private TextView headerTitle;
    /**
     * Only read when widthRatio is 0 or below; nothing shown assigns it, so that fallback gives a
     * width of 0.
     */
    private int minWidth = 0;
    /**
     * Fraction of the screen width in pixels: on a 1080 px wide screen, 0.48 gives (int) 518.4 =
     * 518 px.
     */
    public float widthRatio = 0.48f;
    public boolean animate = false;

    public PopupMenu(Context context2) {
        context = context2;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // scaledDensity is the factor that turns minWidth into pixels in show.
        density = displayMetrics.scaledDensity;
        items = new ArrayList();
        popupWindow = new PopupWindow(context);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                // ACTION_OUTSIDE: a touch outside the popup closes it
                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        contentView = inflater.inflate(R.layout.popup_menu, null);
        listView = (ListView) contentView.findViewById(R.id.items);
        headerTitle = (TextView) contentView.findViewById(R.id.header_title);
        popupWindow.setContentView(contentView);
    }

    /**
     * The title string is resolved when the item is added; ids are not checked for duplicates. The
     * item is returned so the caller can set its icon or redDot.
     */
    public final MenuItem add(int id, int titleId) {
        String string = context.getString(titleId);
        MenuItem menuItem = new MenuItem();
        menuItem.itemId = id;
        menuItem.title = string;
        items.add(menuItem);
        return menuItem;
    }

    public final void show(View view) {
        // An empty menu fails here, before any window state is changed.
        if (items.size() == 0) {
            throw new IllegalStateException("PopupMenu#add was not called with a menu item to display.");
        }
        int dpToPx = (int) (minWidth * density);
        if (widthRatio > 0.0f) {
            dpToPx = (int) (context.getResources().getDisplayMetrics().widthPixels * widthRatio);
        }
        popupWindow.setWidth(dpToPx);
        // -2 is wrap content, so the height follows the rows.
        popupWindow.setHeight(-2);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // Outside touches have to reach the window so that the interceptor set in the constructor
        // can see ACTION_OUTSIDE and dismiss.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.Animation_PopupMenu);
        popupWindow.setBackgroundDrawable(new ColorDrawable(-486539265));
        // A fresh adapter on each show picks up any items added since the last call.
        MenuAdapter menuAdapter = new MenuAdapter(this, context, items);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
                if (listener != null) {
                    // The position maps straight to items because the list has no header rows; the
                    // popup closes whether or not a listener is set.
                    listener.onMenuItemSelected((MenuItem) items.get(i));
                }
                popupWindow.dismiss();
            }
        });
        // The no-anchor path returns here, so it skips the dimming and the row animation.
        if (view == null) {
            View decorView = ((Activity) context).getWindow().getDecorView();
            popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
            return;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The anchor's bounds in screen coordinates.
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        contentView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        // Measuring gives the content height that the offset checks compare against.
        contentView.measure(-2, -2);
        int measuredHeight = contentView.getMeasuredHeight();
        int currWindowHeight = windowManager.getDefaultDisplay().getHeight();
        rect.centerX();
        popupWindow.getWidth();
        // The vertical offset is worked out but the popup is always shown as a drop-down below the anchor.
        int top = rect.top;
        int offsetY;
        // For an anchor at top 300 with height 48, bottom is 348, which is greater than top, so
        // offsetY is 348; the first branch needs top to exceed the popup height plus the whole
        // display height.
        if (top > measuredHeight + currWindowHeight) {
            offsetY = rect.top;
        } else if (rect.bottom > top) {
            offsetY = rect.bottom;
        } else {
            offsetY = rect.top;
        }
        // Dims the host Activity while the popup is open; each call to show replaces the dismiss
        // listener, and that listener sets the alpha back to 1.
        setWindowAlpha(0.8f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public final void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        if (animate && CompatUtils.isVersionAtLeast(11)) {
            // The list is hidden before the window appears, so no rows show in their final places
            // before the animation starts.
            listView.setVisibility(View.INVISIBLE);
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    // Removed at once so that the setup runs for the first layout only.
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // animate is read again at layout time, so clearing it before then leaves the
                    // list hidden with no animation.
                    if (animate && CompatUtils.isVersionAtLeast(11)) {
                        // Posting waits until the layout pass has finished, so getChildAt returns
                        // rows that are already laid out.
                        contentView.post(new Runnable() {
                            @Override
                            public final void run() {
                                // Visible rows run from the first to the last visible position:
                                // first 0 and last 4 give a count of 5.
                                int lastVisiblePosition = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
                                int visibleCount = lastVisiblePosition + 1;
                                // With no visible rows there is nothing to animate, so the list is
                                // just shown.
                                if (visibleCount <= 0) {
                                    Log.e("MENU", "visiable count can't be 0");
                                    listView.setVisibility(View.VISIBLE);
                                    return;
                                }
                                // Each row starts one full list height below its place and slides
                                // up to 0.
                                int height = listView.getHeight();
                                // Slide every visible row up from the bottom, each one starting a bit later
                                ObjectAnimator[] animators = new ObjectAnimator[visibleCount];
                                int delay = 0;
                                for (int index = 0; index < visibleCount; index++) {
                                    final View childAt = listView.getChildAt(index);
                                    // Each row stays hidden until its own animator starts, so
                                    // delayed rows do not sit in place while they wait.
                                    childAt.setVisibility(View.INVISIBLE);
                                    ObjectAnimator animator = ObjectAnimator.ofFloat(childAt, "translationY", new float[]{height, 0.0f});
                                    // Delays grow by 30 ms per row: five rows start at 0, 30, 60,
                                    // 90 and 120 ms, and with 667 ms each the last one ends at 787
                                    // ms.
                                    animator.setStartDelay(delay);
                                    animator.setInterpolator(new DecelerateInterpolator(4.0f));
                                    animator.setDuration(667L);
                                    animator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public final void onAnimationStart(Animator anim) {
                                            childAt.setVisibility(View.VISIBLE);
                                        }
                                    });
                                    animators[index] = animator;
                                    delay += 30;
                                }
                                AnimatorSet animatorSet = new AnimatorSet();
                                // The per-row start delays give the staggered order even though
                                // the animators are played together.
                                animatorSet.playTogether(animators);
                                animatorSet.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public final void onAnimationStart(Animator anim) {
                                        // The list becomes visible as the set starts, while each
                                        // row stays hidden until its own animator begins.
                                        listView.setVisibility(View.VISIBLE);
                                    }
                                });
                                animatorSet.start();
                            }
                        });
                    }
                }
            });
        }
        // Shown last, so the layout listener is already in place when the first layout runs.
        popupWindow.showAsDropDown(view);
    }

    final void setWindowAlpha(float alpha) {
        // Does nothing when the context is not an Activity, so the window is neither dimmed nor
        // restored.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            attributes.alpha = alpha;
            activity.getWindow().setAttributes(attributes);
        }
    }
}
