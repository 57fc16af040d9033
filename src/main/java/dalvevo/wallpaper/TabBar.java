/*
 * Builds a horizontal row of equal-width text tabs from a string array, each tab's view id equal
 * to its index. It keeps the selected index, gives the selected tab its own background and blue
 * text, and on a tap selects that tab and tells the listener. init must run before setCurrentTab
 * or a click, since it creates the tab views.
 */
package dalvevo.wallpaper;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabBar extends LinearLayout implements View.OnClickListener {
	public interface OnSelectedChangedListener {
		public void onSelectedChanged(int id);
	}

	private TextView[] tabView;
	private int mCurrentId;
	private int normalSelectorId, selectedResId;
	private OnSelectedChangedListener selectedChangedListener = null;
	
	public TabBar(Context context) {
		super(context);
	}
	
	public TabBar(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	
	public void init(String[] tab, int normalSelectorId, int selectedResId) {
		setOrientation(HORIZONTAL);
		// Reset to -1 so the setCurrentTab(0) below is not skipped and styles every tab.
		mCurrentId = -1;

		this.normalSelectorId = normalSelectorId;
		this.selectedResId = selectedResId;
		tabView = new TextView[tab.length];
		for(int i = 0; i < tab.length; i++) {
			tabView[i] = new TextView(getContext());
			tabView[i].setId(i);
			tabView[i].setText(tab[i]);
			tabView[i].setOnClickListener(this);
			tabView[i].setGravity(Gravity.CENTER);
			// Fill-parent size with weight 1 splits the bar's width equally among the tabs.
			LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1f);
			addView(tabView[i], layoutParams);
		}
		setCurrentTab(0);
	}

	public void setCurrentTab(int id) {
		// Restyles only when the selection changes; the listener in onClick is still called when
		// the current tab is tapped again.
		if(id != mCurrentId) {
			mCurrentId = id;
			for (int i=0;i<tabView.length;i++) {
				if(i != id){	
					tabView[i].setBackgroundResource(normalSelectorId);
					tabView[i].setTextColor(Color.WHITE);
				}else{
					tabView[i].setBackgroundResource(selectedResId);
					tabView[i].setTextColor(getResources().getColor(R.color.blue));
				}
			}
		}
	}
	
	public int getCurrentTab() {
		return mCurrentId;
	}
	
	public void setOnSelectedChangedListener(OnSelectedChangedListener listener) {
		selectedChangedListener = listener;
	}

	@Override
	public void onClick(View v) {
		setCurrentTab(v.getId());
		if(selectedChangedListener != null) {
			selectedChangedListener.onSelectedChanged(v.getId());
		}
	}


}
