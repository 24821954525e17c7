/*
 * Shows up to six emergency rows built from the cached "sos" JSON, each with a call button that
 * goes through confirmCall and CallListener and a map button handled by SosClickListener. A bottom
 * navigation bar either toggles the embedded TabMap fragment in place or opens MainIntroActivity
 * for other items. The up button goes back to the home tab first and only then finishes.
 */
package com.dordafen.travel;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.dordafen.travel.amsterdam.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import org.json.JSONObject;

public class SOS extends LocalizedActivity {
	public static final int ZERO = 0;
	public SOS activity;
	public int selectedItemId = R.id.navigation_home;
	public TabMap mapFragment;
	public BottomNavigationView bottomNavigation;
	
	/**
	 * Position 0 selects home and 1 selects the map; any other value does nothing. Setting the
	 * item fires the selection listener below, which does the switching.
	 */
	public void selectTab(int pos) {
		if (pos == ZERO)
			bottomNavigation.setSelectedItemId(R.id.navigation_home);
		if (pos == 1)
			bottomNavigation.setSelectedItemId(R.id.navigation_map);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sos);

		activity = this;

		app.showAdIfNeeded(this);

		setTitle("SOS");

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		bottomNavigation = (BottomNavigationView) findViewById(R.id.navigation);
		bottomNavigation
				.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {

					@Override
					public boolean onNavigationItemSelected(MenuItem item) {
						final int id = item.getItemId();
						// Home and map only toggle the embedded map fragment in place; any other
						// item, and a repeat of the current id, falls through to open
						// MainIntroActivity.
						if (id != selectedItemId) {
							selectedItemId = id;
							if (id == R.id.navigation_home) {
								mapFragment.poiId = "";
								mapFragment.rootView.setVisibility(View.GONE);
								return true;
							} else if (id == R.id.navigation_map) {
								mapFragment.rootView.setVisibility(View.VISIBLE);
								mapFragment.refreshMapView();
								return true;
							}
						}
						// start MainIntroActivity if trying to change the activity
						selectedItemId = id;
						Intent i = new Intent(getApplicationContext(),
								MainIntroActivity.class);
						// CLEAR_TOP reuses an existing MainIntroActivity in the task and removes
						// the activities above it, this one included; the "menu" extra carries the
						// chosen item id.
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("menu", id);
						startActivity(i);
						return true;
					}
				});

		// The listener above reads mapFragment, which is only assigned here; the map starts
		// hidden, tied to the "sos" chapter, with no point selected.
		mapFragment = (TabMap) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_map);
		mapFragment.rootView.setVisibility(View.GONE);
		mapFragment.showToolbar = false;
		mapFragment.chapterId = "sos";
		mapFragment.poiId = "";

		Resources res = this.getResources();

		JSONObject data = new JSONObject();
		try {
			// With no cached "sos" data, data stays empty and the first getJSONObject("1") throws,
			// caught below, leaving every row as laid out.
			String str = app.getDatabase().getCachedData("sos");

			if (str != null)
				data = new JSONObject(str);

			// Row i uses the views named call_i, map_i, title_i and buttons_i, found by name; an
			// exception in row 3 leaves rows 1 and 2 set up and rows 3 to 6 untouched.
			for (int i = 1; i <= 6; i++) {

				JSONObject item = data.getJSONObject(i + "");
				// Counts usable buttons in the row: a phone of "" and an empty markers array give
				// 0, so the title and button layouts are hidden too.
				int count = 0;
				String id = "call_" + i;
				Button btn = (Button) findViewById(res.getIdentifier(id, "id",
						getPackageName()));

				String phone = item.getString("phone");
				if (phone.length() > 0) {
					btn.setEnabled(true);
					btn.setOnClickListener(view -> confirmCall(
							phone));
					count++;
				} else {
					btn.setEnabled(false);
					btn.setVisibility(View.GONE);
				}

				id = "map_" + i;
				btn = (Button) findViewById(res.getIdentifier(id, "id",
						getPackageName()));
				int m = item.getJSONArray("markers").length();
				if (m > 0) {
					count++;
					btn.setEnabled(true);
					btn.setOnClickListener(new SosClickListener(this,
							i));
				} else {
					btn.setEnabled(false);
					btn.setVisibility(View.GONE);
				}

				if (count == 0) {
					id = "title_" + i;
					LinearLayout lay = (LinearLayout) findViewById(res
							.getIdentifier(id, "id", getPackageName()));
					lay.setVisibility(View.GONE);
					id = "buttons_" + i;
					lay = (LinearLayout) findViewById(res.getIdentifier(id, "id",
							getPackageName()));
					lay.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The call button's confirm dialog: CallListener dials (or asks for CALL_PHONE) on yes.
	 */
	public void confirmCall(String phone) {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.phone_call))
				.setMessage(phone)
				.setIcon(android.R.drawable.ic_dialog_dialer)
				.setPositiveButton(android.R.string.yes, new CallListener(this, phone))
				.setNegativeButton(android.R.string.no, null)
				.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up from the map tab returns to home through selectTab(0), which hides the map; up
			// from home closes the screen.
			if (selectedItemId != R.id.navigation_home) {
				selectTab(0);
			} else {
				finish();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
