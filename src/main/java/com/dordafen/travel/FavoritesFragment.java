/*
 * Shows the favourite articles in a vertical list and wires the show-on-map button. onCreateView
 * inflates the layout, sets up the RecyclerView and attaches a ClickActionListener with action 1,
 * which takes the favorites-map path. onStart rebuilds the list from the stored favourite ids: it
 * looks up each article in the app database, refreshes its distance from the last known location
 * and keeps only those whose show flag is 1.
 */
package com.dordafen.travel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class FavoritesFragment extends Fragment {
    public View rootView;
    public MyApplication app;
    public RecyclerView list;
    public ArticleListAdapter adapter;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(com.dordafen.travel.amsterdam.R.layout.fragment_tab_favs, viewGroup, false);
        this.app = (MyApplication) getActivity().getApplication();
        this.list = (RecyclerView) this.rootView.findViewById(com.dordafen.travel.amsterdam.R.id.list);
        this.list.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        this.list.setLayoutManager(linearLayoutManager);
        ((Button) this.rootView.findViewById(com.dordafen.travel.amsterdam.R.id.showonmap)).setOnClickListener(new ClickActionListener(this, 1));
        return this.rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The refresh is skipped while adapter is null, and onCreateView does not set it, so the
        // list keeps whatever it already shows.
        if (this.adapter != null) {
            ArrayList<ArticleItem> articles = new ArrayList<>();
            for (String id : MyApplication.getFavorites()) {
                ArticleItem articleItem = this.app.getDatabase().getArticle(id);
                articleItem.updateDistance(MyApplication.lastLocation);
                Integer num = articleItem.show;
                // A null show flag counts as hidden, so only items explicitly marked 1 are listed;
                // favourite order is kept for the kept items.
                if (num != null && num.intValue() == 1) {
                    articles.add(articleItem);
                }
            }
            this.adapter.setArticles(articles);
        }
    }
}
