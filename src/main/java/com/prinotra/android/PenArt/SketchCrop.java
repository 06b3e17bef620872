/*
 * Lets the user pick a photo from a given file path, the camera or the gallery, shows it in a
 * SketchView for cropping, then saves the cropped and possibly scaled-down image as a PNG and
 * opens SketchEditor with it. onCreate chooses the source from the "PhotoFile" and "Mode" extras.
 * Picker and camera results come back to onActivityResult under request codes 1001 and 1002, and
 * every path ends in loadPhoto, which decodes in the background and then builds the views. The
 * Skip and Crop buttons call cropBitmap, which saves to tempCropPath, starts the editor and
 * finishes this activity.
 */
package com.prinotra.android.PenArt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinotra.android.libapi.AdsMgr;
import com.prinotra.android.libapi.BitmapHelper;
import com.prinotra.android.libapi.Log;
import com.prinotra.android.libapi.SysHelper;

import java.io.File;
import java.util.Random;

public class SketchCrop extends Activity {
	
    /**
     * Set in onCreate and used as the Context for toasts and for the editor intent, including from
     * the thread in startEditor.
     */
    public static SketchCrop instance = null;
	/**
	 * Counts onResume calls since onCreate; because it starts at 0, the first resume never shows
	 * an interstitial.
	 */
	public int resumeCount = 0;

    /**
     * Replaced in onCreate by a path under SysHelper.appFolder; cropAndSave writes the PNG here
     * and startEditor passes it on as "PhotoFile".
     */
    public String tempCropPath = "TempCrop.jpg";
    /**
     * The camera is asked to write its picture here, and this file is decoded when request 1002
     * returns RESULT_OK.
     */
    public String cameraPhotoPath = null;

