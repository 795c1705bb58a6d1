/*
 * Wraps ListView with a pull-to-refresh header and a load-more footer. A drag that starts on the
 * first row and is released at least PULL_DISTANCE pixels lower calls refresh, which shows the
 * spinner and notifies the listener. The footer loads on click, or when scrolling stops at the
 * last row if autoLoadMore is set. Each action sets a busy flag that the owner must clear with
 * onRefreshComplete or onLoadMoreComplete, or no further action starts.
 */
package com.valtenor.prisaren.jxclient.lips.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtenor.prisaren.jxclient.lips.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新（表头，总是第一行）、点击或滚到底部加载更多（表尾）的ListView
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private static final int PULL_DISTANCE = 80;	//下拉多少像素后松开即刷新

	private View headContent;
	private View headArrow;
	private ProgressBar headProgress;
	private TextView headTips;
	private TextView headLastUpdated;
	private View footer;
	private ProgressBar footerProgress;
	private TextView footerText;

	private boolean canRefresh, canLoadMore, autoLoadMore;
	private boolean refreshing, loading;
	/**
	 * Y of the down event, or -1 when the drag did not start at the top and must be ignored.
	 */
	private float downY = -1;
	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadListener;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View head = inflater.inflate(R.layout.head, this, false);
		headContent = head.findViewById(R.id.head_contentLayout);
		headArrow = head.findViewById(R.id.head_arrowImageView);
		headProgress = (ProgressBar) head.findViewById(R.id.head_progressBar);
		headTips = (TextView) head.findViewById(R.id.head_tipsTextView);
		headLastUpdated = (TextView) head.findViewById(R.id.head_lastUpdatedTextView);
		// The header row stays in the list, but its content stays hidden until a pull starts.
		headContent.setVisibility(View.GONE);
		// Added as a non-selectable header, so it takes position 0 and adapter rows start at 1.
		addHeaderView(head, null, false);

		footer = inflater.inflate(R.layout.listfooter_more, this, false);
		footerProgress = (ProgressBar) footer.findViewById(R.id.pull_to_refresh_progress);
		footerText = (TextView) footer.findViewById(R.id.load_more);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footer, null, false);
		// Stays hidden until setCanLoadMore(true). Passing false hides it again and turns loadMore
		// into a no-op.
		footer.setVisibility(View.GONE);
		setOnScrollListener(this);
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		footer.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		this.loadListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While a refresh runs, the header logic is skipped but touches still scroll the list.
		if (canRefresh && !refreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Example: a down at y=100 on the top row arms the pull. A move to y=190 is 90 px
				// past the start, over the 80 px threshold, so the tips switch to
				// release-to-refresh.
				downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (downY >= 0 && ev.getY() > downY) {
					headContent.setVisibility(View.VISIBLE);
					headArrow.setVisibility(View.VISIBLE);
					headProgress.setVisibility(View.GONE);
					headTips.setText(ev.getY() - downY >= PULL_DISTANCE ? R.string.p2refresh_release_refresh
							: R.string.p2refresh_pull_to_refresh);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A cancel never refreshes and only hides the header.
				if (downY >= 0 && ev.getAction() == MotionEvent.ACTION_UP && ev.getY() - downY >= PULL_DISTANCE) {
					refresh();
				} else {
					headContent.setVisibility(View.GONE);
				}
				downY = -1;
				break;
			}
		}
		// The event is always passed on, so the list keeps scrolling during a pull.
		return super.onTouchEvent(ev);
	}

	private void refresh() {
		refreshing = true;
		headContent.setVisibility(View.VISIBLE);
		headArrow.setVisibility(View.GONE);
		headProgress.setVisibility(View.VISIBLE);
		headTips.setText(R.string.p2refresh_doing_head_refresh);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		refreshing = false;
		headContent.setVisibility(View.GONE);
		headLastUpdated.setText(getContext().getString(R.string.p2refresh_refresh_lasttime,
				new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date())));
	}

	private void loadMore() {
		// Blocks double loads, and blocks loading when load-more is disabled or no listener is
		// set.
		if (!canLoadMore || loading || loadListener == null) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText(R.string.p2refresh_doing_end_refresh);
		loadListener.onLoadMore();
	}

	public void onLoadMoreComplete() {
		loading = false;
		footerProgress.setVisibility(View.GONE);
		footerText.setText(R.string.p2refresh_end_click_load_more);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer rows, so this matches only when the footer row
		// is on screen.
		if (autoLoadMore && scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
