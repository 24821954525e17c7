/*
 * Shows a paged, filterable list of departures or arrivals for the airport in the app config, with
 * a ticking local clock, and keeps that list fresh. Tab changes, the refresh button,
 * pull-to-refresh, a three-minute timer, scrolling to the end and search edits all lead into
 * loadFlights. loadFlights builds a request URL from airportId, arrivalsMode, page and
 * loadingNextPage and adds it to the shared Volley queue. Its response either replaces the list or
 * appends a next page, pushes the result into the adapter, re-arms the timer and may chain another
 * page load. The loading, loadingNextPage and previousArrivalsMode flags keep loads from
 * overlapping or mixing modes, and the handler created in onCreateView tells lifecycle callbacks
 * that loading may start.
 */
package app.jalverio;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dordafen.travel.InflatedJsonRequest;
import com.dordafen.travel.LocalizedActivity;
import com.dordafen.travel.MyApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class JalveRioFragment extends Fragment {

    public TextView airportNameView;
    public TextView airportCodeView;
    public TextView dateView;
    public ImageButton refreshButton;
    public RecyclerView recyclerView;
    public FlightListAdapter adapter;
    public LinearLayoutManager layoutManager;
    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Flights currently shown, as returned under the response key "x"; next pages are appended to
     * it.
     */
    public JSONArray flights;
    public String airportId;
    public Handler clockHandler;
    public Handler refreshHandler;
    /**
     * Zone id passed to TimeZone.getTimeZone; it stays "UTC" when the airport config has no "tz"
     * key, because the JSONException skips the assignment.
     */
    public String timeZoneId = "UTC";
    public MyApplication app;
    public boolean arrivalsMode = false;

    /**
     * Static, so one queue is shared by all instances, and each onCreateView replaces it with a
     * new one.
     */
    public static RequestQueue requestQueue;
    /**
     * True while a request is in flight; both the response and the error callback clear it.
     */
    public boolean loading = false;
    /**
     * Mode of the last issued load, compared with arrivalsMode to tell a tab switch from a plain
     * reload.
     */
    public boolean previousArrivalsMode = false;
    
    /**
     * Page number sent as p; it rises only after a non-empty next page and is reset to 0 on a tab
     * change.
     */
    public int page = 0;

    /**
     * True while a next-page load is wanted or running; it adds &n to the URL and makes the
     * response append rather than replace.
     */
    public boolean loadingNextPage = false;
    /**
     * Language code sent as ln, set from the activity in onCreateView with en_GB folded to en.
     */
    public static String language;
    /**
     * Set by setUserVisibleHint; only the scroll listener checks it.
     */
    public boolean visible = false;

    /**
     * Restarts the clock ticker. Pending ticks on clockHandler are dropped first, so repeated
     * calls never run two tickers; the first tick comes after 10 ms and each tick re-posts itself
     * every 500 ms. The HH:mm formatter is built once per call, so a changed timeZoneId reaches
     * the time part only on the next startClock, while the date part rereads it on each tick.
     * Needs app to be set, so it works only after onCreateView.
     */
    public void startClock() {

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));

        if (clockHandler == null) {
            clockHandler = new Handler(app.getMainLooper());
        }
        clockHandler.removeCallbacksAndMessages(null);
        clockHandler.postDelayed(new Runnable() {
            boolean colon = false;

            @Override
            public void run() {

                // Flips on each tick, so the colon is blanked every other half second: 14:05 shows
                // as "14 05" on the first tick and "14:05" on the next.
                colon = !colon;

                Date d = new Date();

                // Falls back to en_US when the activity has no locale; the date is shown in that
                // locale's long form.
                Locale loc = ((LocalizedActivity) getActivity()).locale != null ? ((LocalizedActivity) getActivity()).locale : new Locale("en", "US");
                DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, loc);
                df.setTimeZone(TimeZone.getTimeZone(timeZoneId));
                final String date = df.format(d);
                String time = sdf.format(d);
                if (colon) time = time.replace(':', ' ');
                dateView.setText(date + " " + time);
                clockHandler.postDelayed(this, 500);
            }
        }, 10);
    }


    /**
     * Starts one flight request for the current mode and page. When a load is already running for
     * the same mode, it leaves that load alone and only re-arms the three-minute timer. When the
     * mode has changed, it cancels the running load and empties the list first, so rows from the
     * old mode never show under the new tab.
     */
    public void loadFlights() {

        if (loading) {

            if (previousArrivalsMode == arrivalsMode) {
                scheduleRefresh();
                Log.d("UPD", "Update in progress...");
                return;
            }
            // Cancel the pending requests tagged with this fragment
            requestQueue.cancelAll(this);
            Log.d("UPD", "Cancel prev update");
        }


        // The list is blanked before the request so rows of the other mode vanish at once;
        // re-applying the filter keeps the adapter's filtered view in step.
        if (previousArrivalsMode != arrivalsMode) {
            //Clear data
            adapter.flights = null;
            adapter.arrivals = arrivalsMode;
            adapter.applyFilter(adapter.filter);
            adapter.notifyDataSetChanged();
            Log.d("UPD", "Clear data");
        }
        previousArrivalsMode=arrivalsMode;

        loading = true;
        // For airportId "A", arrivals, page 2, a next-page load and language en, the path part is
        // /fs/x/A/1?p=2&n&ln=en; departures use 0, and a plain reload omits &n.
        String url = "https://api.example/fs/x/" + airportId + "/" + (arrivalsMode ? "1" : "0") + "?p=" + page + (loadingNextPage ? "&n" : "") +"&ln="+language;
        // The placeholder host is pointed at the server named in config.json.
        url = url.replace("https://api.example", MyApplication.config.optString("BASE_URL"));
        Log.d("UPD", url);
        InflatedJsonRequest request = new InflatedJsonRequest(
                url,
                (response) -> {

                    // Flags and spinners are reset first, so the retry and follow-up loads below
                    // are not blocked by loading.
                    loading = false;
                    progressBar.setVisibility(View.GONE);

                    refreshButton.clearAnimation();
                    swipeRefresh.setRefreshing(false);

                    if (response == null) {

                        // A null body is retried after 300 ms. Inside the lambda, this is the
                        // fragment itself, and this path does not re-arm the timer.
                        new Handler(Looper.getMainLooper()).postDelayed(new RetryRunnable(this), 300);


                        return;
                    }
                    Log.d("a", "Download done");
                    Log.d("a", "Next 12: " + loadingNextPage);

                    try {

                        if (loadingNextPage) {
                            JSONArray mergedArray = new JSONArray();
                            // Old rows come first, then the new page's rows, so the list keeps
                            // paging order.
                            for (JSONArray jsonArray : new JSONArray[]{flights, response.getJSONArray("x")}) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    mergedArray.put(jsonArray.get(i));
                                }
                            }
                            flights = mergedArray;
                            // The next scroll to the end asks for the page after this one. An
                            // empty page leaves loadingNextPage set, so paging stops at the end.
                            if (response.getJSONArray("x").length() > 0) {
                                page++;
                                loadingNextPage = false;
                            }
                        } else {
                            // A plain reload replaces the whole list with the page asked for.
                            flights = response.getJSONArray("x");
                        }
                        adapter.flights = flights;
                        adapter.arrivals = arrivalsMode;

                        // Reapplies the current search text so new data is filtered the same way.
                        adapter.applyFilter(adapter.filter);

                    } catch (Exception e) {

                    }
                    // Re-arms the periodic reload, then checks whether the list still ends on
                    // screen. If it does, another page is fetched at once, and this repeats until
                    // the screen is filled or a page comes back empty.
                    scheduleRefresh();
                    loadMoreIfAtEnd();
                },
                (error) -> {

                    // On failure there is no quick retry; the next attempt is the timer reload
                    // three minutes later.
                    loading = false;
                    progressBar.setVisibility(View.GONE);

                    refreshButton.clearAnimation();
                    scheduleRefresh();
                    swipeRefresh.setRefreshing(false);
                }
        );
        // The tag lets a later mode switch cancel this request through cancelAll(this).
        request.setTag(this);
        requestQueue.add(request);


        try {
            // The refresh button spins until a response or an error clears its animation.
            Animation rotation = AnimationUtils.loadAnimation(getContext(), com.dordafen.travel.amsterdam.R.anim.rotate);
            refreshButton.startAnimation(rotation);
        } catch (Exception e) {

        }
    }

    /**
     * Builds the views and wires every trigger to loadFlights without loading anything itself. The
     * first load comes from onStart or setUserVisibleHint once refreshHandler exists.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        this.app = (MyApplication) getActivity().getApplicationContext();

        requestQueue = Volley.newRequestQueue(getContext());


        // Only en_GB is rewritten; other codes go to the server as the activity reports them.
        language=((LocalizedActivity) getActivity()).lang;
        if(language.equals("en_GB"))
            language="en";

        // Inflate the layout for this fragment
        final View v = inflater.inflate(com.dordafen.travel.amsterdam.R.layout.fragment_main, container, false);

        ImageButton left = (ImageButton) v.findViewById(com.dordafen.travel.amsterdam.R.id.LeftButton);
        ImageButton right = (ImageButton) v.findViewById(com.dordafen.travel.amsterdam.R.id.RightButton);


        Looper mainlooper = MyApplication.appContext.getMainLooper();
        // Its being non-null marks the view as created; onStart and setUserVisibleHint check it
        // before loading.
        refreshHandler = new Handler(mainlooper);

        Log.d("UPD", "Created handler: " + refreshHandler.toString());


        TabHost tabHost = v.findViewById(com.dordafen.travel.amsterdam.R.id.tabHost);
        tabHost.setup();

        //Lets add the first tab
        TabHost.TabSpec tab1 = tabHost.newTabSpec("tag1");
        tab1.setContent(com.dordafen.travel.amsterdam.R.id.tab1);
        tab1.setIndicator(getContext().getString(com.dordafen.travel.amsterdam.R.string.departures));

        tabHost.addTab(tab1);

        //Now the second tab
        TabHost.TabSpec tab2 = tabHost.newTabSpec("tag2");
        tab2.setContent(com.dordafen.travel.amsterdam.R.id.tab2);
        tab2.setIndicator(getContext().getString(com.dordafen.travel.amsterdam.R.string.arrivals));


        tabHost.addTab(tab2);

        progressBar = v.findViewById(com.dordafen.travel.amsterdam.R.id.next12progress);

        tabHost.setCurrentTab(0);

        // Switching tab resets paging to the first page; loadFlights then sees the mode change,
        // cancels any request in flight and clears the list.
        tabHost.setOnTabChangedListener((tabId) -> {

            if (tabId.equals("tag1")) {

                page = 0;
                loadingNextPage = false;
                arrivalsMode = false;
                loadFlights();
            }

            if (tabId.equals("tag2")) {

                page = 0;
                loadingNextPage = false;
                arrivalsMode = true;
                loadFlights();
            }
        });


        refreshButton = v.findViewById(com.dordafen.travel.amsterdam.R.id.refresh);
        refreshButton.setOnClickListener(
                (view) -> {
                    // A manual reload replaces the list instead of appending to it.
                    loadingNextPage = false;
                    loadFlights();
                });

        try {

            // Reads id, name, iata, city, country and tz from the airport config. A missing key
            // throws, which skips the remaining reads and leaves timeZoneId at UTC when tz is not
            // reached.
            JSONObject airport = MyApplication.config.getJSONObject("airport");
            airportId = airport.getString("id");

            airportNameView = (TextView) v.findViewById(com.dordafen.travel.amsterdam.R.id.AirportName);
            airportNameView.setText(app.getLocalizedString(airport, "name"));
            airportNameView.setOnClickListener(null);

            airportCodeView = (TextView) v.findViewById(com.dordafen.travel.amsterdam.R.id.AirportCode);
            airportCodeView.setText(airport.getString("iata") + ", " + app.getLocalizedString(airport, "city") + ", " + app.getLocalizedString(airport, "country"));
            airportCodeView.setOnClickListener(null);
            timeZoneId = airport.getString("tz");
            if (timeZoneId == null) timeZoneId = "";

        } catch (JSONException e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));


        dateView = v.findViewById(com.dordafen.travel.amsterdam.R.id.Date);

        // Runs after timeZoneId and dateView are set, since the ticker uses both.
        startClock();

        EditText searchEditText = v.findViewById(com.dordafen.travel.amsterdam.R.id.Search);
        searchEditText.setOnTouchListener(new SearchClearTouchListener(searchEditText));
        searchEditText.setOnFocusChangeListener(new SearchFocusListener(searchEditText));
        searchEditText.setOnEditorActionListener(new SearchEditorActionListener(searchEditText));


        searchEditText.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

                // Filters on lower-cased text, then checks paging, because a shorter list may no
                // longer reach the bottom of the screen.
                adapter.applyFilter(text.toString().toLowerCase());
                loadMoreIfAtEnd();
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        swipeRefresh = (SwipeRefreshLayout) v.findViewById(com.dordafen.travel.amsterdam.R.id.swipeRefreshLayout);


        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the list, like the refresh button.
                loadingNextPage = false;
                loadFlights();
            }

        });

        recyclerView = v.findViewById(com.dordafen.travel.amsterdam.R.id.list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(v.getContext());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {

                // Pages only while no load runs, no next page is pending and the fragment is
                // visible.
                if (!loading && !loadingNextPage && visible) {

                    // Position just past the last visible row. With first visible 10 and 8 rows
                    // laid out this gives 18, and with 18 items in the adapter, 18 >= 18 starts
                    // the next page.
                    final int lastItem = layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition();

                    if (lastItem >= layoutManager.getItemCount()) {
                        loadingNextPage = true;
                        progressBar.setVisibility(View.VISIBLE);
                        loadFlights();
                    }
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // loadFlights and loadMoreIfAtEnd use adapter and layoutManager, so no load may start
        // before this point.
        adapter = new FlightListAdapter(getContext(), arrivalsMode);
        recyclerView.setAdapter(adapter);


        return v;
    }

    /**
     * Redraws kept data and, when the view exists, reloads the list and restarts the clock that
     * onStop halted.
     */
    @Override
    public void onStart() {

        super.onStart();
        if (adapter != null)
            adapter.notifyDataSetChanged();


        if (refreshHandler != null) loadFlights();
        if (clockHandler != null) startClock();
    }


    /**
     * Stops the timer reload and the clock; a request already in the queue is not cancelled here,
     * so its callbacks still run.
     */
    @Override
    public void onStop() {

        super.onStop();

        if (refreshHandler != null)
            refreshHandler.removeCallbacksAndMessages(null);

        if (clockHandler != null)
            clockHandler.removeCallbacksAndMessages(null);

    }

    /**
     * Tracks visibility for paging. On show it clears any pending next-page state, reloads and
     * restarts the clock; on hide it stops both timers, as onStop does.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        this.visible = isVisibleToUser;

        if (visible) {
            //Visible
            Log.d("show", toString());
            this.loadingNextPage = false;
            if (refreshHandler != null) loadFlights();
            if (clockHandler != null) startClock();
        } else {
            //Hidden
            Log.d("hide", toString());
            if (refreshHandler != null)
                refreshHandler.removeCallbacksAndMessages(null);

            if (clockHandler != null)
                clockHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Same end-of-list check as the scroll listener but without the visibility test; it runs after
     * responses and search edits.
     */
    public void loadMoreIfAtEnd() {
        if (!loading && !loadingNextPage) {

            final int lastItem = layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition();

            if (lastItem >= layoutManager.getItemCount()) {
                loadingNextPage = true;
                progressBar.setVisibility(View.VISIBLE);
                loadFlights();
            }
        }
    }

    /**
     * Keeps at most one pending reload on refreshHandler by dropping earlier ones, then posts a
     * full reload after 3 * 60 * 1000 = 180000 ms, three minutes. Each call pushes that reload
     * back, so frequent loads keep delaying it.
     */
    public void scheduleRefresh() {

        if (refreshHandler != null) refreshHandler.removeCallbacksAndMessages(null);

        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingNextPage = false;
                loadFlights();
            }
        }, 3 * 60 * 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
