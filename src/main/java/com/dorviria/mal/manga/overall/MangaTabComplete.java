/*
 * Lists the manga that the local database returns for the "completed" status, as one page of the
 * manga overview pager. onCreateView inflates the shared tab layout, loads the rows through
 * getMangaComplete and binds them to the ListView through MangaListAdapter. The query runs on the
 * calling thread each time the view is created.
 */
package com.dorviria.mal.manga.overall;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorviria.mal.database.MalDatabaseAdapter;
import com.dorviria.mal.entity.Manga;
import com.dorviria.mal.manga.adapter.MangaListAdapter;

import java.util.ArrayList;
import java.util.List;

import net.dorviria.mal.R;

public class MangaTabComplete extends Fragment {
    private static final String KEY_CONTENT = "MangaTabComplete:Content";
    private String mContent = "???";
    private ListView listView;

    public static MangaTabComplete newInstance() {
        MangaTabComplete fragment = new MangaTabComplete();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores mContent only when a saved state holds KEY_CONTENT; otherwise it keeps "???".
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With a null root, the layout's own root layout attributes are not applied here. The
        // fragment manager adds the returned view to its container afterwards.
        View view = inflater.inflate(R.layout.anime_overall_tab, null);

        List<Manga> mangas = new ArrayList<Manga>();
        mangas.addAll(getMangaComplete());

        // The adapter gets its own list, filled from the copy that getMangaComplete returns.
        MangaListAdapter adapter = new MangaListAdapter(getActivity(), mangas);
        listView = (ListView)view.findViewById(R.id.list_anime);
        listView.setAdapter(adapter);

        return view;
    }

    private List<Manga> getMangaComplete() {
        List<Manga> result = new ArrayList<Manga>();

        // Built on the hosting activity, so this needs the fragment attached; "completed" is the
        // status key that selects this tab's rows.
        MalDatabaseAdapter database = new MalDatabaseAdapter(getActivity());
        result.addAll(database.getMangaOverall("completed"));

        return result;
    }
}
