/*
 * Builds the disclaimer screen in code as one padded text view, with no layout file.
 */
package dtt.doulaLaborCoach.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dtt.doulaLaborCoach.R;

/**
 * Shows the medical disclaimer.
 */
public class DisclaimerFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView disclaimer = new TextView(getActivity());
        // Padding here is in pixels and the text size below is in scaled sp, the units these
        // setters take.
        disclaimer.setPadding(32, 32, 32, 32);
        disclaimer.setTextSize(18);
        disclaimer.setText(R.string.disclaimertext);
        return disclaimer;
    }
}
