package com.dordafen.currencyconverter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.dordafen.travel.amsterdam.R;

import java.util.HashSet;

import app.currency.AppSettings;
import app.currency.CurrencyAdapter;
import app.currency.LocaleActivity;

/**
 * The currency list (CurrencyAdapter: favourites first, then by "pos") with a search box
 * (CurrencyFilter). Opened from settings (AppSettings.selectingCurrency false) the pick is saved as
 * the home currency, pref "curr_from"; opened from the converter it is returned as extra "currency".
 */
public class CurrencySelector extends LocaleActivity {
    public CurrencyAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency_selector);

        // the starred currencies, saved by the adapter's star button; a copy, as the adapter changes it
        settings.favorites = new HashSet<>(AppSettings.prefs.getStringSet("curr_favs", new HashSet<>()));
        adapter = new CurrencyAdapter(this);

        ListView list = findViewById(R.id.currencies);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> select((String) adapter.getItem(position)));

        EditText search = findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void select(String code) {
        if (!AppSettings.selectingCurrency) {
            AppSettings.prefsEditor.putString("curr_from", code);
            AppSettings.prefsEditor.commit();
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("currency", code));
        }
        finish();
    }
}
