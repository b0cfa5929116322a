/*
 * Shows the app's about screen: a name-and-version line, three contact rows and a logo. Tapping a
 * contact row copies that row's text to the clipboard and toasts a confirmation. Repeated logo
 * taps are counted in mCountDev, and once the count passes 7 a tip with debug info appears.
 * onCreate caches Resources in mResources before any click can arrive, and onClick reads every
 * string through it.
 */
package com.ralriren.investment.android.ui.about;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.utils.UiHelper;

public class AboutAppActivity extends CommonBaseActivity implements View.OnClickListener {

    private static final String TAG = AboutAppActivity.class.getSimpleName();

    /**
     * Logo taps counted so far; it climbs to 8 and then stays there, because onClick stops
     * incrementing once the value exceeds 7.
     */
    private int mCountDev;//开发人员测试用
    private Resources mResources;

    /**
     * Only when PatchVerifier.PREVENT_VERIFY is set, this prints Hack.class; any Throwable from
     * that is swallowed, so construction cannot fail here.
     */
    public AboutAppActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_app);
        mResources = getResources();

        TextView version = (TextView) findViewById(R.id.version);
        // The app name, version name and the 版 suffix are joined with no separators between them.
        version.setText(GeneralInfoHelper.getAppName() + GeneralInfoHelper.getVersionName() + "版");
        findViewById(R.id.website_layout).setOnClickListener(this);
        findViewById(R.id.sina_weibo_layout).setOnClickListener(this);
        findViewById(R.id.webchat_layout).setOnClickListener(this);
        findViewById(R.id.logo).setOnClickListener(this);

        findViewById(R.id.logo).setOnLongClickListener(new View.OnLongClickListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so on release the logo's click
                // listener still runs and counts the tap.
                return false;
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.about_us);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.website_layout:
                // Copies the website content under the website label, then formats
                // already_copy_to_clipboard with that same content so the toast names what was
                // copied.
                AppHelper.copyToClipboard(this, mResources.getString(R.string.website),
                        mResources.getString(R.string.website_content));
                Toast.makeText(this,
                        mResources.getString(R.string.already_copy_to_clipboard,
                                mResources.getString(R.string.website_content)),
                        Toast.LENGTH_SHORT).show();
                break;
            // Same copy-then-toast steps as the website row, using the weibo label and content.
            case R.id.sina_weibo_layout:
                AppHelper.copyToClipboard(this, mResources.getString(R.string.sina_weibo),
                        mResources.getString(R.string.sina_weibo_content));
                Toast.makeText(this,
                        mResources.getString(R.string.already_copy_to_clipboard,
                                mResources.getString(R.string.sina_weibo_content)),
                        Toast.LENGTH_SHORT).show();
                break;
            case R.id.webchat_layout:
                AppHelper.copyToClipboard(this, mResources.getString(R.string.webchat),
                        mResources.getString(R.string.webchat_content));
                Toast.makeText(this,
                        mResources.getString(R.string.already_copy_to_clipboard,
                                mResources.getString(R.string.webchat_content)),
                        Toast.LENGTH_SHORT).show();
                break;
            case R.id.logo:
                // Tap trace: taps 1 to 8 raise the count from 0 to 8, the ninth tap finds 8 > 7
                // and shows the tip, and each later tap shows it again without counting.
                if (mCountDev > 7) {
                    String debugInfo = AppHelper.makeDebugInfo();
                    UiHelper.showTip(this, debugInfo);
                    break;
                }
                mCountDev++;
                break;
            default:
                break;
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        // Empties whatever menu is handed in, so this screen offers no option items.
        menu.clear();
    }
}
