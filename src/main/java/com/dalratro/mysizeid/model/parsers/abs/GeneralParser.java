/*
 * Base for the JSON parsers: subclasses supply a model class and a per-object mapping, and this
 * class adds string and array entry points, lenient field reads and an id-keyed model cache. The
 * entry points catch JSONException, so malformed input gives null or an empty or partial list
 * instead of an exception. The safeParse helpers replace failures with fixed defaults, and has()
 * is the guard the parsers here use before reading a key.
 */
package com.dalratro.mysizeid.model.parsers.abs;

import android.util.Log;

import com.dalratro.mysizeid.model.models.abs.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GeneralParser<T extends BaseModel> {

    /**
     * Must return a class with an accessible no-argument constructor, because the cache lookup
     * instantiates it by reflection.
     */
    protected abstract Class getType();

    protected T getObjectFromCache(JSONObject json) {
        return getObjectFromCache(json, null);
    }

    private T getObjectFromCache(JSONObject json, Long id) {
        try {
            // A new instance is created on every call only to reach its cache; it is kept only if
            // no cached object has this id.
            T objectFromCache = (T) getType().newInstance();

            if (id == null)
                id = safeParseLong(json, "id");

            BaseModel cachedObject = objectFromCache.getInstanceOfCache().getObjectById(id);
            if (cachedObject == null) {
                // A new object gets its id and is registered before the caller fills its fields,
                // so the caller changes the cached copy in place.
                objectFromCache.setId(id);
                objectFromCache.getInstanceOfCache().addObject(objectFromCache);
            } else
                objectFromCache = (T) cachedObject;
            return objectFromCache;
        } catch (Exception e) {
            if(e.getMessage()!=null) {
                Log.d("Exception: ", e.toString());
            }
        }
        // Any failure, including reflection errors, ends here with null.
        return null;
    }


    /**
     * Example: "a" gives 7*31+97 = 314.
     */
    protected long getHash(String s) {
        // accumulated as int, so it wraps around before being widened
        int hash = 7;
        for (int i = 0; i < s.length(); i++) {
            hash = hash * 31 + s.charAt(i);
        }
        return hash;
    }


    public List<T> parseObjectList(String jsonArray) {
        List<T> list = new ArrayList<>();
        try {
            return parseObjectList(new JSONArray(jsonArray));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when the text is not a JSON array, and returns the empty list.
        return list;
    }

    public List<T> parseObjectList(JSONArray array) {
        List<T> list = new ArrayList<>();

        int arrayLength;
        try {
            arrayLength = array.length();

            for (int i = 0; i < arrayLength; i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                list.add(parseSingleObject(jsonObject));
            }
        } catch (JSONException e) {
            // A failing element stops the loop, and the elements parsed before it are still
            // returned; if element 2 of 3 is not an object, the list has one item.
            e.printStackTrace();
        }

        return list;
    }

    protected abstract T parseSingleObject(JSONObject jsonObject) throws JSONException, IllegalAccessError;

    public T parseSingleObject(String json) {
        T object = null;
        try {
            object = parseSingleObject(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null when the text is not a JSON object or the mapping throws JSONException.
        return object;
    }


    public Long safeParseLong(JSONObject jsonObject, String name) {
        try {
            return jsonObject.getLong(name);
        } catch (Exception ex) {
            if(ex.getMessage()!=null) {
                Log.d("Exception: ", ex.toString());
            }
            // Missing or non-numeric values return 1, not 0.
            return 1L;
        }
    }


    public String safeParseString(JSONObject jsonObject, String name) {
        // isNull is true both for a missing key and for JSON null, so both give null.
        if (jsonObject.isNull(name))
            return null;

        try {
            return jsonObject.getString(name);
        } catch (Exception ex) {
            if(ex.getMessage()!=null) {
                Log.d("Exception: ", ex.toString());
            }
            return "";
        }
    }

    public Integer safeParseInt(JSONObject jsonObject, String name) {
        try {
            return jsonObject.getInt(name);
        } catch (Exception ex) {
            if(ex.getMessage()!=null) {
                Log.d("Exception: ", ex.toString());
            }
            return 0;
        }
    }


    public Double safeParseDouble(JSONObject jsonObject, String name) {
        try {
            return jsonObject.getDouble(name);
        } catch (Exception ex) {
            if(ex.getMessage()!=null) {
                Log.d("Exception: ", ex.toString());
            }
            return 0.0;
        }
    }


    public Boolean safeParseBoolean(JSONObject jsonObject, String name) {
        try {
            return jsonObject.getBoolean(name);
        } catch (Exception ex) {
            // Unlike the other helpers, this one logs every failure, even when the message is
            // null.
            Log.d("Exception: ", ex.toString());
            return false;
        }
    }

    public boolean has(JSONObject jsonObject, String key) {
        // True only when the key exists and its value is not JSON null.
        return !jsonObject.isNull(key);
    }

}
