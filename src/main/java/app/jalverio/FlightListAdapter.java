/*
 * Feeds a RecyclerView with one fixed banner row followed by flight rows taken from a JSON array.
 * applyFilter reads the full list from flights, which starts as null, and rebuilds filteredFlights
 * from the entries whose airport codes, airport names or codeshares contain the filter text, then
 * refreshes the list. onBindViewHolder maps each row position to index position minus one in
 * filteredFlights and turns the flight's status code and delay into a status label and a text
 * colour. The arrivals flag decides whether a row shows the departure airport with the arrival
 * schedule or the arrival airport with the departure schedule.
 */
package app.jalverio;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordafen.travel.MyApplication;
import com.dordafen.travel.amsterdam.R;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row positions are offset by one because position 0 always holds the banner, so counts and
 * indexes below add or subtract one.
 */
public final class FlightListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One listener instance is shared by every banner row created in onCreateViewHolder.
     */
    public final StoreLinkClickListener clickListener = new StoreLinkClickListener();
    /**
     * Subset of flights kept by the last applyFilter call, in the same order; rows are bound from
     * this array, and it is replaced by a new empty array on every filter call.
     */
    public JSONArray filteredFlights;
    /**
     * Full flight list searched by applyFilter; while it is null, filtering yields an empty list
     * and only the banner row is shown.
     */
    public JSONArray flights;
    /**
     * Last filter text; it is compared as given against lower-cased field values.
     */
    public String filter = "";
    public Context appContext;
    /**
     * True for an arrivals board: rows then show the origin airport name and the Arrival schedule,
     * while false shows the destination and the Departure schedule.
     */
    public boolean arrivals;

    public final class StoreLinkClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            // Tries the market: scheme first; when no app handles it, startActivity throws
            // ActivityNotFoundException and the web page of the same listing is opened instead.
            try {
                appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.airports")));
            } catch (ActivityNotFoundException ex) {
                appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.airports")));
            }
        }
    }

    /**
     * applyFilter with an empty filter makes filteredFlights a non-null empty array; because
     * flights is null it returns before notifying, so the list starts with only the banner row.
     */
    public FlightListAdapter(Context context, boolean arrivals_) {
        appContext = context;
        flights = null;
        arrivals = arrivals_;
        applyFilter("");
    }

    // The first row is the banner, all others are flights.
    @Override
    public final int getItemViewType(int position) {
        // View type 1 marks the banner and 0 a flight row; onCreateViewHolder treats any type
        // other than 1 as a flight.
        return position == 0 ? 1 : 0;
    }

    @Override
    public final int getItemCount() {
        // Example: three filtered flights give a count of 4, positions 0 to 3, with the flights at
        // indexes 0 to 2.
        if (filteredFlights == null) {
            return 1;
        } else {
            return filteredFlights.length() + 1;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType != 1) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.flight_layout, viewGroup, false);
            FlightViewHolder rowViewHolder = new FlightViewHolder(view);
            // Flight rows are left non-clickable; only the banner reacts to taps.
            view.setClickable(false);
            return rowViewHolder;
        } else {
            View bannerRow = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.airport_row_banner, viewGroup, false);
            BannerViewHolder rowViewHolder = new BannerViewHolder(bannerRow);
            bannerRow.setOnClickListener(this.clickListener);
            bannerRow.setClickable(true);
            return rowViewHolder;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String text, timeFormat, terminal, gate;
        int i = 0;
        String color = "";
        int eta = 0;
        JSONObject schedule = null;
        switch (holder.getItemViewType()) {
            // The banner has no data to bind; its layout is shown as inflated.
            case 1:
                BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;

                break;
            default:
                FlightViewHolder flightViewHolder;
                try {
                    // Position 1 is the first flight, index 0.
                    i = position - 1;
                    flightViewHolder = (FlightViewHolder) holder;
                    // Alternates stripes by index, so positions 1 and 3 are transparent and 2 and
                    // 4 dark; both branches set a colour so a recycled view never keeps its
                    // previous stripe.
                    if (i % 2 != 0) {
                        flightViewHolder.background.setBackgroundColor(
                                appContext.getResources().getColor(R.color.colorFlightsListDarkLine));
                    } else {
                        flightViewHolder.background.setBackgroundColor(Color.TRANSPARENT);
                    }
                    // The row's tag holds the flight index as a string.
                    flightViewHolder.itemView.setTag("" + i);
                    // Defaults for a plain scheduled flight, normal text colour and the scheduled
                    // label, which the switch below may override.
                    color = appContext.getResources().getString(R.color.colorPrimaryTextDark);
                    text = appContext.getResources().getString(R.string.scheduled);
                    // eta stays 1 for statuses whose delay is not shown
                    eta = 1;
                    // Only the first character of StatusCode is used and case matters, so 'A' and
                    // 'a' give different labels. Cancelled ('C') and not operational ('N') keep
                    // eta at 1, so no delay is appended; every other code, unknown ones included,
                    // sets eta to 0, and 'S' and unknown codes keep the scheduled label.
                    switch (filteredFlights.getJSONObject(i).getString("StatusCode").charAt(0)) {
                        case 'A':
                            eta = 0;
                            text = appContext.getResources().getString(R.string.en_route);
                            break;
                        case 'C':
                            color = "#ff0000";
                            text = appContext.getResources().getString(R.string.canceled);
                            break;
                        case 'D':
                            text = appContext.getResources().getString(R.string.diverted);
                            eta = 0;
                            break;
                        case 'L':
                            eta = 0;
                            text = appContext.getResources().getString(R.string.landed);
                            break;
                        case 'N':
                            color = "#ff0000";
                            text = appContext.getResources().getString(R.string.not_operational);
                            break;
                        case 'R':
                            text = appContext.getResources().getString(R.string.redirected);
                            eta = 0;
                            break;
                        case 'S':
                            eta = 0;
                            break;
                        case 'U':
                            eta = 0;
                            text = appContext.getResources().getString(R.string.unknown);
                            break;
                        case 'a':
                            text = appContext.getResources().getString(R.string.landed);
                            eta = 0;
                            break;
                        case 'b':
                            text = appContext.getResources().getString(R.string.boarding);
                            eta = 0;
                            break;
                        case 'c':
                            text = appContext.getResources().getString(R.string.check_in);
                            eta = 0;
                            break;
                        case 'd':
                            text = appContext.getResources().getString(R.string.departed);
                            eta = 0;
                            break;
                        default:
                            eta = 0;
                            break;
                    }
                    // Picks which ScheduledTime attribute to show, Time24 or Time, from the
                    // device's 24-hour setting, read through the application context.
                    if (DateFormat.is24HourFormat(MyApplication.appContext)) {
                        timeFormat = "Time24";
                    } else {
                        timeFormat = "Time";
                    }
                    // A delay is shown only above 5 minutes and only when eta is 0. Example:
                    // status 'A' with DelayAmount 12 turns en route into delayed, appends 12 and
                    // the minutes label, and turns red; status 'L' with 12 keeps landed and
                    // becomes landed 12 plus the label. A DelayAmount of exactly 5 shows nothing.
                    if (eta == 0 && filteredFlights.getJSONObject(i).getInt("DelayAmount") > 5) {
                        // Only the scheduled and en route labels are replaced by delayed; labels
                        // such as landed or boarding stay and get the delay after them.
                        if (text.equals(appContext.getResources().getString(R.string.scheduled)) || text.equals(appContext.getResources().getString(R.string.en_route))) {
                            text = appContext.getResources().getString(R.string.delayed);
                        }
                        color = "#ff0000";
                        text = text + " " +
                                filteredFlights.getJSONObject(i).getInt("DelayAmount") +
                                " " + appContext.getResources().getString(R.string.m);
                    }
                    flightViewHolder.flightText.setText(
                            filteredFlights.getJSONObject(i).getString("AirlineCode") + " " +
                            filteredFlights.getJSONObject(i).getString("FlightNumber"));
                    flightViewHolder.statusText.setText(text);
                    if (arrivals) {
                        flightViewHolder.cityText.setText(
                                filteredFlights.getJSONObject(i).getString("Departure_Airport_name"));
                        // schedule is the side of the flight this board is about; its
                        // ScheduledTime, Terminal and Gate fill the rest of the row.
                        schedule = filteredFlights.getJSONObject(i).getJSONObject("Arrival");
                    } else {
                        flightViewHolder.cityText.setText(
                                filteredFlights.getJSONObject(i).getString("Arrival_Airport_name"));
                        schedule = filteredFlights.getJSONObject(i).getJSONObject("Departure");
                    }
                    // Loads the airline logo from the configured base URL, the uploads path and
                    // the airline code with a png extension, with no callback.
                    Picasso.get().load(MyApplication.config.optString("BASE_URL") + "/uploads/air/" +
                            filteredFlights.getJSONObject(i).getString("AirlineCode") + ".png").into(
                            flightViewHolder.airlineImage, null);
                    flightViewHolder.timeText.setText(
                            schedule.getJSONObject("ScheduledTime").
                                    getJSONObject("@attributes").getString(timeFormat));
                } catch (JSONException exp) {
                    // A missing key or a wrong type above stops binding at that step, so the row
                    // keeps whatever texts were set before it, which for a recycled view may
                    // belong to another flight.
                    exp.printStackTrace();
                    // Leaving here skips the terminal, gate and colour steps, so schedule, which
                    // may still be null, is never read below.
                    break;
                }
                try {
                    terminal = "";
                    gate = "";
                    // A missing Terminal or Gate key and an empty value both show as a dash; for
                    // example, a Gate with Value D7 and no Terminal shows gate D7 and terminal -.
                    if (schedule.has("Terminal")) {
                        terminal = schedule.getJSONObject("Terminal").
                                getJSONObject("@attributes").getString("Value");
                    }
                    if (schedule.has("Gate")) {
                        gate = schedule.getJSONObject("Gate").
                                getJSONObject("@attributes").getString("Value");
                    }
                    if (terminal.length() == 0) {
                        terminal = "-";
                    }
                    flightViewHolder.terminalText.setText(terminal);
                    if (gate.length() == 0) {
                        gate = "-";
                    }
                    flightViewHolder.gateText.setText(gate);
                } catch (Exception ignored) {
                    // a broken terminal or gate entry still leaves the row coloured
                }
                // Colours are applied after the terminal and gate step so every cell of the row
                // gets the same colour, red for cancelled, not operational or delayed flights.
                flightViewHolder.flightText.setTextColor(Color.parseColor(color));
                flightViewHolder.statusText.setTextColor(Color.parseColor(color));
                flightViewHolder.cityText.setTextColor(Color.parseColor(color));
                flightViewHolder.timeText.setTextColor(Color.parseColor(color));
                flightViewHolder.gateText.setTextColor(Color.parseColor(color));
                flightViewHolder.terminalText.setTextColor(Color.parseColor(color));
                break;
        }
    }

    public static final class FlightViewHolder extends RecyclerView.ViewHolder {
        public View rowView;
        public LinearLayout background;
        public TextView timeText;
        public TextView cityText;
        public TextView flightText;
        public TextView statusText;
        public ImageView airlineImage;
        public TextView terminalText;
        public TextView gateText;

        public FlightViewHolder(View view) {
            super(view);
            rowView = view;
            background = view.findViewById(R.id.bg);
            timeText = rowView.findViewById(R.id.time);
            cityText = rowView.findViewById(R.id.city);
            flightText = rowView.findViewById(R.id.flight);
            statusText = rowView.findViewById(R.id.status);
            terminalText = rowView.findViewById(R.id.term);
            gateText = rowView.findViewById(R.id.gate);
            airlineImage = rowView.findViewById(R.id.airline_image);
        }
    }


    public static final class BannerViewHolder extends RecyclerView.ViewHolder {
        public View bannerView;

        public BannerViewHolder(View view) {
            super(view);
            bannerView = view;
        }
    }

    /**
     * Rebuilds filteredFlights from flights and refreshes the whole list.
     */
    public final void applyFilter(String filter_) {
        boolean matchCode;
        try {
            // A fresh array is made on each call so a previous result never carries over into the
            // new one.
            filteredFlights = new JSONArray("[]");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        filter = filter_;
        // With no flight list the method returns before notifyDataSetChanged, leaving the empty
        // result.
        if (flights == null) return;
        try {
            for (int i = 0; i < flights.length(); i++) {
                JSONObject flight = flights.getJSONObject(i);
                // A flight matches when any of its four airport fields, lower-cased, contains the
                // filter; an empty filter matches every flight that has all four fields. Example:
                // the filter ams matches an Arrival_Airport of AMS.
                matchCode = flight.getString("Arrival_Airport").toLowerCase().contains(filter);
                matchCode = matchCode || flights.getJSONObject(i).getString("Departure_Airport").toLowerCase().contains(filter);
                matchCode = matchCode || flights.getJSONObject(i).getString("Arrival_Airport_name").toLowerCase().contains(filter);
                matchCode = matchCode || flights.getJSONObject(i).getString("Departure_Airport_name").toLowerCase().contains(filter);
                if (!matchCode) {
                    // A flight without codeshares has none to match; the flights after it are still checked.
                    if (!flight.has("codeshare")) continue;
                    JSONArray codeShare = flights.getJSONObject(i).getJSONArray("codeshare");
                    // Checks each codeshare string the same way; once one matches, the rest are
                    // still looped over but cannot change the result.
                    for (int j = 0; j < codeShare.length(); j++) {
                        matchCode = matchCode || codeShare.getString(j).toLowerCase().contains(filter);
                    }
                }
                if (matchCode) {
                    filteredFlights.put(flight);
                }
            }
        } catch (JSONException e) {
            // A missing field stops the whole loop, so flights after the failing entry are left
            // out while those already matched stay.
            e.printStackTrace();
        }
        // Redraws every row, banner included, whether or not the result changed.
        this.notifyDataSetChanged();
    }
}
