/*
 * Replaces the spinner's drop-down with a searchable dialog. onTouchEvent turns a completed tap
 * into performClick, which opens showSearchDialog. The dialog copies the adapter's items, and
 * fillFiltered rebuilds the shown rows on every keystroke while keeping each row's adapter
 * position. A tapped row maps back to that position for setSelection. mSearchDialog keeps at most
 * one dialog, and that dialog is dismissed when the view leaves the window.
 */
package com.dratebex.zawagapp.LibsG.General;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.dratebex.zawagapp.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Spinner whose tap opens a dialog listing the adapter's items under a search field. Typing keeps
 * only the items whose text contains the search text; tapping an item selects it in the spinner,
 * which then reports it through the usual OnItemSelectedListener.
 */
public class SearchableSpinner extends AppCompatSpinner {
    /**
     * Title and button text default to empty, which showSearchDialog reads as no title and the
     * platform Cancel label.
     */
    private String mTitle = "";
    private String mPositiveButtonText = "";
    /**
     * The open dialog, or null; cleared on dismiss and on detach, so a second tap does not open
     * another.
     */
    private AlertDialog mSearchDialog;
    /**
     * Whether the current gesture is still inside the view's bounds; a tap counts only if it
     * started and ended inside.
     */
    private boolean mTouchInside = false;

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchableSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Title of the search dialog.
     */
    public void setTitle(String title) {
        mTitle = title == null ? "" : title;
    }

    /**
     * Text of the dialog's button that closes it without changing the selection.
     */
    public void setPositiveButton(String text) {
        mPositiveButtonText = text == null ? "" : text;
    }

    /**
     * Selects the item at position when the adapter has it; other positions are ignored.
     */
    public void setSelectionM(int position) {
        SpinnerAdapter adapter = getAdapter();
        // Example: with 5 items, positions 0 to 4 are selected, while 5 or -1 return with no
        // change.
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        setSelection(position);
    }

    /**
     * Handles the tap itself, so the platform drop-down never opens.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled spinner passes the event on by returning false and never opens the dialog.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchInside = true;
                setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the bounds during a drag cancels the tap, even if the finger comes back
                // inside before lifting, because only ACTION_DOWN sets mTouchInside again.
                if (event.getX() < 0 || event.getY() < 0 || event.getX() > getWidth() || event.getY() > getHeight()) {
                    mTouchInside = false;
                    setPressed(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (mTouchInside) {
                    performClick();
                }
                mTouchInside = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                mTouchInside = false;
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        // Click listeners and accessibility events, without the platform drop-down.
        if (hasOnClickListeners()) {
            callOnClick();
        }
        // super.performClick is never called, so the click listeners and the accessibility event
        // are sent here by hand.
        sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent.TYPE_VIEW_CLICKED);
        showSearchDialog();
        return true;
    }

    private void showSearchDialog() {
        final SpinnerAdapter adapter = getAdapter();
        // With no items there is no dialog to show.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // A second call while a dialog is showing is ignored, so a double tap opens only one
        // dialog.
        if (mSearchDialog != null && mSearchDialog.isShowing()) {
            return;
        }
        final Context ctx = getContext();

        // Every item with its position in the spinner's adapter.
        final ArrayList<Object> allItems = new ArrayList<Object>();
        // Items are copied once, when the dialog opens; adapter changes made while it is open do
        // not appear in it.
        for (int i = 0; i < adapter.getCount(); i++) {
            allItems.add(adapter.getItem(i));
        }
        // shownPositions.get(i) is the adapter position of dialog row i. Both lists are refilled
        // together, and the ArrayAdapter wraps shownTexts itself, so filtering needs only
        // notifyDataSetChanged.
        final ArrayList<Integer> shownPositions = new ArrayList<Integer>();
        final ArrayList<String> shownTexts = new ArrayList<String>();
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, shownTexts);
        fillFiltered(allItems, "", shownPositions, shownTexts);

        // 16dp in pixels, e.g. 32px at density 2.0; the top padding is half of that.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(ctx);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding / 2, padding, 0);

        final EditText searchField = new EditText(ctx);
        searchField.setSingleLine(true);
        searchField.setInputType(InputType.TYPE_CLASS_TEXT);
        searchField.setHint(R.string.search_for);
        content.addView(searchField, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final ListView listView = new ListView(ctx);
        listView.setAdapter(listAdapter);
        content.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The list is rebuilt from allItems on each change, so deleting characters widens
                // the result again.
                fillFiltered(allItems, s.toString(), shownPositions, shownTexts);
                listAdapter.notifyDataSetChanged();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        if (!mTitle.isEmpty()) {
            builder.setTitle(mTitle);
        }
        builder.setView(content);
        String closeText = mPositiveButtonText.isEmpty() ? ctx.getString(android.R.string.cancel) : mPositiveButtonText;
        builder.setPositiveButton(closeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is translated through shownPositions: e.g. if a query matches
                // only items 2 and 7, tapping row 1 selects adapter position 7.
                if (position >= 0 && position < shownPositions.size()) {
                    setSelection(shownPositions.get(position));
                }
                dialog.dismiss();
            }
        });
        // Clears mSearchDialog only if it still points at this dialog, so a late dismiss cannot
        // clear a newer one.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (mSearchDialog == dialog) {
                    mSearchDialog = null;
                }
            }
        });
        mSearchDialog = dialog;
        dialog.show();
    }

    private static void fillFiltered(ArrayList<Object> allItems, String query,
                                     ArrayList<Integer> positions, ArrayList<String> texts) {
        positions.clear();
        texts.clear();
        // A blank or whitespace-only query matches every item; the query is trimmed, the item text
        // is not.
        String q = normalize(query.trim());
        for (int i = 0; i < allItems.size(); i++) {
            // String.valueOf uses each item's toString (or "null"), and the dialog shows this
            // text, not the spinner's own item views.
            String text = String.valueOf(allItems.get(i));
            if (q.isEmpty() || normalize(text).contains(q)) {
                positions.add(i);
                texts.add(text);
            }
        }
    }

    /**
     * Lower case, with the Arabic letter variants folded (alef forms, teh marbuta, alef maksura),
     * so "اسكندرية" finds "الإسكندرية".
     */
    private static String normalize(String s) {
        String r = s.toLowerCase(Locale.ROOT);
        r = r.replace('\u0623', '\u0627').replace('\u0625', '\u0627').replace('\u0622', '\u0627')
                .replace('\u0629', '\u0647').replace('\u0649', '\u064A');
        return r;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissing before super.onDetachedFromWindow keeps the dialog from outliving the screen
        // that held the spinner.
        if (mSearchDialog != null && mSearchDialog.isShowing()) {
            mSearchDialog.dismiss();
        }
        mSearchDialog = null;
        super.onDetachedFromWindow();
    }
}
