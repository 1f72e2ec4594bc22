/*
 * Lets MainActivity show one tab page at a time while the pages that tabs remember stay alive. It
 * tracks the current page and its position. On each switch it either detaches the old page, so it
 * can come back, or removes it for good. Subclasses supply getItem, and the page count covers
 * every id up to more_page_id.
 */
package com.selbeza.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * Shows one page at a time in its container. MainActivity drives it by hand: instantiateItem,
 * setPrimaryItem, finishUpdate.
 */
public abstract class CustomFragmentPagerAdapter extends FragmentPagerAdapter {

	private final FragmentManager fragmentManager;
	private Fragment primaryItem;
	private int primaryPosition;

	public CustomFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		fragmentManager = fm;
	}

	@Override
	public int getCount() {
		return MainActivity.more_page_id + 1;
	}

	/**
	 * Takes the page shown before out of the container. A page that its tab still remembers (the
	 * image and text tabs' last pages, collection and more) is detached and comes back as it was;
	 * one that its tab no longer remembers is removed. The first call also detaches the pages that
	 * a recreated activity got back from the system, so they don't stay in the container.
	 */
	public void setPrimaryItem(ViewGroup container, int position, Object object,
			int lastImageIndex, int lastTextIndex) {
		// This loop runs only while nothing is primary, which means only on the first call. The
		// tag is the one FragmentPagerAdapter gives page i in this container when item ids equal
		// positions.
		for (int i = 0; primaryItem == null && i < getCount(); i++) {
			Fragment restored = fragmentManager.findFragmentByTag("android:switcher:" + container.getId() + ":" + i);
			if (restored != null && restored != object) {
				destroyItem(container, i, restored);
			}
		}
		// Setting the same page again neither detaches nor removes it.
		if (primaryItem != null && primaryItem != object) {
			boolean remembered = primaryPosition == lastImageIndex
					|| primaryPosition == lastTextIndex
					|| primaryPosition >= MainActivity.collection_page_id;
			if (remembered) {
				destroyItem(container, primaryPosition, primaryItem);
			} else {
				// The page is removed through its own manager and committed at once. State loss is
				// allowed so that a switch after onSaveInstanceState does not throw.
				primaryItem.getFragmentManager().beginTransaction().remove(primaryItem).commitAllowingStateLoss();
			}
		}
		primaryItem = (Fragment) object;
		primaryPosition = position;
		setPrimaryItem(container, position, object);
	}

}
