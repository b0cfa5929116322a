/*
 * A static description screen. Its title bar close button finishes the activity, and its text view
 * is made scrollable by hand so long content can be read.
 */
package com.ralriren.investment.android.ui.pay;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.widget.CloseableTitleBar;

public class JDBindCardDescriptionActivity extends CommonBaseActivity {

    private static final String TAG = JDBindCardDescriptionActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jd_bind_card_description);
        CloseableTitleBar titleBar = (CloseableTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("绑卡说明");
        titleBar.setCloseListener(new CloseableTitleBar.OnCloseListener() {
            @Override
            public void onClose() {
                finish();
            }
        });
        TextView content = (TextView) findViewById(R.id.content);
        // A plain TextView does not scroll on its own. ScrollingMovementMethod lets it scroll when
        // the text is taller than the view.
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
