/*
 * Supplies the fragments of a home ViewPager. Below API 23 the pages are a security home page, a
 * home page, a cache-clean page and an app-cache page. From API 23 there are three: the security
 * home page, the home page and the app-cache page. FragmentPagerAdapter calls getItem only when it
 * holds no fragment for a position, and each call builds a new instance.
 */
package app.ui;

import android.os.Build;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.cleanup.AppCacheFragment;
import app.cleanup.CacheCleanFragment;
import app.cleanup.HomeFragment;
import app.cleanup.SecurityHomeFragment;

public class HomePagerAdapter extends FragmentPagerAdapter {
    private final String tabScan = "scan";
    private final String tabHome = "home";
    private final String tabOptimize = "optimize";
    private final String tabLog = "log";

	public HomePagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	@Override
	public int getCount() {
		// Must agree with getItem(): below API 23 positions 0 to 3 exist, otherwise 0 to 2.
		return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ? 4 : 3;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return new SecurityHomeFragment();
		case 1:
			return new HomeFragment();
		case 2:
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				return new CacheCleanFragment();
			} else {
				return new AppCacheFragment();
			}
		case 3:
				return new AppCacheFragment();
		}
		// Reached only for positions outside the count returned by getCount().
		return null;			
	}
}
