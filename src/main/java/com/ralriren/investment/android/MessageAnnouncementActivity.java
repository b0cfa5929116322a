/*
 * Shows the announcement screen: it sets the layout, installs the toolbar as the action bar and
 * titles it through the base class's setupTitleBar.
 */
package com.ralriren.investment.android;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

/**
 * 公告页面.
 */

public class MessageAnnouncementActivity extends CommonBaseActivity {
    private static final String TAG = MessageAnnouncementActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_announcement);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.announcement);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
