/*
 * Shows the saved routes as rows, each with the from and to station names in their line colors,
 * the distance, time and price, and a route diagram. onCreateViewHolder rebuilds the favorites
 * array from AppState.favorites and sorts it. onBindViewHolder then parses the entry at each
 * position into a Route, and the shared click listener reads the route key back from the row's
 * tag. Line colors are looked up in AppState.metroData by each station's line_id.
 */
package com.dordafen.metro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordafen.travel.amsterdam.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists saved routes from AppState.favorites. A tap returns the route key to MainFav as the
 * activity result.
 */
public final class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.FavoriteViewHolder> {
    /**
     * Sorted copy of the saved routes, each carrying its map key under "key". It is null until the
     * first onCreateViewHolder, which rebuilds it every time it runs.
     */
    public JSONArray favorites;
    /**
     * One listener instance serves every row and tells the rows apart by the route key in the view
     * tag.
     */
    public final ItemClickListener clickListener;
    public AppState appState;
    /**
     * Holds the context from the constructor. The click listener casts it to MainFav, so any other
     * context throws on click.
     */
    public Context context;

    public FavoritesAdapter(Context context)
    {
        super();
        this.clickListener = new ItemClickListener();
        this.appState = AppState.getInstance();

        this.context = context;
    }

    @Override
    public final void onBindViewHolder(FavoriteViewHolder holder, int position) {
        // If the entry cannot be read, the exception is only printed and the route keeps its
        // default fields.
        Route route = new Route();

        try {
            JSONObject favorite = favorites.getJSONObject(position);
            route.fromJson(favorite);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        holder.fromView.setText(appState.getCleanName(route.from, "station_name"));
        try {
            // Colors are stored as hex without the leading '#', so "FF0000" becomes "#FF0000" for
            // parseColor. A missing key stops any color update that has not been applied yet,
            // because a single catch covers both lookups.
            int color = Color.parseColor("#" + AppState.metroData.getJSONObject("metro").
                    getJSONObject("lines").
                    getJSONObject(route.from.getString("line_id")).
                    getString("line_color"));
            holder.fromView.setTextColor(color);

            color = Color.parseColor("#" + AppState.metroData.getJSONObject("metro").
                    getJSONObject("lines").
                    getJSONObject(route.to.getString("line_id")).
                    getString("line_color"));
            holder.toView.setTextColor(color);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The click listener reads this tag to return the chosen route.
        holder.itemView.setTag(route.key);
        holder.toView.setText(appState.getCleanName(route.to, "station_name"));
        // Shows one decimal place, so 12.34 gives "12.3 km". The default locale chooses the
        // decimal separator.
        holder.distanceView.setText(String.format("%.1f km", route.distanceKm));
        holder.timeView.setText(route.time);
        holder.priceView.setText(route.price);
        holder.diagramView.setData(route);
        holder.diagramView.mirrored = true;
    }

    @Override
    public final FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Load Favorites
        favorites =  new JSONArray();
        // Any error in this block is swallowed, and favorites keeps whatever entries were built or
        // placed in it before the error.
        try
        {
            Iterator<String> keys = AppState.favorites.keys();
            while(keys.hasNext())
            {
                String key = keys.next();
                // The entry is copied through its string form, so adding "key" changes the copy
                // and not the object stored in AppState.favorites.
                JSONObject favorite = new JSONObject(AppState.favorites.getJSONObject(key).toString());
                favorite.put("key", key);
                favorites.put(favorite);
            }

            // Sort favs
            JSONArray jsonArr = favorites;
            ArrayList<JSONObject> jsons = new ArrayList<JSONObject>();
            for (int i = 0; i < jsonArr.length(); i++) {
                jsons.add(jsonArr.getJSONObject(i));
            }

            // JsonKeyComparator puts entries with a larger "n" first and counts a missing "n" as
            // 0.
            if (jsons.size() > 0)
                Collections.sort(jsons, new JsonKeyComparator());
            jsonArr = new JSONArray(jsons);
            favorites = jsonArr;

        }catch (Exception ex)
        {

        }

        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed so
        // the row's layout params are kept.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fav_layout, parent, false);
        view.setOnClickListener(this.clickListener);
        return new FavoriteViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        // The count comes from AppState.favorites, and the favorites array bound by position must
        // hold the same entries.
        return AppState.favorites.length();
    }

    public final class ItemClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            Intent intent = new Intent();
            MainFav main = (MainFav)FavoritesAdapter.this.context;

            // The tag is the route key set in onBindViewHolder, and it is sent back under the
            // "fav" extra.
            intent.putExtra("fav", view.getTag().toString());
            main.setResult(Activity.RESULT_OK, intent);
            main.finish();
        }
    }

    /**
     * Caches the row's child views once, so binding does not search the layout again.
     */
    public static final class FavoriteViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView distanceView;
        public DiagramView diagramView;
        public TextView fromView;
        public TextView priceView;
        public TextView timeView;
        public TextView toView;

        public FavoriteViewHolder(View view) {
            super(view);

            this.rootView = view;
            this.fromView = (TextView)view.findViewById(R.id.from);
            this.toView = (TextView)this.rootView.findViewById(R.id.to);
            TextView closeChip = (TextView)this.rootView.findViewById(R.id.arr);
            this.diagramView = (DiagramView) this.rootView.findViewById(R.id.diagram);
            this.distanceView = (TextView)this.rootView.findViewById(R.id.vDist);
            this.timeView = (TextView)this.rootView.findViewById(R.id.vTime);
            this.priceView = (TextView)this.rootView.findViewById(R.id.vPrice);
        }
    }
}
