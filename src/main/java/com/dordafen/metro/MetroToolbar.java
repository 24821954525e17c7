/*
 * Fragment that shows the from and to station fields of a route search, each with a coloured line
 * badge, and keeps them in step with AppState's station ids. The fields are filled by the bus
 * events "setFrom.<id>" and "setTo.<id>", which look the station up in AppState.metroData. Other
 * events clear focus, clear both fields, or show and hide the badges. Pressing Go in either field,
 * or the swap button, ends in postRouteRequest. Views are looked up in onActivityCreated, so
 * onCreateView must have inflated the layout first.
 */
package com.dordafen.metro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the from/to station inputs and their line badges. It receives bus events between onStart() and
 * onStop().
 */
public class MetroToolbar extends Fragment {
    /**
     * Instance used for the station-name and line-badge helpers; station ids and metro data are
     * read through static AppState fields.
     */
    public AppState appState = AppState.getInstance();
    public View rootView;
    public InstantAutoComplete fromInput;
    public InstantAutoComplete toInput;
    public TextView fromLineMark;
    public TextView toLineMark;

    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() returns the layout inflated by onCreateView, and every view below is found in
        // it.
        this.rootView = getView();
        this.fromInput = (InstantAutoComplete)this.rootView.findViewById(com.dordafen.travel.amsterdam.R.id.from);
        this.fromInput.setTag("from");
        wireInput(this.fromInput);
        this.fromLineMark = (TextView)this.rootView.findViewById(com.dordafen.travel.amsterdam.R.id.fromLineMark);
        // Each badge background must be a GradientDrawable shape, or the cast throws. From starts
        // red and to starts blue.
        GradientDrawable gd = (GradientDrawable)this.fromLineMark.getBackground();
        gd.setColor(Color.RED);
        this.toLineMark = (TextView)this.rootView.findViewById(com.dordafen.travel.amsterdam.R.id.toLineMark);
        gd = (GradientDrawable)this.toLineMark.getBackground();
        gd.setColor(Color.BLUE);
        this.fromInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go editor action submits. Returning false leaves every other action to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    fromInput.clearFocus();
                    // Focus is cleared and the keyboard hidden before the route request is sent.
                    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    postRouteRequest();
                    return true;
                } else {
                    return false;
                }
            }
        });
        this.toInput = (InstantAutoComplete)this.rootView.findViewById(com.dordafen.travel.amsterdam.R.id.to);
        this.toInput.setTag("to");
        wireInput(this.toInput);
        // Same Go handling as the from field: clear focus, hide the keyboard, request a route.
        this.toInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    toInput.clearFocus();
                    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    postRouteRequest();
                    return true;
                } else {
                    return false;
                }
            }
        });
        ImageButton swapButton = (ImageButton)this.rootView.findViewById(com.dordafen.travel.amsterdam.R.id.swap);
        swapButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Only the ids are swapped; the text fields follow from the setFrom/setTo events.
                // EventBus runs MAIN subscribers at once when posting from the main thread, so
                // both fields are refreshed before the route request 500 ms later.
                String temp = AppState.fromStationId;
                AppState.fromStationId = AppState.toStationId;
                AppState.toStationId = temp;
                EventBus.getDefault().post(new LabelHolder("setFrom." + AppState.fromStationId));
                EventBus.getDefault().post(new LabelHolder("setTo." + AppState.toStationId));
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public final void run() {
                        postRouteRequest();
                    }
                }, 500L);
            }
        });
    }

    public final void onStart() {
        super.onStart();
        // EventBus rejects a second registration of the same subscriber, so registering here must
        // stay paired with onStop's unregister.
        EventBus.getDefault().register(this);
    }

    public final void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onMessageEvent(LabelHolder event) {
        // The text is split on dots: "setFrom.42" gives ["setFrom","42"], while "setFrom." gives
        // just ["setFrom"] because split drops trailing empty strings. Every check below runs on
        // the same event.
        String[] parts = event.text.split("\\.");
        // Both "clearFocus" and the "route" request take focus from whichever field holds it and
        // hide the keyboard.
        if (event.text.equals("clearFocus") || event.text.equals("route")) {
            InputMethodManager imm;
            if (this.fromInput.isFocused()) {
                this.fromInput.clearFocus();
                imm = (InputMethodManager)this.rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.rootView.getWindowToken(), 0);
            }

            if (this.toInput.isFocused()) {
                this.toInput.clearFocus();
                imm = (InputMethodManager)this.rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.rootView.getWindowToken(), 0);
            }
        }

        // Clears only the fields and badges. AppState.fromStationId and toStationId keep their values.
        if (event.text.equals("cancelRoute")) {
            this.fromInput.setText("");
            this.fromLineMark.setText("");
            this.fromLineMark.setVisibility(View.GONE);
            this.toInput.setText("");
            this.toLineMark.setText("");
            this.toLineMark.setVisibility(View.GONE);
        }

        if (event.text.equals("showMarkFrom")) {
            // A badge is shown only if it already has text, so a cleared station never shows an
            // empty badge.
            if (this.fromLineMark.getText() != null && this.fromLineMark.getText().length() > 0) {
                this.fromLineMark.setVisibility(View.VISIBLE);
            } else {
                this.fromLineMark.setVisibility(View.GONE);
            }
        }

        if (event.text.equals("showMarkTo")) {
            if (this.toLineMark.getText() != null && this.toLineMark.getText().length() > 0) {
                this.toLineMark.setVisibility(View.VISIBLE);
            } else {
                this.toLineMark.setVisibility(View.GONE);
            }
        }

        if (event.text.equals("hideMarkFrom")) {
            this.fromLineMark.setVisibility(View.GONE);
        }

        if (event.text.equals("hideMarkTo")) {
            this.toLineMark.setVisibility(View.GONE);
        }

        if (parts[0].equals("setFrom")) {
            try {
                // An empty id or the id "0" means no from station: the field and badge are cleared
                // and the method returns.
                if (parts.length == 1 || parts[1].equals("0")) {
                    this.fromInput.setText("");
                    this.fromLineMark.setText("");
                    this.fromLineMark.setVisibility(View.GONE);
                    return;
                }

                // A missing key anywhere in this lookup throws JSONException, which is printed,
                // and the field keeps its previous text.
                JSONObject metro = AppState.metroData.getJSONObject("metro");
                JSONObject stations = metro.getJSONObject("stations");
                // The station is looked up by AppState.fromStationId, not by the id in the event text.
                // Every sender shown posts "setFrom." + AppState.fromStationId, so the two agree.
                JSONObject station = stations.getJSONObject(AppState.fromStationId);
                this.fromInput.setText(this.appState.getCleanName(station, "station_name"));
                this.appState.applyLineBadge(station.getString("line_id"), this.fromLineMark);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        if (parts[0].equals("setTo")) {
            try {
                // Same rules as setFrom, applied to the to field and AppState.toStationId.
                if (parts.length == 1 || parts[1].equals("0")) {
                    this.toInput.setText("");
                    this.toLineMark.setText("");
                    this.toLineMark.setVisibility(View.GONE);
                    return;
                }

                JSONObject metro = AppState.metroData.getJSONObject("metro");
                JSONObject stations = metro.getJSONObject("stations");
                JSONObject station = stations.getJSONObject(AppState.toStationId);
                this.toInput.setText(this.appState.getCleanName(station, "station_name"));
                this.appState.applyLineBadge(station.getString("line_id"), this.toLineMark);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends only the "route" event through EnumNames on the default bus.
     */
    public final void postRouteRequest() {
        EnumNames.attachListener("route", EventBus.getDefault());
    }

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Station suggestions, the focus badge toggling, the clear icon and the pick of a station.
     */
    public final void wireInput(InstantAutoComplete input) {
        // Each field gets its own StationAdapter and listeners built around that field, so from
        // and to behave alike.
        input.setAdapter(new StationAdapter(input.getContext()));
        input.setOnFocusChangeListener(new AutoCompleteFocusListener(input));
        input.setOnTouchListener(new ClearButtonTouchListener(input));
        input.setOnItemClickListener(new SuggestionClickListener(input));
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(com.dordafen.travel.amsterdam.R.layout.fragment_metro_toolbar, container, false);
    }
}
