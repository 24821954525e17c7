/*
 * Robolectric tests of the flight board. Each test opens AirportsActivity, finds the
 * JalveRioFragment it hosts and waits for the board's loading flag to clear, while a
 * ReplacementServer on port 18089, shared by the whole class, answers the board's requests. The
 * tests cover the airport header and live clock, the departures and arrivals tabs, paging by
 * scroll, three refresh paths and a retry after an unusable answer. They also drive the adapter's
 * search filter and status rendering directly with hand-built flights.
 */
package app.jalverio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.dordafen.travel.Fixtures;
import com.dordafen.travel.InflatedJsonRequest;
import com.dordafen.travel.amsterdam.R;
import com.dordafen.travel.flightstatus.AirportsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import server.ReplacementServer;

/** The flight board: AirportsActivity with JalveRioFragment against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FlightBoardTest {
    static ReplacementServer server;
    ActivityController<AirportsActivity> controller;
    JalveRioFragment board;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.start(18089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void open() throws Exception {
        // setup() runs the activity through create, start and resume, so onCreate has added the
        // fragment and given it the visible hint before the lookup.
        controller = Robolectric.buildActivity(AirportsActivity.class).setup();
        board = (JalveRioFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.airportsContainer);
        settle();
    }

    @After
    public void close() {
        // Destroying the activity after each test lets the next test build a fresh board; only the
        // server outlives it.
        controller.pause().stop().destroy();
    }

    void settle() throws InterruptedException {
        // Calls settle(100), then up to 300 more settle(50) calls while board.loading stays true.
        // The loop ends without failing, so a load that never finishes only shows up as failed
        // assertions later.
        Fixtures.settle(100);
        for (int i = 0; i < 300 && board.loading; i++)
            Fixtures.settle(50);
    }

    /**
     * Returns null for a row that is not laid out. Adapter position 0 is not a flight, so flight i
     * sits at position i + 1.
     */
    FlightListAdapter.FlightViewHolder row(int position) {
        return (FlightListAdapter.FlightViewHolder) board.recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void boardShowsTheAirportClockDeparturesArrivalsAndSearch() throws Exception {
        assertEquals("Amsterdam Airport Schiphol", board.airportNameView.getText().toString());
        assertEquals("AMS, Amsterdam, Netherlands", board.airportCodeView.getText().toString());
        SimpleDateFormat hm = new SimpleDateFormat("HH mm");
        hm.setTimeZone(TimeZone.getTimeZone("Europe/Amsterdam"));
        // Colons become spaces so the text can be matched against "HH mm" in the airport's zone.
        // The current or the previous minute is accepted in case the minute rolls over between
        // rendering and the check.
        String shown = board.dateView.getText().toString(), clock = shown.replace(':', ' ');
        assertTrue(clock, clock.endsWith(hm.format(new Date()))
            || clock.endsWith(hm.format(new Date(System.currentTimeMillis() - 60000))));
        assertTrue(shown, shown.matches("\\d{1,2} \\p{L}+ \\d{4} .*"));   // British English: "16 December 2026"
        // Advancing the main looper by 500 ms must change the text, so the clock ticks at least
        // once in half a second.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertNotEquals(shown, board.dateView.getText().toString());

        // The first page holds 12 departures, all leaving AMS.
        assertEquals(12, board.flights.length());
        JSONObject first = board.flights.getJSONObject(0);
        for (int i = 0; i < 12; i++)
            assertEquals("AMS", board.flights.getJSONObject(i).getString("Departure_Airport"));
        // Row 1 shows flight 0: airline code, a space and the number; the arrival city name; and
        // the gate value from Departure.Gate.@attributes.
        FlightListAdapter.FlightViewHolder row = row(1);
        assertEquals(first.getString("AirlineCode") + " " + first.getString("FlightNumber"), row.flightText.getText().toString());
        assertEquals(first.getString("Arrival_Airport_name"), row.cityText.getText().toString());
        assertEquals(first.getJSONObject("Departure").getJSONObject("Gate").getJSONObject("@attributes").getString("Value"),
            row.gateText.getText().toString());
        // The airline logo loads asynchronously, so it is polled up to 200 times before a drawable
        // is required.
        for (int i = 0; i < 200 && row.airlineImage.getDrawable() == null; i++)
            Fixtures.settle(50);
        assertNotNull(row.airlineImage.getDrawable());

        TextView search = controller.get().findViewById(R.id.Search);
        String to = board.flights.getJSONObject(2).getString("Arrival_Airport");
        // Setting the Search text filters at once, with no settle: every match must contain flight
        // 2's arrival code somewhere in its JSON. The field is cleared again before the tab
        // switch.
        search.setText(to);
        JSONArray found = board.adapter.filteredFlights;
        assertTrue(found.length() > 0);
        for (int i = 0; i < found.length(); i++)
            assertTrue(found.getJSONObject(i).toString().contains(to));
        search.setText("");

        ((TabHost) controller.get().findViewById(R.id.tabHost)).setCurrentTab(1);
        // Tab 1 loads arrivals: again 12 flights, now all arriving at AMS.
        settle();
        assertEquals(12, board.flights.length());
        for (int i = 0; i < 12; i++)
            assertEquals("AMS", board.flights.getJSONObject(i).getString("Arrival_Airport"));
        // The extra settle lets the list rebind after the load, so row 1's city is the first
        // flight's departure airport name.
        Fixtures.settle(100);
        assertEquals(board.flights.getJSONObject(0).getString("Departure_Airport_name"), row(1).cityText.getText().toString());
    }

    /**
     * Joins airline code and number without a space, giving a key to compare the flight at one
     * position across loads.
     */
    String number(int i) throws Exception {
        return board.flights.getJSONObject(i).getString("AirlineCode") + board.flights.getJSONObject(i).getString("FlightNumber");
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPagesAndEveryRefreshReloadsThemAll() throws Exception {
        String twelfth = number(11);
        // Position 12 holds flight 11, the last of page one; reaching it appends page two. The
        // count becomes 24 with flight 11 unchanged, so pages are appended, not replaced.
        board.recyclerView.scrollToPosition(12);
        settle();
        assertEquals(24, board.flights.length());
        assertEquals(twelfth, number(11));
        // the third page: the last 2 of the 26 departures, then an empty page ends the paging
        String last = number(23);
        board.recyclerView.scrollToPosition(24);
        settle();
        assertEquals(26, board.flights.length());
        assertEquals(last, number(23));
        assertNotEquals(last, number(25));
        // Scrolling to 26 asks for one more page, which is empty, so the count stays at 26.
        board.recyclerView.scrollToPosition(26);
        settle();
        assertEquals(26, board.flights.length());

        // Three refresh paths: the refresh button, the SwipeRefreshLayout listener read from its
        // private mListener field, and three minutes of main-looper time for the timed refresh.
        Runnable[] refreshes = {
            () -> board.refreshButton.performClick(),
            () -> ((SwipeRefreshLayout.OnRefreshListener)
                ReflectionHelpers.getField(board.swipeRefresh, "mListener")).onRefresh(),
            () -> shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.MINUTES) };
        for (Runnable refresh : refreshes) {
            // Each refresh starts at the top with all 26 flights loaded. Afterwards the board must
            // still hold 26 flights and the same flight 11, so a refresh reloads every page
            // already shown, not just the first.
            board.recyclerView.scrollToPosition(0);
            Fixtures.settle(100);
            refresh.run();
            settle();
            assertEquals(26, board.flights.length());
            assertEquals(twelfth, number(11));
        }
        ((TabHost) controller.get().findViewById(R.id.tabHost)).setCurrentTab(1);
        settle();
        assertEquals(12, board.flights.length());
    }

    @Test
    public void anEmptyAnswerIsAskedForAgain() throws Exception {
        List<Request<?>> sent = new ArrayList<>();
        // The queue records requests instead of sending them, so the test delivers answers by
        // hand. Because the field is static, any later board request in this test is also captured
        // in sent.
        JalveRioFragment.requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack())) {
            @Override
            public <T> Request<T> add(Request<T> request) {
                sent.add(request);
                return request;
            }
        };
        // board still holds the 12 flights from setup when this load is issued.
        board.loadFlights();
        InflatedJsonRequest request = (InflatedJsonRequest) sent.get(0);
        // An unusable body, parsed by the request itself and then delivered, must leave the 12
        // flights in place. Within 300 ms of looper time a second request to the same URL must be
        // queued.
        request.deliverResponse(request.parseNetworkResponse(new NetworkResponse("busy".getBytes())).result);
        assertEquals(12, board.flights.length());
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertEquals(2, sent.size());
        assertEquals(request.getUrl(), sent.get(1).getUrl());
    }

    /**
     * Builds a minimal flight from AMS to the given code: a fixed 14:05 scheduled time at both
     * ends, the given status code and delay, and an optional single codeshare. org.json's lenient
     * parser accepts the single quotes.
     */
    static JSONObject flight(String to, String status, int delay, String codeshare) throws Exception {
        JSONObject time = new JSONObject("{'ScheduledTime':{'@attributes':{'Time':'2:05 PM','Time24':'14:05'}}}");
        JSONObject f = new JSONObject().put("AirlineCode", "KL").put("FlightNumber", "1").put("StatusCode", status)
            .put("DelayAmount", delay).put("Departure_Airport", "AMS").put("Arrival_Airport", to)
            .put("Departure_Airport_name", "Amsterdam").put("Arrival_Airport_name", to + " city")
            .put("Departure", time).put("Arrival", time);
        return codeshare == null ? f : f.put("codeshare", new JSONArray().put(codeshare));
    }

    /**
     * Applies the filter, then lists the arrival codes of the flights that remain, in order.
     */
    List<String> filtered(FlightListAdapter adapter, String filter) throws Exception {
        adapter.applyFilter(filter);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.filteredFlights.length(); i++)
            out.add(adapter.filteredFlights.getJSONObject(i).getString("Arrival_Airport"));
        return out;
    }

    @Test
    public void searchMatchesAirportsNamesAndCodesharesPastFlightsWithout() throws Exception {
        FlightListAdapter adapter = new FlightListAdapter(controller.get(), false);
        adapter.flights = new JSONArray().put(flight("LHR", "S", 0, null)).put(flight("CDG", "S", 0, "DL 6007"))
            .put(flight("FCO", "S", 0, null)).put(flight("BCN", "S", 0, "AF 1234"));
        // Matching ignores case and covers the airport code, the airport name ("fco city") and the
        // codeshare text; "af" hits only BCN through "AF 1234".
        assertEquals(Arrays.asList("LHR"), filtered(adapter, "lhr"));
        assertEquals(Arrays.asList("FCO"), filtered(adapter, "fco city"));
        assertEquals(Arrays.asList("CDG"), filtered(adapter, "dl 6007"));
        assertEquals(Arrays.asList("BCN"), filtered(adapter, "af"));
        // "ams" matches all four flights through their departure airport.
        assertEquals(4, filtered(adapter, "ams").size());
        // The item count is one more than the four flights, for the extra non-flight row.
        assertEquals(5, adapter.getItemCount());
        assertEquals(0, filtered(adapter, "xyz").size());
    }

    @Test
    public void statusTextAndColourFollowTheCodeAndTheDelayAndTheBannerLinksToTheStore() throws Exception {
        FlightListAdapter adapter = new FlightListAdapter(controller.get(), false);
        // Each case is status code, delay, expected text and whether the text is red (0xffff0000).
        // Code A turns red and reads Delayed at 12 minutes but not at 5, so a threshold lies
        // between 5 and 12. Lowercase "b" still reads Boarding.
        Object[][] cases = {
            { "C", 30, "Canceled", true }, { "N", 0, "Not operational", true }, { "A", 12, "Delayed 12 min", true },
            { "A", 5, "En route", false }, { "D", 20, "Diverted 20 min", true }, { "b", 0, "Boarding", false },
            { "S", 0, "Scheduled", false } };
        adapter.flights = new JSONArray();
        for (Object[] c : cases)
            adapter.flights.put(flight("LHR", (String) c[0], (Integer) c[1], null));
        // An empty filter fills filteredFlights with every flight, which binding reads.
        adapter.applyFilter("");
        FrameLayout parent = new FrameLayout(controller.get());
        for (int i = 0; i < cases.length; i++) {
            FlightListAdapter.FlightViewHolder row = (FlightListAdapter.FlightViewHolder) adapter.createViewHolder(parent, 0);
            // View type 0 is a flight row, bound at position i + 1. The terminal shows "-" because
            // the test flights carry only a scheduled time.
            adapter.bindViewHolder(row, i + 1);
            assertEquals(cases[i][2], row.statusText.getText().toString());
            assertEquals(cases[i][2].toString(), cases[i][3], row.statusText.getCurrentTextColor() == 0xffff0000);
            assertEquals("-", row.terminalText.getText().toString());
        }

        // View type 1 is the banner row. Clicking it must start an ACTION_VIEW intent with a
        // market: URI.
        adapter.createViewHolder(parent, 1).itemView.performClick();
        Intent market = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market", market.getData().getScheme());
    }
}
