/*
 * Shows a pull-to-refresh list of items fetched from the server, filtered by a code and a sub-code
 * given at creation. newInstance puts both values into the arguments, and onSaveInstanceState
 * keeps them across recreation. onCreate reads them back from saved state or the arguments and
 * records the code as the tab code on the PageInfo for mPageId. onCreateView inflates the list,
 * attaches a CurrentAdapter and posts a top refresh. Each top refresh marks the page REFRESHING,
 * sends a GET with subType set to the sub-code, and then marks the page DONE or NEED_TO_REFRESH
 * depending on the reply.
 */
package com.ralriren.investment.android.ui.main.financing;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.entity.MainCurrentEntity;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonFragment;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.List;

public class CurrentFragment extends CommonFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = CurrentFragment.class.getSimpleName();
    /**
     * Tab code: copied onto the page's PageInfo in onCreate and saved under the key "code".
     */
    private String mCode;
    private String mSubCode; //二级子标识
    private FragmentActivity mActivity;
    private Resources mResources;
    private View mMainLayout;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CurrentAdapter mCurrentAdapter;

    public CurrentFragment() {
        // Only when PatchVerifier.PREVENT_VERIFY is true is Hack.class printed; any Throwable is
        // swallowed, so construction always continues.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys "code" and "subCode" must match those written in newInstance and read in
        // onCreate, or a recreated fragment loses its filter.
        outState.putString("code", mCode);
        outState.putString("subCode", mSubCode);
    }

    /**
     * Use this factory rather than the bare constructor: onCreate reads the arguments when there
     * is no saved state, and a fragment built without arguments would fail on a null Bundle.
     */
    public static CurrentFragment newInstance(String code, String subCode) {
        CurrentFragment fragment = new CurrentFragment();
        Bundle args = new Bundle();
        args.putString("code", code);
        args.putString("subCode", subCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        mResources = getResources();

        // After recreation the saved state is used instead of the arguments; both carry the same
        // two keys.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            mCode = args.getString("code");
            mSubCode = args.getString("subCode");
        } else {
            mCode = savedInstanceState.getString("code");
            mSubCode = savedInstanceState.getString("subCode");
        }
        // Stores this tab's code on the page info tracked under mPageId, so other code reading
        // that PageInfo sees which tab is shown.
        PageInfo pi = PageReferenceManager.getPageInfo(mPageId);
        pi.setTabCode(mCode);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If onCreateView runs again on the same instance, the old root's children are detached
        // before a new layout replaces it.
        if (mMainLayout != null) {
            ((ViewGroup) mMainLayout).removeAllViews();
        }
        mMainLayout = inflater.inflate(R.layout.fragment_current, container, false);

        mListView = (ListView) mMainLayout.findViewById(R.id.list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) mMainLayout.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4);
        mCurrentAdapter = new CurrentAdapter(mListView);
        mListView.setAdapter(mCurrentAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Automatically start a refresh when being created.
        mSwipeRefreshLayout.post(new Runnable() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void run() {
                // Runs from the refresh layout's message queue after onCreateView has returned, so
                // the first load starts once the view exists.
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });

        return mMainLayout;
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        // Only a pull from the top reloads; other directions are ignored, so this screen never
        // loads further pages.
        if (direction == SwipeRefreshLayoutDirection.TOP) {
            PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.REFRESHING);
            refreshList();
        }
    }

    public void refreshList() {
        // The spinner is shown before the request is queued and hidden again in both callbacks.
        mSwipeRefreshLayout.setRefreshing(true);
        // The anonymous TypeReference subclass keeps the generic type
        // HttpResult<List<MainCurrentEntity>> at runtime so the JSON reply can be parsed into it.
        RequestHelper.getRequest("https://app.invest.example/app/1.6/bid/hqblist",
                new TypeReference<HttpResult<List<MainCurrentEntity>>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }
                },
                new SimpleCallback<HttpResult<List<MainCurrentEntity>>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onResponseSuccessful(HttpResult<List<MainCurrentEntity>> response) {
                        PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.DONE);
                        mSwipeRefreshLayout.setRefreshing(false);
                        // An error code of 0 means success and replaces the rows; any other code
                        // empties the list and shows the error toast, so stale rows are not left
                        // on screen.
                        if (response.getErrorCode() == 0) {
                            mCurrentAdapter.swapData(response.getData());
                        } else {
                            mCurrentAdapter.clearData();
                            toastErrorMessage();
                        }
                    }

                    @Override
                    public void onServerError() {
                        // On a server error the page is flagged NEED_TO_REFRESH and the rows
                        // already shown stay as they are.
                        PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.NEED_TO_REFRESH);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }).addParameter("subType", mSubCode).enqueue();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
