/*
 * Recycler adapter that draws a list of ProgressResult steps as a vertical timeline. Each row gets
 * its title and description, line visibility and content gravity from its position, and then its
 * icon and line colours from whether the step is done. bindData calls refreshLayout and then
 * setProgressStatus. The constructor is private, so initRecyclerView is the only way to build one:
 * it sets a linear layout manager and attaches the adapter.
 */
package com.ralriren.investment.android.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.ProgressResult;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.widget.recycler.BaseRecyclerAdapter;

import java.util.List;

public class ProgressResultAdapter extends BaseRecyclerAdapter<ProgressResult> {
    /**
     * Used only to look up colour resources in setProgressStatus.
     */
    private Context mContext;

    public static void initRecyclerView(RecyclerView recyclerView, List<ProgressResult> list) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        ProgressResultAdapter adapter = new ProgressResultAdapter(list, recyclerView.getContext());
        recyclerView.setAdapter(adapter);
        // Asks the view to draw the list right after the adapter is attached.
        adapter.notifyDataSetChanged();

    }

    private ProgressResultAdapter(List<ProgressResult> list, Context context) {
        super(list);
        this.mContext = context;
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }


    @Override
    public int getLayoutId(int viewType) {
        // Every row uses the same layout whatever its view type.
        return R.layout.item_cash_withdrawal_result;
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, int itemViewType) {
        refreshLayout(holder, position);
        setProgressStatus(holder, position);
    }

    private void setProgressStatus(BaseViewHolder holder, int position) {
        ProgressResult item = mData.get(position);
        ImageView imageView = holder.getView(R.id.image);
        View progressUpLine = holder.getView(R.id.progress_up_line);
        View progressDownLine = holder.getView(R.id.progress_down_line);
        // Both lines are coloured even when refreshLayout has hidden one, so a recycled row shows
        // the right colour once that line becomes visible again.
        if (item.isDone()) {
            imageView.setImageResource(R.drawable.cash_withdrawal_result_done);
            progressUpLine.setBackgroundColor(mContext.getResources().getColor(R.color.transfer_icon));
            progressDownLine.setBackgroundColor(mContext.getResources().getColor(R.color.transfer_icon));
        } else {
            imageView.setImageResource(R.drawable.cash_withdrawal_result_to_do);
            progressUpLine.setBackgroundColor(mContext.getResources().getColor(R.color.announcement_divider));
            progressDownLine.setBackgroundColor(mContext.getResources().getColor(R.color.announcement_divider));
        }
    }

    //重置进度线和布局状态
    void refreshLayout(BaseViewHolder holder, int position) {

        View layout = holder.getView(R.id.content_layout);
        TextView title = holder.getView(R.id.content_title);
        TextView desc = holder.getView(R.id.content_desc);
        View progressUpLine = holder.getView(R.id.progress_up_line);
        View progressDownLine = holder.getView(R.id.progress_down_line);

        int count = getItemCount();
        ProgressResult result = mData.get(position);
        title.setText(result.getTitle());
        desc.setText(result.getDesc());
        // Position 0 is checked before the last position, so a one-item list gets the first-row
        // layout: up line hidden, down line shown, gravity TOP.
        if (position == 0) {
            // Views are recycled, so each branch sets both lines and the gravity explicitly; a
            // missing assignment would keep the state of the row shown there before.
            progressUpLine.setVisibility(View.GONE);
            progressDownLine.setVisibility(View.VISIBLE);
            //首项居上显示
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
            params.gravity = Gravity.TOP;
            layout.setLayoutParams(params);
        } else if (position == count - 1) {
            // For example, with 3 items row 0 is TOP, row 1 CENTER_VERTICAL and row 2 BOTTOM.
            progressUpLine.setVisibility(View.VISIBLE);
            progressDownLine.setVisibility(View.GONE);
            //末项居底显示
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
            params.gravity = Gravity.BOTTOM;
            layout.setLayoutParams(params);
        } else {
            progressUpLine.setVisibility(View.VISIBLE);
            progressDownLine.setVisibility(View.VISIBLE);
            //更改为默认居中显示
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
            params.gravity = Gravity.CENTER_VERTICAL;
            layout.setLayoutParams(params);
        }
    }
}
