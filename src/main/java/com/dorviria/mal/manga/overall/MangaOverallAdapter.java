/*
 * Feeds the manga list's ViewPager five fragments, one per read status, each built by a
 * no-argument factory. Page titles come from CONTENT, and the page count from its length.
 */
package com.dorviria.mal.manga.overall;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * One tab per read status. The order of CONTENT must match the position branches in getItem.
 */
public class MangaOverallAdapter extends FragmentPagerAdapter
{
    protected static final String[] CONTENT = new String[]{ "Reading", "Complete", "On-Hold", "Dropped", "Plan to Read" };

    public MangaOverallAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public Fragment getItem(int position)
    {
        // Position 4 and any higher number fall to Plan to Read, so a sixth title in CONTENT would
        // repeat that tab rather than fail.
        return position == 0 ? MangaTabReading.newInstance() :
               position == 1 ? MangaTabComplete.newInstance() :
               position == 2 ? MangaTabOnHold.newInstance() :
               position == 3 ? MangaTabDropped.newInstance() :
                            MangaTabPlanToRead.newInstance() ;
    }

    @Override
    public int getCount()
    {
        return CONTENT.length;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // A position outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        return CONTENT[position];
    }
}
