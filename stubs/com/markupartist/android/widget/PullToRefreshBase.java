// Stand-in for the markupartist pull-to-refresh widget (served by no registry): a header line above
// the refreshable view. Pulling down while the view is at its top, then letting go, calls
// OnRefreshListener.onRefresh once; onRefreshComplete ends the refresh.
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_TO_REFRESH = 0, RELEASE_TO_REFRESH = 1, REFRESHING = 2;
	private static final float FRICTION = 2.0f;

	private final T refreshableView;
	private final TextView header;
	private final int threshold;
	private OnRefreshListener onRefreshListener;
	private int state = PULL_TO_REFRESH;
	private float downY = -1;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setVisibility(View.GONE);
		addView(header, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.FILL_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the view shows its first row from the top, so a pull can start. */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		state = PULL_TO_REFRESH;
		header.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (state != REFRESHING) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = isReadyForPull() ? event.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (downY >= 0) {
					boolean farEnough = (event.getY() - downY) / FRICTION >= threshold;
					state = farEnough ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					header.setText(farEnough ? "松开即可刷新" : "下拉可以刷新");
					header.setVisibility(event.getY() > downY ? View.VISIBLE : View.GONE);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				downY = -1;
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					header.setText("正在刷新...");
					if (onRefreshListener != null)
						onRefreshListener.onRefresh();
				} else {
					header.setVisibility(View.GONE);
				}
				break;
			}
		}
		return super.dispatchTouchEvent(event);
	}
}
