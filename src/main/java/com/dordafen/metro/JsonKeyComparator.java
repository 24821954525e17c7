/*
 * Orders JSON objects by their integer "n" value, largest first, and counts a missing "n" as 0.
 * Example: n = 5 and n = 2 give 2 - 5 = -3, so the object with n = 5 sorts first.
 */
package com.dordafen.metro;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonKeyComparator implements Comparator
{
    public final String key;
    public JsonKeyComparator()
    {
        this.key = "n";
    }

    @Override
    public final int compare(Object first, Object second)
    {
        JSONObject json1 = (JSONObject)first;
        JSONObject json2 = (JSONObject)second;
        int secondN = 0;

        try
        {
            int firstN = json1.has(key) ? json1.getInt(key) : 0;
            if (json2.has(key))
                secondN = json2.getInt(key);
            return secondN - firstN;
        }
        catch(JSONException ex)
        {
            ex.printStackTrace();
        }
        // A value that getInt cannot read is printed, and the pair compares as equal.
        return 0;
    }
}
