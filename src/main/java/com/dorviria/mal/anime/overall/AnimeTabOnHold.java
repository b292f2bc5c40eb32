/*
 * Shows, as one pager tab, the anime whose status is "onhold", ordered by the sort value given to
 * newInstance. onCreate reads sort from the arguments, and onCreateView then loads the matching
 * rows through MalDatabaseAdapter and lists them with an AnimeListAdapter.
 */
package com.dorviria.mal.anime.overall;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorviria.mal.anime.adapter.AnimeListAdapter;
import com.dorviria.mal.database.MalDatabaseAdapter;
import com.dorviria.mal.entity.Anime;

import java.util.ArrayList;
import java.util.List;

import net.dorviria.mal.R;

public class AnimeTabOnHold extends Fragment
{
    private static final String KEY_CONTENT = "AnimeTabOnHold:Content";

    private String mContent = "???";
    
    private ListView listView;
    
    private int sort;

    /**
     * sort is kept in the arguments bundle, so a fragment the system recreates keeps it.
     */
    public static AnimeTabOnHold newInstance(int sort)
    {
        AnimeTabOnHold animeTabOnHold = new AnimeTabOnHold();
        Bundle args = new Bundle();
        args.putInt("sort", sort);
        animeTabOnHold.setArguments(args);

        return animeTabOnHold;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only newInstance sets arguments, so a fragment built any other way has null arguments
        // and fails here.
        sort = getArguments().getInt("sort");
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT))
        {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.anime_overall_tab, null);

        List<Anime> animes = new ArrayList<Anime>();
        // The query runs directly in onCreateView on the UI thread, once for every view creation.
        animes.addAll(getAnimeOnHold(sort));
        
        AnimeListAdapter adapter = new AnimeListAdapter(getActivity(), animes);
        
        listView = (ListView)view.findViewById(R.id.list_anime);
        listView.setAdapter(adapter);

        return view;
    }

    private List<Anime> getAnimeOnHold(int sort)
    {
        List<Anime> animes = new ArrayList<Anime>();
        
        MalDatabaseAdapter maldb = new MalDatabaseAdapter(getActivity());
        // The status text "onhold" picks the rows getAnimeOverall returns, and sort is passed
        // through unchanged.
        animes.addAll(maldb.getAnimeOverall("onhold", sort));

        return animes;
    }
}
