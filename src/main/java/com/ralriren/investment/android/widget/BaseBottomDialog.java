/*
 * Base for dialogs that slide up from the bottom of the screen. The constructor sets up the window
 * first: no title, bottom gravity, an animation and a transparent background. It then asks the
 * subclass for its content through onCreateView and stretches the window to full width.
 * onCreateView runs inside this constructor, so the subclass constructor body has not run yet when
 * it is called.
 */
package com.ralriren.investment.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * 从底部弹出的对话框
 */
public abstract class BaseBottomDialog extends Dialog {

    protected BaseBottomDialog(Context context) {
        super(context);

        Window window = getWindow();
        // The title feature must be requested before setContentView below, or the window rejects
        // the request.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.ShareDialogAnimation);

        window.setBackgroundDrawableResource(R.color.share_bg_transparent);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);

        View view = onCreateView(inflater);

        setContentView(view);

        // Set after the content is attached, so the dialog spans the full width and is only as
        // tall as its content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams
                .WRAP_CONTENT);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * The returned root view is passed straight to setContentView; it is called exactly once.
     */
    protected abstract View onCreateView(LayoutInflater inflater);
}
