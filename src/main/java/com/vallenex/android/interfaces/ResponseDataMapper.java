/*
 * Defines how raw JSON values are turned into Java values for an ItvJSONParser: key paths for a
 * key, presence checks, and typed lookups that fall back to a given default. Two shared constants,
 * an empty JSONObject and an empty JSONArray whose put methods throw, can be handed out as
 * defaults. ValueTransformation pairs a raw default with a converted default and the conversion
 * between them.
 */
package com.vallenex.android.interfaces;

import com.vallenex.android.ItvJSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An entity capable of remapping/transforming raw JSON values into usable JAVA values
 */

public interface ResponseDataMapper
{
    /**
     * This one instance is shared by every user of the interface, so every put overload and putOpt
     * throws IllegalStateException instead of writing.
     */
    JSONObject DEFAULT_JSON_OBJECT = new JSONObject()
    {
        @Override
        public JSONObject put(String name, boolean value) throws JSONException
        {
            // IllegalStateException is unchecked, so a caller holding this under the JSONObject
            // type gets a runtime failure rather than a JSONException it may already catch.
            throw new IllegalStateException("ResponseDataMapper.DEFAULT_JSON should not be modified");
        }

        @Override
        public JSONObject put(String name, double value) throws JSONException
        {
            throw new IllegalStateException("ResponseDataMapper.DEFAULT_JSON should not be modified");
        }

        @Override
        public JSONObject put(String name, int value) throws JSONException
        {
            throw new IllegalStateException("ResponseDataMapper.DEFAULT_JSON should not be modified");
        }

        @Override
        public JSONObject put(String name, long value) throws JSONException
        {
            throw new IllegalStateException("ResponseDataMapper.DEFAULT_JSON should not be modified");
        }

        @Override
        public JSONObject put(String name, Object value) throws JSONException
        {
            throw new IllegalStateException("ResponseDataMapper.DEFAULT_JSON should not be modified");
        }

        @Override
        public JSONObject putOpt(String name, Object value) throws JSONException
        {
            throw new IllegalStateException("ResponseDataMapper.DEFAULT_JSON should not be modified");
        }
    };

    /**
     * Blocks both the indexed and the appending put overloads, so neither setting a slot nor
     * adding to the end changes the shared empty array.
     */
    JSONArray DEFAULT_JSON_ARRAY = new JSONArray()
    {
        @Override
        public JSONArray put(int index, boolean value) throws JSONException
        {
            throw new IllegalStateException("ResponseDataMapper.DEFAULT_JSON_ARRAY should not be modified");
        }

        @Override
        public JSONArray put(int index, double value) throws JSONException
        {
            throw new IllegalStateException("ResponseDataMapper.DEFAULT_JSON_ARRAY should not be modified");
        }

        @Override
        public JSONArray put(int index, int value) throws JSONException
        {
            throw new IllegalStateException("ResponseDataMapper.DEFAULT_JSON_ARRAY should not be modified");
        }

        @Override
        public JSONArray put(int index, long value) throws JSONException
        {
            throw new IllegalStateException("ResponseDataMapper.DEFAULT_JSON_ARRAY should not be modified");
        }

        @Override
        public JSONArray put(int index, Object value) throws JSONException
        {
            throw new IllegalStateException("ResponseDataMapper.DEFAULT_JSON_ARRAY should not be modified");
        }

        @Override
        public JSONArray put(boolean value) {
            throw new IllegalStateException("ResponseDataMapper.DEFAULT_JSON_ARRAY should not be modified");
        }

        // Among the appending overloads only this one keeps the throws clause, matching the base
        // put(double), which declares JSONException for NaN and infinite values.
        @Override
        public JSONArray put(double value) throws JSONException
        {
            throw new IllegalStateException("ResponseDataMapper.DEFAULT_JSON_ARRAY should not be modified");
        }

        @Override
        public JSONArray put(int value) {
            throw new IllegalStateException("ResponseDataMapper.DEFAULT_JSON_ARRAY should not be modified");
        }

        @Override
        public JSONArray put(long value) {
            throw new IllegalStateException("ResponseDataMapper.DEFAULT_JSON_ARRAY should not be modified");        }

        @Override
        public JSONArray put(Object value) {
            throw new IllegalStateException("ResponseDataMapper.DEFAULT_JSON_ARRAY should not be modified");
        }
    };

    /**
     * Default raw value, default value and transform. A part of the transformation process
     */
    abstract class ValueTransformation<T, U>
    {
        /**
         * Maps the empty raw default to false and any non-empty string to true. So "" gives false,
         * while "false" and "0" give true; a null argument throws NullPointerException from
         * isEmpty.
         */
        public static final ValueTransformation<String, Boolean> STRING_BOOLEAN = new ValueTransformation<String, Boolean>("", false)
        {
            @Override
            public Boolean transform(String from)
            {
                return !from.isEmpty();
            }
        };
        /**
         * Both defaults are public and final. For STRING_BOOLEAN, transform(defaultRaw) gives
         * defaultValue, since "" maps to false.
         */
        final public T defaultRaw;
        final public U defaultValue;

        public ValueTransformation(final T defaultRaw, final U defaultValue)
        {
            this.defaultRaw = defaultRaw;
            this.defaultValue = defaultValue;
        }

        public abstract U transform(T from);
    }

    String[] getKeyPath(String key);
    boolean contains(String keyPath);


    boolean has(ItvJSONParser<?> parser, JSONObject from, String key);

    /**
     * Extract a value of a required type from a {@code JSONObject} by a provided key
     * @param parser the parser requesting the value
     * @param from {@code JSONObject} to extract value from
     * @param key key representing the value
     * @param defaultValue default value of the requested type
     * @param <U> required type of the returned value
     * @return the value represented by the requested key
     */
    <T, U> U valueFor(ItvJSONParser<?> parser, JSONObject from, String key, U defaultValue);
}
