/*
 * Looks up UrlData entries by key from the xml resource named "url" in a given installed package.
 * The list is parsed on the first lookup into the static nodes field, which all callers share, and
 * later lookups reuse it. A null or empty list triggers a fresh parse on each lookup, replacing
 * the field.
 */
package com.jalvavo.speedtest.netmaster.nodes;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class NodeLoader {
    public static List<UrlData> nodes;

    /**
     * Returns the first node whose key equals key, or null when none matches or the parse left
     * nodes null. key must be non-null because equals is called on it.
     */
    public static UrlData findNode(Context context, String packageName, String key) {
        UrlData urlData = null;
        if (nodes == null || nodes.isEmpty()) {
            loadNodes(context, packageName);
        }
        if (nodes == null) {
            return null;
        }
        for (UrlData data : nodes) {
            if (key.equals(data.getKey())) {
                urlData = data;
                break;
            }
        }
        return urlData;
    }

    // Reads the "url" xml resource of the given package; every <Node> carries a key and a url attribute.
    private static void loadNodes(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        XmlResourceParser parser = null;
        try {
            Resources res = packageManager.getResourcesForApplication(packageName);
            parser = res.getXml(res.getIdentifier("url", "xml", packageName));
            UrlData data = null;
            // Event types are XmlPullParser constants: 0 START_DOCUMENT creates a new list, 1
            // END_DOCUMENT ends the loop, and 2 START_TAG and 3 END_TAG bracket each Node.
            for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
                switch (eventType) {
                    case 0:
                        nodes = new ArrayList();
                        break;
                    case 2:
                        if ("Node".equals(parser.getName())) {
                            data = new UrlData();
                            // Attributes are read by position, so the key must be the first
                            // attribute and the url the second.
                            data.setKey(parser.getAttributeValue(0));
                            data.setUrl(parser.getAttributeValue(1));
                            break;
                        }
                        break;
                    case 3:
                        if ("Node".equals(parser.getName())) {
                            // Each Node is appended at its end tag; any other element is ignored.
                            nodes.add(data);
                            data = null;
                            break;
                        }
                        break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Every failure is only printed; nodes keeps whatever was built before the error,
            // which can be partial, empty or null.
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The parser is closed on every path, including after a failure.
            if (parser != null) {
                parser.close();
            }
        }
    }
}
