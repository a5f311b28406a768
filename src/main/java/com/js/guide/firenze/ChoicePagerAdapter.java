package com.js.guide.firenze;

import android.util.Log;

import androidx.fragment.app.Fragment;

/**
 * The page count is read from JsGuideV.categoryPageCount once at construction.
 */
public class ChoicePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
	private int numItems;

	public ChoicePagerAdapter(androidx.fragment.app.FragmentManager fm) {
		super(fm);
		numItems = JsGuideV.categoryPageCount;
		Log.d("JS", "Pager__start_03__num_items =_"+numItems+ "nbre =" + JsGuideV.categoryPageCount);
	}




	// Returns total number of pages
	@Override
	public int getCount() {
		return numItems;
	}

	// Returns the fragment to display for that page
	@Override
	public Fragment getItem(int position) {
		Log.d("JS", "pagerAdapterTF__index___"+position+ "choice" +  JsGuideV.choiceCode);

		// menuType 3 always gets content pages. 2 and 4 also need choiceCode ≥ 2 and stepCode ≥ 1,
		// and menuType 1 always gets titles here.
		if ( (JsGuideV.menuType == 3) ||
				(JsGuideV.menuType == 2) && (JsGuideV.choiceCode >= 2) && (JsGuideV.stepCode >= 1) ||
				(JsGuideV.menuType == 4) && (JsGuideV.choiceCode >= 2) && (JsGuideV.stepCode >= 1) )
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
