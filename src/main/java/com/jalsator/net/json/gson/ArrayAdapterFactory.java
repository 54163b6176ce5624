/*
 * Wraps Gson's normal adapter for list types. Writing and reading arrays or null pass straight
 * through, and any other token is read as one element and wrapped in a new ArrayList.
 */
package com.jalsator.net.json.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets a List or ArrayList field read a single value as well as an array: a lone object or
 * primitive becomes a list of one.
 */
public class ArrayAdapterFactory implements TypeAdapterFactory
{
	@Override
	@SuppressWarnings("unchecked")
	public <T> TypeAdapter<T> create(Gson p_gson, TypeToken<T> p_type)
	{
		Class<? super T> rawType = p_type.getRawType();
		
		// Returning null lets Gson try other factories. LinkedList fails the second test because
		// the wrapped value is an ArrayList.
		if (!List.class.isAssignableFrom(rawType) || !rawType.isAssignableFrom(ArrayList.class))
		{
			return null;
		}
		
		// A raw List gives no element type, so a lone value is read as Object.
		Type itemType = (p_type.getType() instanceof ParameterizedType)
				? ((ParameterizedType) p_type.getType()).getActualTypeArguments()[0]
				: Object.class;
		// getDelegateAdapter skips this factory, so there is no recursion into it.
		final TypeAdapter<T> listAdapter = p_gson.getDelegateAdapter(this, p_type);
		final TypeAdapter<?> itemAdapter = p_gson.getAdapter(TypeToken.get(itemType));
		
		return new TypeAdapter<T>()
		{
			@Override
			public void write(JsonWriter p_out, T p_value) throws IOException
			{
				listAdapter.write(p_out, p_value);
			}
			
			@Override
			public T read(JsonReader p_in) throws IOException
			{
				if (p_in.peek() == JsonToken.BEGIN_ARRAY || p_in.peek() == JsonToken.NULL)
				{
					return listAdapter.read(p_in);
				}
				
				// For example, {"a":1} read as a List<Item> gives a one-element list.
				ArrayList<Object> list = new ArrayList<Object>();
				list.add(itemAdapter.read(p_in));
				return (T) list;
			}
		};
	}
}
