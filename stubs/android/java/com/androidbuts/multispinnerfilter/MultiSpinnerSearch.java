// Stand-in for MultiSelectSpinner (com.androidbuts.multispinnerfilter), written for this app; not the library itself.
package com.androidbuts.multispinnerfilter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A Spinner whose tap opens a dialog with a search box over a multi-choice list of the items.
 * The spinner itself shows whatever adapter the app sets (the app sets a one-line summary).
 * OK writes the checked state back into the same KeyPairBoolData objects and then calls the
 * listener with the whole list (the app reads item 0, its "all" entry, and each isSelected());
 * Cancel leaves the items unchanged.
 */
public class MultiSpinnerSearch extends Spinner {
    private List<KeyPairBoolData> items = new ArrayList<>();
    private MultiSpinnerListener listener;

    public MultiSpinnerSearch(Context context) { super(context, MODE_DIALOG); }

    public MultiSpinnerSearch(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.spinnerStyle, MODE_DIALOG);
    }

    public MultiSpinnerSearch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, MODE_DIALOG);
    }

    /** Keeps a reference to {@code items}; the dialog reads and updates that same list. */
    public void setItems(List<KeyPairBoolData> items, MultiSpinnerListener listener) {
        this.items = items != null ? items : new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        if (!isEnabled()) return false;
        showDialog();
        return true;
    }

    private void showDialog() {
        Context ctx = getContext();
        final boolean[] checked = new boolean[items.size()];
        for (int i = 0; i < checked.length; i++) checked[i] = items.get(i).isSelected();
        final List<Integer> shown = new ArrayList<>();

        final EditText search = new EditText(ctx);
        search.setSingleLine(true);
        search.setHint(android.R.string.search_go);
        final ListView list = new ListView(ctx);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setOnItemClickListener((parent, view, position, id) ->
                checked[shown.get(position)] = list.isItemChecked(position));

        final Runnable refilter = () -> {
            String q = search.getText().toString().trim().toLowerCase(Locale.ROOT);
            shown.clear();
            List<String> names = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                String name = items.get(i).getName() == null ? "" : items.get(i).getName();
                if (q.isEmpty() || name.toLowerCase(Locale.ROOT).contains(q)) {
                    shown.add(i);
                    names.add(name);
                }
            }
            list.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_multiple_choice, names));
            for (int p = 0; p < shown.size(); p++) list.setItemChecked(p, checked[shown.get(p)]);
        };
        search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { refilter.run(); }
        });
        refilter.run();

        LinearLayout box = new LinearLayout(ctx);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad / 2, pad, 0);
        box.addView(search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        box.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        AlertDialog.Builder b = new AlertDialog.Builder(ctx)
                .setView(box)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    for (int i = 0; i < checked.length && i < items.size(); i++) items.get(i).setSelected(checked[i]);
                    if (listener != null) listener.onItemsSelected(items);
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (getPrompt() != null) b.setTitle(getPrompt());
        b.show();
    }
}
