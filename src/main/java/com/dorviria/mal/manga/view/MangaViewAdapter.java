/*
 * Gives the manga detail ViewPager three fragments, all made from the JSONObject passed to the
 * constructor. Page titles come from CONTENT, and getCount ties the number of tabs to CONTENT's
 * length.
 */
package com.dorviria.mal.manga.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import org.json.JSONObject;

/**
 * The tabs of a manga: information, synopsis and image, each built from the same detail JSON.
 */
public class MangaViewAdapter extends FragmentPagerAdapter
{
    protected static final String[] CONTENT = new String[]{ "Information", "Synopsis", "Image" };

    private JSONObject json;

    public MangaViewAdapter(FragmentManager fm, JSONObject json)
    {
        super(fm);
        this.json = json;
    }

    @Override
    public Fragment getItem(int position)
    {
        // Positions above 1 all build the image tab, so CONTENT's order must follow these
        // branches; a fourth title added to CONTENT alone would show another image tab.
        return position == 0 ? MangaTabInformation.newInstance(json) :
               position == 1 ? MangaTabSynopsys.newInstance(json) :
                            MangaTabImage.newInstance(json) ;
    }

    @Override
    public int getCount()
    {
        return CONTENT.length;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return CONTENT[position];
    }
}
