/*
 * Shows a message passed under the "message" extra in a scroll view with a faded top and bottom
 * edge, and sends the user to the main screen when they leave.
 */
package com.ralriren.investment.android.ui.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;

public class DowntimeActivity extends AppCompatActivity {

    private String mMessage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downtime);
        // On first creation the message comes from the intent; after recreation it comes from the
        // state written in onSaveInstanceState, so it survives rotation.
        if (savedInstanceState == null) {
            mMessage = getIntent().getStringExtra("message");
        } else {
            mMessage = savedInstanceState.getString("message");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setTitle("\u505c\u673a\u7ef4\u62a4");
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }
        );
        View scrollView = findViewById(R.id.scroll_view);
        scrollView.setVerticalFadingEdgeEnabled(true);
        scrollView.setFadingEdgeLength((int) getResources().getDimension(R.dimen.dimen_35_dip));
        ((TextView) findViewById(R.id.message)).setText(mMessage);
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this page first, then the main intent from AppHelper
        // is started. The toolbar's navigation icon goes through this same path.
        super.onBackPressed();
        startActivity(AppHelper.makeMainIntent(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("message", mMessage);
    }

}
