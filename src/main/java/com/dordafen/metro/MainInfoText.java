/*
 * Fills one TextView with metro information chosen by the "type" extra. "lines" builds a styled
 * list from the "jlines" array: a coloured bullet, the localized name, and the opening hours when
 * both times exist. Any other type, null included, reads that key from the first metro header
 * entry and renders it as HTML. Fare is the title for every type except "lines" and "ticketing".
 */
package com.dordafen.metro;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.widget.TextView;

import com.dordafen.travel.amsterdam.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Metro information text opened from the info tab. Extra "type": "fare" and "ticketing" show the
 * localized text of that key in the metro header (metro.metro[0]); "lines" lists every line with
 * its colour, name and opening hours.
 */
public final class MainInfoText extends LocaleActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_info_text);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView textView = (TextView) findViewById(R.id.infoText);
        String type = getIntent().getStringExtra("type");
        AppState appState = AppState.getInstance();
        try {
            if ("lines".equals(type)) {
                setTitle(R.string.metro_lines);
                SpannableStringBuilder text = new SpannableStringBuilder();
                // Each entry needs line_color and line_name; a missing color throws and ends the
                // whole list.
                JSONArray lines = AppState.metroData.getJSONArray("jlines");
                for (int i = 0; i < lines.length(); i++) {
                    JSONObject line = lines.getJSONObject(i);
                    int start = text.length();
                    text.append("\u25CF ");
                    // The span covers only the bullet (start to start+1), so the name keeps the
                    // default colour; line_color is stored without '#'.
                    text.setSpan(new ForegroundColorSpan(Color.parseColor("#" + line.getString("line_color"))), start, start + 1, 0);
                    // '|' marks line breaks inside names and becomes a space here.
                    text.append(appState.getLocalizedName(line, "line_name").replace("|", " "));
                    String opens = line.optString("line_wo");
                    String closes = line.optString("line_wc");
                    // optString gives "" for a missing key, so the hours line appears only when
                    // both times are set.
                    if (opens.length() > 0 && closes.length() > 0) {
                        text.append("\n").append(opens).append(" – ").append(closes);
                    }
                    text.append("\n\n");
                }
                textView.setText(text);
            } else {
                setTitle("ticketing".equals(type) ? R.string.metro_ticketing : R.string.metro_fare);
                JSONObject header = AppState.metroData.getJSONObject("metro").getJSONArray("metro").getJSONObject(0);
                // The type string is used directly as the field key of the header object.
                textView.setText(Html.fromHtml(appState.getLocalizedName(header, type)));
            }
        } catch (JSONException e) {
            // On a JSON error the text view keeps its layout content and the error is only logged.
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Returning true consumes Up without passing it to the base class.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
