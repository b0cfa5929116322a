/*
 * Holds an explanation tip and turns it into a platform AlertDialog. The title and message go
 * straight onto the builder; the first three entries of the button list become its positive,
 * negative and neutral buttons in that order. Each button dismisses the dialog and, when it has a
 * URL, opens it through AppHelper.startWebView with the button text as the page title.
 */
package com.ralriren.investment.android.entity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.hack.Hack;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.ArrayList;
import java.util.List;

/**
 * An explanation tip: title, message and its buttons.
 */
public class ToolTips {

    private String title;
    private String msg;
    private List<Button> btnList = new ArrayList<>();

    public ToolTips() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<Button> getBtnList() {
        return btnList;
    }

    public void setBtnList(List<Button> btnList) {
        this.btnList = btnList;
    }

    /**
     * The tip as a dialog: title, message and up to three buttons; a button with a page opens it.
     */
    public AlertDialog getAlertDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
        // A null list gives no buttons, and at most three are used because an AlertDialog has
        // three button slots; with five buttons, the fourth and fifth are ignored.
        int count = btnList == null ? 0 : Math.min(btnList.size(), 3);
        for (int i = 0; i < count; i++) {
            // Held in a final local so each listener keeps its own button, not a later one from
            // the loop.
            final Button button = btnList.get(i);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismissed before the page opens, so the dialog does not stay up behind the
                    // web view.
                    dialog.dismiss();
                    // A null or empty URL only closes the dialog.
                    if (!TextUtils.isEmpty(button.getBtnUrl())) {
                        AppHelper.startWebView(context, button.getBtnText(), button.getBtnUrl());
                    }
                }
            };
            // Index 0 becomes positive, 1 negative and 2 neutral; where each slot appears on
            // screen is left to AlertDialog.
            if (i == 0) {
                builder.setPositiveButton(button.getBtnText(), listener);
            } else if (i == 1) {
                builder.setNegativeButton(button.getBtnText(), listener);
            } else {
                builder.setNeutralButton(button.getBtnText(), listener);
            }
        }
        // Returns the built dialog without calling show(); the caller shows it.
        return builder.create();
    }

    /**
     * A button of the tip: its text and the page it opens.
     */
    public static class Button {

        private String btnText;
        private String btnUrl;

        public Button() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        public String getBtnText() {
            return btnText;
        }

        public void setBtnText(String btnText) {
            this.btnText = btnText;
        }

        public String getBtnUrl() {
            return btnUrl;
        }

        public void setBtnUrl(String btnUrl) {
            this.btnUrl = btnUrl;
        }
    }
}
