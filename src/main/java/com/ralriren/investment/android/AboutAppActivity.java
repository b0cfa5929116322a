/*
 * Shows the app's name and version on an about screen, copies the website, Weibo and WeChat
 * contact strings to the clipboard when their rows are tapped, and hides two developer aids behind
 * the logo. Repeated taps on the logo count up in mCountDev until a device and build summary
 * appears. A long press on the logo, only when SydApp.DEBUG is set, flips a stored WebView debug
 * flag. onCreate must run before any tap, because onClick reads the Resources it caches.
 */
package com.ralriren.investment.android;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.utils.UiHelper;

public class AboutAppActivity extends CommonBaseActivity implements
        View.OnClickListener {

	private static final String TAG = AboutAppActivity.class.getSimpleName();

	/**
	 * Logo taps counted so far; it starts at 0 and stops growing at 8, after which each tap shows
	 * the debug summary.
	 */
	private int mCountDev;

	private Resources mResources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_app);
		mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
		setSupportActionBar(mToolbar);
		setupTitleBar(R.string.about_app);

		// 初始化资源
		mResources = getResources();
		// 版本
		TextView versionTextView = (TextView) findViewById(R.id.version);
		// The version line joins the app name, the version name and a "版" suffix with no
		// separators.
		versionTextView.setText(SydApp.sAppName + SydApp.sVersionName + "版");
		// 设置点击事件
		findViewById(R.id.website_layout).setOnClickListener(this);
		findViewById(R.id.sina_weibo_layout).setOnClickListener(this);
		findViewById(R.id.webchat_layout).setOnClickListener(this);
		findViewById(R.id.logo).setOnClickListener(this);

		// 切换WebView debug模式
		findViewById(R.id.logo).setOnLongClickListener(
		        new View.OnLongClickListener() {

			        @Override
			        public boolean onLongClick(View v) {
				        // 只在debug包中开放此功能
				        if (SydApp.DEBUG) {
					        // 是否打开debug
					        SharedPreferences sp = PreferenceManager
					                .getDefaultSharedPreferences(AboutAppActivity.this);
					        // Reads the current "webview_debug" value, defaulting to false, and
					        // writes back its negation, so each long press toggles it; the toast
					        // reports the new state.
					        boolean debug = sp
					                .getBoolean(
					                        "webview_debug",
					                        false);
					        // 修改状态，并保存
					        sp.edit()
					                .putBoolean(
					                        "webview_debug",
					                        !debug).apply();
					        if (!debug) {
						        Toast.makeText(AboutAppActivity.this,
						                "WebView debug已打开", Toast.LENGTH_SHORT)
						                .show();
					        } else {
						        Toast.makeText(AboutAppActivity.this,
						                "WebView debug已关闭", Toast.LENGTH_LONG)
						                .show();
					        }
				        }
				        // Returning false leaves the long press unconsumed.
				        return false;
			        }

		        });

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logo:
			// Taps one to eight raise mCountDev from 0 to 8, so only the ninth tap and later find
			// it above 7 and show the summary, one field per line.
			if (mCountDev > 7) {
				StringBuilder debugBuilder = new StringBuilder();
				debugBuilder.append("渠道:").append(SydApp.sUMengChannel)
				        .append("\n").append("build:")
				        .append(SydApp.sVersionCode).append("\n").append("版本:")
				        .append(SydApp.sVersionName).append("\n")
				        .append("输出log: ").append(SydApp.DEBUG).append("\n")
				        .append("debuggable: ").append(SydApp.sDebuggable)
				        .append("\n").append("制造商: ")
				        .append(Build.MANUFACTURER).append("\n")
				        .append("手机型号: ").append(Build.MODEL)
				        .append("\n").append("安卓版本: ")
				        .append(Build.VERSION.RELEASE);
				String debug = new String(debugBuilder);
				UiHelper.showTip(this, debug);
			} else {
				mCountDev++;
			}
			break;
		case R.id.website_layout:
			// Each contact row copies its content string under its label, then shows the label in
			// a toast through the already_copy_to_clipboard format string.
			AppHelper.copyToClipboard(this,
			        mResources.getString(R.string.website),
			        mResources.getString(R.string.website_content));
			Toast.makeText(
			        this,
			        mResources.getString(R.string.already_copy_to_clipboard,
			                mResources.getString(R.string.website)),
			        Toast.LENGTH_SHORT).show();
			break;
		case R.id.sina_weibo_layout:
			AppHelper.copyToClipboard(this,
			        mResources.getString(R.string.sina_weibo),
			        mResources.getString(R.string.sina_weibo_content));
			Toast.makeText(
			        this,
			        mResources.getString(R.string.already_copy_to_clipboard,
			                mResources.getString(R.string.sina_weibo)),
			        Toast.LENGTH_SHORT).show();
			break;
		case R.id.webchat_layout:
			AppHelper.copyToClipboard(this,
			        mResources.getString(R.string.webchat),
			        mResources.getString(R.string.webchat_content));
			Toast.makeText(
			        this,
			        mResources.getString(R.string.already_copy_to_clipboard,
			                mResources.getString(R.string.webchat)),
			        Toast.LENGTH_SHORT).show();
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the options menu is left empty.
		return true;
	}

	@Override
	protected String getTag() {
		return TAG;
	}

}
