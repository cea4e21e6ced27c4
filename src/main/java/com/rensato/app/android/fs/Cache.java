/*
 * Stores byte streams as private app files named by the hex MD5 digest of a string key, and
 * reopens them by the same key. The single instance comes from getInstance, and
 * setApplicationContext must be called first because it supplies the context for file access and
 * the digest that keyToFileName locks on. cacheData and getData both synchronize on the instance.
 */
package com.rensato.app.android.fs;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Cache {
	
	/**
	 * The instance is created the first time getInstance touches this holder class, and class
	 * initialization ensures it is created only once.
	 */
	private static class SingletonHolder {
		private static final Cache instance = new Cache();
	}

	private WeakReference<Context> mApplicationContext;
	/**
	 * A MessageDigest keeps state between update and digest, so keyToFileName locks on it around
	 * both calls.
	 */
	private MessageDigest mHash;
	
	private Cache() { }
	
	public void setApplicationContext (Context applicationContext) {
		this.mApplicationContext = new WeakReference<Context>(applicationContext);
		try {
			mHash = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e) {
			RuntimeException re = new RuntimeException("No available hashing algorithm : MD5");
			re.initCause(e);
			throw re;
		}
	}
	
	public static Cache getInstance () {
		return SingletonHolder.instance;
	}
	
	private String keyToFileName (String key) {
		byte[] ba;
		synchronized(mHash) {
			mHash.update(key.getBytes());
			ba = mHash.digest();
		}
		// Signum 1 reads the digest as a positive number, and toString drops leading zero nibbles.
		// For example, a digest starting with byte 0x0a gives 31 hex digits, and the odd-length
		// check pads them back to 32.
		String result = new BigInteger(1,ba).toString(16);
		if (result.length() % 2 != 0)
			result = "0" + result;
		return result;
	}
	
	/**
	 * Copies the stream in 1 KB chunks into the key's file, replacing any earlier content. iStream
	 * is not closed here.
	 */
	public void cacheData (InputStream iStream, String key, boolean deletable) {
		synchronized (this) {
			BufferedInputStream in = new BufferedInputStream(iStream);
			FileOutputStream fOut = null;
			try {
				fOut = mApplicationContext.get().openFileOutput(keyToFileName(key), Context.MODE_PRIVATE);
				BufferedOutputStream out = new BufferedOutputStream(fOut);
				byte[] buffer = new byte[1024];
				int bytesRead;
				while ((bytesRead=in.read(buffer)) != -1) {
					out.write(buffer, 0, bytesRead);
				}
				out.flush();
				fOut.close();
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
				// A copy cut short is not kept under the key.
				try {
					fOut.close();
				} catch (IOException closeError) {
					closeError.printStackTrace();
				}
				mApplicationContext.get().deleteFile(keyToFileName(key));
			}
		}
	}
	
	/**
	 * Opens the file and closes it at once. A failed close is reported as no data.
	 */
	public boolean hasDataForKey (final String key, boolean deletable) {
		FileInputStream fStream = getData(key, deletable);
		boolean hasData = fStream != null;
		if (hasData) {
			try {
				fStream.close();
			} catch (IOException e) {
				hasData = false;
			}
		}
		return hasData;
	}

	/**
	 * Returns an open stream that the caller must close, or null when no file exists for the key.
	 */
	public FileInputStream getData (final String key, boolean deletable) {
		String fileName = keyToFileName(key);
		synchronized (this) {
			FileInputStream fStream = null;
			try {
				fStream = mApplicationContext.get().openFileInput(fileName);
			} catch (FileNotFoundException e) {
				Log.i("cache.getData", "Data not in cache...");
			}
			return fStream;
		}
	}
}
