package com.vallenex.android;

import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.JSONSerializable;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.ListUtils;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * An ArrayList typed with the CommonInfo item that can easily parse itself from and package itself into a JSONArray. 
 */
public class ItvList<E extends CommonInfo> extends ArrayList<E> {
	private static final String TAG = ItvList.class.getSimpleName();

	private static final long serialVersionUID = 3835309256376248672L;
	/**
	 * GENERIC items are dropped by default; pass NO_IGNORE_TYPES to keep every item.
	 */
	private final static ItvObjectType[] DEFAULT_IGNORE_TYPES = new ItvObjectType[]{ItvObjectType.GENERIC};
	public static final ItvObjectType[] NO_IGNORE_TYPES = new ItvObjectType[]{};
	
	/**
	 * Shared mutable instance; adding to it changes it for every user.
	 */
	public static final ItvList EMPTY_LIST = new ItvList();
	public static final ItvList[] EMPTY_MATRIX = new ItvList[]{};
	
	//////////////////////////////////////////////////////////////////////////////////////////
	//	Constructors
	//////////////////////////////////////////////////////////////////////////////////////////
	
	public ItvList(){
		super();
	}
	
	public ItvList(int capacity){
		super(capacity);
	}
	
	@SuppressWarnings("unchecked")
	public ItvList(Collection<? extends E> coll){
		super((Collection<E>) coll);
	}
	
