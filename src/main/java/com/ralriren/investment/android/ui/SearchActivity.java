/*
 * Lets the user pick one item from a list by typing a query, with the matched characters tinted in
 * each row. The subclass loads the items in requestData and hands them over through setData. Each
 * text change in the SearchView reruns filter over the full list, and the RecyclerView shows the
 * result. mFilterList and mFilterColorIndexList are rebuilt together, so each shown item's
 * highlight map sits at the same position as the item. Tapping a row returns that item under DATA
 * with RESULT_OK. The query, full list, selection and query type survive recreation through the
 * saved Bundle.
 */
package com.ralriren.investment.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.SearchParcelable;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.main.account.PreferenceItemDecoration;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.widget.recycler.BaseRecyclerAdapter;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Note 专门处理搜索
 */
public abstract class SearchActivity<T extends SearchParcelable> extends CommonBaseActivity
        implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Values for the "query_type" extra; with any other value, filter shows nothing for a
     * non-empty keyword, because neither branch runs after the lists are cleared.
     */
    public static final int QUERY_SIMPLE = 0;
    public static final int QUERY_SPLIT = 1;
    /**
     * Key used for the preselected item passed in, for the saved selection and for the item
     * returned to the caller.
     */
    public static final String DATA = "data";

    protected SearchView mSearchView;
    protected View mConfirmView;

    /**
     * Taken from the "query" extra or from saved state, replaced on every text change, and saved
     * again in onSaveInstanceState.
     */
    protected String mQuery;

    // 原始数据
    private ArrayList<T> mList = new ArrayList<>();
    // 过滤后的数据
    private List<T> mFilterList = new ArrayList<>();
    // filterList 对应的高亮索引
    private List<HashMap<Integer, Integer>> mFilterColorIndexList = new ArrayList<>();
    // 高亮颜色
    private int mFilterColor;

    // 外部传入的当前选中数据
    private T mSelectData;

    /**
     * Built over mFilterList in onCreate; filter changes that same list object and then calls
     * notifyDataSetChanged on this adapter.
     */
    private RecyclerViewAdapter mAdapter;

    // 这里是控制search 的过滤算法
    private int mQueryType = QUERY_SPLIT;

    public SearchActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable t) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // On a fresh start the query comes from the intent; after recreation it comes from the
        // saved Bundle.
        if (savedInstanceState == null) {
            mQuery = getIntent().getStringExtra("query");
        } else {
            mQuery = savedInstanceState.getString("query");
        }
        // Tint applied to matched characters in row titles by refreshFilterColor.
        mFilterColor = getResources().getColor(R.color.error_hint);
        // Must run before the listener is attached below, because it is what assigns mSearchView.
        setupSearchView();

        mConfirmView = findViewById(R.id.confirm);
        SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable t) {
                    }
                }
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Submitting does no extra work, since the list is already filtered on every
                // change; false lets the SearchView handle the submit itself.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Stored first so the current text is the one saved if the activity is recreated.
                mQuery = newText;
                filter(newText);
                return false;
            }
        };
        mSearchView.setOnQueryTextListener(listener);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        // On a fresh start mList stays empty until the subclass calls setData; after recreation
        // the full list comes back from the Bundle, with no new request needed.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mSelectData = intent.getParcelableExtra(DATA);
            mQueryType = intent.getIntExtra("query_type", QUERY_SPLIT);
        } else {
            mList = savedInstanceState.getParcelableArrayList("list");
            mSelectData = savedInstanceState.getParcelable(DATA);
            mQueryType = savedInstanceState.getInt("query_type", QUERY_SPLIT);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The list shown is mFilterList, which stays empty until filter runs.
        mAdapter = new RecyclerViewAdapter(mFilterList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new PreferenceItemDecoration(this,
                getResources().getDimensionPixelOffset(R.dimen.dimen_13_dip), 0));
    }

    private void setupSearchView() {
        mSearchView = (SearchView) findViewById(R.id.search_view);
        // Posted, so setQuery runs after onCreate has attached the query listener; passing false
        // fills in the text without submitting it.
        mSearchView.post(new Runnable() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable t) {
                    }
                }
            }

            @Override
            public void run() {
                mSearchView.setQuery(mQuery, false);
            }
        });

        // Restyles the SearchView's inner plate and text field, found by their ids: white
        // background, first_text colour.
        View searchPlate = mSearchView.findViewById(R.id.search_plate);
        searchPlate.setBackgroundColor(getResources().getColor(R.color.white));
        EditText searchEdit = (EditText) mSearchView.findViewById(R.id.search_src_text);
        searchEdit.setTextColor(getResources().getColor(R.color.first_text));
        // Expands the SearchView at once so its text field is shown without a tap.
        mSearchView.onActionViewExpanded();
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Data is requested on first creation, or after recreation when the saved list was empty;
        // otherwise the restored list is reused. The refresh indicator is turned on in a posted
        // Runnable, just before the request.
        if (savedInstanceState == null || !hasData()) {
            mSwipeRefreshLayout.post(new Runnable() {
                {
                    if (PatchVerifier.PREVENT_VERIFY) {
                        try {
                            System.out.println(Hack.class);
                        } catch (Throwable t) {
                        }
                    }
                }

                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                    requestData();
                }
            });
        }
    }

    /**
     * Subclasses fetch the items here and pass them to setData; called on first load and on each
     * pull down from the top.
     */
    protected abstract void requestData();

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        // Only pulls from the top reload the data; other directions are ignored.
        if (SwipeRefreshLayoutDirection.TOP == direction) {
            requestData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("list", mList);
        outState.putParcelable(DATA, mSelectData);
        outState.putInt("query_type", mQueryType);
        outState.putString("query", mQuery);
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        // Clears every item so this screen shows no options menu.
        menu.clear();
    }

    // 外部赋值
    protected void setData(List<T> data) {
        // Only replaces the full list; what is shown changes on the next filter call.
        mList.clear();
        mList.addAll(data);
    }

    protected boolean hasData() {
        return !mList.isEmpty();
    }

    protected void filter(String keyword) {
        mFilterList.clear();
        mFilterColorIndexList.clear();

        // For a null or empty keyword every item is shown and no highlight maps are added, so
        // refreshFilterColor returns early for every row.
        if (TextUtils.isEmpty(keyword)) {
            //当输入为空时，展示所有的数据
            mFilterList.addAll(mList);
        } else {
            if (mQueryType == QUERY_SIMPLE) {
                sampleFilter(keyword);
            } else if (mQueryType == QUERY_SPLIT) {
                splitFilter(keyword);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Matches on the trimmed keyword and highlights only its first occurrence. Example: keyword "
     * 银行 " against "中国银行" trims to "银行", start 2, end 4, giving the map {2=4}. A keyword of only
     * spaces trims to "", which every string contains, so every item matches with the map {0=0}.
     */
    private void sampleFilter(@NonNull String keyword) {
        String filter = keyword.trim();
        for (T t : mList) {
            if (t.getSearchableString().contains(filter)) {
                int start = t.getSearchableString().indexOf(filter);
                int end = start + filter.length();
                HashMap<Integer, Integer> indexPair = new HashMap<>();
                indexPair.put(start, end);
                mFilterColorIndexList.add(indexPair);
                mFilterList.add(t);
            }
        }
    }


    /**
     * 去掉空白后，关键字的每个字符须按顺序出现在数据中才算匹配
     *
     * @param keyword
     */
    private void splitFilter(@NonNull String keyword) {
        // With whitespace removed, a keyword of only spaces leaves no characters, so every item
        // matches with an empty highlight map.
        keyword = keyword.replaceAll("\\s+", "");
        char[] splitWorld = keyword.toCharArray();
        //index存储的是每个匹配字符在原字符串中的位置

        int[] index = new int[splitWorld.length];
        for (T t : mList) {
            String searchableString = t.getSearchableString();
            boolean isMatch = true;
            int offset = 0;
            c:
            for (int i = 0; i < splitWorld.length; i++) {

                char c = splitWorld[i];
                // Takes the first occurrence in what is left of the string, so matched positions
                // always increase.
                int firstLocation = searchableString.indexOf(c);
                if (firstLocation >= 0) {
                    // Example: "abcabc" with keyword "ca". 'c' is found at 2, so index[0]=2, the
                    // rest is "abc" and offset becomes 3. 'a' is found at 0 in "abc", so
                    // index[1]=3. The map is {2=3, 3=4}.
                    index[i] = offset + firstLocation;
                    // 截取search string
                    searchableString = searchableString.substring(firstLocation + 1, searchableString.length());
                    // 修改offset
                    offset = offset + firstLocation + 1;
                } else {
                    isMatch = false;
                    break c;
                }
            }
            if (isMatch) {
                HashMap<Integer, Integer> indexPair = new HashMap<>();
                // Positions are strictly increasing, so no key repeats, and each entry tints
                // exactly one character.
                for (int character : index) {
                    indexPair.put(character, character + 1);
                }
                mFilterColorIndexList.add(indexPair);
                mFilterList.add(t);
            }
        }
    }

    public class RecyclerViewAdapter extends BaseRecyclerAdapter<T> {

        public RecyclerViewAdapter(List<T> data) {
            super(data);
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable t) {
                }
            }
        }

        @Override
        public int getLayoutId(int itemType) {
            return R.layout.item_bank_info;
        }

        @Override
        protected void bindData(final BaseViewHolder holder, int position, int itemType) {
            // The row whose item equals the preselected data shows the select marker; all other
            // rows hide it.
            if (getData().get(position).equals(mSelectData)) {
                holder.getView(R.id.select).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.select).setVisibility(View.GONE);
            }
            SearchActivity.this.bindData(holder, getData().get(position));
            // Runs after bindData, so the spans wrap the title text that bindData has just set.
            refreshFilterColor((TextView) holder.getView(R.id.title), position);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                {
                    if (PatchVerifier.PREVENT_VERIFY) {
                        try {
                            System.out.println(Hack.class);
                        } catch (Throwable t) {
                        }
                    }
                }

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Reads the position when the row is clicked, not when it was bound, and takes
                    // the item from mFilterList, the list the adapter shows.
                    intent.putExtra(DATA, (Parcelable) mFilterList.get(holder.getAdapterPosition()));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    // 获取icon
    protected abstract String getItemIcon(T t);

    // 获取item的 title
    protected abstract String getItemTitle(T t);

    /**
     * Hides the icon or the title when its value is empty, so rows without an icon lose that space
     * instead of showing a blank image.
     */
    public void bindData(BaseRecyclerAdapter.BaseViewHolder holder, T data) {
        String icon = getItemIcon(data);
        String title = getItemTitle(data);
        ImageView imageView = (ImageView) holder.getView(R.id.icon);
        TextView textView = (TextView) holder.getView(R.id.title);
        if (TextUtils.isEmpty(icon)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            // fit() scales the loaded image to the ImageView's measured size.
            Picasso.with(GeneralInfoHelper.getContext()).load(icon).fit().into(imageView);
        }
        if (TextUtils.isEmpty(title)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(title);
        }
    }

    /**
     * 刷新搜索匹配颜色
     */
    private void refreshFilterColor(TextView nameTextView, int position) {
        // Rows with no highlight map at their position, as after an empty keyword, keep their
        // plain text.
        if (mFilterColorIndexList == null || mFilterColorIndexList.size() <= position) {
            return;
        }
        Map<Integer, Integer> filterMap = mFilterColorIndexList.get(position);

        CharSequence text = nameTextView.getText();
        SpannableString spannableString = new SpannableString(text);
        for (Map.Entry<Integer, Integer> entry : filterMap.entrySet()) {
            // Each entry is a half-open range: key is the first tinted index, value is the index
            // just past it.
            int start = entry.getKey();
            int end = entry.getValue();
            spannableString.setSpan(new ForegroundColorSpan(mFilterColor),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        nameTextView.setText(spannableString);
    }
}
