/*
 * Fragment that keeps an image gallery list in the static images array, read from
 * AppState.metroData under metro.img_info and ordered by each entry's pos field. onStart refreshes
 * and sorts that array. The pager adapter takes its page count from the array and makes one
 * ImageFragment per index. Each ImageFragment re-reads and re-sorts the same data before picking
 * its entry, so index i means the i-th image by pos, then sizes the picture to the screen width
 * and loads it with Picasso.
 */
package com.dordafen.metro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import com.dordafen.travel.MyApplication;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainInfoFragment extends Fragment {
    /**
     * Screen width in pixels, written by each ImageFragment as it builds its view; 0 until then.
     */
    public static int displayWidth = 0;
    /**
     * Static, so every instance and the adapter's page count share it; it starts empty, so the
     * count is 0 until something fills it.
     */
    public static JSONArray images = new JSONArray();
    public ImagePagerAdapter galleryAdapter;
    public ViewPager galleryPager;
    public boolean active;
    public View rootView;

    public MainInfoFragment() {
        AppState.getInstance();
        active = false;
    }

    /**
     * Returns a new array holding the same objects in ascending integer pos order; an empty input
     * gives an empty array, and a non-object element throws JSONException.
     */
    public static JSONArray sortByPos(JSONArray jsonArr) throws JSONException {
        ArrayList<JSONObject> asList = new ArrayList<>();
        for (int i = 0; i < jsonArr.length(); i++) {
            asList.add(jsonArr.getJSONObject(i));
        }
        if (asList.size() > 0) {
            Collections.sort(asList, new Comparator<JSONObject>() {
                @Override
                public final int compare(JSONObject a, JSONObject b) {
                    int result;
                    try {
                        // Difference of positions: pos 3 against pos 1 gives 2, so the first sorts
                        // after the second. An entry without an integer pos logs the error and
                        // compares as equal.
                        result = a.getInt("pos") - b.getInt("pos");
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        result = 0;
                    }

                    return result;
                }
            });
        }
        return new JSONArray(asList);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(com.dordafen.travel.amsterdam.R.layout.fragment_main_info, container, false);
        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        try {
            // When img_info is absent, the array already held is kept and only re-sorted; a
            // missing metro object throws and is logged, leaving images unchanged.
            if (AppState.metroData.getJSONObject("metro").has("img_info")) {
                images = AppState.metroData.getJSONObject("metro").getJSONArray("img_info");
            }

            images = sortByPos(images);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public final class ImagePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        public ImagePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Fragment getItem(int position) {
            // A new fragment per page; the position reaches it only through the section_number
            // argument.
            Fragment fragment = new ImageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("section_number", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public final int getCount() {
            return MainInfoFragment.images.length();
        }
    }

    public static class ImageFragment extends Fragment {
        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(com.dordafen.travel.amsterdam.R.layout.fragment_img, container, false);
            ImageView imageView = (ImageView) view.findViewById(com.dordafen.travel.amsterdam.R.id.img);
            int section = getArguments().getInt("section_number");
            try {
                // Reads the same source as onStart, so the index used below follows the current
                // sorted order even if this page is built first.
                MainInfoFragment.images = sortByPos(AppState.metroData.getJSONObject("metro").getJSONArray("img_info"));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            MainInfoFragment.displayWidth = getResources().getDisplayMetrics().widthPixels;

            // Images are scaled from a 666x500 reference size to the display width
            double imageWidth = 666.0;
            double imageHeight = 500.0;

            // Scales 666x500 proportionally. A 1080 px wide display gives scale ≈ 1.6216 and a height
            // of 810 (810.8 truncated by intValue).
            Double scale = (double) MainInfoFragment.displayWidth / imageWidth;
            Double scaledHeight = scale * imageHeight;
            int height = scaledHeight.intValue();
            try {
                // If section is past the end, getJSONObject throws, the layout params and the load
                // are skipped, and the bare inflated view is still returned.
                JSONObject jsonObject = MainInfoFragment.images.getJSONObject(section);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MainInfoFragment.displayWidth, height);
                imageView.setLayoutParams(layoutParams);
                // The URL is BASE_URL, the fixed path /uploads/i/i/ and the entry's img value; a
                // missing BASE_URL or img throws here and is logged.
                Picasso.get().load(MyApplication.config.getString("BASE_URL") + "/uploads/i/i/" + jsonObject.getString("img")).into(imageView, null);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }
    }
}
