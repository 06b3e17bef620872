/*
 * Holds the app's saved counters, brush settings, last-used names and named flags in one shared
 * object, and restores them from a binary file. Instance() creates that object on first use; the
 * constructor sets defaults (maxStrokes 300, the other numbers zero, strings empty, no flags), and
 * loadData then overwrites them field by field from data.bin in SysHelper.appFolder. The fields
 * must be read in the same order the file was written.
 */
package com.prinotra.android.PenArt;

import com.prinotra.android.libapi.Log;
import com.prinotra.android.libapi.SysHelper;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.HashMap;

public class SaveMgr implements Serializable {
	
	public static String logTag = "SaveMgr";
	/**
	 * Set on the first call to Instance() and returned by every later call.
	 */
	public static SaveMgr instance = null;
	
   	public int sketchCount;
   	public int penCount;
   	public int paperType;
   	public int brushSize ;
   	public int brushOpacity ;
   	public int maxStrokes; 
   	public int launchCount;
   	/**
   	 * Maps a flag name to its value; loadData adds to this map without clearing it, so a loaded
   	 * key replaces an existing one and other keys stay.
   	 */
   	public HashMap<String, Boolean> settingFlags;
   	public String lastPhotoPath;
   	public String lastPenName;
   	public String lastPaperName;
   	public String lastFilterName;
   	
	// Singleton
	public static SaveMgr Instance() {
		if (instance == null) {
			instance = new SaveMgr();
		}
		return instance;
	}
	
	public SaveMgr() {
		sketchCount = 0;
		penCount = 0;
		paperType = 0;
		lastPhotoPath = "";
		lastPenName = ""; 
		lastPaperName = "";
		lastFilterName = "";
		brushSize = 0;
		brushOpacity = 0;
		maxStrokes = 300;
		launchCount = 0;
		settingFlags = new HashMap<String, Boolean>();
	}
	
	@Override
	public String toString() {
		return "SaveMgr";
	}
	
	// Reads the saved values from data.bin; returns false if reading fails.
	public final boolean loadData() {
		Log.d(logTag, "## loadData...");
		boolean res;
		String fn;
		DataInputStream dis = null;
        // If reading fails partway, the fields already read keep their new values and the rest
        // keep what they had before the call.
        try {
        	fn = SysHelper.appFolder;
        	fn += "data.bin";
        	FileInputStream fis = new FileInputStream(fn);
    		dis = new DataInputStream(fis);
    		// This read order is the file format: three ints, four UTF strings, four ints, then a
    		// count followed by that many (UTF key, boolean) pairs; the writer must use the same
    		// order.
    		sketchCount = dis.readInt();
    		penCount = dis.readInt();
    		paperType = dis.readInt();
    		lastPhotoPath = dis.readUTF();
    		lastPenName = dis.readUTF();
    		lastPaperName = dis.readUTF();
    		lastFilterName = dis.readUTF();
    		brushSize = dis.readInt();
    		brushOpacity = dis.readInt();
    		maxStrokes = dis.readInt();
    		launchCount = dis.readInt();
    		int flagCount = dis.readInt();
    		// A count of zero adds no flags; a key repeated in the file keeps its last value.
    		for (int i = 0; i < flagCount; i++) {
    			String key = dis.readUTF();
    			Boolean value = dis.readBoolean();
    			settingFlags.put(key, value);
    		}
    		res = true;
        } catch (Exception e) {
     		e.printStackTrace();
     		res = false;
    	} finally {
    		// dis is still null when the FileInputStream constructor throws, for example when the
    		// file does not exist, so there is nothing to close; close errors are ignored.
    		try { if (dis != null) dis.close(); } catch (Exception e) { }
    	}
        return res;
	}
	
}
