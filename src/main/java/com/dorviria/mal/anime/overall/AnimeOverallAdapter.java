/*
 * Supplies the five status tabs of the anime list pager, passing one sort value to every tab
 * fragment it creates and giving titles and icons by position.
 */
package com.dorviria.mal.anime.overall;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.viewpagerindicator.IconPagerAdapter;

import net.dorviria.mal.R;

public class AnimeOverallAdapter extends FragmentPagerAdapter implements IconPagerAdapter
{
    protected static final String[] CONTENT = new String[]{ "Watching", "Complete", "On-Hold", "Dropped", "Plan to Watch" };
    
    /**
     * There are four icons for five titles, and getIconResId wraps with modulo, so index 4 gets
     * ICONS[0].
     */
    protected static final int[] ICONS = new int[]{ R.drawable.ic_menu_add, R.drawable.ic_menu_add, R.drawable.ic_menu_add, R.drawable.ic_menu_add };

    private int mCount = CONTENT.length;

    private int sort;

    public AnimeOverallAdapter(FragmentManager fm, int sort)
    {
        super(fm);
        this.sort = sort;
    }
    
    @Override
    public int getIconResId(int index)
    {
      return ICONS[index % ICONS.length];
    }

    @Override
    public Fragment getItem(int position)
    {
        Log.d("getitem", sort + " asdas");
        // Positions 0 to 3 map to their own tabs, and every position of 4 or more maps to
        // AnimeTabPlanToWatch. FragmentPagerAdapter calls this only when it holds no fragment for
        // that position yet.
        return position == 0 ? AnimeTabWatching.newInstance(sort) :
               position == 1 ? AnimeTabComplete.newInstance(sort) :
               position == 2 ? AnimeTabOnHold.newInstance(sort) :
               position == 3 ? AnimeTabDropped.newInstance(sort) :
                            AnimeTabPlanToWatch.newInstance(sort) ;
    }

    @Override
    public int getCount()
    {
        return mCount;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return CONTENT[position % CONTENT.length];
    }

    public void setCount(int count)
    {
        // Counts outside 1 to 10 are ignored. Above 5, the extra pages reuse AnimeTabPlanToWatch
        // and the titles wrap, so page 5 is titled "Watching".
        if (count > 0 && count <= 10)
        {
            mCount = count;
            notifyDataSetChanged();
        }
    }
}
