/*
 * Stand-in for Apache Cordova's older Android API (the registry serves only later releases):
 * reads res/xml/config.xml, the list of plugin services and their classes.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class Config {
    private static final Map<String, String> plugins = new HashMap<String, String>();

    public static synchronized void init(Activity action) {
        int id = action.getResources().getIdentifier("config", "xml", action.getPackageName());
        if (id == 0) {
            Log.i("Config", "res/xml/config.xml is missing");
            return;
        }
        XmlResourceParser xml = action.getResources().getXml(id);
        try {
            for (int type = xml.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xml.next()) {
                if (type == XmlPullParser.START_TAG && "plugin".equals(xml.getName())) {
                    plugins.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            Log.e("Config", "Error parsing config.xml", e);
        } finally {
            xml.close();
        }
    }

    /** The plugin class of a service, or null. */
    public static synchronized String getPluginClass(String service) {
        return plugins.get(service);
    }
}
