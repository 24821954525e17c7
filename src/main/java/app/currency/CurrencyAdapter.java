/*
 * Backs the currency picker list. It builds an ordered list of codes from AppSettings.cachedData,
 * favorites first, and binds each row with its code, localized name, asset image, section header
 * and favorite toggle. currencyCodes holds the full order and visibleCodes what is shown;
 * CurrencyFilter replaces visibleCodes and sets filterActive and lastQuery. A toggle tap saves the
 * favorite set, rebuilds the order and reapplies any active search. The hosting activity must be a
 * CurrencySelector, because rows cast it to read favorites.
 */
package app.currency;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordafen.currencyconverter.CurrencySelector;
import com.dordafen.travel.amsterdam.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CurrencyAdapter extends BaseAdapter implements Filterable
{
    /**
     * Favorites fill the first favoriteCount slots, then the remaining codes follow, each group in
     * sort order.
     */
    public ArrayList<String> currencyCodes;
    /**
     * After loadCurrencies or an unfiltered pass this is the same list object as currencyCodes;
     * otherwise it is the filter's match list.
     */
    public ArrayList<String> visibleCodes = new ArrayList<>();
    public final Activity activity;
    /**
     * True while a non-empty query is applied; headers are suppressed then because favoriteCount
     * no longer matches row positions.
     */
    public boolean filterActive = false;
    public Drawable removeIcon, addIcon;
    public AppSettings settings;
    public int favoriteCount;
    public String lastQuery = "";

    public CurrencyAdapter(Activity activity)
    {
        settings = AppSettings.getInstance();
        loadCurrencies();
        this.activity = activity;
        removeIcon = activity.getResources().getDrawable(R.drawable.ic_remove_circle_outline_black_24dp, null);
        addIcon = activity.getResources().getDrawable(R.drawable.ic_add_circle_outline_black_24dp, null);
    }

    /**
     * Maps each key under "c" to its "pos", sorts ascending by pos with the code breaking ties,
     * then adds favorites and non-favorites in two passes. E.g. EUR=0, GBP=1, USD=1 with favorites
     * {GBP} gives [GBP, EUR, USD] and favoriteCount 1. Any exception is printed, leaving
     * currencyCodes partly built and visibleCodes unchanged.
     */
    public final void loadCurrencies()
    {
        currencyCodes = new ArrayList<>();

        try {
            JSONArray currencyKeys = AppSettings.cachedData.getJSONObject("c").names();
            HashMap<String, Integer> positions = new HashMap<>();
            for (int index = 0; index < currencyKeys.length(); index++) {
                String currencyCode = currencyKeys.getString(index);
                positions.put(currencyCode,
                    AppSettings.cachedData.getJSONObject("c").getJSONObject(currencyCode).getInt("pos")
                );
            }

            ArrayList<Map.Entry<String,Integer>> entries = new ArrayList(positions.entrySet());
            Collections.sort(entries, new EntryComparator());

            // favorites first, then the remaining currencies
            for (int index = 0; index < entries.size(); index++) {
                String currencyCode = entries.get(index).getKey();
                if (settings.favorites.contains(currencyCode)) {
                    currencyCodes.add(currencyCode);
                }
            }

            favoriteCount = currencyCodes.size();

            for (int index = 0; index < entries.size(); index++) {
                String currencyCode = entries.get(index).getKey();
                if (!settings.favorites.contains(currencyCode)) {
                    currencyCodes.add(currencyCode);
                }
            }

            visibleCodes = currencyCodes;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent)
    {
        Log.d("a", "Pos: " + (position) );

        ViewHolder viewHolder;
        View v = convertView;

        if (convertView == null) {
            LayoutInflater vi = activity.getLayoutInflater();
            v = vi.inflate(R.layout.currency_list, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.title = v.findViewById(R.id.title);
            viewHolder.subTitle = v.findViewById(R.id.subTitle);
            viewHolder.section = v.findViewById(R.id.section);
            viewHolder.image = v.findViewById(R.id.img);
            viewHolder.favButton = v.findViewById(R.id.favButton);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)v.getTag();
        }

        try {
            JSONObject object = AppSettings.cachedData.getJSONObject("c")
                .getJSONObject(visibleCodes.get(position));
            // The title drops every "x" from the id, while code keeps the raw id for the image
            // file and favorite lookups.
            viewHolder.title.setText(object.getString("id").replace("x", ""));
            viewHolder.subTitle.setText(settings.getLocalizedName(object));
            viewHolder.code = object.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reset first because a recycled row may still show a header from its previous position.
        viewHolder.section.setVisibility(View.GONE);

        // With two favorites, "Favorites" sits over row 0 and "Currencies" over row 2; with no
        // favorites neither header shows.
        if (!filterActive && position == 0 && favoriteCount > 0) {
            viewHolder.section.setVisibility(View.VISIBLE);
            viewHolder.section.setText(activity.getResources().getString(R.string.Favorites));
        }

        if (!filterActive && position == favoriteCount && favoriteCount > 0) {
            viewHolder.section.setVisibility(View.VISIBLE);
            viewHolder.section.setText(activity.getResources().getString(R.string.Currencies));
        }

        // The click handler reads code from this holder, so it acts on whichever currency the row
        // shows at click time.
        final ViewHolder boundHolder = viewHolder;

        try {
            // Loads assets app_images/<raw id>.png; if it can't be opened, the launcher icon is
            // shown instead.
            String imageName = viewHolder.code + ".png";
            InputStream ims = activity.getAssets().open("app_images/" + imageName);
            Bitmap bitmap = BitmapFactory.decodeStream(ims);
            viewHolder.image.setImageBitmap(bitmap);
            ims.close();
        } catch (IOException e) {
            e.printStackTrace();
            Bitmap bitmap = BitmapFactory.decodeResource(
                activity.getResources(),
                R.mipmap.ic_launcher
            );
            viewHolder.image.setImageBitmap(bitmap);
        }

        if (((CurrencySelector)activity).settings.favorites.contains(viewHolder.code)) {
            viewHolder.favButton.setImageDrawable(removeIcon);
        } else {
            viewHolder.favButton.setImageDrawable(addIcon);
        }

        viewHolder.favButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                final CurrencySelector currencySelector = ((CurrencySelector) activity);
                String currency = boundHolder.code;

                if (currencySelector.settings.favorites.contains(currency)) {
                    currencySelector.settings.favorites.remove(currency);
                } else {
                    currencySelector.settings.favorites.add(currency);
                }

                Log.d("a", currencySelector.settings.favorites.toString());

                AppSettings.prefsEditor.putStringSet("curr_favs",
                    currencySelector.settings.favorites
                );
                AppSettings.prefsEditor.apply();
                AppSettings.prefsEditor.commit();
                loadCurrencies();
                notifyDataSetChanged();

                if (filterActive) {
                    (new CurrencyFilter(CurrencyAdapter.this)).filter(lastQuery);
                }
            }
        });


        return v;
    }

    @Override
    public final Filter getFilter()
    {
        return new CurrencyFilter(this);
    }

    @Override
    public final int getCount()
    {
        return visibleCodes.size();
    }

    @Override
    public final Object getItem(int position)
    {

        return visibleCodes.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    public static final class ViewHolder {
        public TextView title, subTitle, section;
        public ImageView image;
        public ImageButton favButton;
        public String code;
    }

    // orders map entries by value, then by key
    public final class EntryComparator<K extends Comparable<? super K>,V extends Comparable<? super V>> implements Comparator {
        /**
         * Ascending order, so equal "pos" values sort by code whatever the HashMap's iteration
         * order; keys and values must be Comparable or the casts fail.
         */
        @Override
        public final int compare(Object obj1, Object obj2) {
            Map.Entry<K,V> entry1 = (Map.Entry<K,V>) obj1;
            Map.Entry<K,V> entry2 = (Map.Entry<K,V>) obj2;

            int cmp1 = ((Comparable<V>) entry1.getValue()).compareTo(entry2.getValue());
            if (cmp1 != 0) {
                return cmp1;
            } else {
                return ((Comparable<K>) entry1.getKey()).compareTo(entry2.getKey());
            }
        }
    }
}
