/*
 * Base screen that shows a list of Parcelable items for the user to pick from, and returns the
 * tapped item as the activity result. Subclasses supply the title, the loading through
 * requestData, and each item's icon URL and title, and setData passes newly loaded items to the
 * adapter. The current choice arrives in the DATA intent extra and is marked in the list. Both the
 * choice and the list survive recreation through saved state. On a fresh start, or when the list
 * is empty, the refresh spinner is shown and requestData is called automatically.
 */
package com.ralriren.investment.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.main.account.PreferenceItemDecoration;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.utils.MenuHelper;
import com.ralriren.investment.android.widget.recycler.BaseRecyclerAdapter;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsListActivity<T extends Parcelable> extends CommonBaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = AbsListActivity.class.getSimpleName();
    /**
     * Key used for the intent extra that carries the current choice in and the tapped item out,
     * and for saving the choice.
     */
    public static final String DATA = "data";

    private AbsListActivity<T>.RecyclerViewAdapter mAdapter;
    private ArrayList<T> mItemList = new ArrayList<T>();
    private T mSelectData;

    /**
     * This constructor, the adapter's constructor and both anonymous classes repeat the same
     * block: below API 21 they reference Hack.class and ignore any Throwable.
     */
    public AbsListActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abs_list);
        // The intent extra is read first and is then replaced by saved state when the activity is
        // recreated.
        mSelectData = getIntent().getParcelableExtra(DATA);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        if (savedInstanceState != null) {
            mItemList = savedInstanceState.getParcelableArrayList("list");
            mSelectData = savedInstanceState.getParcelable(DATA);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new PreferenceItemDecoration(this, getResources().getDimensionPixelOffset(R.dimen.dimen_13_dip), 0));
        // The adapter receives mItemList when it is built, so this must run after the saved list
        // has been restored.
        mAdapter = new RecyclerViewAdapter(mItemList);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("list", mItemList);
        outState.putParcelable(DATA, mSelectData);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(getInitTitle());
        // mSwipeRefreshLayout is an inherited field; pulls on it reach onRefresh.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Restored data is reused, so only a first start or an empty restored list triggers an
        // automatic load.
        if (savedInstanceState == null || !hasData()) {
            // Posting defers the spinner and the load until the view's message queue runs them,
            // which is after the view is attached.
            mSwipeRefreshLayout.post(new Runnable() {
                                         {
                                             if (PatchVerifier.PREVENT_VERIFY) {
                                                 try {
                                                     System.out.println(Hack.class);
                                                 } catch (Throwable ignored) {
                                                 }
                                             }
                                         }

                                         @Override
                                         public void run() {
                                             mSwipeRefreshLayout.setRefreshing(true);
                                             requestData();
                                         }
                                     }
            );
        }
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        MenuHelper.hideAllMenus(menu);
    }

    protected void setData(List<T> data) {
        mAdapter.refresh(data);
    }

    /**
     * Reads mItemList, the list saved in onSaveInstanceState, rather than asking the adapter.
     */
    protected boolean hasData() {
        return !mItemList.isEmpty();
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        // Only a pull from the top reloads; other directions are ignored.
        if (direction == SwipeRefreshLayoutDirection.TOP) {
            requestData();
        }
    }

    /**
     * Called from the posted first load and from each pull from the top.
     */
    protected abstract void requestData();

    public abstract String getInitTitle();

    /**
     * An empty or null URL hides the icon view.
     */
    protected abstract String getItemIcon(T info);

    /**
     * An empty or null title hides the title view.
     */
    protected abstract String getItemTitle(T info);

    public class RecyclerViewAdapter extends BaseRecyclerAdapter<T> {

        public RecyclerViewAdapter(List data) {
            super(data);
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable ignored) {
                }
            }
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_bank_info;
        }

        @Override
        protected void bindData(BaseViewHolder vHolder, final int position, int type) {
            // The check mark shows for the item equal to the incoming choice, as judged by T's
            // equals, and is hidden otherwise because views are recycled.
            if (getData().get(position).equals(mSelectData)) {
                vHolder.getView(R.id.select).setVisibility(View.VISIBLE);
            } else {
                vHolder.getView(R.id.select).setVisibility(View.GONE);
            }
            // Icon and title binding is handed to the activity's public bindData, which subclasses
            // may override.
            AbsListActivity.this.bindData(vHolder, getData().get(position));
            vHolder.itemView.setOnClickListener(new View.OnClickListener() {
                {
                    if (PatchVerifier.PREVENT_VERIFY) {
                        try {
                            System.out.println(Hack.class);
                        } catch (Throwable ignored) {
                        }
                    }
                }

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // The tapped item, taken from mItemList at the bound position, is returned
                    // with RESULT_OK and the screen closes.
                    intent.putExtra(DATA, mItemList.get(position));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    public void bindData(BaseRecyclerAdapter.BaseViewHolder holder, T data) {
        String iconUrl = getItemIcon(data);
        String title = getItemTitle(data);
        ImageView imageView = (ImageView) holder.getView(R.id.icon);
        TextView textView = (TextView) holder.getView(R.id.title);
        if (TextUtils.isEmpty(iconUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            // Picasso loads the URL asynchronously, scaled to fit the view's size.
            Picasso.with(GeneralInfoHelper.getContext()).load(iconUrl).fit().into(imageView);
        }
        if (TextUtils.isEmpty(title)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(title);
        }
    }

}
