/*
 * Spinner that builds its list from JSON objects whose keys are values and whose strings are
 * labels. Position 0 always holds a grey, unpickable "select" prompt with value "-1". ToSelect
 * gives every key of every object its own row, while ToSelectDB gives one row per array element.
 * Both reset SelectedValue to "0", preselect the row whose key equals IndexValue and keep
 * SelectedValue in step through a listener. Dropdown rows are centred and sized by dp, and
 * setSpinnerError highlights the shown row in red.
 */
package com.dratebex.zawagapp.LibsG.General;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

import com.dratebex.zawagapp.R;
import com.dratebex.zawagapp.View.SpinnerDataForm;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomSpinner extends AppCompatSpinner {
    /**
     * The chosen key: "" before any fill, and "0" after a fill until a row is preselected or
     * picked.
     */
    public String SelectedValue = "";
    /**
     * Dropdown text size: the LTD_TXTINPUT dimension converted from pixels back to dp, e.g. 48 px
     * at density 3.0 gives 16. Both constructors set it.
     */
    private int dp;

    /**
     * Goes through the two-argument constructor so dp is set on this path too.
     */
    public CustomSpinner(Context context) {
        this(context, null);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float dim = getResources().getDimension(R.dimen.LTD_TXTINPUT);
        // The int cast truncates, so 50 px at density 3.0 gives 16.67 and becomes 16.
        dp = (int) (dim / getResources().getDisplayMetrics().density);
    }


    /**
     * Array size is the key count of all the objects plus one for the prompt, so Data must be
     * non-null. The keys of every object follow each other in one list.
     */
    public void ToSelect(JSONArray Data, String IndexValue) {
        // Stays "0" until an entry is preselected or picked; the prompt never sets it.
        SelectedValue = "0";
        // Counts keys across all objects. For example, [{a,b},{c}] gives 3, so items gets 4 slots
        // counting the prompt.
        int ArrayLen = 0;
        for (int i = 0; i < Data.length(); i++) {
            ArrayLen += Data.optJSONObject(i).length();
        }
        SpinnerDataForm[] items = new SpinnerDataForm[ArrayLen + 1];
        items[0] = new SpinnerDataForm(getContext().getString(R.string.select), "-1");
        JSONObject JSONTemp = null;
        int SelectedINDEX = 0;
        if (Data != null) {
            // j walks the slots after the prompt, one per key in iteration order; a key repeated
            // across objects leaves SelectedINDEX on its last row.
            int j = 1;
            for (int i = 0; i < Data.length(); i++) {
                JSONTemp = Data.optJSONObject(i);
                for (Iterator<String> iterator = JSONTemp.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    items[j] = new SpinnerDataForm(JSONTemp.optString(key), key);
                    if (IndexValue.equals(key)) {
                        SelectedINDEX = j;
                    }
                    j++;
                }
            }
            ArrayAdapter<SpinnerDataForm> adapter = new ArrayAdapter<SpinnerDataForm>(this.getContext(), R.layout.customspinneritem, items) {
                @Override
                public boolean isEnabled(int position) {
                    if (position == 0) {
                        return false;
                    }
                    return true;
                }

                @Override
                public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    // Rows can be recycled, so both colour branches are needed to undo the grey of
                    // a reused prompt row. setTextSize(int) takes the number in sp.
                    View mView = super.getDropDownView(position, convertView, parent);
                    TextView mTextView = (TextView) mView;
                    mTextView.setTextSize(dp);
                    mTextView.setGravity(Gravity.CENTER);
                    mTextView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                    if (position == 0) {
                        // Set the disable item text color
                        mTextView.setTextColor(Color.GRAY);
                    } else {
                        mTextView.setTextColor(Color.BLACK);
                    }
                    return mView;
                }
            };
            adapter.setDropDownViewResource(R.layout.customspinneritemdropdown);
            this.setAdapter(adapter);
            // SelectedValue is set here directly instead of waiting for the listener, so it is
            // right even before any selection event arrives.
            if (SelectedINDEX > 0) {
                this.setSelection(SelectedINDEX);
                SelectedValue = items[SelectedINDEX].getValue();
            }
            this.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A position-0 event leaves SelectedValue as it was, so it can never become
                    // the prompt's "-1".
                    if (position > 0) {
                        SpinnerDataForm item = items[position];
                        String CityValue = item.getValue();
                        SelectedValue = CityValue;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        }
    }

    /**
     * Data must be non-null, because its length is read before the null check. Row i+1 shows
     * object i, and an object with several keys keeps only its last key in that row.
     */
    public void ToSelectDB(JSONArray Data, String IndexValue) {
        SelectedValue = "0";
        SpinnerDataForm[] items = new SpinnerDataForm[Data.length() + 1];
        items[0] = new SpinnerDataForm(getContext().getString(R.string.select), "-1");
        JSONObject JSONTemp = null;
        int SelectedINDEX = 0;
        if (Data != null) {
            for (int i = 0; i < Data.length(); i++) {
                JSONTemp = Data.optJSONObject(i);
                for (Iterator<String> iterator = JSONTemp.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    items[i + 1] = new SpinnerDataForm(JSONTemp.optString(key), key);
                    if (IndexValue.equals(key)) {
                        SelectedINDEX = i + 1;
                    }
                }
            }
            ArrayAdapter<SpinnerDataForm> adapter = new ArrayAdapter<SpinnerDataForm>(this.getContext(), R.layout.customspinneritem, items) {
                @Override
                public boolean isEnabled(int position) {
                    if (position == 0) {
                        return false;
                    }
                    return true;
                }

                @Override
                public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    View mView = super.getDropDownView(position, convertView, parent);
                    TextView mTextView = (TextView) mView;
                    mTextView.setTextSize(dp);
                    mTextView.setGravity(Gravity.CENTER);
                    mTextView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                    if (position == 0) {
                        // Set the disable item text color
                        mTextView.setTextColor(Color.GRAY);
                    } else {
                        mTextView.setTextColor(Color.BLACK);
                    }
                    return mView;
                }
            };
            adapter.setDropDownViewResource(R.layout.customspinneritemdropdown);
            this.setAdapter(adapter);

            if (SelectedINDEX > 0) {
                this.setSelection(SelectedINDEX);
                SelectedValue = items[SelectedINDEX].getValue();
            }
            this.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Unlike ToSelect there is no position guard, so a position-0 event sets
                    // SelectedValue to the prompt's "-1".
                    SpinnerDataForm item = items[position];
                    String CityValue = item.getValue();
                    SelectedValue = CityValue;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        }
    }

    /**
     * Works the same as in CustomSearchableSpinner: it flags the shown row only when that row is a
     * TextView.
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
