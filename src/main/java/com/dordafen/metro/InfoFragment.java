/*
 * Shows a station info card with a title, an optional subtitle, a distance line and a row of From
 * and To buttons. onCreateView inflates the card, and onViewCreated finds its views and adds the
 * two buttons in code. The setters then update text and visibility. Every setter relies on
 * onViewCreated having run, because the view fields are null before it.
 */
package com.dordafen.metro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dordafen.travel.amsterdam.R;

public class InfoFragment extends Fragment
{
    public LinearLayout buttonsLayout;
    public TextView titleView;
    public TextView subtitleView;
    public TextView kmView;
    public Button fromButton;
    public Button toButton;

    /**
     * An empty or null subtitle hides the line, so the card shrinks instead of leaving a blank
     * gap.
     */
    public final void setSubtitle(String subtitle)
    {
        this.subtitleView.setText(subtitle);
        if((this.subtitleView.getText() == null) || (this.subtitleView.getText().length() <= 0)) {
            this.subtitleView.setVisibility(View.GONE);
        }
        else{
            this.subtitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the title text changes. The subtitle and distance line are shown or hidden from
     * whatever text they already hold, and nothing in this class sets kmView's text.
     */
    public final void setInfo(String title)
    {
        this.titleView.setText(title);
        if((this.subtitleView.getText() == null) || (this.subtitleView.getText().length() <= 0)) {
            this.subtitleView.setVisibility(View.GONE);
        }
        else{
            this.subtitleView.setVisibility(View.VISIBLE);
        }

        if((this.kmView.getText() == null) || (this.kmView.getText().length() <= 0)) {
            this.kmView.setVisibility(View.GONE);
        }
        else{
            this.kmView.setVisibility(View.VISIBLE);
        }
    }

    public final void hideButtons() {
        this.buttonsLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        this.buttonsLayout = (LinearLayout) view.findViewById(R.id.buttons);
        this.titleView = (TextView)view.findViewById(R.id.title);
        this.subtitleView = (TextView)view.findViewById(R.id.subtitle);
        this.kmView = (TextView)view.findViewById(R.id.km);

        // The buttons are built in code, each with layout width MATCH_PARENT and a height of 36dp.
        this.fromButton = new Button(view.getContext());
        this.fromButton.setText("From");
        // Clearing the transformation method turns off any all-caps transformation the theme
        // applies, so the label shows as written.
        this.fromButton.setTransformationMethod(null);
        fromButton.setTypeface(null, Typeface.NORMAL);
        fromButton.setPadding(0,0,0,0);
        this.fromButton.setBackgroundResource(R.drawable.button_semi_bg);
        this.fromButton.setTextColor(Color.parseColor("#FFFFFF"));
        LinearLayout.LayoutParams fromParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(view.getContext(), 36));
        // A 1dp right margin here and a 1dp left margin on To leave a 2dp gap between the buttons.
        fromParams.setMargins(0, 0, dpToPx(view.getContext(), 1), 0);
        this.buttonsLayout.addView(fromButton, fromParams);

        this.toButton = new Button(view.getContext());
        this.toButton.setText("To");
        this.toButton.setTransformationMethod(null);
        toButton.setTypeface(null, Typeface.NORMAL);
        toButton.setPadding(0,0,0,0);
        this.toButton.setBackgroundResource(R.drawable.button_semi_bg);
        this.toButton.setTextColor(Color.parseColor("#FFFFFF"));
        LinearLayout.LayoutParams toParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(view.getContext(), 36));
        toParams.setMargins(dpToPx(view.getContext(), 1), 0,0, 0);
        this.buttonsLayout.addView(toButton, toParams);
    }

    /**
     * Converts density-independent pixels to pixels for this display and truncates the result.
     * Example: at density 2.0, 36dp is 72px; at 1.5, 1dp is 1.5 and becomes 1px.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.info_window, container, false);
    }
}
