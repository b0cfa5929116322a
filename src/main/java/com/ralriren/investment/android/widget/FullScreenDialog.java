package com.ralriren.investment.android.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.utils.GeneralInfoHelper;

/**
 * Dialog base class that fills the screen with a transparent background and a matching status bar
 * color. It also offers helpers that push a layout down by setting the top margin of the view with
 * id top_layout, for example to center a block of known height.
 */
public class FullScreenDialog extends Dialog {

    protected Activity activity;
    protected Resources resources;

    public FullScreenDialog(@NonNull Activity context) {
        super(context, R.style.MainDialogTheme);
        activity = context;
        resources = context.getResources();
    }

    /**
     * Subclasses call this to stretch the window to match the parent on both axes.
     */
    protected void initWindow(){
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawableResource(R.color.dialog_bg_transparent);
        setStatusBarColor(window);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBarColor(Window window){
        // Status bar coloring needs API 21; on older versions only the layout and background are
        // set.
        if(Build.VERSION.SDK_INT >= 21){
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(resources.getColor(R.color.dialog_bg_transparent));
        }
    }

    protected void centerLayout(int layoutHeight){
        // Example: screen 1920, layout 800 and status bar 60 leave 1060 px, so the top margin
        // becomes 530 and the layout sits centered below the status bar.
        int dialogHeight = GeneralInfoHelper.getScreenHeight() - layoutHeight
                - GeneralInfoHelper.getStatusBarHeight();
        int margin = dialogHeight / 2;
        setTopLayoutMargin(margin);
    }

    protected void setTopLayoutMargin(int height){
        // Needs the content view to contain top_layout with margin layout params, so it must run
        // after the content has been set.
        View view = findViewById(R.id.top_layout);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.topMargin = height;
        view.setLayoutParams(lp);
    }
}
