package com.js.guide.firenze;

import android.util.Log;

import androidx.fragment.app.Fragment;

/**
 * The page count is read from JsGuideV.contentPageCount once at construction. Later changes need a new
 * adapter.
 */
public class MainPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
	private int numItems;

	public MainPagerAdapter(androidx.fragment.app.FragmentManager fm) {
		super(fm);
		numItems = JsGuideV.contentPageCount;
		Log.d("JS", "Pager__start_03__num_items =_"+numItems+ "nbre =" + JsGuideV.contentPageCount);
	}



	// Returns total number of pages
	@Override
	public int getCount() {
		return numItems;
	}

	// Returns the fragment to display for that page
	@Override
	public Fragment  getItem(int position) {
		Log.d("JS", "pagerAdapter___init ___"+position);
        // Every fragment creation resets pictureCounter to 0 and siteIndex 1 to 0.
        JsGuideV.pictureCounter = 0;
        if (JsGuideV.siteIndex == 1) JsGuideV.siteIndex = 0;
        // && binds tighter than ||. menuType 3 always gets content pages, 1, 2 and 4 need stepCode
        // ≥ 1, and anything else gets titles.
        if ( (JsGuideV.menuType == 3) ||
				(JsGuideV.menuType == 1) && (JsGuideV.stepCode >= 1) ||
				(JsGuideV.menuType == 2) && (JsGuideV.stepCode >= 1) ||
                (JsGuideV.menuType == 4) && (JsGuideV.stepCode >= 1)  )
			return ContentActivityPager.newInstance(position);
		else
			return TitlesFragment.newInstance(position);
	}

	// Returns the page title for the top indicator
	@Override
	public CharSequence getPageTitle(int position) {
		return "Page " + position;
	}

}
