/*
 * Inflates the search tab and wires a SearchView to a RecyclerView. Every keystroke and every
 * submit re-queries the app's database. The adapter is created lazily on the first query and
 * afterwards only has its article list swapped, so the RecyclerView keeps a single adapter.
 */
package com.dordafen.travel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Search tab: a search field over the stored articles; the results are listed with
 * ArticleListAdapter, whose rows open the article.
 */
public class SearchFragment extends Fragment {
    public View rootView;
    public MyApplication app;
    public SearchView searchView;
    public RecyclerView recyclerView;
    public ArticleListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(com.dordafen.travel.amsterdam.R.layout.fragment_tab_search, container, false);
        // The cast requires the activity's Application to be MyApplication, which supplies
        // getDatabase for each search.
        app = (MyApplication) getActivity().getApplication();
        recyclerView = rootView.findViewById(com.dordafen.travel.amsterdam.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        searchView = rootView.findViewById(com.dordafen.travel.amsterdam.R.id.search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                // Submitting runs the same search as typing, then removes focus from the field.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                search(newText);
                return true;
            }
        });
        return rootView;
    }

    public void search(String query) {
        // Until the first query the list has no adapter and shows nothing. The first call creates
        // the adapter with that query's results.
        if (adapter == null) {
            adapter = new ArticleListAdapter(getContext(), app.getDatabase().searchArticles(query));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setArticles(app.getDatabase().searchArticles(query));
        }
    }
}
