/*
 * Wraps a loading panel whose progress view and error view are shown one at a time. The
 * constructor wires the error view's two buttons. One calls onOpenSetActivity; the other switches
 * back to the progress view before calling onRefresh, so subclasses supply both actions.
 */
package dalvevo.wallpaper;

import android.view.View;

public abstract class LoadingPage {
	private View loadingPage;
	public View loading_progress;
	public View load_error;

	public LoadingPage(View loadingPage) {
		this.loadingPage = loadingPage;
		// Nothing here makes the panel visible again; showLoading and showLoadFail only switch its
		// two children.
		loadingPage.setVisibility(View.GONE);
		loading_progress = loadingPage.findViewById(R.id.loading_progress);
		load_error = loadingPage.findViewById(R.id.load_error);
		load_error.findViewById(R.id.set).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						LoadingPage.this.onOpenSetActivity();
					}
				});
		load_error.findViewById(R.id.refresh).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						LoadingPage.this.showLoading();
						LoadingPage.this.onRefresh();
					}
				});
	}

	public abstract void onOpenSetActivity();

	public abstract void onRefresh();

	public void showLoading() {
		loading_progress.setVisibility(View.VISIBLE);
		load_error.setVisibility(View.GONE);
	}

	public void showLoadFail() {
		loading_progress.setVisibility(View.GONE);
		load_error.setVisibility(View.VISIBLE);
	}

	public View getBaseView() {
		return loadingPage;
	}
}
