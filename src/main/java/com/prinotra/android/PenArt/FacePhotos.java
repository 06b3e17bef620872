/*
 * Shows the shared AppMain.cloudItems list in a grid and opens a tapped picture in SketchCrop. The
 * picture is cached under the app folder's downloads directory, in a file named by the MD5 hash of
 * its URL. If a valid image is already cached there, it opens at once. Otherwise a DownloadTask
 * fetches it and its listener opens it on success, or shows the error and deletes the file.
 * onResume shows a banner ad every time and, after the first resume, an interstitial about half
 * the time.
 */
package com.prinotra.android.PenArt;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.prinotra.android.libapi.AdsMgr;
import com.prinotra.android.libapi.BitmapHelper;
import com.prinotra.android.libapi.Log;
import com.prinotra.android.libapi.SysHelper;

import java.io.File;
import java.util.Random;

public class FacePhotos extends Activity {

	/**
	 * Static reference to the latest created activity; openSketchCrop and the download listener
	 * use it as their Context.
	 */
	public static FacePhotos instance = null;
	/**
	 * Counts resumes so the first onResume never shows an interstitial.
	 */
	public int resumeCount = 0;
	private GridView gridView;
	private ProgressDialog progressDialog = null;
	
	private PhotoAdapter adapter;
	private Dialog dialog = null;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_photos);
        
        instance = this;
        
        resumeCount = 0;
        
		adapter = new PhotoAdapter(instance);
        // The adapter gets the same list that onGridItemSelect indexes, so grid positions map
        // directly to list entries.
        adapter.setItems(AppMain.cloudItems);
        
        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setSmoothScrollbarEnabled(true);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				onGridItemSelect(position);
			}
		});

        // Returning true consumes the long press, so a long press never starts a download.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return true;
			}
		});
        
        gridView.setAdapter(adapter);
        
        ViewGroup vBack = (ViewGroup)findViewById(R.id.vBack);
        vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        Button btClose = (Button)findViewById(R.id.btClose);
        btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
    
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
    	Log.d("FacePhotos", "### onResume().....");

    	Random rnd = new Random();
    	// nextInt(10) gives 0 to 9 and five of those are even, so from the second resume on the
    	// interstitial shows with probability one half.
    	if (resumeCount > 0 && rnd.nextInt(10)%2 == 0) {
    		AdsMgr.showAdsInsters(this);
    	}
        
		AdsMgr.showAdsBanner(this, 
    			(ViewGroup) findViewById(R.id.adsLayout));
		// Incremented after the ad check, so the first call sees 0.
		resumeCount ++;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    // To cropping Image
    public final void openSketchCrop(String photoFile) {
        try {   	
			// SketchCrop receives the file path in the "PhotoFile" extra and "Start" in "Mode".
			Intent it = new Intent(instance, SketchCrop.class);	
			it.putExtra("Mode", "Start");
			it.putExtra("PhotoFile", photoFile);
			
			startActivity(it);
			// Finishing here means going back from SketchCrop does not return to the grid.
			finish();
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }
    
    public final void onGridItemSelect(int position) {
    	Log.d("FacePhotos", "## onGridItemSelect() ..." + position);
    	
        String sURL = AppMain.cloudItems.get(position).url;
        int type = AppMain.cloudItems.get(position).type;
        int size = AppMain.cloudItems.get(position).size;
        // Hashing the URL maps each URL to one fixed file, so a second tap on the same item finds
        // the cached copy.
        String path = SysHelper.appFolder + "downloads/" + SysHelper.getMd5hash(sURL);
    	// An existing valid image skips the network; a missing or broken file falls through to a
    	// fresh download.
    	if (BitmapHelper.isValidImage(path)) {
    		openSketchCrop(path);
    		return;
    	}
    	else {
			final DownloadTask task = new DownloadTask(this);
			task.setListener(new DownloadTask.DownloadListener() {  
			    @Override
			    public void onDownloadResult(String errmsg)   {
			    	File f;
			    	// DownloadTask reports null only when the whole body was written.
			    	if (errmsg == null) {
		    			openSketchCrop(path);
			    	}
		    		else {
					    Toast.makeText(instance, errmsg, Toast.LENGTH_SHORT).show();

				    	// Removes a partial or failed file on error or cancel, so the next tap
				    	// downloads it again instead of opening a broken image.
				    	f = new File(path);

				    	if (f.exists())
				    		f.delete();
		    		}
			    }
			});
			
			// Argument order must be URL then save path, matching what downloadFile reads.
			task.execute(sURL, path);
    	}
    }
}
