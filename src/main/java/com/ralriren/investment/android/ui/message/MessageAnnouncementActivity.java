/*
 * Shows the announcement list on its own screen by placing one MessageCenterAnnouncementFragment,
 * built with the announcement tab code, into the layout's fragment container, and titles the
 * screen as announcements.
 */
package com.ralriren.investment.android.ui.message;

import android.os.Bundle;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;

public class MessageAnnouncementActivity extends CommonBaseActivity{
    private final static String TAG = MessageAnnouncementActivity.class.getSimpleName();

    public MessageAnnouncementActivity() {
        // With the PatchVerifier flag set, this only prints the Hack class, and any Throwable from
        // it is swallowed.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_announcement);
        // The fragment is added only on first creation. After recreation the FragmentManager
        // restores the fragment it already holds, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, MessageCenterAnnouncementFragment.newInstance(MessageCenterActivity.TAB_CODE_ANNOUNCEMENT))
                    .commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.announcement);
    }
    @Override
    protected String getTag() {
        return TAG;
    }
}
