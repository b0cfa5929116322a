package com.ralriren.investment.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.entity.app.Share;
import com.ralriren.investment.android.ui.BaseAppCompatActivity;
import com.ralriren.investment.android.widget.OnRangeSelectDialogSelectListener;
import com.ralriren.investment.android.widget.ShareDialog;

/**
 * Screen metrics, drawables, dialogs and the loading / load-error overlays shared by the screens.
 */
public final class UiHelper {
    private static final String TAG = UiHelper.class.getSimpleName();
    private static final String LOADING_LAYOUT_TAG = "ui_helper_loading_layout";
    /**
     * The rating dialog is offered once this long after the first logged-in start, and again
     * this long after "later".
     */
    private static final long RATING_APP_INTERVAL = 7L * 24 * 60 * 60 * 1000;

    private UiHelper() {
    }

    public static int dp2px(int dp, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    public static int sp2px(int sp, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics));
    }

    /**
     * The top of the window's visible frame; the status bar dimen when that is not laid out yet.
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top > 0 ? frame.top : GeneralInfoHelper.getStatusBarHeight();
    }

    /**
     * Height of the support Toolbar (appcompat actionBarSize) of the context's theme.
     */
    public static int getToolBarHeight(Context context) {
        return getThemeDimension(context, android.support.v7.appcompat.R.attr.actionBarSize);
    }

    private static int getThemeDimension(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDimensionPixelSize(0, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * Height of the Flyme smart bar; 0 on systems without one.
     */
    public static int getSmartBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("mz_action_button_min_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Long side over short side of the screen, e.g. 1.777 for 1920x1080.
     */
    private static double getAspectRatio() {
        int w = GeneralInfoHelper.getScreenWidth();
        int h = GeneralInfoHelper.getScreenHeight();
        int min = Math.min(w, h);
        return min <= 0 ? 16.0 / 9 : (double) Math.max(w, h) / min;
    }

    public static double getDeltaAspectRatio133() {
        return Math.abs(getAspectRatio() - 4.0 / 3);
    }

    public static double getDeltaAspectRatio16() {
        return Math.abs(getAspectRatio() - 16.0 / 10);
    }

    public static double getDeltaAspectRatio166() {
        return Math.abs(getAspectRatio() - 5.0 / 3);
    }

    public static double getDeltaAspectRatio177() {
        return Math.abs(getAspectRatio() - 16.0 / 9);
    }

    /**
     * The smallest of the four deltas; callers compare it with each to pick the closest art.
     */
    public static double getSmallestDeltaOfAspectRatio() {
        return Math.min(Math.min(getDeltaAspectRatio133(), getDeltaAspectRatio16()),
                Math.min(getDeltaAspectRatio166(), getDeltaAspectRatio177()));
    }

    /**
     * Replaces the alpha byte of color with the alpha byte of alpha (e.g. 0xbb000000).
     */
    public static int resetColorAlpha(int color, int alpha) {
        return (color & 0x00ffffff) | (alpha & 0xff000000);
    }

    public static void expandViewTouchDelegate(View view, int size) {
        expandViewTouchDelegate(view, size, size, size, size);
    }

    /**
     * Grows the view's touch area by the given pixels on each side, through a TouchDelegate on its
     * parent, once the view is laid out.
     */
    public static void expandViewTouchDelegate(final View view, final int top, final int bottom,
                                               final int left, final int right) {
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }

    public static ShapeDrawable getShapeDrawable(int color, int radius) {
        return getShapeDrawable(color, radius, radius, radius, radius);
    }

    /**
     * A filled rounded rectangle; radii run top-left, top-right, bottom-right, bottom-left.
     */
    public static ShapeDrawable getShapeDrawable(int color, int topLeft, int topRight,
                                                 int bottomRight, int bottomLeft) {
        float[] radii = {topLeft, topLeft, topRight, topRight, bottomRight, bottomRight,
                bottomLeft, bottomLeft};
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
        drawable.getPaint().setColor(color);
        return drawable;
    }

    /**
     * A rounded rectangle of fillColor framed by borderWidth pixels of borderColor.
     */
    public static LayerDrawable getBorderLayerDrawable(int borderColor, int fillColor,
                                                       int borderWidth, int radius) {
        int innerRadius = Math.max(0, radius - borderWidth);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{
                getShapeDrawable(borderColor, radius), getShapeDrawable(fillColor, innerRadius)});
        drawable.setLayerInset(1, borderWidth, borderWidth, borderWidth, borderWidth);
        return drawable;
    }

    private static boolean isGone(Context context) {
        return context == null || (context instanceof Activity && ((Activity) context).isFinishing());
    }

    /**
     * A message with one confirm button.
     */
    public static void showConfirm(Context context, String message) {
        if (isGone(context)) {
            return;
        }
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(R.string.confirm, null).show();
    }

    /**
     * A tip the user closes with the confirm button.
     */
    public static void showTip(Activity activity, String message) {
        showConfirm(activity, message);
    }

    /**
     * Not cancelable, so one of the two listeners always runs. The first button (e.g. reject) is
     * the negative one, the second (e.g. accept) the positive one.
     */
    public static void showDialog(Activity activity, String message, int firstRes, int secondRes,
                                  DialogInterface.OnClickListener firstListener,
                                  DialogInterface.OnClickListener secondListener) {
        if (isGone(activity)) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setNegativeButton(firstRes, firstListener)
                .setPositiveButton(secondRes, secondListener).show();
    }

    /**
     * A check list; choices go to choiceListener as they are ticked, okListener runs on confirm,
     * cancel closes.
     */
    public static void showMultiChoiceDialog(Activity activity, String title, int okRes, String[] items,
                                             Boolean[] checked,
                                             DialogInterface.OnMultiChoiceClickListener choiceListener,
                                             DialogInterface.OnClickListener okListener) {
        if (isGone(activity)) {
            return;
        }
        boolean[] checkedItems = new boolean[items.length];
        for (int i = 0; i < items.length && i < checked.length; i++) {
            checkedItems[i] = Boolean.TRUE.equals(checked[i]);
        }
        new AlertDialog.Builder(activity).setTitle(title)
                .setMultiChoiceItems(items, checkedItems, choiceListener)
                .setPositiveButton(okRes, okListener)
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Two wheels, "from" over leftValues and "to" over rightValues, each value shown with unit.
     * Starting positions outside the lists become 0. On confirm the listener gets both positions
     * (the left may be larger; callers order them).
     */
    public static void showRangeSelectDialog(Activity activity, String title, int okRes,
                                             String[] leftValues, String[] rightValues, String unit,
                                             int leftIndex, int rightIndex,
                                             final OnRangeSelectDialogSelectListener listener) {
        if (isGone(activity) || leftValues.length == 0 || rightValues.length == 0) {
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        final NumberPicker left = makePicker(activity, leftValues, unit, leftIndex);
        final NumberPicker right = makePicker(activity, rightValues, unit, rightIndex);
        TextView to = new TextView(activity);
        to.setText("至");
        int padding = dp2px(16, activity.getResources().getDisplayMetrics());
        to.setPadding(padding, 0, padding, 0);
        layout.addView(left);
        layout.addView(to);
        layout.addView(right);
        new AlertDialog.Builder(activity).setTitle(title).setView(layout)
                .setPositiveButton(okRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onRangeSelected(left.getValue(), right.getValue());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    private static NumberPicker makePicker(Context context, String[] values, String unit, int index) {
        String[] shown = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            shown[i] = unit == null ? values[i] : values[i] + unit;
        }
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(0);
        picker.setMaxValue(shown.length - 1);
        picker.setDisplayedValues(shown);
        picker.setWrapSelectorWheel(false);
        picker.setValue(index >= 0 && index < shown.length ? index : 0);
        return picker;
    }

    /**
     * Shares the page's share (set by the page or its web content); nothing without one.
     */
    public static void showShareDialog(BaseAppCompatActivity activity) {
        Share share = activity.getShare();
        if (share != null) {
            showShareDialog(activity, share);
        }
    }

    public static void showShareDialog(Activity activity, Share share) {
        if (isGone(activity) || share == null) {
            return;
        }
        // Starts the link thumbnail download for shares that did not come through setShare.
        share.setActivity(activity);
        new ShareDialog(activity, share).show();
    }

    /**
     * Records when the logged-in user first used the app; the rating dialog counts from there.
     */
    public static void initRatingAppTime() {
        SharedPreferences sp = getPreferences();
        if (sp != null && sp.getLong(SpHelper.SP_COLUMN_RATING_APP_TIME, 0) == 0) {
            sp.edit().putLong(SpHelper.SP_COLUMN_RATING_APP_TIME, System.currentTimeMillis()).apply();
        }
    }

    /**
     * Asks for a store rating once RATING_APP_INTERVAL has passed since initRatingAppTime or the
     * last "later". Rating ends the asking for good (the time becomes -1).
     */
    public static void showRatingAppDialog(final Activity activity) {
        final SharedPreferences sp = getPreferences();
        if (sp == null || isGone(activity)) {
            return;
        }
        long time = sp.getLong(SpHelper.SP_COLUMN_RATING_APP_TIME, 0);
        if (time <= 0 || System.currentTimeMillis() - time < RATING_APP_INTERVAL) {
            return;
        }
        final DialogInterface.OnClickListener later = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sp.edit().putLong(SpHelper.SP_COLUMN_RATING_APP_TIME, System.currentTimeMillis()).apply();
            }
        };
        new AlertDialog.Builder(activity)
                .setMessage("如果您喜欢" + GeneralInfoHelper.getAppName() + "，请到应用市场给我们评个分吧！")
                .setPositiveButton("去评分", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sp.edit().putLong(SpHelper.SP_COLUMN_RATING_APP_TIME, -1).apply();
                        AppHelper.ratingApp(activity);
                    }
                })
                .setNegativeButton("以后再说", later)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        later.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }).show();
    }

    private static SharedPreferences getPreferences() {
        return SpHelper.getDefaultSharedPreferences();
    }

    /**
     * How the interest of a transferred claim is settled between seller and buyer.
     */
    public static void showTransferInterestSettlementTips(Activity activity) {
        showTip(activity, "转让利息结算：债权转让成交时，受让人需向转让人支付自上一还款日（或起息日）"
                + "至转让成交日的应计利息，该部分利息随下一期回款一并归还受让人。");
    }

    public static void showLoadingLayout(Activity activity, boolean show) {
        showLoadingLayout(activity, getContentLayout(activity), show);
    }

    /**
     * Covers parent with a spinner that swallows touches while show is true.
     */
    public static void showLoadingLayout(Activity activity, FrameLayout parent, boolean show) {
        if (activity == null || parent == null) {
            return;
        }
        View loading = parent.findViewWithTag(LOADING_LAYOUT_TAG);
        if (!show) {
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }
            return;
        }
        if (loading == null) {
            FrameLayout layout = new FrameLayout(activity);
            layout.setTag(LOADING_LAYOUT_TAG);
            layout.setClickable(true);
            layout.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            parent.addView(layout, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loading = layout;
        }
        loading.setVisibility(View.VISIBLE);
        loading.bringToFront();
    }

    public static void showLoadErrorLayout(Activity activity, boolean show, View.OnClickListener listener) {
        showLoadErrorLayout(activity, getContentLayout(activity), show, listener);
    }

    /**
     * Covers parent with the load_error_layout ("tap to retry"); its click goes to listener as
     * a click on R.id.load_error_layout. A load_error_layout already in the layout is used as is.
     */
    public static void showLoadErrorLayout(Activity activity, FrameLayout parent, boolean show,
                                           View.OnClickListener listener) {
        if (activity == null || parent == null) {
            return;
        }
        View error = parent.findViewById(R.id.load_error_layout);
        if (!show) {
            if (error != null) {
                error.setVisibility(View.GONE);
            }
            return;
        }
        if (error == null) {
            TextView text = new TextView(activity);
            text.setId(R.id.load_error_layout);
            text.setGravity(Gravity.CENTER);
            text.setBackgroundColor(Color.WHITE);
            text.setText("加载失败，点击屏幕重试");
            parent.addView(text, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            error = text;
        }
        error.setOnClickListener(listener);
        error.setVisibility(View.VISIBLE);
        error.bringToFront();
    }

    private static FrameLayout getContentLayout(Activity activity) {
        View content = activity == null ? null : activity.findViewById(android.R.id.content);
        return content instanceof FrameLayout ? (FrameLayout) content : null;
    }
}
