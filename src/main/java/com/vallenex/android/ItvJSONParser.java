package com.vallenex.android;

import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.JSONParser;
import com.vallenex.android.utils.ItvLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsers are pooled per model class in a shared bin; a parser holds no per-message state, so one
 * instance can parse many messages before it is recycled.
 */
@SuppressWarnings({ "rawtypes" })
public class ItvJSONParser<T> implements JSONParser {
	private static final String TAG = ItvJSONParser.class.getSimpleName();
	
	private final Class<?> _class;
	private Constructor<?> constructor;
	
	private ItvJSONParser(Class<T> clazz) throws NoSuchMethodException {
		_class = clazz;
		// Every model class must declare a public constructor taking (ItvJSONParser, JSONObject);
		// a class without one makes getInstance throw NoSuchMethodException here.
		constructor = _class.getConstructor(new Class<?>[]{ItvJSONParser.class, JSONObject.class});
	}
	
	/**
	 * Parses a JSONObject to an ItvObject instead of a general model.
	 * This method will take your message and create a new object of the type specified by the parser. The parser is of the type that you could get from the static getInstance() method.
	 * @param message The JSONObject to be parsed
	 * @return An ItvObject that is translated from your model
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 * @see #toModel(JSONObject)
	 */
	public ItvObject toItvObject(JSONObject message) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException{
		// Throws ClassCastException when the parser's class does not extend ItvObject.
		return (ItvObject) toModel(message);
	}
	
