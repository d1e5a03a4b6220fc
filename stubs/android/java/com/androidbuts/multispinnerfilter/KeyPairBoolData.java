// Stand-in for MultiSelectSpinner (com.androidbuts.multispinnerfilter), written for this app; not the library itself.
package com.androidbuts.multispinnerfilter;

/** One entry of a MultiSpinnerSearch: an id, a display name and a selected flag. */
public class KeyPairBoolData {
    private long id;
    private String name;
    private boolean selected;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
