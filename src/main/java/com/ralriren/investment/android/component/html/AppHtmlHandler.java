/*
 * Tag handler for the app's HTML parser that claims only app_a tags, matched case-insensitively,
 * and passes them to one LinkHandler kept for the whole parse.
 */
package com.ralriren.investment.android.component.html;

import android.text.Editable;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import org.xml.sax.Attributes;

public class AppHtmlHandler implements AppHtmlParser.TagHandler {
    private static final String APP_A_LINK = "app_a";

    private LinkHandler mLinkHandler = new LinkHandler();

    public AppHtmlHandler() {
        // Reference Hack so the class is not pre-verified, allowing patching
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public boolean handleTag(boolean opening, String tag, Editable output, Attributes attributes) {
        // Short-circuit: other tags return false without reaching LinkHandler, whose handleTag
        // always returns true.
        return tag.equalsIgnoreCase(APP_A_LINK)
                && mLinkHandler.handleTag(opening, tag, output, attributes);
    }
}
