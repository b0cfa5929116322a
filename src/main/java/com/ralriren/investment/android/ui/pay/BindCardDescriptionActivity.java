/*
 * Shows a static description page for card binding: the title bar text is set in code, its close
 * button finishes the activity, and the content TextView scrolls its own text.
 */
package com.ralriren.investment.android.ui.pay;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.widget.CloseableTitleBar;

/**
 * 绑卡支付说明页面
 */
public class BindCardDescriptionActivity extends CommonBaseActivity {
    private static final String TAG = BindCardDescriptionActivity.class.getSimpleName();

    public BindCardDescriptionActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_card_description);
        CloseableTitleBar titleBar = (CloseableTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("绑卡说明");
        titleBar.setCloseListener(new CloseableTitleBar.OnCloseListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onClose() {
                finish();
            }
        });
        TextView contentView = (TextView) findViewById(R.id.content);
        // ScrollingMovementMethod lets the TextView scroll long content by itself, without a
        // ScrollView around it.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
