/*
 * Decodes a JSON string into an object of the Type given at construction, using one Gson instance
 * shared by every decoder.
 */
package com.ixnovan.services.decoders;

import com.jalsator.net.IStringDecoder;
import com.jalsator.net.json.gson.ArrayAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class GsonDecoder implements IStringDecoder
{
    /**
     * Dates must match this pattern, with a numeric zone offset such as +0100.
     */
    protected static Gson k_gson = new GsonBuilder()
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
        .registerTypeAdapterFactory(new ArrayAdapterFactory())
        .create();

    protected Type m_type;

    public GsonDecoder(
        Type p_type
    ){
        m_type = p_type;
    }

    @Override
    public Object decode(
        String p_value
    ) throws Throwable {
        try {
            return k_gson.fromJson(p_value,m_type);
        }catch (Throwable e){
            throw e;
        }

    }
}