	/**
	 * Parses a JSONObject to a model specified by the class parameter of this parser.
	 * This method will take your message and create a new model of the type specified by the parser. The parser is of the type that you could get from the static getInstance() method.
	 * @param message The JSONObject to be parsed
	 * @return A model of the class specified
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 * @see #toItvObject(JSONObject)
	 */
	public T toModel(JSONObject message) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// The model receives this parser so it can read its own fields through the key-chain
		// helpers below.
		return (T) constructor.newInstance(new Object[]{this, message});
	}
	
	/**
	 * Follows the variable key arguments to find the String of the final key within the message
	 * @param message The message to parse
	 * @param keys The chain of keys leading to the value, e.g. a, b, c for <pre>{a:{b:{c:...}}}</pre>
	 * If the value exists this method will return it as a String. If any key in the chain is wrong or the value is null an empty string will be returned
	 */
	@Override
	public String getString(JSONObject message, String... keys){
		JSONObject currObj = message;
		try {
			// Every key but the last must lead to a nested object; an empty keys array throws
			// ArrayIndexOutOfBoundsException at the final lookup, which the JSONException handler
			// does not catch.
			for (int i = 0; i < keys.length-1; i++){
				if (currObj != null && currObj.has(keys[i])){
					// optJSONObject yields null for a non-object value, and the null check on the
					// next pass then returns "" instead of throwing.
					currObj = currObj.optJSONObject(keys[i]);	//When it is an object rather then a string
				}else {
					return "";
				}
			}
			// An explicit JSON null gives "" here, unlike optString which would pass it to
			// getString.
			if (currObj != null && currObj.has(keys[keys.length-1]) && !currObj.isNull(keys[keys.length-1])){
				return currObj.getString(keys[keys.length-1]);
			}
			return "";
		} catch (JSONException e) {
			ItvLog.w(TAG, "getString()", e);
			return "";
		}
	}
	
	@Override
	public String optString(JSONObject message, String... keys){
		JSONObject currObj = message;
		try {
			for (int i = 0; i < keys.length-1; i++){
				if (currObj != null && currObj.has(keys[i])){
					currObj = currObj.optJSONObject(keys[i]);	//When it is an object rather then a string
				}else {
					return null;
				}
			}
			// No isNull check, so a JSON null reaches getString, which may throw and return null
			// through the handler.
			if (currObj != null && currObj.has(keys[keys.length-1])){
				return currObj.getString(keys[keys.length-1]);
			}
			return null;
		} catch (JSONException e) {
			ItvLog.d(TAG, "optString()", e);
			return null;
		}
	}
	
	/**
	 * Follows the variable key arguments to find the int value of the final key within the message
	 * @param message The message to parse
	 * @param keys The chain of keys leading to the value, e.g. a, b, c for <pre>{a:{b:{c:...}}}</pre>
	 * If the number exists this method will return the value of the number, if not -1 will be returned.
	 * If the last key is actually a JSONObject, this method will return -1
	 */
	@Override
	public int getInt(JSONObject message, String... keys){
		JSONObject currObj = message;
		try {
			// Unlike getString, a null message or a non-object intermediate value is not guarded:
			// null throws NullPointerException, a non-object throws JSONException and yields -1.
			for (int i = 0; i < keys.length-1; i++){
				if (currObj.has(keys[i])){
					currObj = currObj.getJSONObject(keys[i]);
				}else {
					return -1;
				}
			}
			if (currObj.has(keys[keys.length-1])){
				// A number stored as a string or double is converted by getInt; a value that
				// cannot be converted falls to the handler and yields -1, so -1 cannot be told
				// apart from a stored -1.
				return currObj.getInt(keys[keys.length-1]);
			}
			return -1;
		} catch (JSONException e) {
			ItvLog.d(TAG, "getInt()", e);
			return -1;
		}
	}
	
	/**
	 * Follows the variable key arguments to find the long value of the final key within the message
	 * @param message The message to parse
	 * @param keys The chain of keys leading to the value, e.g. a, b, c for <pre>{a:{b:{c:...}}}</pre>
	 * If the number exists this method will return the value of the number, if not -1 will be returned.
	 */
	@Override
	public long getLong(JSONObject message, String... keys){
		JSONObject currObj = message;
		try {
			for (int i = 0; i < keys.length-1; i++){
				if (currObj.has(keys[i])){
					currObj = currObj.getJSONObject(keys[i]);
				}else {
					return -1L;
				}
			}
			if (currObj.has(keys[keys.length-1])){
				return currObj.getLong(keys[keys.length-1]);
			}
			return -1L;
		} catch (JSONException e) {
			ItvLog.d(TAG, "getLong()", e);
			return -1L;
		}
	}
	
	/**
	 * Follows the variable key arguments to find the boolean value of the final key within the message
	 * @param message The message to parse
	 * @param keys The chain of keys leading to the value, e.g. a, b, c for <pre>{a:{b:{c:...}}}</pre>
	 * If the value exists this method will return its boolean value, if not false will be returned.
	 * If the last key is actually a JSONObject, this method will return the default value.
	 * @see #getBoolean(JSONObject, boolean, String...)
	 */
	@Override
	public boolean getBoolean(JSONObject message, String... keys){
		return getBoolean(message, false, keys);
	}
	
	/**
	 * Functions as the {@link #getBoolean(JSONObject, String...)} method but this can return a custom default value instead of just false
	 * @param message The message to parse
	 * @param defaultValue The value to return if the correct boolean value is not found in the message
	 * @param keys The chain of keys leading to the value, e.g. a, b, c for <pre>{a:{b:{c:...}}}</pre>
	 * If the path exists this method will return its value, if not the default value will be returned.
	 * If the last key is actually a JSONObject, this method will return the default value.
	 */
	@Override
	public boolean getBoolean(JSONObject message, boolean defaultValue, String... keys){
		JSONObject currObj = message;
		try {
			for (int i = 0; i < keys.length-1; i++){
				if (currObj.has(keys[i])){
					// getJSONObject throws on a non-object intermediate value, which ends in
					// defaultValue through the handler.
					currObj = currObj.getJSONObject(keys[i]);
				}else {
					return defaultValue;
				}
			}
			if (currObj.has(keys[keys.length-1])){
				return currObj.getBoolean(keys[keys.length-1]);
			}
			return defaultValue;
		} catch (JSONException e) {
			ItvLog.d(TAG, "getBoolean()", e);
			return defaultValue;
		}
	}
	
	/**
	 * Follows the variable key arguments to find the double value of the final key within the message
	 * @param message The message to parse
	 * @param keys The chain of keys leading to the value, e.g. a, b, c for <pre>{a:{b:{c:...}}}</pre>
	 * If the number exists this method will return the double value of it, if not 0.0 will be returned.
	 * If the last key is actually a JSONObject, this method will return 0.0
	 */
	@Override
	public Double getDouble(JSONObject message, String... keys){
		JSONObject currObj = message;
		try {
			for (int i = 0; i < keys.length-1; i++){
				if (currObj.has(keys[i])){
					currObj = currObj.getJSONObject(keys[i]);
				}else {
					return 0.0;
				}
			}
			if (currObj.has(keys[keys.length-1])){
				return currObj.getDouble(keys[keys.length-1]);
			}
			return 0.0;
		} catch (JSONException e) {
			ItvLog.d(TAG, "getDouble()", e);
			return 0.0;
		}
	}
	
	/**
	 * Safely puts a String under a key of a json object.
	 * @param message The JSONObject into which the key-value pair will be added
	 * @param key The key of the value to be added
	 * @param value The value of the key to be added
	 * 
	 * If the value is null, the key will not be inserted
	 */
	@Override
	public void putString(JSONObject message, String key, String value){
		try {
			message.putOpt(key, value);
		} catch (JSONException e) {
			ItvLog.e(TAG, "putString()", e);
		}
	}
	
	/**
	 * Finds the JSONArray in the message by its variable keys and parses the array into an ItvArray object
	 * @param message The message to parse
	 * @param keys The chain of keys leading to the array, e.g. a, b, c for <pre>{a:{b:{c:["...", "..."]}}}</pre>
	 * If the last key is not an array, but a JSONObject or any other kind of single object, this method will return an empty ItvArray object.
	 * @return The parsed ItvArray array.
	 */
	@Override
	public ItvArray getItvArray(JSONObject message, String... keys){
		String key = "";
		JSONObject currObj = message;
		try {
			// A missing or non-object intermediate key gives an empty ItvArray rather than an
			// exception.
			for (int i = 0; i < keys.length-1; i++){
				key = keys[i];
				currObj = currObj.optJSONObject(key);
				if (currObj == null){
					return new ItvArray();
				}
			}
			key = keys[keys.length-1];
			if (currObj.optJSONArray(key)!=null){
				return new ItvArray(currObj.getJSONArray(key));
			}else {
				return new ItvArray();
			}
		} catch (JSONException e) {
			ItvLog.d(TAG, "getItvArray", e);
			// Only getJSONArray can throw here, so currObj is non-null; the scalar value is passed
			// to ItvArray as a string.
			return new ItvArray(currObj.optString(key));
		}
	}
	
	/**
	 * Follows any amount of keys to find an array.
	 * @param message The message to parse
	 * @param keys The chain of keys leading to the array, e.g. a, b, c for <pre>{a:{b:{c:["...", "..."]}}}</pre>
	 * If an intermediate key holds an array, its first element is followed. If an intermediate key cannot be followed you will get an empty JSONArray object.
	 * If the last key holds a JSONObject, it is returned wrapped in an array; otherwise the value of the last key is returned as a String wrapped in an array.
	 * @return The JSON array that is the result of the parsing.
	 */
	@Override
	public JSONArray getJSONArray(JSONObject message, String... keys) {
		String key = "";
		JSONObject currObj = message;
		try {
			for (int i = 0; i < keys.length-1; i++){
				key = keys[i];
				// An intermediate array is entered through its first element, so {a:[{b:...}]} is
				// followed like {a:{b:...}}.
				JSONObject nextObj = currObj.optJSONObject(key);
				if (nextObj == null){
					JSONArray jsonArr = currObj.optJSONArray(keys[i]);
					if (jsonArr!=null && jsonArr.length()>0){
						nextObj = jsonArr.optJSONObject(0);
					}
				}
				currObj = nextObj;
				if (currObj == null){
					return new JSONArray();
				}
			}
			key = keys[keys.length-1];
			JSONArray resArr = currObj.optJSONArray(key);
			if (resArr!=null){
				return resArr;
			}else {
				// A missing or scalar last key makes getJSONObject throw, so the catch wraps
				// optString's result, which is "" when the key is absent.
				return new JSONArray().put(currObj.getJSONObject(key));
			}
		} catch (JSONException e) {
			// For a missing key the result is [""], a one-element array, not an empty one.
			return new JSONArray().put(currObj.optString(key));
		}
	}
	
	/**
	 * Finds the JSONObject in the message by its variable keys and returns the object. If the last key does not contain an object, you will get back an empty JSONObject
	 * @param message The message to parse
	 * @param keys The chain of keys leading to the object, e.g. a, b, c for <pre>{a:{b:{c:{...}}}}</pre>
	 * This method has a less strict form of parsing.
	 * If any of the keys in the chain is an array, it will try to parse the object within by index zero.
	 * @return The extracted JSONObject.
	 */
	@Override
	public JSONObject getJSONObject(JSONObject message, String... keys){
		JSONObject currObj = message;
		for (int i = 0; i < keys.length-1; i++){
			JSONObject nextObj = currObj.optJSONObject(keys[i]);
			if (nextObj == null){
				JSONArray jsonArr = currObj.optJSONArray(keys[i]);
				if (jsonArr!=null && jsonArr.length()>0){
					nextObj = jsonArr.optJSONObject(0);
				}
			}
			currObj = nextObj;
			if (currObj == null){
				return new JSONObject();
			}
		}
		// Any non-object value, including an array, under the last key gives a new empty
		// JSONObject.
		JSONObject resArr = currObj.optJSONObject(keys[keys.length-1]);
		if (resArr!=null){
			return resArr;
		}else {
			return new JSONObject();
		}
	}

	/** 
	 * Checks to see if the value of the last key is null
	 * @param message The message to parse
	 * @param keys Any amount of keys to get to an item, e.g. a, b, c for <pre>{a:{b:{c:...}}}</pre>
	 * @return boolean True if the item exists in that path and false if not, this method will also check if the object is not a JSONNull
	 */
	@Override
	public boolean has(JSONObject message, String... keys){
		JSONObject currObj = message;
		try {
			for (int i = 0; i < keys.length-1; i++){
				if (currObj.has(keys[i])){
					currObj = currObj.getJSONObject(keys[i]);
				}else {
					return false;
				}
			}
			// isNull is true both for a missing key and for JSON null, so either gives false.
			return !currObj.isNull(keys[keys.length-1]);
		} catch (JSONException e) {
			ItvLog.d(TAG, "has()", e);
			return false;
		}
	}
	
	/**
	 * Recycles the parser back into the parser bin to be used again for the same type of parsing. 
	 */
	void recycle(){
		// The caller must not use this parser after recycling; the bin can hand it out again.
		bin.recycle(this);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	//	Static access
	//////////////////////////////////////////////////////////////////////////////////////////
	
	private static final ParserBin bin = new ParserBin();
	
	@SuppressWarnings("serial")
	private static class ParserBin extends HashMap<Class<?>, ArrayList<ItvJSONParser<?>>> {
		/**
		 * synchronized so two threads never take the same pooled parser; a class with no pooled
		 * parser gets a fresh one.
		 */
		private synchronized <U> ItvJSONParser<U> take(Class<U> clazz) throws NoSuchMethodException{
			ArrayList<ItvJSONParser<?>> list = get(clazz);
			if (list==null || list.size()<=0){
				return new ItvJSONParser<U>(clazz);
			}else {
				// Removing from the head shifts the list, which stays cheap because pools only
				// hold recycled parsers.
				return (ItvJSONParser<U>)list.remove(0);
			}
		}
		
		/**
		 * The bin has no size limit; every recycled parser is kept for its class.
		 */
		private synchronized <U> void recycle(ItvJSONParser<U> parser){
			ArrayList<ItvJSONParser<?>> list = get(parser._class);
			if (list==null){
				list = new ArrayList<ItvJSONParser<?>>();
				put(parser._class, list);
			}
			list.add(parser);
		}
	}
	
	/**
	 * Returns an ItvJSONParser of the U class type, reusing a recycled one if available.
	 * @param <U> A generic model class
	 * @param clazz The class object of U
	 * @return an ItvJSONParser that will cast objects to U
	 */
	public static <U> ItvJSONParser<U> getInstance(Class<U> clazz) throws NoSuchMethodException{
		return bin.take(clazz);
	}
	
	/**
	 * Parses a JSON array, then returns a list of the parsed type.
	 * This method will _NOT_ discriminate between ItvObjectType and the underlying model, it will contain _EVERY_ type from the messages list
	 * 
	 * @param <T> The generic type of the underlying model.
	 * @param message The JSONArray to be parsed where each element is a model
	 * @param clazz The class of the model to be parsed into (the class itself)
	 * @return A list of T objects from the messages list, coming in as a JSONArray
	 * 
	 * @throws JSONException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public static <T> List<T> parseFromArray(JSONArray message, Class<T> clazz) throws JSONException, InvocationTargetException, NoSuchMethodException, IllegalAccessException, InstantiationException{
		List<T> list = new ArrayList<T>();
		ItvJSONParser<T> parser = ItvJSONParser.getInstance(clazz);
		// A non-object element throws JSONException out of the loop, so the parser is not recycled
		// and the partial list is lost.
		for (int i =0; i < message.length(); i++){
			list.add(parser.toModel(message.getJSONObject(i)));
		}
		parser.recycle();
		return list;
	}
	
	/**
	 * Parses a message with a parser obtained as by {@link #getInstance(Class) getInstance}
	 * @param <U> A generic model class
	 * @param clazz The class object of U
	 * @param message The message to parse
	 * @return The object of class U which is parsed from the message
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	public static <U> U parse(Class<U> clazz, JSONObject message) throws NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException{
		// If toModel throws, recycle is skipped and the parser is dropped rather than returned to
		// the bin.
		ItvJSONParser<U> parser = bin.take(clazz);
		U model = parser.toModel(message);
		parser.recycle();
		return model;
	}
	
	/**
	 * Parses any JSONObject containing the basic tag metadata <i>contentType</i> and returns an object of the browse class for that type.
	 * @param <U> The model or class generic
	 * @param message The JSONObject to be parsed. Make sure to match the contentType to what the generic class (U) expects
	 * @return An object of U that is the parsed message
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	public static <U> U parse(JSONObject message) throws NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException{
		return parse(message, true);
	}
	
	/**
	 * Functions the same as the normal parse() method, except you have a chance to control whether or not the object is parsed only for browsing.
	 * Unless otherwise necessary, set browse to true or call the parse(JSONObject message) method without the boolean.
	 * @param <U>
	 * @param message
	 * @param browse True to parse into the browse class of the type, false for its default class
	 * @return The object of class U which is parsed from the message
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	public static <U> U parse(JSONObject message, boolean browse) throws NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException{
		// A missing contentType is looked up as "", and the type's class decides the model, so U
		// must match it or the caller's cast fails.
		ItvObjectType type = ItvObjectType.valueOfOpt(message.optString("contentType"));
		return parse((Class<U>) (browse ? type.browseClass : type.getDefaultClass()), message);
	}
	
	/**
	 * Creates a new parser for the given class, bypassing the parser bin.
	 * @param clazz The class of the object that will be parsed from messages
	 * @return Your parser as a wildcard
	 * @throws NoSuchMethodException
	 */
	public static ItvJSONParser<?> newParser(Class<?> clazz) throws NoSuchMethodException {
		// Parsers built here are not taken from the bin, but recycle still adds them to it.
		return new ItvJSONParser<>(clazz);
	}
}
