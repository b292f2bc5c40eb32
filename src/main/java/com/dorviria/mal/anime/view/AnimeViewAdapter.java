/*
 * Gives a ViewPager three fragments, each made from the one JSONObject passed to the constructor.
 * Page titles come from CONTENT, and getCount ties the number of tabs to CONTENT's length.
 */
package com.dorviria.mal.anime.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import org.json.JSONObject;

/**
 * The tabs of a anime: information, synopsis and image, each built from the same detail JSON.
 */
public class AnimeViewAdapter extends FragmentPagerAdapter
{
    protected static final String[] CONTENT = new String[]{ "Information", "Synopsis", "Image" };

    private JSONObject json;

    public AnimeViewAdapter(FragmentManager fm, JSONObject json)
    {
        super(fm);
        this.json = json;
    }

    @Override
    public Fragment getItem(int position)
    {
        // Any position above 1 falls to the image tab, so CONTENT's order must match these
        // branches; adding a fourth title to CONTENT alone would show a second image tab.
        return position == 0 ? AnimeTabInformation.newInstance(json) :
               position == 1 ? AnimeTabSynopsys.newInstance(json) :
                            AnimeTabImage.newInstance(json) ;
    }

    @Override
    public int getCount()
    {
        return CONTENT.length;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException, since CONTENT holds
        // three titles.
        return CONTENT[position];
    }
}
