/*
 * Walks a dot-separated path such as "games.[0].id" through nested Maps, Lists and public fields;
 * a bracketed segment is a List index, and any null step or failed field lookup yields null.
 */
package app.core;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public abstract class JsonPath {

	public static Object resolvePath(Object obj, String path) {
		String[] pathElements = path.split("\\.");
		for (int i = 0; i < pathElements.length; i++) {
			String elem = pathElements[i];
			if (obj == null) {
				return null;
			}
			if (elem.startsWith("[")) {
				String value = elem.substring(1, elem.length() - 1);
				Integer idx = Integer.valueOf(value);
				obj = ((List) obj).get(idx);
			} else if (obj instanceof Map) {
				obj = ((Map) obj).get(elem);
			} else {
				Field f = null;
				try {
					f = obj.getClass().getField(elem);
					obj = f.get(obj);
				} catch (Exception e) {
					return null;
				}
			}
		}
		return obj;
	}

}