    private Bitmap photoBitmap = null;
    private SketchView sketchView = null;
	private ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sketch_crop);

        instance = this;
		resumeCount = 0;

        tempCropPath = SysHelper.appFolder + "files/SkCrop";
        cameraPhotoPath = SysHelper.appFolder + "files/SkCam";

        Intent intent;
        try {
            Bundle extras = getIntent().getExtras();
            // When the intent has no extras, getExtras returns null and this line throws, so
            // control goes to the catch below and opens the document picker.
            String photoPath = (String) extras.get("PhotoFile");
            String photoType = (String) extras.get("Mode");

            // A given file path wins over the Mode extra.
            if (photoPath != null) {  // Photo File
                loadPhoto(null, photoPath);
            }
            else if ((photoType != null) && photoType.equals("Camera")) {  // Camera

                String fPath = cameraPhotoPath;
                try {
                    File file = new File(fPath);
                    // Any earlier capture is deleted first so that an old file at this path is not
                    // loaded as the new picture.
                    if (file.exists()) {
                        file.delete();
                    }
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fPath)));
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(intent, 1002);
                }
                catch (Exception ex) {
                    Toast.makeText(SketchCrop.instance, "Error occurred!", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
            else {  // Gallery
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1001);
            }
        }
        // On failure, fall back to the document picker, then to the gallery
        catch (Exception ex) {
            ex.printStackTrace();

            try {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(intent, 1001);
            }
            catch (Exception ex2) {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1001);
            }
        }
    }

    /**
     * Called from loadPhoto's onPostExecute, so the views and sketchView exist only after decoding
     * has finished.
     */
    public final void initViews() {
        // Load Font
        AssetManager assetMgr = getAssets();
        Typeface typeFace;
        String fontName = "";
        TextView tvFooter = (TextView) findViewById(R.id.tvFooter);
        if (true) {
            fontName = "Wedding";
            typeFace = Typeface.createFromAsset(assetMgr, "fonts/" + fontName +".ttf");
            tvFooter.setTypeface(typeFace);
            tvFooter.setVisibility(View.VISIBLE);
        }

        sketchView = new SketchView(this);
        ViewGroup vPhotoLayout = (ViewGroup) findViewById(R.id.vPhotoLayout);
        RelativeLayout.LayoutParams svParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        svParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        vPhotoLayout.addView(sketchView, svParams);

        // Back Button
        ViewGroup vBack = (ViewGroup) findViewById(R.id.vBack);
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });

        // Skip passes a null rectangle, so cropAndSave saves the whole bitmap, scaled down if it
        // is too large.
        ImageButton btSkip = (ImageButton)findViewById(R.id.btSkip);
        btSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Bitmap bitmap = sketchView.getBitmap();
                cropBitmap(bitmap, null);
            }
        });

        Button btCrop = (Button)findViewById(R.id.btCrop);
        btCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Bitmap bitmap = sketchView.getBitmap();
                // getCropArea uses this rectangle as the source rectangle in the bitmap's own
                // pixels.
                Rect cropRect = sketchView.getCropRect();
                cropBitmap(bitmap, cropRect);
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
        Log.d("SketchCrop", "### onResume().....");
        Random rnd = new Random();
        // nextInt(10) gives 0 to 9 and five of those ten values are even, so about half of the
        // resumes after the first show an interstitial; the banner is shown on every resume.
        if ((resumeCount > 0) && ((rnd.nextInt(10) % 2) == 0)) {
            AdsMgr.showAdsInsters(this);
        }
        AdsMgr.showAdsBanner(SketchCrop.this, (ViewGroup) findViewById(R.id.adsLayout));
		resumeCount++;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001 returns a content Uri from the gallery or document picker; 1002 means the camera
        // wrote cameraPhotoPath. Cancelling either one finishes the activity.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                Uri selectedImageUri = data.getData();
                loadPhoto(selectedImageUri, null);
            }
            else {
                finish();
            }
        }
        else if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {  // Camera
                loadPhoto(null, cameraPhotoPath);
            }
            else {
                finish();
            }
        }
    }

    /**
     * fileUri is used when it is non-null, otherwise fPath. Decoding runs off the UI thread, and a
     * progress dialog is shown before it and hidden after it.
     */
    private void loadPhoto(final Uri fileUri, final String fPath) {
        Log.d("SketchCrop", "# addNewPhoto...");

        // Make SketchView
        AsyncTask task = new AsyncTask() {
            String status = "";

            @Override
            protected final Object doInBackground(Object[] tasks) {
                return decodePhoto();
            }

            @Override
            protected final void onPostExecute(Object result) {
                Bitmap bitmap = (Bitmap) result;
                super.onPostExecute(bitmap);
                hideProgress();

                // The views are built even when decoding failed; in that case the activity shows
                // an error and finishes.
                initViews();

                if (bitmap != null) {
                    photoBitmap = bitmap;
                    sketchView.initHighlight(photoBitmap);
                    sketchView.setMode(SketchView.ZOOM);
                }
                else {
                    Toast.makeText(SketchCrop.instance, "Error occurred!", Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            protected final void onPreExecute() {
                super.onPreExecute();
                showProgress("Loading...  ");
            }

            // Decode Photo Bitmap
            private Bitmap decodePhoto() {
                Bitmap bitmap = null;

                try {
                    // The photo is decoded within twice the editor's size, e.g. 1600 by 2000 if
                    // the editor allowed 800 by 1000; cropAndSave later scales it down to the
                    // editor's size.
                    int maxW = SketchEditor.maxWidth * 2;  // decode up to twice the editor size
                    int maxH = SketchEditor.maxHeight * 2;

                    if (fileUri != null) {
                        bitmap = BitmapHelper.decodeBitmapFromURI(fileUri, maxW, maxH);
                    }
                    else {
                        bitmap = BitmapHelper.decodeBitmapFromFile(fPath, maxW, maxH);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    bitmap = null;
                }

                return bitmap;
            }
        };

        task.execute();
    }

    /**
     * Called from cropAndSave on the background thread; it opens SketchEditor in "Start" mode with
     * the saved PNG.
     */
    public final void startEditor() {
        new Thread() {
            @Override
            public final void run() {
                Intent intent;
                intent = new Intent(SketchCrop.instance, SketchEditor.class);
                intent.putExtra("Mode", "Start");
                intent.putExtra("PhotoFile", tempCropPath);
                startActivity(intent);
            }
        }.start();
    }

    /**
     * A null cropRect means the whole bitmap. onPostExecute recycles the input bitmap and finishes
     * this activity whether or not saving succeeded, showing a toast on failure.
     */
    public final void cropBitmap(final Bitmap bitmap, final Rect cropRect) {

        Log.d("SketchCrop", "# doCropBitmap...");

        AsyncTask task = new AsyncTask() {
            String status = "";

            @Override
            protected final Object doInBackground(Object[] tasks) {
                return cropAndSave();
            }

            @Override
            protected final void onPreExecute() {
                super.onPreExecute();
                showProgress("Loading...  ");
            }

            @Override
            protected final void onPostExecute(Object result) {
                Boolean res = (Boolean)result;
                super.onPostExecute(res);

                if (!res.booleanValue()) {
                    Toast.makeText(SketchCrop.instance, "Error occurred!", Toast.LENGTH_LONG).show();
                }

                // With a null cropRect this is the same bitmap that cropAndSave saved, which is
                // why cropAndSave recycles only a separately cropped bitmap.
                bitmap.recycle();
                hideProgress();
                finish();
            }

            private Boolean cropAndSave() {
                Boolean res;
                Bitmap cropBitmap;

                try {
                    if (cropRect == null) {
                        cropBitmap = bitmap;
                    }
                    else {
                        cropBitmap = getCropArea(bitmap, cropRect);
                    }

                    // Scale if Needed
                    int maxWW = SketchEditor.maxWidth + SketchEditor.maxWidth/6;
                    int maxHH = SketchEditor.maxHeight + SketchEditor.maxHeight/6;
                    int w = cropBitmap.getWidth();
                    int h = cropBitmap.getHeight();
                    int dw = w - SketchEditor.maxWidth;
                    int dh = h - SketchEditor.maxHeight;
                    if ((w > maxWW) || (h > maxHH)) {
                        float scaleRatio;
                        // The side that overshoots its maximum by more pixels sets the ratio.
                        if (dw > dh) {
                            scaleRatio = (float)SketchEditor.maxWidth  / (float)w;
                        }
                        else {
                            scaleRatio = (float)SketchEditor.maxHeight  / (float)h ;
                        }
                        Bitmap scaleBitmap = BitmapHelper.getScaleBitmap(cropBitmap, scaleRatio);
                        BitmapHelper.saveBitmapPNG(scaleBitmap, tempCropPath);
                        scaleBitmap.recycle();
                    }
                    else {
                        BitmapHelper.saveBitmapPNG(cropBitmap, tempCropPath);
                    }
                    // Only a rectangle crop makes a new bitmap; without one cropBitmap is the
                    // caller's bitmap, recycled later in onPostExecute.
                    if (cropRect != null) {
                        cropBitmap.recycle();
                    }

                    // The editor is started only after the PNG has been written without an
                    // exception.
                    startEditor();

                    res = true;
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    res = false;
                }
                return res;
            }

        };

        task.execute();
    }

    /**
     * Copies the cropRec area of bmp into a new bitmap of the rectangle's size and bmp's config,
     * drawn at the origin. On an OutOfMemoryError or another exception the error is printed and
     * cropBmp is returned as it stands, null if it was never allocated; a null result then makes
     * cropAndSave fail on getWidth and return false.
     */
    public static Bitmap getCropArea(Bitmap bmp, Rect cropRec) {
        Bitmap cropBmp = null;
        try {
            int w = cropRec.width();
            int h = cropRec.height();
            cropBmp = Bitmap.createBitmap(w, h, bmp.getConfig());

            Canvas cnv =  new Canvas(cropBmp);
            Rect dstRec = new Rect(0, 0, w, h);
            cnv.drawBitmap(bmp, cropRec, dstRec, null);
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return cropBmp;
    }

    /**
     * Reuses an existing dialog and only changes its message; the dialog cannot be cancelled, so
     * the user cannot dismiss it while work is running.
     */
    public final void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * The field is cleared so that the next showProgress builds a new dialog.
     */
    public final void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

}
