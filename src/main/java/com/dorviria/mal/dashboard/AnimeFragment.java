/*
 * Shows the stored anime history as a list, or a notice when there is none. onCreate builds the
 * database adapter, and onCreateView reads the "anime" history through it and binds that history
 * to the list. onSaveInstanceState writes mContent under KEY_CONTENT so that onCreate can restore
 * it when the fragment is recreated.
 */
package com.dorviria.mal.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorviria.mal.anime.adapter.HistoryAdapter;
import com.dorviria.mal.database.MalDatabaseAdapter;
import com.dorviria.mal.entity.History;

import java.util.List;

import net.dorviria.mal.R;

public class AnimeFragment extends Fragment{
	private ListView listView;
	private TextView notif;
	private MalDatabaseAdapter dbAdapter;
	
	private static final String KEY_CONTENT="AnimeFragment:Content";
	
	public static AnimeFragment newInstance(){
		AnimeFragment f = new AnimeFragment();
		
		return f;
	}
	
	private String mContent="???";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so it exists before onCreateView, which the framework calls after onCreate
		// and which reads from it straight away.
		dbAdapter = new MalDatabaseAdapter(getActivity());
		
		if((savedInstanceState!=null)&&savedInstanceState.containsKey(KEY_CONTENT)){
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dashboard_history, null);
		List<History> histories = dbAdapter.getHistory("anime");
		HistoryAdapter historyAdapter = new HistoryAdapter(histories, getActivity());
		// Both views are looked up in the freshly inflated v, not in the activity, because v is
		// not attached yet.
		notif = (TextView) v.findViewById(R.id.text_notif);
		listView = (ListView) v.findViewById(R.id.list_history);
		listView.setAdapter(historyAdapter);
		// An empty result hides the list and shows the notice; with one or more entries the
		// layout's own visibility stands.
		if(histories.size()==0){
			listView.setVisibility(View.GONE);
			notif.setVisibility(View.VISIBLE);
		}
		return v;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}
}
