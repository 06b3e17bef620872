/*
 * Reads a packed archive stored as one raw resource. loadHeader must run first: it keeps the
 * Context and resource ID and parses the archive's index into the static entries list, replacing
 * any earlier index. The listing and lookup methods only filter that list by prefix and file name.
 * The readers getBitmap and getBytes then reopen the resource, skip to the entry's offset and read
 * its size bytes. Prefixes act like folder names, and several methods join them to file names as
 * prefix/name.
 */
package com.prinotra.android.libapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResMgr {
	
	private static String logTag = "ResMgr";
	
	static final class ResEntry {
		public String prefix; // length = 16
		public String fileName; // length = 64	
		/**
		 * Byte count and start position of the entry's data, counted from the start of the
		 * resource, since readers skip offset bytes on a freshly opened stream.
		 */
		public int size;
		public int offset;
	};

	private static Context context = null;
	
	private static int resId = 0;
	
	private static List<ResEntry> entries = new ArrayList<ResEntry>();
	
	/**
	 * Reads a 4-byte little-endian count, then count records of 88 bytes each: a 16-byte prefix, a
	 * 64-byte name, a 4-byte size and a 4-byte offset, all integers little-endian.
	 */
	public static void loadHeader(Context ctx, int resid) {
		
		Log.d(logTag, "## loadHeader... ");
		
		context = ctx;
		resId = resid;
		
		entries.clear();
		
		byte[] memBuffer = null;

		// If the count itself cannot be read, the outer catch leaves entries empty.
		try {
			// load resources data
			DataInputStream is = new DataInputStream(context.getResources().openRawResource(resId));

			memBuffer = new byte[12];

			// load num of data
			is.readFully(memBuffer, 0, 4);
			
			// read count
			int count = bytes2Int(memBuffer, 0);
			
			for (int i = 0; i < count; i++) {

				ResEntry header = new ResEntry();

				try {
					byte[] entryBuffer = new byte[128];
					
					// read
					is.readFully(entryBuffer, 0, 16);
					String valueAsset = new String(entryBuffer, 0, 16, "UTF-8");
					// Strips the NUL padding, so a prefix stored as "icons" plus 11 zero bytes
					// becomes "icons".
					header.prefix = valueAsset.replace("\0", "");
					
					is.readFully(entryBuffer, 0, 64);
					valueAsset = new String(entryBuffer, 0, 64, "UTF-8");
					header.fileName = valueAsset.replace("\0", "");
					
					is.readFully(entryBuffer, 0, 4);
					header.size = bytes2Int(entryBuffer, 0);				
							
					
					is.readFully(entryBuffer, 0, 4);
					header.offset = bytes2Int(entryBuffer, 0);
					
					
					
				} catch (IOException e) {
					e.printStackTrace();
				}

				// If a record cannot be read in full, the entry is still added with the fields
				// read so far.
				entries.add(header);
			}			
			
			is.close();			

		} catch (IOException e) {			
			e.printStackTrace();
		}
	}
	
	public static List<String> listFiles(String filePrefixName) {
		
		List<String> list = new ArrayList<String>();
		
		for (int index = 0; index < entries.size(); index++) {
			ResEntry entryCur = entries.get(index);
			
			if (entryCur.prefix.equals(filePrefixName)) {
				list.add(entryCur.fileName);
			}
		}
		
		return list;
	}
	
	/**
	 * Returns the text before the first underscore: "cat_01.png" gives "cat", and "_x" gives an
	 * empty string. A name with no underscore gives null.
	 */
	public static String getPrefixName(String fileName) {
		String result = null; 
		
		try {
			int index = fileName.indexOf('_');
			if (index != -1) {
				result = fileName.substring(0, index);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Adds each prefix once, in the order first met. A file whose name starts with an entry
	 * already in pList and an underscore is skipped, including entries the caller passed in.
	 * Names "a_1", "a_2", "ab_1" give ["a", "ab"].
	 */
	public static void getFilePrefixes(String filePrefixName, List<String> pList) {
		for (int index = 0; index < entries.size(); index++) {
			ResEntry entryCur = entries.get(index);
			
			if (entryCur.prefix.equals(filePrefixName)) {
				
				boolean skip = false;
				
				// check if this file has been in list
				for (int i = 0; i < pList.size(); i++) {
					String prefix = pList.get(i);
					if (entryCur.fileName.startsWith(prefix + "_")) {
						skip = true;
						break;
					}
				}
				
				if (!skip) {
					String prename = getPrefixName(entryCur.fileName);
					// Names without an underscore add nothing.
					if (prename != null) {
						pList.add(prename);
					}
				}
			}
		}
	}
	
	public static void getListFiles(String filePrefixName, List<String> pList) {
		for (int index = 0; index < entries.size(); index++) {
			ResEntry entryCur = entries.get(index);
			if (entryCur.prefix.equals(filePrefixName)) {
				pList.add(entryCur.fileName);
			}
		}
	}
	
	/**
	 * Adds prefix/name paths, the form that getBitmapPath(String, int) looks up.
	 */
	public static void getFolderFiles(String filePrefixName, List<String> pList) {
		for (int index = 0; index < entries.size(); index++) {
			ResEntry entryCur = entries.get(index);
			if (entryCur.prefix.equals(filePrefixName)) {
				pList.add(filePrefixName  + "/" + entryCur.fileName);
			}
		}
	}
	
	public static void getFolderFiles(String filePrefixName, String fileStartWith, List<String> pList) {
		for (int index = 0; index < entries.size(); index++) {
			ResEntry entryCur = entries.get(index);
			if (entryCur.prefix.equals(filePrefixName) && entryCur.fileName.startsWith(fileStartWith)) {
				pList.add(filePrefixName + "/" + entryCur.fileName);
			}
		}
	}	
	
	/**
	 * Matches on file name alone across all prefixes; the first entry in index order wins.
	 */
	public static Bitmap getBitmapFile(String filePackName) {
		
		ResEntry entryFound = null;
		
		for (int index = 0; index < entries.size(); index++) {
			ResEntry entryCur = entries.get(index);
			
			if (entryCur.fileName.equals(filePackName)) {
				entryFound = entryCur;
				break;
			}
		}
		
		if (entryFound == null) {
			return null;
		} else {
			return getBitmap(entryFound.offset, entryFound.size, null);
		}
	}

	
	
	public static Bitmap getBitmapPath(String filePrefixName, String filePackName) {
		
		ResEntry entryFound = null;
		
		for (int index = 0; index < entries.size(); index++) {
			ResEntry entryCur = entries.get(index);
			
			if (entryCur.prefix.equals(filePrefixName)) {
				if (entryCur.fileName.equals(filePackName)) {
					entryFound = entryCur;
					break;
				}				
			}
		}
		
		if (entryFound == null) {
			return null;
		} else {
			return getBitmap(entryFound.offset, entryFound.size, null);
		}
	}
	
	/**
	 * Expects prefix and name joined by a slash as one string. inSampleSize 2 decodes at half
	 * width and half height, a quarter of the pixels.
	 */
	public static Bitmap getBitmapPath(String filePackName, int sampleSize) {
		ResEntry entryFound = null;
		
		for (int index = 0; index < entries.size(); index++) {
			ResEntry entryCur = entries.get(index);
			
			if (filePackName.equals(entryCur.prefix + "/" + entryCur.fileName)) {				
				entryFound = entryCur;
				break;
			}
		}
		
		
		if (entryFound == null) {
			return null;
		} else {		
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = sampleSize;			
			return getBitmap(entryFound.offset, entryFound.size, opts);
		}
	}
	
	/**
	 * Splits at the last slash, so "a/b/c.png" gives prefix "a/b" and name "c.png". The prefix
	 * only has to start the entry's prefix, so an entry under "a/b2" named "c.png" matches too. A
	 * path with no slash returns null.
	 */
	public static Bitmap getBitmapPathEx(String filePackName, int sampleSize) {
		ResEntry entryFound = null;
		
		int last = filePackName.lastIndexOf('/');
		if (last < 0)
			return null;
		String prefix = filePackName.substring(0, last);
		String fname = filePackName.substring(last + 1);
		
		for (int index = 0; index < entries.size(); index++) {
			ResEntry entryCur = entries.get(index);
			
			if (entryCur.prefix.startsWith(prefix)) {				
				if (fname.equals(entryCur.fileName)) {
					entryFound = entryCur;
					break;
				}
			}			
		}
		
		
		if (entryFound == null) {
			return null;
		} else {		
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = sampleSize;
			return getBitmap(entryFound.offset, entryFound.size, opts);
		}
	}
	
	
	/**
	 * Returns null when reading fails or memory runs out while decoding; try-with-resources closes
	 * the stream in every case.
	 */
	private static Bitmap getBitmap(int offset, int size, BitmapFactory.Options opts) {
    	Bitmap bitmap = null;
    	
    	try (DataInputStream is = new DataInputStream(context.getResources().openRawResource(resId))) {
	    	is.skipBytes(offset);
	    	byte[] bmByte = new byte[size];
	    	is.readFully(bmByte, 0, size);
	    	
	    	if (opts == null) {
	    		bitmap = BitmapFactory.decodeByteArray(bmByte, 0, size);
	    	} else {
	    		bitmap = BitmapFactory.decodeByteArray(bmByte, 0, size, opts);
	    	}	    			    	
	    	
	    	System.gc();
	    	
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	return bitmap;
    }
	
	/**
	 * Returns the raw bytes of the entry whose prefix and name both match, or null when none does
	 * or reading fails.
	 */
	public static byte[] getDataPath(String filePrefixName, String filePackName) {
		
		ResEntry entryFound = null;
		
		for (int index = 0; index < entries.size(); index++) {
			ResEntry entryCur = entries.get(index);
			
			if (entryCur.prefix.equals(filePrefixName)) {
				if (entryCur.fileName.equals(filePackName)) {
					entryFound = entryCur;
					break;
				}				
			}
		}
		
		if (entryFound == null) {
			return null;
		} else {
			return getBytes(entryFound.offset, entryFound.size);
		}
	}
	
	
	private static byte[] getBytes(int offset, int size) {
    	byte[] byData = null;
    	
    	try {    		
    		DataInputStream is = new DataInputStream(context.getResources().openRawResource(resId));
    		is.skipBytes(offset);
    		byData = new byte[size];
    		is.readFully(byData, 0, size);
    		is.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    		byData = null;
    	}
    	
    	return byData;
    }

	// little-endian 32-bit integer
	public static int bytes2Int(byte[] byteNum, int offset) {
		return (byteNum[offset] & 0xFF) + ((byteNum[offset + 1] & 0xFF) << 8)
				+ ((byteNum[offset + 2] & 0xFF) << 16) + ((byteNum[offset + 3] & 0xFF) << 24);
	}
}
