/*
 * Shows a static description page with a closable title bar and a text view that scrolls its own
 * content.
 */
package com.ralriren.investment.android;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.ralriren.investment.android.widget.CloseableTitleBar;

public class JDBindCardDescriptionActivity extends CommonBaseActivity {
    private CloseableTitleBar mTitleBar;
    private TextView mContent;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jd_bind_card_description);

        mTitleBar = (CloseableTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle("绑卡说明");
        // Closing the title bar finishes the activity.
        mTitleBar.setCloseListener(new CloseableTitleBar.OnCloseListener() {
            @Override
            public void onClose() {
                finish();
            }
        });

        mContent = (TextView) findViewById(R.id.content);
        // ScrollingMovementMethod lets the TextView scroll long text without a surrounding
        // ScrollView.
        mContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected String getTag() {
        return JDBindCardDescriptionActivity.class.getSimpleName();
    }
}