	/**
	 * A null array gives an empty list; null elements are added as they are.
	 */
	public ItvList(E[] array){
		if (array!=null){
			for (E s : array){
				add(s);
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	//	FROM JSON Parsing
	//////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Parses a JSONArray into a list of objects of the class passed in. You are able to select which object types to ignore while being parsed.
	 * @param <T>
	 * @param message The JSONArray to parse containing whatever objects correspond to the passed in class
	 * @param clazz The class into which each element is parsed
	 * @param ignore Objects with these type codes will not be added to the list
	 * @return This list with the parsed objects added
	 */
	@SuppressWarnings("unchecked")
	public <T extends E> ItvList<E> parseFromJSONArray(JSONArray message, Class<T> clazz, ItvObjectType[] ignore){
		try {
			// One parser is reused for the whole array and recycled once at the end.
			ItvJSONParser<T> parser = ItvJSONParser.getInstance(clazz);
			for (int i = 0; i < message.length(); i++){
				try {
					// A cast failure throws ClassCastException, which is not caught here and ends
					// the whole parse.
					E o = (E) parser.toItvObject(message.getJSONObject(i));
					ItvObjectType type = o.getType();
					//Keep the item only if its type is not in the ignore list
					boolean bool = true;
					// An empty ignore array keeps every item.
					for (ItvObjectType objType : ignore){
						bool = !(objType==type);
						if (!bool){
							break;
						}
					}
					if (bool){
						add(o);
					}
				} catch (JSONException | IllegalArgumentException | InvocationTargetException e ){
					//Items that fail to parse are skipped
					ItvLog.e(TAG, e.toString() + " " + clazz.getSimpleName());
				}
			}
			// Skipped if an IllegalAccessException or InstantiationException leaves the loop, so
			// the parser is not returned to the bin.
			parser.recycle();
		} catch (IllegalAccessException e) {
			ItvLog.e(TAG, e.toString());
		} catch (InstantiationException e) {
			ItvLog.e(TAG, e.toString());
		} catch (NoSuchMethodException e) {
			ItvLog.e(TAG, "failed to obtain a parser for " + clazz.getCanonicalName() + " " + e.toString());
		}
		// Items parsed before a fatal error stay in the list.
		return this;
	}
	
	/**
	 * Parses every element into the given class, skipping items of the GENERIC type
	 */
	public <T extends E> ItvList<E> parseFromJSONArray(JSONArray message, Class<T> clazz){
		return parseFromJSONArray(message, clazz, DEFAULT_IGNORE_TYPES);
	}
	
	/**
	 * This parse call will try the browse versions of content if possible
	 */
	public ItvList<E> parseFromJSONArray(JSONArray message){
		return parseFromJSONArray(message, true);
	}
	
	public ItvList<E> parseFromJSONArray(JSONArray message, boolean browse){
		for (int i = 0; i < message.length(); i++){
			try {
				// Each element picks its own class from its contentType, so the list may mix model
				// classes.
				add((E) ItvJSONParser.parse(message.getJSONObject(i), browse));
			} catch (JSONException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | IllegalAccessException | InstantiationException e ){
				//Items that fail to parse are skipped
				ItvLog.e(TAG, e.toString());
			}
		}
		return this;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	//	TO JSON Parsing (JSONSerializable)
	//////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Packages this list of items into a JSONArray. If any of the items in this list is not JSONSerializable, then throw a JSONException
	 * @throws JSONException
	 * @see #toJSONArray(List)
	 */
	public JSONArray toJSONArray() throws JSONException{
		return toJSONArray(this);
	}
	
	/**
	 * Packages the given list of items into a JSONArray. If any of the items in the list is not JSONSerializable, then throw a JSONException
	 * @throws JSONException
	 */
	public static JSONArray toJSONArray(List<?> o) throws JSONException{
		JSONArray esArr = new JSONArray();
		for (Object item : o){
			if (item instanceof JSONSerializable){
				esArr.put(((JSONSerializable)item).toJSON());
			}else {
				// Items already put stay only in the local array, which is discarded; a null item
				// throws NullPointerException instead.
				throw new JSONException(item.getClass().getSimpleName() + " does not implement JSONSerializable");
			}
		}
		return esArr;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	//	End JSON Parsing
	//////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Index queries of the list objects with a uri instance should be done here
	 * @param uri The identifying uri
	 * @return The index of the uri in the list
	 */
	public int indexOfUri(String uri){
		return ListUtils.indexOfUri(this, uri);
	}
	
	/**
	 * Finds the CommonInfo by the title and returns it, if any.
	 * @param title For which the CommonInfo will be searched
	 * @return The CommonInfo with the corresponding title, if any, null if not
	 */
	public CommonInfo getByTitle(String title){
		for (int i = 0; i < size(); i++){
			// A null title on an item throws NullPointerException; only the first match is
			// returned.
			if (get(i).getTitle().equals(title)){
				return get(i);
			}
		}
		return null;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	//	Tier I List Joining Methods
	//////////////////////////////////////////////////////////////////////////////////////////	
	
	/**
	 * Returns an array of all of the objects from the list
	 */
	@Override
	public CommonInfo[] toArray(){
		CommonInfo[] result = new CommonInfo[size()];
		for (int i = 0; i < result.length; i++){
			result[i] = this.get(i);
		}
		return result;
	}
	
	/**
	 * This method will return an array of type {@link Class clazz} holding the items of this list.
	 * Please be sure that the clazz in the parameter is the same type as E or else you could receive a runtime exception.
	 * @param clazz The class of the type that will be returned
	 * @return An array of objects of the type clazz
	 */
	@SuppressWarnings("unchecked")
	public E[] toCastArray(Class<? extends E> clazz){
		// Throws ArrayStoreException if an item is not an instance of clazz.
		E[] result = (E[]) Array.newInstance(clazz, size());
		for (int i = 0; i < size(); i++){
			result[i] = this.get(i);
		}
		return result;
	}
	
	/**
	 * Adds all the elements in the specified list starting at the specified index, keeping their order.
	 * @param index Index at which to insert the first element from the specified collection
	 * @param collection Elements to be inserted into this List of the specified type
	 * @param ignoreDuplicates Set to true to add items even if this list already contains them, or false to skip those items
	 */
	public void addAll(int index, ItvList<E> collection, boolean ignoreDuplicates){
		// Walking backwards while inserting at the same index keeps the source order: [a,b] at
		// index 0 gives a then b first.
		for (int i = collection.size()-1; i >=0; i--){
			CommonInfo item = collection.get(i);
			// The flag is inverted from its name: true adds duplicates, false skips items this
			// list already contains by equals.
			if (ignoreDuplicates || !contains(item)){
				add(index,(E) item);
			}
		}
	}
	
	/**
	 * Adds all the elements from a list to the end of this list
	 * @param collection The list to be appended to this one
	 * @param ignoreDuplicates Set to true to add items even if this list already contains them, or false to skip those items
	 */
	public void addAll(ItvList<E> collection, boolean ignoreDuplicates){
		addAll(size(), collection, ignoreDuplicates);
	}
	
	/**
	 * Adds all the elements from a list to the end of this list that match the types passed in
	 * @param collection The list to be appended to the end of this list if the types match
	 * @param types The types of the items to be added
	 */
	public void addAll(ItvList<E> collection, ItvObjectType... types){
		for (E item : collection){
			boolean accept = false;
			// An empty types list adds nothing.
			for (ItvObjectType type : types){
				if (type==item.getType()){
					accept = true;
					break;
				}
			}
			if (accept){
				add(item);
			}
		}
	}
	/**
	 * Removes all the items that have one of the types
	 * @param types The types of objects that need to be removed
	 */
	public void removeAllWithType(ItvObjectType ... types){
		// The iterator's remove is used because removing through the list while looping would
		// throw ConcurrentModificationException.
		Iterator<E> iterator = iterator();
		while (iterator.hasNext()){
			E item = iterator.next();
			boolean remove = false;
			for (ItvObjectType type : types){
				if (type==item.getType()){
					remove = true;
					break;
				}
			}
			if (remove){
				iterator.remove();
			}
		}
	}
	
	/**
	 * Gets all the items from the list of a specified set of types.
	 * @param types The objects type that will be returned by this method
	 * @return A list that contains only the items that have one of the types
	 */
	public ItvList<E> getAllWithType(ItvObjectType ... types){
		ItvList<E> list = new ItvList<E>();
		for (E item : this){
			// Duplicate entries in types add the same item more than once.
			for (ItvObjectType type : types){
				if (type==item.getType()){
					list.add(item);
				}
			}
		}
		return list;
	}
	
	/**
	 * Returns all the items who are not restricted in the list.
	 * @return A list that contains only items that are not restricted
	 */
	public ItvList<E> getAllNonRestricted(){
		ItvList<E> list = new ItvList<E>();
		for (E item : this){
			if (!item.isRestricted()){
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * Inserts each object from the passed in list before the first item of this list that it compares lower than.
	 * Objects that compare lower than no item of this list are not added.
	 * @param carouselList The objects to be merged into this list
	 * @param sort The comparator deciding the insert position
	 * @return This list
	 */
	public ItvList<E> accumulate(List<E> carouselList, Comparator<E> sort){
		for (E item : carouselList){
			// The break is needed: inserting while iterating would otherwise throw
			// ConcurrentModificationException on the next step.
			for (E master : this){
				if (sort.compare(item, master)<0){
					// indexOf finds the first equal item, which may lie before master when the
					// list holds duplicates.
					add(indexOf(master), item);	//insert before the first greater item
					break;						//stop iterating, the list was modified
				}
			}
		}
		return this;
	}
}
