package com.jalsator.net.cache;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Serializable values kept on disk by key (a URL), least recently used dropped first once the
 * size is reached. Opening it with another app version empties it.
 */
public class CacheManager
{
	protected final DiskLruCache m_cache;
	
	protected CacheManager(DiskLruCache p_cache)
	{
		m_cache = p_cache;
	}
	
	public static CacheManager open(File p_directory, int p_appVersion, long p_maxSize) throws IOException
	{
		return new CacheManager(DiskLruCache.open(p_directory, p_appVersion, 1, p_maxSize));
	}
	
	public synchronized boolean contains(String p_key)
	{
		try
		{
			DiskLruCache.Snapshot snapshot = m_cache.get(fileKey(p_key));
			
			if (snapshot == null)
			{
				return false;
			}
			
			snapshot.close();
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * Returns null when nothing is stored under the key.
	 */
	public synchronized Object get(String p_key) throws IOException, ClassNotFoundException
	{
		DiskLruCache.Snapshot snapshot = m_cache.get(fileKey(p_key));
		
		if (snapshot == null)
		{
			return null;
		}
		
		try
		{
			return new ObjectInputStream(snapshot.getInputStream(0)).readObject();
		}
		finally
		{
			snapshot.close();
		}
	}
	
	public synchronized void put(String p_key, Serializable p_value) throws IOException
	{
		DiskLruCache.Editor editor = m_cache.edit(fileKey(p_key));
		
		if (editor == null)
		{
			return;
		}
		
		try
		{
			ObjectOutputStream out = new ObjectOutputStream(editor.newOutputStream(0));
			out.writeObject(p_value);
			out.close();
			editor.commit();
		}
		catch (IOException e)
		{
			editor.abort();
			throw e;
		}
		
		m_cache.flush();
	}
	
	/**
	 * The disk cache takes only short lower-case keys, so a key is stored under its MD5 in hex.
	 */
	protected static String fileKey(String p_key)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(p_key.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
