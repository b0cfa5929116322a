/*
 * Turns an app_a element into an AppURLSpan over its text while the HTML parser builds output. An
 * opening tag parses the attributes into an IntentEntity and leaves it as a zero-width mark at the
 * end of output. The closing tag takes the last IntentEntity span, removes it, and covers the text
 * from the mark's start to the current end with an AppURLSpan. handleTag returns true in both
 * cases.
 */
package com.ralriren.investment.android.component.html;

import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;

import com.hack.Hack;
import com.ralriren.investment.android.entity.app.IntentEntity;
import com.ralriren.investment.android.patch.PatchVerifier;

import org.xml.sax.Attributes;

public class LinkHandler {
    private static final String TAG = LinkHandler.class.getSimpleName();

    public LinkHandler() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    public boolean handleTag(boolean opening, String tag, Editable output, Attributes attributes) {
        if (opening) {
            IntentEntity intentEntity = getAttributes(attributes);
            start(output, intentEntity);
        } else {
            IntentEntity intentEntity = getLast(output, IntentEntity.class);
            // Null when a closing tag arrives with no IntentEntity mark in the output; nothing is
            // added then.
            if (intentEntity != null) {
                setSpanFromMark(output, intentEntity, new AppURLSpan(intentEntity));
            }
        }
        return true;
    }

    private static IntentEntity getAttributes(Attributes attributes) {
        String url = AppHtmlParser.getValue(attributes, "href");
        String title = AppHtmlParser.getValue(attributes, "title");
        String packageName = AppHtmlParser.getValue(attributes, "package_name");
        String className = AppHtmlParser.getValue(attributes, "class_name");
        String tabCode = AppHtmlParser.getValue(attributes, "tab_code");
        String tabSubCode = AppHtmlParser.getValue(attributes, "tab_sub_code");
        String errorHint = AppHtmlParser.getValue(attributes, "error_hint");
        String version = AppHtmlParser.getValue(attributes, "version");
        String downloadValue = AppHtmlParser.getValue(attributes, "download");
        String needLoginValue = AppHtmlParser.getValue(attributes, "need_login");
        String showUnderlineValue = AppHtmlParser.getValue(attributes, "show_underline");
        // An absent or empty show_underline defaults to underlined, while an absent download or
        // need_login parses to false. parseBoolean ignores case, so "TRUE" gives true and "yes"
        // gives false.
        if (TextUtils.isEmpty(showUnderlineValue)) {
            showUnderlineValue = "true";
        }

        IntentEntity intentEntity = new IntentEntity(packageName, className, errorHint);
        intentEntity.setUrl(url);
        intentEntity.setTitle(title);
        intentEntity.setTabCode(tabCode);
        intentEntity.setTabSubCode(tabSubCode);
        intentEntity.setVersion(version);
        intentEntity.setDownload(Boolean.parseBoolean(downloadValue));
        intentEntity.setNeedLogin(Boolean.parseBoolean(needLoginValue));
        intentEntity.setShowUnderline(Boolean.parseBoolean(showUnderlineValue));

        return intentEntity;
    }

    private static void start(Editable text, Object mark) {
        int len = text.length();
        // SPAN_MARK_POINT keeps the start fixed while the end moves past inserted text, so the
        // mark's start stays where the tag opened.
        text.setSpan(mark, len, len, Spannable.SPAN_MARK_POINT);
    }

    private static void setSpanFromMark(Spannable text, Object mark, Object... spans) {
        int where = text.getSpanStart(mark);
        text.removeSpan(mark);
        int len = text.length();

        // Empty link text, as in an app_a with nothing inside, leaves where equal to len, so no
        // span is attached, but the mark is still removed.
        if (where != len) {
            for (Object span : spans) {
                // Exclusive on both ends so text appended after the closing tag does not join the
                // link.
                text.setSpan(span, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static <T> T getLast(Spanned text, Class<T> kind) {
        T[] objs = text.getSpans(0, text.length(), kind);

        if (objs.length == 0) {
            return null;
        } else {
            return objs[objs.length - 1];
        }
    }
}
