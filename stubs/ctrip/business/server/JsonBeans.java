package ctrip.business.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Part of the backend stand-in: fills protocol beans (public fields) from JSON. Nested objects
 * become nested beans and arrays become lists of the field's element type. A key with no field
 * is an error, so that a typing slip in data shows.
 */
public class JsonBeans {

    public static <T> T fromJson(JSONObject json, Class<T> type) {
        try {
            T bean = type.newInstance();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Field field;
                try {
                    field = type.getField(key);
                } catch (NoSuchFieldException e) {
                    throw new IllegalArgumentException("no field " + key + " in " + type.getSimpleName());
                }
                field.set(bean, value(json.get(key), field.getType(), field.getGenericType()));
            }
            return bean;
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <T> ArrayList<T> listFromJson(JSONArray array, Class<T> type) {
        ArrayList<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.optJSONObject(i), type));
        }
        return list;
    }

    private static Object value(Object json, Class<?> type, Type genericType) throws JSONException {
        if (type == int.class || type == Integer.class) {
            return ((Number) json).intValue();
        } else if (type == long.class || type == Long.class) {
            return ((Number) json).longValue();
        } else if (type == double.class || type == Double.class) {
            return ((Number) json).doubleValue();
        } else if (type == boolean.class || type == Boolean.class) {
            return json;
        } else if (type == String.class) {
            return String.valueOf(json);
        } else if (List.class.isAssignableFrom(type)) {
            Type elementType = ((ParameterizedType) genericType).getActualTypeArguments()[0];
            JSONArray array = (JSONArray) json;
            ArrayList<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(value(array.get(i), (Class<?>) elementType, elementType));
            }
            return list;
        }
        return fromJson((JSONObject) json, type);
    }
}
