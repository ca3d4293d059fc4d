/*
 * Pages a shared list of fragments through a wrapped FragmentStatePagerAdapter and forwards most
 * pager calls to it. The first and last pages are held back from destruction, so a later
 * instantiateItem can return the same object. getItemPosition answers POSITION_NONE, so each
 * notifyDataSetChanged from updateView makes the pager drop and re-create every page.
 */
package com.welvivel.xivetv.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter{

	private final FragmentStatePagerAdapter mAdapter;

	private final List<Fragment> fragments;
	/**
	 * Holds pages that were held back from destruction, keyed by position; an entry is removed
	 * when instantiateItem reuses it.
	 */
	private final SparseArray<ToDestroy> mToDestroy = new SparseArray<>();

	static class ToDestroy {

		final ViewGroup container;
		final int position;
		final Object object;

		public ToDestroy(ViewGroup container, int position, Object object) {
			this.container = container;
			this.position = position;
			this.object = object;
		}
	}

	public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		this.fragments = fragments;
		// The inner adapter reads the outer fragments field, so both report the same count, and
		// updateView's in-place edits reach it too.
		mAdapter = new FragmentStatePagerAdapter(fm) {

			@Override
			public int getCount() {
				return ViewPagerAdapter.this.fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return ViewPagerAdapter.this.fragments.get(position);
			}
		};
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	public int getRealCount() {
		return fragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final Object object;
		// With 5 fragments, destroying page 4 keeps it here, so instantiateItem(4) returns that
		// object without asking the wrapped adapter.
		final ToDestroy toDestroy = mToDestroy.get(position);
		if (toDestroy != null) {
			mToDestroy.remove(position);
			object = toDestroy.object;
		} else {
			object = mAdapter.instantiateItem(container, position);
		}
		return object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			// The first and last pages are kept for reuse instead of being destroyed, while they
			// still stand at their place in the list (updateView replaces them)
			if ((position == 0 || position == getCount() - 1) && fragments.indexOf(object) == position) {
				mToDestroy.put(position, new ToDestroy(container, position, object));
			} else {
				// Middle pages, and edge pages whose fragment has moved in the list, go to the
				// wrapped adapter, which removes the fragment and saves its state.
				mAdapter.destroyItem(container, position, object);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		mAdapter.finishUpdate(container);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return mAdapter.isViewFromObject(view, object);
	}

	@Override
	public void restoreState(Parcelable bundle, ClassLoader classLoader) {
		mAdapter.restoreState(bundle, classLoader);
	}

	@Override
	public Parcelable saveState() {
		return mAdapter.saveState();
	}

	@Override
	public void startUpdate(ViewGroup container) {
		mAdapter.startUpdate(container);
	}

	public FragmentStatePagerAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * This changes the list passed to the constructor in place, so that list must be mutable.
	 * Given the adapter's own list, it only rebuilds the pages.
	 */
	public void updateView(List<Fragment> fragments) {
		if (fragments != this.fragments) {
			this.fragments.clear();
			this.fragments.addAll(fragments);
		}
		this.notifyDataSetChanged();
	}
}
