/*
 * Orders JSON objects by their integer "sorting" value, smallest first. Example: 3 and 7 give 3 -
 * 7 = -4, so the object with 3 comes first. If either value is missing or unreadable as an
 * integer, the pair compares as equal.
 */
package com.dordafen.metro;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orders JSON objects by their "sorting" value
 */
public final class SortingComparator implements Comparator
{
    public SortingComparator()
    {
        super();
    }

    @Override
    public final int compare(Object first, Object second)
    {
        int result = 0;
        JSONObject json1 = (JSONObject)first;
        JSONObject json2 = (JSONObject)second;
        try
        {
            result = json1.getInt("sorting") - json2.getInt("sorting");
        }
        catch(JSONException ex)
        {
            ex.printStackTrace();
        }
        return result;
    }
}
