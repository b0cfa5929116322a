package com.ralriren.investment.android.widget.recycler;

import android.support.v7.widget.RecyclerView;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.squareup.picasso.Picasso;

/**
 * A helper for {@link RecyclerView.OnScrollListener OnScrollListener}, to keep it thin and not cluttered
 * with different library dependent code.
 *
 */
public class PauseOnRecyclerViewScrollListener extends RecyclerView.OnScrollListener  {

	private final boolean pauseOnDragging;
	private final boolean pauseOnSettling;
	private final RecyclerView.OnScrollListener externalListener;
    private Picasso mPicasso;

	/**
	 * Constructor
	 *
	 * @param pauseOnScroll  Whether {@link Picasso#pauseTag(Object) paused} during touch
	 *                       scrolling
	 * @param pauseOnFling   Whether {@link Picasso#pauseTag(Object) paused} during fling
	 */
	public PauseOnRecyclerViewScrollListener(Picasso picasso, boolean pauseOnScroll, boolean pauseOnFling) {
		this(picasso, pauseOnScroll, pauseOnFling, null);
		if (PatchVerifier.PREVENT_VERIFY) {
			try {
				System.out.println(Hack.class);
			} catch (Throwable e) {}
		}
	}

	/**
	 * Constructor
	 *
	 * @param pauseOnScroll    Whether {@link Picasso#pauseTag(Object) paused} during touch
	 *                         scrolling
	 * @param pauseOnFling     Whether {@link Picasso#pauseTag(Object) paused} during fling
	 * @param customListener   Your custom {@link RecyclerView.OnScrollListener OnScrollListener} for
	 *                         {@link RecyclerView}
	 */
	public PauseOnRecyclerViewScrollListener(Picasso picasso, boolean pauseOnScroll, boolean pauseOnFling, RecyclerView.OnScrollListener customListener) {
        // Picasso is not checked for null. A null one fails at the first state change.
        mPicasso = picasso;
		pauseOnDragging = pauseOnScroll;
		pauseOnSettling = pauseOnFling;
		externalListener = customListener;
		if (PatchVerifier.PREVENT_VERIFY) {
			try {
				System.out.println(Hack.class);
			} catch (Throwable e) {}
		}
	}

	@Override
	public void onScrollStateChanged(RecyclerView view, int scrollState) {
		// Only Picasso requests tagged with this exact RecyclerView instance are paused or
		// resumed. States other than the three below change nothing.
		switch (scrollState) {
			// Idle always resumes, whatever the flags, so a pause from dragging or settling is
			// lifted once scrolling stops.
			case RecyclerView.SCROLL_STATE_IDLE:
				mPicasso.resumeTag(view);
				break;
			case RecyclerView.SCROLL_STATE_DRAGGING:
				if (pauseOnDragging) {
					mPicasso.pauseTag(view);
				}
				break;
			case RecyclerView.SCROLL_STATE_SETTLING:
				if (pauseOnSettling) {
					mPicasso.pauseTag(view);
				}
				break;
		}
		// Forwarded after the pause or resume, for every state, including ones the switch ignores.
		if (externalListener != null) {
			externalListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		// Only forwarded. Scroll offsets never pause loading.
		if (externalListener != null) {
			externalListener.onScrolled(recyclerView, dx, dy);
		}
	}
}
