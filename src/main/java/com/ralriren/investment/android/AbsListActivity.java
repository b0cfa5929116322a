/*
 * Base screen for simple vertical lists that builds a RecyclerView with dividers and an adapter
 * over an internal item list. How each row is filled is left to a subclass through bindView. Rows
 * use the item_bank_info layout, which gives subclasses an icon ImageView and a text view, plus a
 * shared image loader with preset display options. Items are appended with setData, which then
 * refreshes the whole list.
 */
package com.ralriren.investment.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.ralriren.investment.android.widget.recycler.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsListActivity<T> extends CommonBaseActivity {

	private static final String TAG = AbsListActivity.class.getSimpleName();

	private RecyclerView mRecyclerView;

	protected DisplayImageOptions mDisplayImageOptions;

	/**
	 * Created in the constructor, so it is never null; only setData adds to it, and nothing
	 * removes from it.
	 */
	private ArrayList<T> mItemList;
	private RecyclerViewAdapter mAdapter;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public AbsListActivity() {
		mItemList = new ArrayList<T>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abs_list);
		mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
		setSupportActionBar(mToolbar);

		mRecyclerView = (RecyclerView) findViewById(R.id.list);

		// Options for subclasses that load row images: cached in memory and on disk, no scaling,
		// RGB_565 bitmaps, the view cleared before each load and a 100 ms fade-in.
		mDisplayImageOptions = new DisplayImageOptions.Builder()
		        .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		        .imageScaleType(ImageScaleType.NONE)
		        .bitmapConfig(Bitmap.Config.RGB_565)
		        .resetViewBeforeLoading(true)
		        .displayer(new FadeInBitmapDisplayer(100)).build();

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		mAdapter = new RecyclerViewAdapter(this);
		mRecyclerView.setAdapter(mAdapter);

		mRecyclerView.addItemDecoration(new DividerItemDecoration(this,
		        LinearLayoutManager.VERTICAL));
	}

	/**
	 * Holds the two views, looked up once per inflated row, so binding does not search the layout
	 * again.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {

		ImageView bankIconImageView;
		TextView bankTextTextView;

		ViewHolder(View view) {
			super(view);
			bankIconImageView = (ImageView) view
			        .findViewById(R.id.bank_icon);
			bankTextTextView = (TextView) view
			        .findViewById(R.id.bank_name);
		}

	}

	public class RecyclerViewAdapter extends
	        RecyclerView.Adapter<ViewHolder> {

		private final LayoutInflater mLayoutInflater;

		public RecyclerViewAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			return new ViewHolder(
					mLayoutInflater.inflate(R.layout.item_bank_info,
					        viewGroup, false));
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int i) {
			// Passes the row position and its item from mItemList to the subclass.
			bindView(viewHolder, i, mItemList.get(i));
		}

		@Override
		public int getItemCount() {
			return mItemList.size();
		}

		@Override
		public int getItemViewType(int i) {
			// Delegates to the default, so all rows share one view type.
			return super.getItemViewType(i);
		}
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	/**
	 * 设置数据，同时刷新
	 * 
	 * @param data
	 */
	protected void setData(List<T> data) {
		// Appends rather than replaces: calling with [a, b] and then [c] shows three rows. It must
		// run after onCreate, because mAdapter is created there.
		mItemList.addAll(data);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 重写绑定数据的方法填充视图
	 * @param viewHolder 视图
	 * @param position view位置
	 * @param itemData  数据对象
	 */
	protected abstract void bindView(ViewHolder viewHolder, int position,
	        T itemData);
}
