/*
 * Shows the saved routes in a RecyclerView and returns the picked route to the caller through the
 * "fav" extra. Favorites are loaded before FavoritesAdapter is built on this activity.
 */
package com.dordafen.metro;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordafen.travel.amsterdam.R;

/**
 * Lists the saved routes (AppState.favorites). A tap returns its key as the "fav" result; Up returns "".
 */
public final class MainFav extends LocaleActivity {
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.favorites);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Runs before the adapter is created, so the adapter is built after the load.
        AppState.getInstance().loadFavorites();
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new FavoritesAdapter(this));
        setContentView(recyclerView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent();
            // An empty "fav" with RESULT_OK tells the caller that no route was picked.
            intent.putExtra("fav", "");
            setResult(RESULT_OK, intent);
            finish();
        }
        // Runs for Up as well, after finish(), so the return value for Up comes from the base
        // class.
        return super.onOptionsItemSelected(item);
    }
}
