package com.dordafen.currencyconverter;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordafen.travel.amsterdam.R;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import app.currency.AppSettings;
import app.currency.LocaleActivity;

/**
 * The currency converter, opened from the home grid with AppSettings filled by TabMainFragment:
 * converts the typed amount from one currency to another with the stored rates (AppSettings
 * cachedData "x", every rate against one common base). The local currency (AppSettings.localCurrency
 * holds config "currency_name") is converted into the home currency (pref "curr_from") or USD.
 */
public class MainActivity extends LocaleActivity {
    public static final int REQUEST_FROM = 1;
    public static final int REQUEST_TO = 2;

    public String fromCode;
    public String toCode;
    public EditText amountView;

    /** amount in "from" expressed in "to": rates are units per one unit of the common base. */
    public static double convert(double amount, String from, String to) throws JSONException {
        JSONObject rates = AppSettings.cachedData.getJSONObject("x");
        return amount / rates.getJSONObject(from).getDouble("rate") * rates.getJSONObject(to).getDouble("rate");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency_converter);

        fromCode = AppSettings.localCurrency;
        toCode = AppSettings.prefs.getString("curr_from", "");
        if (toCode.length() == 0 || toCode.equals(fromCode)) {
            toCode = "USD".equals(fromCode) ? "EUR" : "USD";
        }
        if (savedInstanceState != null) {
            fromCode = savedInstanceState.getString("from", fromCode);
            toCode = savedInstanceState.getString("to", toCode);
        }

        amountView = findViewById(R.id.amount);
        amountView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                update();
            }
        });
        findViewById(R.id.fromRow).setOnClickListener(v -> pick(REQUEST_FROM));
        findViewById(R.id.toRow).setOnClickListener(v -> pick(REQUEST_TO));
        findViewById(R.id.graphButton).setOnClickListener(v -> startActivity(
            new Intent(this, GraphActivity.class).putExtra("from", fromCode).putExtra("to", toCode)));
        findViewById(R.id.mapButton).setOnClickListener(v -> startActivity(new Intent(this, MapActivity.class)));
        update();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("from", fromCode);
        outState.putString("to", toCode);
    }

    /** Opens the currency list; its pick comes back to onActivityResult. */
    public void pick(int requestCode) {
        AppSettings.selectingCurrency = true;
        startActivityForResult(new Intent(this, CurrencySelector.class), requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getStringExtra("currency") == null) {
            return;
        }
        if (requestCode == REQUEST_FROM) {
            fromCode = data.getStringExtra("currency");
        } else if (requestCode == REQUEST_TO) {
            toCode = data.getStringExtra("currency");
        }
        update();
    }

    /** Shows both currencies and the converted amount, formatted by AppSettings.formatAmount. */
    public void update() {
        showCurrency(fromCode, R.id.fromFlag, R.id.fromCode, R.id.fromName);
        showCurrency(toCode, R.id.toFlag, R.id.toCode, R.id.toName);
        TextView result = findViewById(R.id.result);
        TextView rate = findViewById(R.id.rate);
        double amount = 0;
        try {
            amount = Double.parseDouble(amountView.getText().toString().replace(',', '.'));
        } catch (NumberFormatException e) {
            // an empty or unfinished amount converts as 0
        }
        try {
            result.setText(AppSettings.formatAmount(convert(amount, fromCode, toCode)) + " " + displayCode(toCode));
            rate.setText("1 " + displayCode(fromCode) + " = " + AppSettings.formatAmount(convert(1, fromCode, toCode))
                + " " + displayCode(toCode));
        } catch (Exception e) {
            // no rates stored yet (no update downloaded), or a currency without a rate
            result.setText("");
            rate.setText(R.string.no_rates);
        }
    }

    /** The code as the list shows it: the "id" of the currency without its "x" marks. */
    public static String displayCode(String code) {
        JSONObject currency = currencyData(code);
        return currency == null ? code : currency.optString("id", code).replace("x", "");
    }

    public static JSONObject currencyData(String code) {
        JSONObject currencies = AppSettings.cachedData == null ? null : AppSettings.cachedData.optJSONObject("c");
        return currencies == null ? null : currencies.optJSONObject(code);
    }

    public void showCurrency(String code, int flagId, int codeId, int nameId) {
        ((TextView) findViewById(codeId)).setText(displayCode(code));
        JSONObject currency = currencyData(code);
        ((TextView) findViewById(nameId)).setText(currency == null ? "" : settings.getLocalizedName(currency));
        ImageView flag = findViewById(flagId);
        // flags are the same assets as in the currency list, with the launcher icon when missing
        try (InputStream in = getAssets().open("app_images/" + (currency == null ? code : currency.optString("id", code)) + ".png")) {
            flag.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            flag.setImageResource(R.mipmap.ic_launcher);
        }
    }
}
