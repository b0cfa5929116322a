/*
 * Lists the security protection questions the server offers, built on AbsListActivity. requestData
 * fetches them, turns each entry into an Item and hands the list to setData. Item is a parcelable
 * pair of id and name; getItemTitle shows the name, and no icon is given.
 */
package com.ralriren.investment.android.ui.sc;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.Menu;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.AbsListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ProtectQuestionListActivity extends AbsListActivity<ProtectQuestionListActivity.Item> {
    /**
     * A question entry whose id is the server's key and whose name is its text. Parcels write and
     * then read id followed by name, so writeToParcel and Item(Parcel) must keep the same order or
     * the two fields swap.
     */
    public static class Item implements Parcelable {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
        }

        public Item() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        protected Item(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        /**
         * Required by Parcelable; rebuilds each Item through Item(Parcel) and sizes arrays for
         * batches of items.
         */
        public static final Creator<Item> CREATOR = new Creator<Item>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            public Item createFromParcel(Parcel source) {
                return new Item(source);
            }

            public Item[] newArray(int size) {
                return new Item[size];
            }
        };

    }

    private static final String TAG = ProtectQuestionListActivity.class.getSimpleName();

    public ProtectQuestionListActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    public String getInitTitle() {
        return getString(R.string.choose_protect_queston);
    }

    @Override
    protected String getItemTitle(Item data) {
        return data.getName();
    }

    @Override
    protected String getItemIcon(Item data) {
        // Returns null for every item, since questions carry no icon.
        return null;
    }

    /**
     * Reads data.questions as an object that maps question id to question text. Each key becomes
     * an Item id and its string value the name, so an object with the single key "3" yields one
     * Item with id 3. The list order follows the object's key set iteration.
     */
    @Override
    protected void requestData() {
        //请求数据
        RequestHelper.getRequest("https://app.lending.example/app/account/question", new TypeReference<JSONObject>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }
        }, new SimpleCallback<JSONObject>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onResponseSuccessful(JSONObject response) {
                int errorCode = response.getIntValue("errorCode");
                // On a non-zero errorCode, setData is not called and the current list stays as it
                // is.
                if (errorCode == 0) {
                    JSONObject map = response.getJSONObject("data")
                            .getJSONObject("questions");
                    List<Item> items = new ArrayList<>();
                    Set<String> set = map.keySet();
                    for (String key : set) {
                        Item item = new Item();
                        item.setId(key);
                        item.setName(map.getString(key));
                        items.add(item);
                    }
                    setData(items);
                }
                // The refresh spinner is stopped on both success and server error, so the
                // pull-to-refresh gesture always finishes.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onServerError() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }).enqueue();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        // Cleared so that this screen shows no options menu items.
        menu.clear();
    }
}
