/*
 * Fills a SearchableSpinner from a JSONArray of objects whose keys are values and whose strings
 * are labels. It preselects the entry whose key equals IndexValue. On each pick it stores that key
 * in SelectedValue and hands it to a ServerCallback. Unlike CustomSpinner it has no prompt row, so
 * list positions match the array indexes.
 */
package com.dratebex.zawagapp.LibsG.General;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dratebex.zawagapp.R;
import com.dratebex.zawagapp.View.SpinnerDataForm;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomSearchableSpinner extends SearchableSpinner {
    public String SelectedValue;

    public CustomSearchableSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomSearchableSpinner(Context context) {
        super(context);
    }

    public CustomSearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * The same fill, with a callback that ignores the result.
     */
    public void ToSelectDB(JSONArray Data, String IndexValue) {
        ToSelectDB(Data, IndexValue, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject Object) {
                //do nothing
            }
        });

    }

    public void ToSelectDB(JSONArray Data, String IndexValue, ServerCallback theCallback) {
        // A null or empty array returns here, leaving the previous adapter, listener and
        // SelectedValue in place.
        if (Data == null || Data.length() <= 0) {
            return;
        }
        SelectedValue = "";
        SpinnerDataForm[] items = new SpinnerDataForm[Data.length()];
        JSONObject JSONTemp = null;
        int SelectedINDEX = 0;
        if (Data != null) {
            // One slot per array element, so an object with several keys ends up holding its last
            // key's entry, though any matching key still sets SelectedINDEX. IndexValue must be
            // non-null because equals is called on it.
            for (int i = 0; i < Data.length(); i++) {
                JSONTemp = Data.optJSONObject(i);
                for (Iterator<String> iterator = JSONTemp.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    items[i] = new SpinnerDataForm(JSONTemp.optString(key), key);
                    if (IndexValue.equals(key)) {
                        SelectedINDEX = i;
                    }
                }
            }
            ArrayAdapter<SpinnerDataForm> adapter = new ArrayAdapter<SpinnerDataForm>(this.getContext(), android.R.layout.simple_spinner_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.setAdapter(adapter);
            // An empty IndexValue skips preselection; a non-empty one with no match selects
            // position 0.
            if (!IndexValue.isEmpty()) {
                System.out.println("SelectedINDEX " + IndexValue);
                setSelectionM(SelectedINDEX);
            }

            this.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position maps straight into items because there is no prompt row.
                    SpinnerDataForm item = items[position];
                    String CityValue = item.getValue();
                    SelectedValue = CityValue;
                    theCallback.onSuccess(SelectedValue, new JSONObject());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            setTitle(getContext().getString(R.string.select));
            setPositiveButton(getContext().getString(R.string.back));
        }
    }

    /**
     * Marks the row currently shown with an error and red text; does nothing when the shown view
     * is not a TextView.
     */
    public void setSpinnerError() {
        View selectedView = getSelectedView();
        System.out.println("selectedView " + selectedView);
        if (selectedView != null && selectedView instanceof TextView) {
            this.requestFocus();
            TextView selectedTextView = (TextView) selectedView;
            selectedTextView.setError("error");
            selectedTextView.setTextColor(Color.RED);
        }
    }
}
