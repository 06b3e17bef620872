/*
 * Downloads one URL to a local file on a background thread while a progress dialog shows kilobytes
 * received. downloadFile streams the body in 4096-byte chunks and publishes progress;
 * onProgressUpdate switches the dialog to a determinate bar once the length is known.
 * onPostExecute dismisses the dialog, then passes null (success) or an error text to the listener,
 * or shows a toast if there is none. Cancelling the dialog sets cancelledByUser and cancels the
 * task. setListener must be called before execute for the listener to be notified.
 */
package com.prinotra.android.PenArt;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> 
{
	public interface DownloadListener   {
		void onDownloadResult(String result);
	}
	
	private DownloadListener listener = null;
	private ProgressDialog _progressDlg;
	private Context _ctx;
	
	/**
	 * Stays -1 until the response arrives, and stays -1 or 0 if the server sends no length, which
	 * keeps the dialog indeterminate. It is written on the background thread and read in
	 * onProgressUpdate.
	 */
	private int _totalBytes = -1;
	/**
	 * Set by the dialog's cancel listener or by the read loop when it sees isCancelled().
	 */
	private boolean cancelledByUser = false;
	
	public final void setListener(DownloadListener onDownloadListener) {
		this.listener = onDownloadListener;
    }
	
	/**
	 * Runs instead of onPostExecute once the task is cancelled; the cancel listener has already
	 * dismissed the dialog.
	 */
	@Override
	protected void onCancelled(String result) {
		if (listener != null)
			listener.onDownloadResult("User cancelled");
	}
	
	@Override
	protected String doInBackground(String... urls) {
		return downloadFile(urls);
	}

	@Override
	protected void onPostExecute(String errMsg) {
	    _progressDlg.dismiss();
	    
	    if (listener != null) {
	    	if (cancelledByUser) {
	    		listener.onDownloadResult("User cancelled");
	    	}
	    	else {
	    		listener.onDownloadResult(errMsg);
	    	}
	    }
	    else if (errMsg != null) {
			Toast.makeText(_ctx, "Download failed", Toast.LENGTH_LONG).show();
		} 
		else {
			Toast.makeText(_ctx, "File downloaded", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
	    super.onProgressUpdate(progress);
	    
	    // if we get here, length is known, now set indeterminate to false
	    if (_totalBytes > 0) {
		    _progressDlg.setIndeterminate(false);
		    // Max and progress share one unit, kilobytes: a 2,500,000-byte body gives a max of
		    // 2441.
		    _progressDlg.setMax(_totalBytes / 1024);
		    _progressDlg.setProgressNumberFormat("%1dKB / %2dKB"); // Progress status
	    }
		_progressDlg.setProgress(progress[0]);
	}
		
	public DownloadTask(Context ctx) {	
		_ctx = ctx;
		_progressDlg = new ProgressDialog(ctx);
		_progressDlg.setMessage("Dowloading...");
		_progressDlg.setIndeterminate(true);
		_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		_progressDlg.setProgressNumberFormat("%1dKB"); // Progress status
		_progressDlg.setCancelable(true);		
		// Cancelling the dialog, for example with the back button, stops the download.
		_progressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelledByUser = true;
				// cancel(true) also interrupts the worker thread; the read loop then returns "User
				// cancelled".
				cancel(true);
				_progressDlg.dismiss();
			}
		});
	}
	
	protected void onPreExecute() {
		super.onPreExecute();
		if (listener != null)   {
		}
		_progressDlg.show();
	}
	
    private String downloadFile(String... params) {

		// Requires two arguments, URL then save path; this indexing runs before the try.
		String serverUrl = params[0];
	    String saveFile = params[1];
		
		HttpURLConnection connection = null;
		InputStream input = null;
		OutputStream output = null;
		try {
			URL url = new URL(serverUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.connect(); 

			// check for 200 HttpOK message
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "File not found!";
			}

			_totalBytes = connection.getContentLength();

			// download the file into saveFile
			input = connection.getInputStream();
			output = new FileOutputStream(saveFile);

			byte data[] = new byte[4096];
			long total = 0;
			int count;

			while ((count = input.read(data)) != -1) {
				// allow canceling with back button
			    // To cancel async task call cancel().
			    if(isCancelled()) {
			    	cancelledByUser = true;
			    	// Returning here still runs the finally block, but the partly written file is
			    	// left on disk.
			    	return "User cancelled";
			    }
			    total += count;
			    // publish progress
			    publishProgress((int) (total / 1024));
			    output.write(data, 0, count);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return ex.toString();
		}
		finally {
			try {
				if (connection != null)
					connection.disconnect();
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// A null result is what callers treat as success.
		return null;
	}    
	
}
