/*
 * Builds a "discover more" screen from a cached JSON array. Each element becomes an inflated row
 * with a localized title and four images loaded by Picasso. Tapping a row opens that app's store
 * page. Rows are added to the rows container in array order, and the up button closes the
 * activity.
 */
package com.dordafen.travel;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordafen.travel.amsterdam.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverMoreActivity extends LocalizedActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_more);
        setTitle(getString(R.string.discover_more));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ViewGroup rows = (LinearLayout)findViewById(R.id.rows);
        // The cache key "discovermore" holds a JSON array string. Each element is read for "title"
        // through the localized lookup and for the strings "img_ipad", "img1", "img2", "img3" and
        // "url_android".
        String list = app.getDatabase().getCachedData("discovermore");
        if (list == null) list = "[]"; // no data: an empty screen, not a NullPointerException

        JSONArray arr = null;
        try {
            arr = new JSONArray(list);

            // One JSONException, for example a missing image key, ends the loop at that element.
            // Rows already added stay on screen, and the error is only printed.
            for (int i = 0; i < arr.length(); i++) {

                JSONObject obj = arr.getJSONObject(i);
                String title = null;

                LinearLayout row = (LinearLayout)getLayoutInflater().inflate(R.layout.row_discovermore, null);
                row.setClickable(true);

                TextView titleTxt = row.findViewById(R.id.dm_title);

                title = app.getLocalizedString(obj, "title");

                titleTxt.setText(title);

                RequestCreator imgReq = null;
                ImageView imgIpad = row.findViewById(R.id.img_ipad);
                // Picasso loads into the view asynchronously. noFade shows the image without a
                // fade-in, and the null callback asks for no completion notice.
                imgReq = Picasso.get().load(MyApplication.config.getString("BASE_URL")+"/uploads/i/i/"+obj.getString("img_ipad"));
                imgReq.noFade();
                imgReq.into(imgIpad, null);

                ImageView img1v = row.findViewById(R.id.img_1);
                imgReq = Picasso.get().load(MyApplication.config.getString("BASE_URL")+"/uploads/i/i/"+obj.getString("img1"));
                imgReq.noFade();
                imgReq.into(img1v, null);

                ImageView img2v = row.findViewById(R.id.img_2);
                imgReq = Picasso.get().load(MyApplication.config.getString("BASE_URL")+"/uploads/i/i/"+obj.getString("img2"));
                imgReq.noFade();
                imgReq.into(img2v, null);

                ImageView img3v = row.findViewById(R.id.img_3);
                imgReq = Picasso.get().load(MyApplication.config.getString("BASE_URL")+"/uploads/i/i/"+obj.getString("img3"));
                imgReq.noFade();
                imgReq.into(img3v, null);

                String[] parts = obj.getString("url_android").split("=");
                final String appId = parts[1];

                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The market: scheme opens a store app. When no activity handles it,
                            // the same id is opened as a web page instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
                        }
                    }
                });

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.weight = 1;

                row.setLayoutParams(lp);

                rows.addView(row);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        // Home is the up arrow enabled in onCreate. It closes the screen, and the item is still
        // passed to super, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

}
