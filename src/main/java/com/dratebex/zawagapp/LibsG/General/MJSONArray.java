package com.dratebex.zawagapp.LibsG.General;

import org.json.JSONArray;
import org.json.JSONException;

public class MJSONArray extends JSONArray {
    //Returns a new array without the element at index; this array is left unchanged
    @Override
    public Object remove(int index) {
        // An index out of range, negative included, gives a full copy.
        JSONArray output = new JSONArray();
        int len = this.length();
        for (int i = 0; i < len; i++) {
            if (i != index) {
                try {
                    output.put(this.get(i));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return output;
    }
}
