/*
 * Shows the "more" screen as a grid of feature tiles and turns each tap into an action: scanning,
 * reminders, web pages, a phone call, rating, about, or invite. onCreate builds an ItemAdapter
 * whose tile list is fixed when the adapter is constructed. That list is padded with nulls to a
 * multiple of four, and the activity registers itself as the grid's click listener. onItemClick
 * looks up the Feature at the tapped position and switches on its code string. Scanning needs both
 * a login and the camera permission, so startScan either opens login or requests the permission,
 * and the permission callbacks open the capture screen or build a hint dialog.
 */
package com.ralriren.investment.android.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.component.permission.OnPermissionCheckListener;
import com.ralriren.investment.android.component.permission.OnSetPermissionClickListener;
import com.ralriren.investment.android.entity.Feature;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.about.AboutAppActivity;
import com.ralriren.investment.android.ui.passport.CaptureActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.remind.InvestmentRemindActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面 - 更多。
 */
public class MoreActivity extends CommonBaseActivity implements
        AdapterView.OnItemClickListener, OnPermissionCheckListener {
    /**
     * Returned by getTag; taken from the class's simple name rather than written as a literal.
     */
    private static final String TAG = MoreActivity.class.getSimpleName();
    private ItemAdapter mItemAdapter;
    private GridView mGridView;
    private Resources mResources;

    /**
     * Only prints Hack.class when PatchVerifier.PREVENT_VERIFY is true; any Throwable from that
     * print is swallowed, so construction cannot fail there. The same guard appears in ItemAdapter
     * and ViewHolder.
     */
    public MoreActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        // Cached before the adapter is created because ItemAdapter.getView loads tile icons
        // through mResources.
        mResources = getResources();
        mGridView = (GridView) findViewById(R.id.feature_layout);
        // The adapter reads User.isLogin() once, in its constructor, so the invite tile reflects
        // the login state at creation time. A later login does not add the tile to this adapter.
        mItemAdapter = new ItemAdapter(this);
        mGridView.setAdapter(mItemAdapter);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Set after the base class's onPostCreate has run, so this title replaces any title set
        // during that call.
        setTitle("\u66f4\u591a\u670d\u52a1");
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        // Drops the investment-reminder action item before delegating to the base class; on this
        // screen the invest_reminder tile opens InvestmentRemindActivity instead.
        menu.removeItem(R.id.action_investment_reminder);
        super.prepareOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Padding cells hold null, so taps on them do nothing. Example: logged out there are 7
        // tiles plus 1 null, so position 7 is ignored.
        Feature feature = ((Feature) mItemAdapter.getItem(position));
        if (feature != null) {
            // The case labels must match the codes given to Feature in ItemAdapter; any code not
            // listed falls to default and is ignored.
            switch (feature.getCode()) {
                case "scan":
                    startScan();
                    break;
                case "invest_reminder":
                    startActivity(new Intent(this, InvestmentRemindActivity.class));
                    break;
                case "help":
                    // The help, follow and invite tiles all open a web view titled with the tapped
                    // tile's own title.
                    AppHelper.startWebView(this, feature.getTitle(), "https://m.app.example/help");
                    break;
                case "call_service":
                    AppHelper.call(this);
                    break;
                case "follow_in_wechat":
                    AppHelper.startWebView(this, feature.getTitle(), "https://events.app.example/static/app_guide/");
                    break;
                case "encourage":
                    AppHelper.ratingApp(this);
                    break;
                case "about_us":
                    startActivity(new Intent(this, AboutAppActivity.class));
                    break;
                case "invite":
                    AppHelper.startWebView(this, feature.getTitle(),
                            "https://events.app.example/static/invite_friend_new/");
                    break;
                default:
                    // do nothing
                    break;
            }
        }
    }

    private void startScan() {
        // A logged-out user is sent to LoginActivity, and nothing here resumes the scan
        // afterwards, so the tile must be tapped again.
        if (User.isLogin()) {
            // Registers this activity as the CAMERA listener before the request is made, so its
            // callbacks are in place when the result is delivered.
            putOnPermissionCheckListener(Manifest.permission.CAMERA, this);
            permissionRequest(this,
                    2, Manifest.permission.CAMERA);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    public void onPermissionGranted(Activity activity, String permission) {
        // The capture screen opens only from this grant callback, never directly from the tap.
        startActivity(new Intent(this, CaptureActivity.class));

    }

    @Override
    public void onPermissionDenied(Activity activity, String permission) {

    }

    @Override
    public AlertDialog makeHintDialog(Activity activity, String permission) {
        // The dialog is already shown when it is returned. Cancel simply dismisses it, while the
        // positive button hands control to OnSetPermissionClickListener.
        return new AlertDialog.Builder(this)
                .setMessage(getString(R.string.camera_permission_request))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.set_permission, new OnSetPermissionClickListener(this))
                .show();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Holds the tile list, which is built once and never changed afterwards. Entries at the end
     * may be null padding: getItem returns null for them and getView binds no title or icon.
     */
    private class ItemAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<Feature> mFeatureList = new ArrayList<>();

        private ItemAdapter(Context context) {
            mInflater = (LayoutInflater) context
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            // 扫码登录
            mFeatureList.add(new Feature("scan",
                    "\u626b\u7801\u767b\u5f55",
                    R.drawable.feature_icon_scan));
            // 投资提醒
            mFeatureList.add(new Feature("invest_reminder",
                    "\u6295\u8d44\u63d0\u9192",
                    R.drawable.feature_icon_invest_reminder));
            // 帮助中心
            mFeatureList.add(new Feature("help",
                    "\u5e2e\u52a9\u4e2d\u5fc3",
                    R.drawable.feature_icon_help));
            // 致电客服
            mFeatureList.add(new Feature("call_service",
                    "\u81f4\u7535\u5ba2\u670d",
                    R.drawable.feature_icon_call_service));
            // 关注微信
            mFeatureList.add(new Feature("follow_in_wechat",
                    "\u5173\u6ce8\u5fae\u4fe1",
                    R.drawable.feature_icon_follow_in_wechat));
            // 给我鼓励
            mFeatureList.add(new Feature("encourage",
                    "\u7ed9\u6211\u9f13\u52b1",
                    R.drawable.feature_icon_encourage));
            // 关于我们
            mFeatureList.add(new Feature("about_us",
                    "\u5173\u4e8e\u6211\u4eec",
                    R.drawable.feature_icon_about_us));
            // The invite tile is added only for a logged-in user, which gives 8 tiles; otherwise
            // there are 7.
            if (User.isLogin()) {
                // 邀请好友
                mFeatureList.add(new Feature("invite",
                        "\u9080\u8bf7\u597d\u53cb",
                        R.drawable.feature_icon_invite));
            }
            // 对余项进行空项填充
            filterItemList();
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        // 对余项进行空项填充
        private void filterItemList() {
            // 项目列表长度对4求余
            int remainder = mFeatureList.size() % 4;
            // Keeps the item count a multiple of 4 so the last row is filled. Example: 7 tiles
            // gives remainder 3, so 4 - 3 = 1 null is added for 8 cells; 8 tiles gives remainder
            // 0, and nothing is added.
            if (remainder != 0) {
                for (int i = 0; i < 4 - remainder; i++) {
                    mFeatureList.add(null);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell is inflated and its child views are cached in a ViewHolder tag; a
            // recycled cell reuses that tag and skips the findViewById calls.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_feature,
                        mGridView, false);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Feature feature = mFeatureList.get(position);
            if (feature != null) {
                holder.titleView.setText(feature.getTitle());
                // Uses the activity Resources cached in onCreate to resolve the Feature's drawable
                // id.
                holder.iconView.setImageDrawable(mResources.getDrawable(feature.getIconId()));
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return mFeatureList.size();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, which stays stable because the list never changes
            // after construction.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mFeatureList.get(position);
        }
    }

    /**
     * Caches a tile's icon and title views on its tag so that recycled cells can be rebound
     * without further lookups.
     */
    public static class ViewHolder {
        private ImageView iconView;
        private TextView titleView;

        public ViewHolder() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }
    }
}
