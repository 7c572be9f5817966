/*
 * parse reads only the first JSON value in the text and hands it to convert, which walks objects
 * and arrays recursively so that nested values come back as plain Java collections. For example,
 * {"a":[1,null]} gives a Map with a mapped to a List holding 1 and null.
 */
package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON text into Map (keys in their order), List, String, Number and Boolean values; JSON
 * null becomes null. Text that is not JSON gives null, or the leading word as a String.
 */
public class JsonParser {

    public Object parse(String text) {
        try {
            return convert(new JSONTokener(text).nextValue());
        } catch (JSONException e) {
            // Malformed text returns null instead of throwing, so callers cannot tell it apart
            // from a JSON null.
            return null;
        }
    }

    private Object convert(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map map = new LinkedHashMap();
            for (Iterator keys = object.keys(); keys.hasNext(); ) {
                String key = (String) keys.next();
                map.put(key, convert(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List list = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i)));
            }
            return list;
        }
        // JSON null inside objects and arrays also becomes null, which LinkedHashMap and ArrayList
        // both accept.
        if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }
}
