/*
 * Holds a date and time string pair, split at construction from one timestamp, writes them to a
 * JSONObject and reads them back under the same keys.
 */
package com.umeng.analytics.a;

import com.umeng.common.Log;

import org.json.JSONObject;

public class n {
    protected final String i_3 = "date";
    protected final String j = "time";

    public String g_2;
    public String h;

    public n() {
        // Current timestamp formatted as "<date> <time>"
        String datetime = com.umeng.common.util.g.a();

        // Needs at least one space in the timestamp, or index 1 throws
        // ArrayIndexOutOfBoundsException.
        g_2 = datetime.split(" ")[0];
        h = datetime.split(" ")[1];
    }

    public boolean a() {
        if (g_2 == null || h == null) {
            Log.b("MobclickAgent", "Date or Time is not initialized");

            return false;
        }

        return true;
    }

    public void b(JSONObject json) throws Exception {
        json.put(i_3, g_2);
        json.put(j, h);
    }

    public void a(JSONObject json) throws Exception {
        g_2 = json.getString(i_3);
        h = json.getString(j);
    }

}
