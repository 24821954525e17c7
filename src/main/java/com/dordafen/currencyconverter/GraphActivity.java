package com.dordafen.currencyconverter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;
import com.dordafen.travel.InflatedJsonRequest;
import com.dordafen.travel.MyApplication;
import com.dordafen.travel.amsterdam.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.currency.GraphDownloadListener;
import app.currency.GraphProgressListener;
import app.currency.LocaleActivity;
import app.currency.PriceMarkerView;

/**
 * Rate history of the converter's pair (extras "from", "to"): requests
 * BASE_URL/xe/h/{from}/{to} (zlib JSON {"h":[{"d":"yyyy-MM-dd","r":rate}, ...]}, r = units of "to"
 * for one "from"); GraphDownloadListener stores it in historyJson and calls updateChart(), which
 * draws it with the marker on the latest rate. A failed request hides the progress bar
 * (GraphProgressListener).
 */
public class GraphActivity extends LocaleActivity {
    public JSONObject historyJson;
    public LineChart chart;
    public String fromCode;
    public String toCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency_graph);
        fromCode = getIntent().getStringExtra("from");
        toCode = getIntent().getStringExtra("to");
        ((TextView) findViewById(R.id.graphTitle)).setText(
            MainActivity.displayCode(fromCode) + " \u2192 " + MainActivity.displayCode(toCode));
        chart = findViewById(R.id.chart);
        chart.setMarker(new PriceMarkerView(this));

        String url = MyApplication.config.optString("BASE_URL") + "/xe/h/" + fromCode + "/" + toCode;
        Volley.newRequestQueue(this).add(
            new InflatedJsonRequest(url, new GraphDownloadListener(this), new GraphProgressListener(this)));
    }

    public void updateChart() throws JSONException, ParseException {
        findViewById(R.id.progressBarGraph).setVisibility(View.GONE);
        if (historyJson == null) {
            // the body was not JSON: nothing to draw
            return;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONArray history = historyJson.getJSONArray("h");
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < history.length(); i++) {
            JSONObject day = history.getJSONObject(i);
            // x is the day number since 1970, y the rate of that day
            long days = TimeUnit.MILLISECONDS.toDays(dateFormat.parse(day.getString("d")).getTime());
            entries.add(new Entry(days, (float) day.getDouble("r")));
        }
        LineDataSet dataSet = new LineDataSet(entries, fromCode + "/" + toCode);
        dataSet.setColor(getResources().getColor(R.color.colorPrimary));
        chart.setData(new LineData(dataSet));
        if (!entries.isEmpty()) {
            chart.highlightValue(dataSet.getXMax(), 0);
        }
    }
}
