/*
 * Narrows the adapter's currencies to those whose code or localized name contains the search text,
 * ignoring case. Matches keep the order of currencyCodes, so favorites stay first.
 * performFiltering records filterActive and lastQuery on the adapter for its headers and favorite
 * toggle, and publishResults swaps visibleCodes and refreshes the list.
 */
package app.currency;

import android.widget.Filter;

import java.util.ArrayList;

import org.json.JSONException;

public final class CurrencyFilter extends Filter
{
    public final CurrencyAdapter adapter;

    @Override
    public final FilterResults performFiltering(CharSequence charSequence)
    {
        FilterResults filterResults = new FilterResults();
        ArrayList<String> tempList = new ArrayList<>();

        // A null or empty query ends filtering and shows the full list again, passing
        // currencyCodes itself as the result.
        if ( charSequence != null && charSequence.length() != 0) {
            adapter.filterActive = true;
            adapter.lastQuery = charSequence.toString();
            String constraint = charSequence.toString().toLowerCase();

            for (String code : adapter.currencyCodes) {
                String name = "";
                try {
                    name = adapter.settings.getLocalizedName(AppSettings.cachedData.getJSONObject("c").getJSONObject(code)).toLowerCase();
                    AppSettings.cachedData.getJSONObject("c").getJSONObject(code).getInt("c");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // E.g. the query "eu" keeps code "EUR" and any currency whose name contains "eu".
                if (code.toLowerCase().contains(constraint)
                    || name.contains(constraint)
                ) {
                    tempList.add(code);
                }
            }

            filterResults.values = tempList;
            filterResults.count = tempList.size();

        } else {
            adapter.lastQuery = "";
            adapter.filterActive = false;

            filterResults.values = adapter.currencyCodes;
            filterResults.count = adapter.currencyCodes.size();
        }

        return filterResults;
    }

    @Override
    public final void publishResults(CharSequence charSequence, FilterResults filterResults)
    {
        adapter.visibleCodes = ((ArrayList<String>) filterResults.values);
        adapter.notifyDataSetChanged();
    }

    public CurrencyFilter(CurrencyAdapter adapter)
    {
        super();
        this.adapter = adapter;
    }
}
