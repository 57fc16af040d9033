/*
 * Pages are the given views themselves. instantiateItem adds the view at a position to the pager
 * and returns it as that page's key, and destroyItem removes it again. isViewFromObject compares
 * identity, because key and view are the same object. The list is held by reference, so a change
 * to it changes getCount and needs notifyDataSetChanged.
 */
package dalvevo.wallpaper;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 的适配器: one page for each view, in the list's order.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> views;

	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view has one parent, so a page must be destroyed before the same position is added
		// again.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
