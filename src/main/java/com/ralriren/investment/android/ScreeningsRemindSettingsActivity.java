/*
 * Lets the user pick which sessions they want reminders for. fetchScreeningRemindItems loads
 * groups and flattens them into mBodyItems, where each group becomes a header entry carrying its
 * title followed by its sessions. An empty title is the only test that separates selectable
 * sessions from headers, and the adapter's view types, isEnabled and the save step all depend on
 * it. Tapping a session flips its isSelected flag in the model. Save sends the comma-joined codes
 * of selected sessions, blocks the screen with a dialog, and closes the screen on success.
 */
package com.ralriren.investment.android;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScreeningsRemindSettingsActivity extends CommonBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener
        , SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = ScreeningsRemindSettingsActivity.class.getSimpleName();

    private ListView mListView;
    private LayoutInflater mInflater;
    private Button mSaveButton;
    private ScreeningsRemindAdapter mRemindAdapter;
    /**
     * A single dialog instance created with the activity and reused for every save.
     */
    private SimpleBlockedDialogFragment mSimpleBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
    /**
     * Flat list shown by the adapter, mixing header entries and session entries in display order.
     */
    private List<ScreeningsRemindItem.BodyList> mBodyItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenings_remind_settings);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.screening_select);
        mInflater = getLayoutInflater();
        mListView = (ListView) findViewById(R.id.list);
        mRemindAdapter = new ScreeningsRemindAdapter();
        mListView.setAdapter(mRemindAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(this);
        mSaveButton = (Button) findViewById(R.id.save);
        mSaveButton.setOnClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        fetchScreeningRemindItems();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    private void fetchScreeningRemindItems() {
        String url = SydApp.sHost + "1.1/remind/session/list";
        FastJsonRequest<HttpResult<List<ScreeningsRemindItem>>> request = new FastJsonRequest<HttpResult<List<ScreeningsRemindItem>>>(
                url,
                new TypeReference<HttpResult<List<ScreeningsRemindItem>>>() {
                },
                new SydResponseListener<HttpResult<List<ScreeningsRemindItem>>>() {
                    @Override
                    public void onSuccessfulResponse(HttpResult<List<ScreeningsRemindItem>> response, int errno) {

                        if (errno == 0) {
                            // Cleared only on success; on an error code the previous entries
                            // remain visible.
                            mBodyItems.clear();
                            List<ScreeningsRemindItem> mItems = response.getData();
                            // Example: groups A with sessions a1, a2 and B with b1 flatten to [A,
                            // a1, a2, B, b1], five rows of which three are selectable.
                            for (ScreeningsRemindItem item : mItems) {
                                // add tag
                                ScreeningsRemindItem.BodyList header = new ScreeningsRemindItem.BodyList();
                                header.setTitle(item.getTitle());
                                mBodyItems.add(header);
                                // add items
                                mBodyItems.addAll(mBodyItems.size(), item.getBodyList());
                            }
                            refreshList();
                        } else {
                            refreshList();
                            Toast.makeText(ScreeningsRemindSettingsActivity.this, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshList();
                Toast.makeText(ScreeningsRemindSettingsActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        request.enqueue();
    }

    private void saveSelectedSessions() {
        // Final so the anonymous request's getParams can read it when the request is sent.
        final StringBuilder sb = new StringBuilder();
        for (ScreeningsRemindItem.BodyList item : mBodyItems) {
            // Header entries have a title and are skipped; only sessions with isSelected 1
            // contribute a code.
            if (TextUtils.isEmpty(item.getTitle())) {
                if (item.isSelected == 1) {
                    sb.append(",").append(item.getSessionCode());
                }
            }
        }
        // Drops the leading comma: codes x and y build ",x,y" and are sent as "x,y". With nothing
        // selected an empty string is sent.
        if (sb.length() > 0) {
            sb.deleteCharAt(0);
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mSimpleBlockedDialogFragment.updateMessage(getString(R.string.commit_ing));
        mSimpleBlockedDialogFragment.show(ft, "block_dialog");
        String url = SydApp.sHost + "1.1/remind/session/select";
        FastJsonRequest<JSONObject> request = new FastJsonRequest<JSONObject>(
                url,
                new TypeReference<JSONObject>() {
                },
                new SydJsonResponseListener() {
                    @Override
                    public void onSuccessfulResponse(JSONObject response, int errno) {
                        if (errno == 0) {
                            Toast.makeText(ScreeningsRemindSettingsActivity.this, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                            // The screen closes only on errno 0; on an error code the user stays
                            // and sees the server's message.
                            finish();
                        } else {
                            Toast.makeText(ScreeningsRemindSettingsActivity.this, response.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                        }
                        // dismissAllowingStateLoss avoids an exception if the activity state was
                        // already saved, for example after finish().
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ScreeningsRemindSettingsActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = super.getParams();
                params.put("sessionCode", sb.toString());
                return params;
            }
        };
        request.enqueue();
    }

    private void refreshList() {
        mRemindAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // Saving is skipped while nothing has been loaded.
                if (!mBodyItems.isEmpty()) {
                    saveSelectedSessions();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // isEnabled rejects headers, so clicks only reach session entries and the cast's target is
        // always a session.
        ScreeningsRemindItem.BodyList item = (ScreeningsRemindItem.BodyList) parent.getAdapter().getItem(position);
        // Selection is kept in the model, not in the ListView's checked state: 1 becomes 0 and
        // anything else becomes 1, then the redraw updates the mark.
        item.setIsSelected(item.isSelected == 1 ? 0 : 1);
        refreshList();
    }


    class ScreeningsRemindAdapter extends BaseAdapter {

        // headers and selectable rows use different layouts and must not be recycled into each other
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is a session row and type 0 a header; both stay below getViewTypeCount's 2.
            return TextUtils.isEmpty(mBodyItems.get(position).getTitle()) ? 1 : 0;
        }

        @Override
        public int getCount() {
            return mBodyItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mBodyItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public boolean isEnabled(int position) {
            ScreeningsRemindItem.BodyList item = mBodyItems.get(position);
            // Headers are not clickable; only entries with an empty title are.
            return TextUtils.isEmpty(item.getTitle());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ScreeningsRemindItem.BodyList item = mBodyItems.get(position);
            // Because getItemViewType uses the same title test, a recycled convertView always
            // carries the holder type this branch expects.
            if (!TextUtils.isEmpty(item.getTitle())) {
                final GroupViewHolder mGroupHolder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_category, null, false);
                    mGroupHolder = new GroupViewHolder();
                    mGroupHolder.mHeaderView = (TextView) convertView.findViewById(R.id.header);
                    convertView.setTag(mGroupHolder);
                } else {
                    mGroupHolder = (GroupViewHolder) convertView.getTag();
                }
                mGroupHolder.mHeaderView.setText(item.getTitle());
            } else {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_screening_remind, null, false);
                    holder = new ViewHolder();
                    holder.checkedTextView = (TextView) convertView.findViewById(R.id.checkedTextView);
                    holder.mMarkImageView = (ImageView) convertView.findViewById(R.id.mark);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.checkedTextView.setText(item.getName());
                // The mark mirrors the model flag, so it is reset correctly on recycled rows.
                holder.mMarkImageView.setVisibility(item.getIsSelected() == 1 ? View.VISIBLE : View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            public TextView checkedTextView;
            public ImageView mMarkImageView;
        }

        class GroupViewHolder {
            public TextView mHeaderView;
        }


    }


    /**
     * One group of sessions as returned by the list endpoint, with a title and its sessions.
     */
    static class ScreeningsRemindItem {
        private List<BodyList> bodyList;
        private String title;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setBodyList(List<BodyList> bodyList) {
            this.bodyList = bodyList;
        }

        public List<BodyList> getBodyList() {
            return bodyList;
        }

        static class BodyList {
            private String sessionCode;

            public void setSessionCode(String sessionCode) {
                this.sessionCode = sessionCode;
            }

            public String getSessionCode() {
                return sessionCode;
            }

            private String name;
            /**
             * 是否选中：0=不选中，1=选中
             */
            private int isSelected;

            public void setIsSelected(int isSelected) {
                this.isSelected = isSelected;
            }

            public int getIsSelected() {
                return isSelected;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getName() {
                return name;
            }

            /**
             * Defaults to empty so sessions arriving without a title are treated as selectable. A
             * group whose own title is empty would produce a header that counts as a session.
             */
            private String title = "";

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }

}
