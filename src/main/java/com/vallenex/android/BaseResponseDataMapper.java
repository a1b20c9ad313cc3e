/*
 * Resolves logical field keys to JSON key paths and reads typed values through an ItvJSONParser.
 * Subclasses fill the key map in initResponseMap, which runs from the base constructor, and may
 * register per-key ValueTransformations there or later. valueFor reads a raw value along the
 * mapped path, choosing the parser getter from the runtime class of a default value, and passes it
 * through the key's transformation when one exists.
 */
package com.vallenex.android;

import com.vallenex.android.interfaces.ResponseDataMapper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseResponseDataMapper implements ResponseDataMapper {

    private final HashMap<String, String[]> mKeyMap = new HashMap<String, String[]>();
    /**
     * Created lazily; its null initializer runs before the constructor body, so transformations
     * registered inside initResponseMap are kept.
     */
    private HashMap<String, ValueTransformation<?, ?>> mTransformationMap = null;

    /**
     * initResponseMap runs before any subclass field initializers, so an override must not rely on
     * fields of its own class.
     */
    protected BaseResponseDataMapper() {
        initResponseMap(mKeyMap);
    }

    public abstract void initResponseMap(HashMap<String, String[]> map);

    @Override
    public final String[] getKeyPath(final String key) {
        return mKeyMap.get(key);
    }

    /**
     * Returns defaultValue unchanged when the key is unmapped or its path is absent; otherwise the
     * class of defaultValue picks the getter, and any type outside the eight listed throws
     * IllegalArgumentException.
     */
    private <T> T rawValueFor(final ItvJSONParser<?> p,
            final JSONObject response, final String key, final T defaultValue) {
        final String[] keys = getKeyPath(key);
        if (keys != null && p.has(response, keys)) {
            if (defaultValue instanceof String) {
                return (T) p.getString(response, keys);
            } else if (defaultValue instanceof Integer) {
                return (T) Integer.valueOf(p.getInt(response, keys));
            } else if (defaultValue instanceof Long) {
                return (T) Long.valueOf(p.getLong(response, keys));
            } else if (defaultValue instanceof Double) {
                return (T) p.getDouble(response, keys);
            } else if (defaultValue instanceof Boolean) {
                return (T) Boolean.valueOf(p.getBoolean(response, keys));
            } else if (defaultValue instanceof ItvArray) {
                return (T) p.getItvArray(response, keys);
            } else if (defaultValue instanceof JSONArray) {
                return (T) p.getJSONArray(response, keys);
            } else if (defaultValue instanceof JSONObject) {
                return (T) p.getJSONObject(response, keys);
            } else {
                throw new IllegalArgumentException("default value class "
                        + defaultValue.getClass().getCanonicalName()
                        + " is not a valid type");
            }

        }
        return defaultValue;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T, U> U valueFor(final ItvJSONParser<?> p,
            final JSONObject response, final String key, final U defaultValue) {
        // With a transformation, the caller's defaultValue is ignored: the transformation's
        // defaultRaw chooses the getter type, and its defaultValue is returned when the path is
        // missing.
        final ValueTransformation<T, U> transformation = (ValueTransformation<T, U>) getTransformation(key);
        if(transformation != null) {
            return has(p, response, key) ? transformation.transform(rawValueFor(p, response, key,
                    transformation.defaultRaw)) : transformation.defaultValue;
        }
        return rawValueFor(p, response, key, defaultValue);
    }

    @Override
    public boolean has(final ItvJSONParser<?> p, final JSONObject response,
            final String key) {
        final String[] keys = getKeyPath(key);
        return keys != null && p.has(response, keys);
    }

    /**
     * Checks only that the key is mapped, unlike has, which also requires the path to exist in the
     * response.
     */
    @Override
    public boolean contains(final String key) {
        return mKeyMap.containsKey(key);
    }

    private ValueTransformation<?, ?> getTransformation(final String key) {
        return mTransformationMap == null ? null : mTransformationMap.get(key);
    }

    public final void setTransformation(final String key,
            final ValueTransformation<?, ?> valueTransformation) {
        if(mTransformationMap == null) {
            mTransformationMap = new HashMap<String, ValueTransformation<?, ?>>();
        }
        mTransformationMap.put(key, valueTransformation);
    }

}
