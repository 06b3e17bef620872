/*
 * Hosts a photo editor screen that loads one image, copies its pixels into native code and shows
 * filter results written back into a shared bitmap. onCreate builds the toolbars, then decodes a
 * path passed in the intent or asks a picker for an image. loadPhoto decodes off the UI thread,
 * initNativePhoto copies the rows into native slot 0, and setPhoto swaps in the new bitmap. Each
 * sketch, pencil or effect choice runs a native call in an AsyncTask and copies slot 1 back into
 * photoBitmap row by row. Edit tools crop, stretch or scale in Java and reload the result through
 * loadPhoto, and savePhoto draws tone, glow and frame into a JPEG.
 */
package com.prinotra.android.PenArt;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.prinotra.android.cloud.FbMgr;
import com.prinotra.android.cloud.GPlusMgr;
import com.prinotra.android.libapi.AdsMgr;
import com.prinotra.android.libapi.BitmapHelper;
import com.prinotra.android.libapi.Log;
import com.prinotra.android.libapi.ResMgr;
import com.prinotra.android.libapi.SysHelper;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * The static instance is set in onCreate to the newest editor. Static helpers such as dp2Px,
 * updateMedia and setProgressPos reach resources and the UI only through it, so they throw a
 * NullPointerException if called before any editor has been created.
 */
public class SketchEditor extends Activity 
{	public static SketchEditor instance = null;
    /**
     * These are passed as the requested width and height when a photo is decoded from a file path
     * or URI. A bitmap handed straight to loadPhoto, as processArea does, is used at whatever size
     * it already has.
     */
    public static int maxWidth = 1024, maxHeight = 1024;
    
    //------------------------------------------------
    //	Controls
    //------------------------------------------------
    private SeekBar satSeekBar;			//used as saturation value
	private SeekBar effectSeekBar;		//used as effect value
	private SeekBar editSeekBar;		//used as edit (taller, slim) value
	private SeekBar pencilSeekBar;		//used as pencil value
	private SeekBar basicSeekBar;		//used as sketch/color value
	public  ViewGroup frameBox;
	private TextView noteView;

	/**
	 * setupMainBar sets each bar's tag to the main-bar button that opens it. Code that holds only
	 * selectedBar, such as the toggle handlers, the back key and savePhoto, can then reset that
	 * button's background to the normal state.
	 */
	private ViewGroup mainBar, basicBar, pencilBar, effectBar, frameBar, editBar, subEditBar, toneBar; 
	/**
	 * For both of these bars, progress 128 is the neutral point. The listeners send progress minus
	 * 128 to sketchView, and cancelEdit puts both back at 128.
	 */
	private SeekBar constSeekBar, brightSeekBar; //used as tone value
    /**
     * Set after any successful filter, effect or area edit, and cleared only after a successful
     * save. The back key offers the save dialog only while this is true; otherwise it closes the
     * screen at once.
     */
    public boolean modified = false;
    public int[] tempValues = new int[3];
	//------------------------------------------------
    //	Members
    //------------------------------------------------
    Bitmap photoBitmap = null;		//bitmap for processing
	/**
	 * The background runners clear this before each native call. applySketchFilter and
	 * applyPhotoEffect set it to the caught error's text, and onPostExecute appends it to the
	 * failure toast on the UI thread.
	 */
	private String errorMessage = null;
    private TextView messageView = null;
    SketchView sketchView = null;
	private int pendingCount = 0;
	/**
	 * These track the open toolbar and the highlighted item in each bar, and null means none. Item
	 * handlers compare against them by reference, so tapping the item that is already highlighted
	 * does nothing.
	 */
	private ViewGroup selectedBar = null, selectedBasicOption = null, selectedPencilOption = null, selectedEffectItem = null, selectedFrameItem = null;
    /**
     * The name is built on the first save and then kept, so every later save from the same editor
     * writes to the same file path.
     */
    private String saveFileName = null;
    //Processing
    private int selectedEffect = -1;
    /**
     * Values 1 and 2 are native modes for FILTER_BASIC. Values 3 and 4 are turned into
     * FILTER_FILTER modes by the basic slider, which subtracts BASIC_BLUR_COLOR.
     */
    private int basicMode = 1;
    private int pencilMode = 1;
    /**
     * onCreate resets both counters, and onUserAction advances them to decide when an interstitial
     * ad is shown.
     */
    private int actionCount = 0;
    private int adCounter = 0;
    /**
     * An entry's position is the effect id passed to NativeFunc.photoEffect. It also selects the
     * thumbnail asset effects/e<i>.png, so reordering this array changes both the effect and the
     * icon. Entry 0 is applied without a slider.
     */
    public String[] effectNames = { "Original", "Cartoon", "Cartoon Sk", "Color Art", "Oil Paint", "Oil Cartoon", "Diffuse", "Displace", "Emboss", "Pixelate", "Blur" };
    public List<String> spareList = new ArrayList<String>();
    public List<String> frameFiles = new ArrayList<String>();
    //Dialogs
    private Dialog loadingDialog = null;
    private ProgressDialog progressDialog = null;
    
    /**
     * This is the request code for both picker intents. onActivityResult loads the returned URI,
     * or closes the screen when the pick returns anything other than RESULT_OK.
     */
    private final static int CODE_REQUEST_LOAD = 1001;
    
	/**
	 * The native side implements this method. onCreate calls it last, after the toolbars are wired
	 * and photo loading has started.
	 */
	public static native void nativeInit();
	/**
	 * The method posts its work to the UI thread, so it can be called from any thread. It only
	 * shows a long toast with the given value, and it needs instance to be set.
	 */
	public static void setProgressPos(final int pos){
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                Toast.makeText(instance, "JNI called! setProgresPos: " + pos, Toast.LENGTH_LONG).show();
			}
		});
	}
    
    /************************************************************************/
    /*						APPLICATION CYCLES  							*/
    /************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.sketch_editor);
        instance = this;
        actionCount = 1;
        adCounter = 0;
        //---------------------------------------------------------------
        // Main View
        //---------------------------------------------------------------
        messageView = (TextView) findViewById(R.id.tvMessage);
        noteView = (TextView) findViewById(R.id.tvNote);
        //Sketch view for image processing and drawing
        sketchView = new SketchView(this);
        // Three drawable bitmaps are decoded and handed to sketchView together before the view is
        // attached to photoLayout. The view starts in IDLE mode, which is the only mode where
        // tap-and-hold comparison works.
        Bitmap[] frames = new Bitmap[3];
        frames[0] = BitmapFactory.decodeResource(getResources(), R.drawable.star2_blue);
        frames[1] = BitmapFactory.decodeResource(getResources(), R.drawable.spark_red);
        frames[2] = BitmapFactory.decodeResource(getResources(), R.drawable.star2_yellow);
		sketchView.setMode(SketchView.IDLE);
		sketchView.setFrames(frames);

		ViewGroup photoLayout = (ViewGroup) findViewById(R.id.vPhotoLayout);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		photoLayout.addView(sketchView, lp);
		
        //---------------------------------------------------------------
        // Tool Bar View
        //---------------------------------------------------------------
        mainBar = (ViewGroup) findViewById(R.id.vMainBar);
        basicBar = (ViewGroup) findViewById(R.id.vBasicBar);
    	pencilBar = (ViewGroup) findViewById(R.id.vPencilBar);
    	effectBar = (ViewGroup) findViewById(R.id.vEffectBar);
    	frameBar = (ViewGroup) findViewById(R.id.vFrameBar);
    	editBar = (ViewGroup) findViewById(R.id.vEditBar);
    	subEditBar = (ViewGroup) findViewById(R.id.vSubEditBar);
		//setup views, etc...
    	Runnable setupRunnable = new Runnable() {
			@Override
			public void run()
			{
				try
				{
					setupMainBar();
					setupBasicOptions();
					setupPencilOptions();
					setupEffectBar();
					setupFrameBar();
					setupEditBar();
					setupToneBar();
				}
				catch(Exception ex) {
					ex.printStackTrace(); 
				}
			}};
		runOnUiThread(setupRunnable);
        //---------------------------------------------------------------
        // Back button
        //---------------------------------------------------------------
		ViewGroup vBack = (ViewGroup)findViewById(R.id.vBack);
		vBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//Save button
		Button btSave = (Button)findViewById(R.id.btSave);
		// This button saves without leaving, so a successful save closes the open bar and shows
		// the save-and-share dialog instead of finishing.
		btSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				savePhoto(photoBitmap, false);
			}
		});
        //---------------------------------------------------------------
        //Setting for social sharing
        //---------------------------------------------------------------
        GPlusMgr.setContext(this);
        FbMgr.setContext(this);
		//---------------------------------------------------------------
		// Load photo
        //---------------------------------------------------------------
        String photoFile = null;
        try
        {
			Bundle bundle = getIntent().getExtras();
			photoFile = (String)bundle.get("PhotoFile");
			if(photoFile!=null) loadPhoto(photoFile, null, null); //file path
			else //by default, load image
			{
				// When no path is passed in, the gallery picker is tried first. Its result arrives
				// in onActivityResult under CODE_REQUEST_LOAD, and the photo loads from the
				// returned URI.
				Intent inputIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(inputIntent, CODE_REQUEST_LOAD); //try to use default function
			}
		}
		catch(Exception e) 
		{
			e.printStackTrace();
			//try other methods
			try
			{ //Open dialog to select image
            	Intent pickIntent = new Intent();
            	pickIntent.setType("image/*");
            	pickIntent.setAction(Intent.ACTION_GET_CONTENT);
            	startActivityForResult(Intent.createChooser(pickIntent, "Pick Photo"), CODE_REQUEST_LOAD);
			}
			catch(Exception ex) {
				ex.printStackTrace(); 
				Toast.makeText(instance, "Error occurred!", Toast.LENGTH_LONG).show();
			}
		}
		nativeInit();
    }
    
    /**
     * Setup choices in Main Bar
     * each item: Basic, Pencil, Effect, Frame, Edit
     */
    public final void setupMainBar()
    {	//---------------------------------------------------------------
		// Choice: Basic
        //---------------------------------------------------------------
    	final ViewGroup vBasic = (ViewGroup)findViewById(R.id.vBasic);
		// Every bar handler below uses the same toggle: hide the open bar and reset its button,
		// then either close it (same button tapped again) or open the tapped bar. Example: with
		// Basic open, tapping Pencil hides Basic and shows Pencil; tapping Pencil again leaves no
		// bar open.
		basicBar.setTag(vBasic);
		vBasic.setOnClickListener(new OnClickListener() 
		{	@Override
			public void onClick(View v) 
			{
				onUserAction();
				//Hide current selected bar
				if(selectedBar!=null){ 
					selectedBar.setVisibility(View.GONE);
					((ViewGroup)selectedBar.getTag()).setBackgroundResource(R.drawable.btn_normal_state);
				}
				if(selectedBar==basicBar) selectedBar = null;
				else {
					selectedBar = basicBar;
					basicBar.setVisibility(View.VISIBLE);
					vBasic.setBackgroundResource(R.drawable.btn_select_state);
				}
				// Opening or closing the Basic bar hides the slider and clears the option
				// highlight. The next option tap therefore starts again from amount 10 instead of
				// the old slider value.
				basicSeekBar.setVisibility(View.GONE);
				if(selectedBasicOption!=null) selectedBasicOption.setBackgroundResource(android.R.color.transparent);
				selectedBasicOption = null;
			}});
		//---------------------------------------------------------------
        // Choice: Pencil
        //---------------------------------------------------------------
		final ViewGroup vPencil = (ViewGroup)findViewById(R.id.vPencil);
		pencilBar.setTag(vPencil);
		vPencil.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				onUserAction();
				//Hide current selected bar
				if(selectedBar!=null){ 
					selectedBar.setVisibility(View.GONE);
					((ViewGroup)selectedBar.getTag()).setBackgroundResource(R.drawable.btn_normal_state);
				}
				if(selectedBar==pencilBar) selectedBar = null;
				else {
					selectedBar = pencilBar;
					pencilBar.setVisibility(View.VISIBLE);
					vPencil.setBackgroundResource(R.drawable.btn_select_state);
				}
				pencilSeekBar.setVisibility(View.GONE);
				if(selectedPencilOption!=null) selectedPencilOption.setBackgroundResource(android.R.color.transparent);
				selectedPencilOption = null;
			}}); 
		//---------------------------------------------------------------
        // Choice: Effect
        //---------------------------------------------------------------
		final ViewGroup vEffect = (ViewGroup)findViewById(R.id.vEffect);
		effectBar.setTag(vEffect);
		vEffect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				onUserAction();
				//Hide current selected bar
				if(selectedBar!=null){ 
					selectedBar.setVisibility(View.GONE);
					((ViewGroup)selectedBar.getTag()).setBackgroundResource(R.drawable.btn_normal_state);
				}
				if(selectedBar==effectBar) selectedBar = null;
				else {
					selectedBar = effectBar;
					effectBar.setVisibility(View.VISIBLE);
					// The effect slider is hidden each time the Effect bar opens. It reappears
					// only after an item other than Original is tapped, so releasing it always
					// reuses a selectedEffect that a tap has set.
					effectSeekBar.setVisibility(View.GONE);
					vEffect.setBackgroundResource(R.drawable.btn_select_state);
				}
				// The highlight for an effect or frame item is kept on the ImageView stored as the
				// item's tag, not on the item layout itself, so clearing it goes through getTag.
				if(selectedEffectItem!=null){
					((ImageView)selectedEffectItem.getTag()).setBackgroundResource(android.R.color.transparent);
					selectedEffectItem = null;
				}
			}
		});
		//---------------------------------------------------------------
        // Choice: Frame
        //---------------------------------------------------------------
		final ViewGroup vFrame = (ViewGroup)findViewById(R.id.vFrame);
		frameBar.setTag(vFrame);
		vFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				onUserAction();
				//Hide current selected bar
				if(selectedBar!=null){ 
					selectedBar.setVisibility(View.GONE);
					((ViewGroup)selectedBar.getTag()).setBackgroundResource(R.drawable.btn_normal_state);
				}
				if(selectedBar==frameBar) selectedBar = null;
				else {
					selectedBar = frameBar;
					frameBar.setVisibility(View.VISIBLE);
					vFrame.setBackgroundResource(R.drawable.btn_select_state);
				}
				if(selectedFrameItem!=null){
					((ImageView)selectedFrameItem.getTag()).setBackgroundResource(android.R.color.transparent);
					selectedFrameItem = null;
				}
			}
		});
		//---------------------------------------------------------------
        // Choice: Edit
        //---------------------------------------------------------------
		final ViewGroup vEdit = (ViewGroup)findViewById(R.id.vEdit);
		editBar.setTag(vEdit);
		vEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				onUserAction();
				//Hide current selected bar
				if(selectedBar!=null){ 
					selectedBar.setVisibility(View.GONE);
					((ViewGroup)selectedBar.getTag()).setBackgroundResource(R.drawable.btn_normal_state);
				}
				// Unlike the other three bars, opening Edit clears no item selection, because its
				// sub-tabs switch to the separate sub-edit bar instead of keeping a highlight.
				if(selectedBar==editBar) selectedBar = null;
				else {
					selectedBar = editBar;
					editBar.setVisibility(View.VISIBLE);
					vEdit.setBackgroundResource(R.drawable.btn_select_state);
				}
			}
		});
    }
    
    /**
     * Setup Photo Sketch options on basic bar
     */
    public final void setupBasicOptions()
    {	//---------------------------------------------------------------
		// Processing value: Used as amount
        //---------------------------------------------------------------
    	basicSeekBar = (SeekBar)findViewById(R.id.sbBasicVal);
		// The current mode is reapplied only when the thumb is released. Modes 1 and 2 go to
		// FILTER_BASIC unchanged. Modes 3 and 4 become FILTER_FILTER with 3-2=1 (PEN_SLIGHT) and
		// 4-2=2 (PEN_COLOR), the same calls the Drawing options make when tapped.
		basicSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress(); //used as amount
				if(basicMode<=BASIC_BLUR_COLOR) processSketchFilter(FILTER_BASIC, basicMode, progress);
				else processSketchFilter(FILTER_FILTER, basicMode-BASIC_BLUR_COLOR, progress);
			}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser) progress = seekBar.getProgress();
			}
		});
		//---------------------------------------------------------------
		// Choice: Blurred sketch
        //---------------------------------------------------------------
		final ViewGroup vBlurSketch = (ViewGroup)findViewById(R.id.vBlurSketch);
		vBlurSketch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Only a change of option runs the filter. Tapping the option that is already
				// highlighted is ignored, so it neither counts as a user action nor reprocesses
				// the image.
				if(selectedBasicOption!=vBlurSketch)
				{
					onUserAction();
					if(selectedBasicOption!=null) selectedBasicOption.setBackgroundResource(R.drawable.btn_normal_state);
					selectedBasicOption = vBlurSketch;
					selectedBasicOption.setBackgroundResource(R.drawable.btn_sketch_state);
					// The amount is 10 when the slider was hidden, meaning this is the first
					// option picked since the bar opened. Otherwise the slider's current value
					// carries over to the new option.
					int progress = 10;
					if(basicSeekBar.getVisibility()==View.VISIBLE) progress = basicSeekBar.getProgress();
					basicSeekBar.setVisibility(View.VISIBLE);
					//--------------------------------------------------------
					basicMode = BASIC_BLUR_SKETCH;
					processSketchFilter(FILTER_BASIC, basicMode, progress);
				}
			}
		});
		//---------------------------------------------------------------
		// Choice: Blurred color
        //---------------------------------------------------------------
		final ViewGroup vBlurColor = (ViewGroup)findViewById(R.id.vBlurColor);
		vBlurColor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if(selectedBasicOption!=vBlurColor)
				{
					onUserAction();
					if(selectedBasicOption!=null) selectedBasicOption.setBackgroundResource(R.drawable.btn_normal_state);
					selectedBasicOption = vBlurColor;
					selectedBasicOption.setBackgroundResource(R.drawable.btn_sketch_state);
					int progress = 10;
					if(basicSeekBar.getVisibility()==View.VISIBLE) progress = basicSeekBar.getProgress();
					basicSeekBar.setVisibility(View.VISIBLE);
					//--------------------------------------------------------
					basicMode = BASIC_BLUR_COLOR;
					processSketchFilter(FILTER_BASIC, basicMode, progress);
				}
			}
		});
		//---------------------------------------------------------------
		// Choice: Drawing
        //---------------------------------------------------------------
		final ViewGroup vDrawing = (ViewGroup)findViewById(R.id.vDrawing);
		vDrawing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if(selectedBasicOption!=vDrawing)
				{
					onUserAction();
					if(selectedBasicOption!=null) selectedBasicOption.setBackgroundResource(R.drawable.btn_normal_state);
					selectedBasicOption = vDrawing;
					selectedBasicOption.setBackgroundResource(R.drawable.btn_sketch_state);
					int progress = 10;
					if(basicSeekBar.getVisibility()==View.VISIBLE) progress = basicSeekBar.getProgress();
					basicSeekBar.setVisibility(View.VISIBLE);
					//--------------------------------------------------------
					basicMode = BASIC_DRAWING;
					// Drawing stores basicMode 3 so that slider releases later map to PEN_SLIGHT.
					// On this first tap it sends FILTER_FILTER with PEN_SLIGHT directly.
					processSketchFilter(FILTER_FILTER, PEN_SLIGHT, progress);
				}
			}
		});
		//---------------------------------------------------------------
		// Choice: Drawing in color
        //---------------------------------------------------------------
		final ViewGroup vDrawColor = (ViewGroup)findViewById(R.id.vDrawColor);
		vDrawColor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if(selectedBasicOption!=vDrawColor)
				{
					onUserAction();
					if(selectedBasicOption!=null) selectedBasicOption.setBackgroundResource(R.drawable.btn_normal_state);
					selectedBasicOption = vDrawColor;
					selectedBasicOption.setBackgroundResource(R.drawable.btn_sketch_state);
					int progress = 10;
					if(basicSeekBar.getVisibility()==View.VISIBLE) progress = basicSeekBar.getProgress();
					basicSeekBar.setVisibility(View.VISIBLE);
					//--------------------------------------------------------
					basicMode = BASIC_DRAW_COLOR;
					processSketchFilter(FILTER_FILTER, PEN_COLOR, progress);
				}
			}
		});
    }
    
    /**
     * Setup Pencil options on pencil bar
     */
    public final void setupPencilOptions()
	{	//---------------------------------------------------------------
		// Processing value: Used as amount
        //---------------------------------------------------------------
		pencilSeekBar = (SeekBar)findViewById(R.id.sbPencilVal);
		// Each release reapplies the current pencilMode through FILTER_PEN, with the slider value
		// as the amount. Dragging the slider alone runs nothing.
		pencilSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress(); //used as amount
				processSketchFilter(FILTER_PEN, pencilMode, progress);
			}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		//---------------------------------------------------------------
		// Choice: Slight = pencil
        //---------------------------------------------------------------
		final ViewGroup vSlight = (ViewGroup)findViewById(R.id.vSlight);
		vSlight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if(selectedPencilOption!=vSlight)
				{
					onUserAction();
					if(selectedPencilOption!=null) selectedPencilOption.setBackgroundResource(R.drawable.btn_normal_state);
					selectedPencilOption = vSlight;
					selectedPencilOption.setBackgroundResource(R.drawable.btn_sketch_state);
					int progress = 10;
					if(pencilSeekBar.getVisibility()==View.VISIBLE) progress = pencilSeekBar.getProgress();
					pencilSeekBar.setVisibility(View.VISIBLE);
					//--------------------------------------------------------
					pencilMode = PENCIL_BLACK;
					processSketchFilter(FILTER_PEN, pencilMode, progress);
				}
			}
		});
		//---------------------------------------------------------------
		// Choice: Pencil color
        //---------------------------------------------------------------
		final ViewGroup vPencilColor = (ViewGroup)findViewById(R.id.vPencilColor);
		vPencilColor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if(selectedPencilOption!=vPencilColor)
				{
					onUserAction();
					if(selectedPencilOption!=null) selectedPencilOption.setBackgroundResource(R.drawable.btn_normal_state);
					selectedPencilOption = vPencilColor;
					selectedPencilOption.setBackgroundResource(R.drawable.btn_sketch_state);
					int progress = 10;
					if(pencilSeekBar.getVisibility()==View.VISIBLE) progress = pencilSeekBar.getProgress();
					pencilSeekBar.setVisibility(View.VISIBLE);
					//--------------------------------------------------------
					pencilMode = PENCIL_COLOR;
					processSketchFilter(FILTER_PEN, pencilMode, progress);
				}
			}
		});
		//---------------------------------------------------------------
		// Choice: Bold 
        //---------------------------------------------------------------
		final ViewGroup vPencilBold = (ViewGroup)findViewById(R.id.vPencilBold);
		vPencilBold.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if(selectedPencilOption!=vPencilBold)
				{
					onUserAction();
					if(selectedPencilOption!=null) selectedPencilOption.setBackgroundResource(R.drawable.btn_normal_state);
					selectedPencilOption = vPencilBold;
					selectedPencilOption.setBackgroundResource(R.drawable.btn_sketch_state);
					int progress = 10;
					if(pencilSeekBar.getVisibility()==View.VISIBLE) progress = pencilSeekBar.getProgress();
					pencilSeekBar.setVisibility(View.VISIBLE);
					//--------------------------------------------------------
					pencilMode = PENCIL_BLACK_BOLD;
					processSketchFilter(FILTER_PEN, pencilMode, progress);
				}
			}
		});
		//---------------------------------------------------------------
		// Choice: Bold color 
        //---------------------------------------------------------------
		final ViewGroup vBoldColor = (ViewGroup)findViewById(R.id.vBoldColor);
		vBoldColor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if(selectedPencilOption!=vBoldColor)
				{
					onUserAction();
					if(selectedPencilOption!=null) selectedPencilOption.setBackgroundResource(R.drawable.btn_normal_state);
					selectedPencilOption = vBoldColor;
					selectedPencilOption.setBackgroundResource(R.drawable.btn_sketch_state);
					int progress = 10;
					if(pencilSeekBar.getVisibility()==View.VISIBLE) progress = pencilSeekBar.getProgress();
					pencilSeekBar.setVisibility(View.VISIBLE);
					//--------------------------------------------------------
					pencilMode = PENCIL_COLOR_BOLD;
					processSketchFilter(FILTER_PEN, pencilMode, progress);
				}
			}
		});
	}
    
    public final void setupEffectBar()
    { 	//---------------------------------------------------------------
		// Processing value: Used as effect value
        //---------------------------------------------------------------
		effectSeekBar = (SeekBar)findViewById(R.id.sbEffVal);
		effectSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress(); //used as amount
				// An amount of 0 is raised to 1 before it reaches native code, so slider positions
				// 0 and 1 give the same result.
				if(progress==0) progress = 1;
				processPhotoEffect(selectedEffect, progress);
			}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser) progress = seekBar.getProgress();
			}
		});
		//---------------------------------------------------------------
		// Effect Items
        //------------------------------------------------------------------------
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Items are built in code, one for each effectNames entry, and all of them share this one
		// LayoutParams with a 5 dp left margin.
		lp.setMargins(dp2Px(5), 0, 0, 0);
		
		ViewGroup effectLayout = (ViewGroup)findViewById(R.id.vEffectLayout);
		for(int i=0; i<effectNames.length; i++)
		{
			final LinearLayout itemLayout = new LinearLayout(instance);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setGravity(Gravity.CENTER);
			itemLayout.setLayoutParams(lp);
			itemLayout.setClickable(true);
			itemLayout.setBackgroundResource(R.drawable.btn_normal_state);
			final int index = i;
			itemLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					if(selectedEffectItem!=itemLayout)
					{
						onUserAction();
						if(selectedEffectItem!=null)
							((ImageView)selectedEffectItem.getTag()).setBackgroundResource(android.R.color.transparent);
						selectedEffectItem = itemLayout;
						((ImageView)selectedEffectItem.getTag()).setBackgroundResource(R.drawable.btn_hlight);
						//Reset values...
						int effValue = 10;
						// Original hides the slider and uses amount 1. Any other effect starts at
						// 10 if the slider was hidden, or keeps the slider's current value if it
						// was already showing.
						if(index==0){
							effectSeekBar.setVisibility(View.GONE); effValue = 1;
						}else {
							if(effectSeekBar.getVisibility()==View.VISIBLE) effValue = effectSeekBar.getProgress();
							effectSeekBar.setVisibility(View.VISIBLE);
						}
						selectedEffect = index;
						processPhotoEffect(index, effValue);
					}
				}
			});
			//Image icon
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp2Px(45), dp2Px(45));
			ImageView imageView = new ImageView(instance);
			imageView.setLayoutParams(iconParams);
			imageView.setScaleType(ScaleType.FIT_XY);
			// When the thumbnail asset cannot be loaded, the generic editor icon is used instead,
			// so the item is still shown and still applies its effect.
			Bitmap bitmap = ResMgr.getBitmapPath("effects/e" + i + ".png", 1);
			if(bitmap!=null) imageView.setImageBitmap(bitmap);
			else imageView.setImageResource(R.drawable.ic_editor);
			// Item 0 starts highlighted, so Original appears active before any tap, while
			// selectedEffect stays -1 until a real selection is made.
			if(i==0){ 
				selectedEffectItem = itemLayout;
				imageView.setBackgroundResource(R.drawable.btn_hlight);
			}
			itemLayout.setTag(imageView);
			itemLayout.addView(imageView);
			//TextView label
			LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView textView = new TextView(instance);
			textView.setLayoutParams(labelParams);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(10);
			textView.setText(effectNames[i]);
			textView.setMaxLines(1);
			itemLayout.addView(textView);
			
			effectLayout.addView(itemLayout);
		}
    }
    
    /**
	 * Setup the content for Frame toolbar 
	 */
	public final void setupFrameBar()
	{
		//------------------------------------------------------------------------
        // List frame files
        //------------------------------------------------------------------------
		ResMgr.getFolderFiles("frames", frameFiles);
		//populate frame images
		this.frameBox = (ViewGroup)findViewById(R.id.vFrameBox);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(dp2Px(5), 0, 0, 0);
		
		ViewGroup frameLayout =  (ViewGroup)findViewById(R.id.vFrameLayout);
		// Entry 0 of frameFiles is never loaded: its tile always shows the 'no frame' icon, and
		// selectFrame(0) clears the overlay. Every other tile shows a thumbnail of its listed
		// file, or the same icon if that file fails to load.
		for(int i=0; i<frameFiles.size(); i++)
		{
			final LinearLayout itemLayout = new LinearLayout(instance);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setGravity(Gravity.CENTER);
			itemLayout.setLayoutParams(lp);
			itemLayout.setClickable(true);
			itemLayout.setBackgroundResource(R.drawable.btn_normal_state);
			final int index = i;
			itemLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					if(selectedFrameItem!=itemLayout)
					{
						onUserAction();
						if(selectedFrameItem!=null)
							((ImageView)selectedFrameItem.getTag()).setBackgroundResource(android.R.color.transparent);
						selectedFrameItem = itemLayout;
						((ImageView)selectedFrameItem.getTag()).setBackgroundResource(R.drawable.btn_hlight);
						// index is the tile's position in frameFiles, and selectFrame uses it to
						// load the full-size overlay for that entry.
						selectFrame(index);
					}
				}
			});
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp2Px(45), dp2Px(45));
			ImageView imageView = new ImageView(instance);
			imageView.setLayoutParams(iconParams);
			imageView.setScaleType(ScaleType.FIT_XY);
			if(i==0){ 
				// The no-frame icon gets 1 dp of padding and frame thumbnails get 5 dp, both
				// inside the same 45 dp square.
				int padding = SysHelper.dp2Px(1.0F);
				imageView.setPadding(padding, padding, padding, padding); imageView.setImageResource(R.drawable.ic_none); //set default 'no frame' icon
			}else{ 
				int padding = SysHelper.dp2Px(5.0F);
				imageView.setPadding(padding, padding, padding, padding);
				Bitmap bitmap = ResMgr.getBitmapPath(frameFiles.get(i), 8);
				if(bitmap!=null) imageView.setImageBitmap(bitmap);
				else imageView.setImageResource(R.drawable.ic_none); //default 'no frame' icon
			}
			itemLayout.setTag(imageView);
			itemLayout.addView(imageView);
			
			frameLayout.addView(itemLayout);
		}
	}
	
	/**
	 * Setup the content for Edit toolbar 
	 */
	public final void setupEditBar()
	{
		final TextView titleView = (TextView)findViewById(R.id.tvEditTitle);
		titleView.setText("");
		//Sub tabs
		ViewGroup vCrop = (ViewGroup) findViewById(R.id.vCrop);
		vCrop.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// Each geometry tool first runs effect 0 with amount 0. It then switches
				// sketchView into the matching selection mode and swaps the main bar for the
				// sub-edit bar. processPhotoEffect is asynchronous, so the mode switch happens
				// before that effect finishes.
				processPhotoEffect(FILTER_ORIGINAL, 0);
				sketchView.setMode(SketchView.ZOOM);
				titleView.setText("Crop");
				editSeekBar.setVisibility(View.GONE);
				mainBar.setVisibility(View.GONE);
				subEditBar.setVisibility(View.VISIBLE);
				if(selectedBar!=null) selectedBar.setVisibility(View.GONE);
			}
		});
		ViewGroup vTaller = (ViewGroup) findViewById(R.id.vTaller);
		vTaller.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				processPhotoEffect(FILTER_ORIGINAL, 0);
				sketchView.setMode(SketchView.TOP_BAR);
				titleView.setText("Taller: ");
				editSeekBar.setVisibility(View.VISIBLE);
				// Taller and Slim start at progress 3, which btApply turns into a gap of 3*4=12
				// pixels. Crop and Resize hide the slider because they use no gap.
				editSeekBar.setProgress(3);
				mainBar.setVisibility(View.GONE);
				subEditBar.setVisibility(View.VISIBLE);
				if(selectedBar!=null) selectedBar.setVisibility(View.GONE);
			}
		});
		ViewGroup vSlim = (ViewGroup) findViewById(R.id.vSlim);
		vSlim.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				processPhotoEffect(FILTER_ORIGINAL, 0);
				sketchView.setMode(SketchView.SIDE_BAR);
				titleView.setText("Slim: ");
				editSeekBar.setVisibility(View.VISIBLE);
				editSeekBar.setProgress(3);
				mainBar.setVisibility(View.GONE);
				subEditBar.setVisibility(View.VISIBLE);
				if(selectedBar!=null) selectedBar.setVisibility(View.GONE);
			}
		});
		ViewGroup vScale = (ViewGroup) findViewById(R.id.vScale);
		vScale.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				processPhotoEffect(FILTER_ORIGINAL, 0);
				sketchView.setMode(SketchView.INSET);
				titleView.setText("Resize");
				editSeekBar.setVisibility(View.GONE);
				mainBar.setVisibility(View.GONE);
				subEditBar.setVisibility(View.VISIBLE);
				if(selectedBar!=null) selectedBar.setVisibility(View.GONE);
			}
		});
		ViewGroup vTone = (ViewGroup) findViewById(R.id.vTone);
		vTone.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// Tone does not reset the image. It only shows toneBar, whose sliders change
				// sketchView's color settings live while the sub-edit bar stays up.
				toneBar.setVisibility(View.VISIBLE);
				titleView.setText("Tone Effect");
				editSeekBar.setVisibility(View.GONE);
				mainBar.setVisibility(View.GONE);
				subEditBar.setVisibility(View.VISIBLE);
				if(selectedBar!=null) selectedBar.setVisibility(View.GONE);
			}
		});
		//---------------------------------------------------------------
		// Processing value: Used as edit value
        //---------------------------------------------------------------
		editSeekBar = (SeekBar)findViewById(R.id.sbEditVal);
		editSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override public void onStopTrackingTouch(SeekBar seekBar) {
				seekBar.getProgress();
			}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
		});
		//---------------------------------------------------------------
		// Bottom Apply (green check) button
        //---------------------------------------------------------------
		ImageButton btApply = (ImageButton) findViewById(R.id.btEditOK);
		btApply.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// Apply restores the main bar and any open bar. On the tone bar it keeps the
				// slider values in sketchView, which savePhoto later draws into the file through
				// buildColorMatrix.
				mainBar.setVisibility(View.VISIBLE);
				subEditBar.setVisibility(View.GONE);
				if(selectedBar!=null) selectedBar.setVisibility(View.VISIBLE);
				//------------------------------------------------------------
				if(toneBar.getVisibility()==View.VISIBLE)
					toneBar.setVisibility(View.GONE);
				else //process selected area options
				{
					// The gap is slider progress times 4; for example, progress 5 adds 20 rows for
					// Taller or removes 20 columns for Slim. Crop and Resize ignore it. The area
					// is read from sketchView's current crop rectangle.
					int gap = editSeekBar.getProgress()*4;
					Rect selectedRect = sketchView.getCropRect();
					if(sketchView.isZoomMode())
						processArea(photoBitmap, selectedRect, PROCESS_CROP, 0);
					else if(sketchView.isTopBarMode())
						processArea(photoBitmap, selectedRect, PROCESS_TALLER, gap);
					else if(sketchView.isSideBarMode())
						processArea(photoBitmap, selectedRect, PROCESS_SLIM, gap);
					else if(sketchView.isInsetMode())
						processArea(photoBitmap, selectedRect, PROCESS_RESIZE, 0);
					// The view returns to IDLE at once. processArea has already captured the rect
					// and the bitmap reference it needs, so the async work does not depend on the
					// mode.
					sketchView.setMode(SketchView.IDLE);
				}
			}
		});
		//---------------------------------------------------------------
		// Bottom Cancel button
        //---------------------------------------------------------------
		ImageButton btCancel = (ImageButton) findViewById(R.id.btEditCancel);
		btCancel.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				cancelEdit();
			}
		});
	}
	
	/**
	 * Finish editing, back to main bar. Reset tmp values...
	 */
	public final void cancelEdit()
	{
		try
		{	
			mainBar.setVisibility(View.VISIBLE);
			subEditBar.setVisibility(View.GONE);
			if(selectedBar!=null) selectedBar.setVisibility(View.VISIBLE);
			//------------------------------------------------------------
			if(toneBar.getVisibility()==View.VISIBLE)
			{ //reset tone values
				try {
					// These restore neutral tone: contrast and brightness offsets of 128-128=0,
					// and saturation 100/100=1.0, before sketchView drops its filters and redraws.
					constSeekBar.setProgress(128);
					brightSeekBar.setProgress(128);
					satSeekBar.setProgress(100);
					sketchView.resetFilters();
					sketchView.invalidate();
				}
				catch(Exception ex){ ex.printStackTrace();  }
				toneBar.setVisibility(View.GONE);
			}
			else //process selected area options
			{
				// In a selection mode, processApplyPhoto reruns effect 0 and copies native slot 1
				// back into photoBitmap before the view returns to IDLE.
				if(sketchView.isRatioMode()) //restore modified original photo (before crop, resize, etc.)
				{
					processApplyPhoto(photoBitmap, false);
				}
				sketchView.setMode(SketchView.IDLE);
			}
		}
		catch(Exception ex) { ex.printStackTrace();  }
	}
	
	public final void setupToneBar()
	{
		toneBar = (ViewGroup) findViewById(R.id.vToneBar);
		//---------------------------------------------------------------
		// Contrast, Brightness, Saturation
        //---------------------------------------------------------------
		constSeekBar = (SeekBar)findViewById(R.id.sbConst);
		constSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser){
					progress = seekBar.getProgress();
					// Progress is sent as an offset from 128; for example, progress 200 sends +72
					// and progress 0 sends -128. Changes apply on every user drag step, not on
					// release.
					sketchView.setContrast(progress-128);
				}
			}
		});
		brightSeekBar = (SeekBar)findViewById(R.id.sbBright);
		brightSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser){
					progress = seekBar.getProgress();
					sketchView.setBrightness(progress-128);
				}
			}
		});
		satSeekBar = (SeekBar)findViewById(R.id.sbSat);
		satSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser){
					progress = seekBar.getProgress();
					// Saturation is sent as a factor of progress/100: progress 100 gives 1.0, 50
					// gives 0.5, and 0 gives 0.0.
					sketchView.setSaturation(progress/100f);
				}
			}
		});
	}
    
    public final void onUserAction()
    {
    	// Every toolbar choice calls this method, so each one counts toward the two ad rules below
    	// and plays sound 0 at full volume.
    	actionCount++;
    	adCounter++;
    	SoundManager.playSound(0, 1.0F);
    	Random rand = new Random();
        
        // On every second action, a draw from 0 to 9 shows an interstitial when it is even (0, 2,
        // 4, 6 or 8), a 5-in-10 chance, and adCounter is reset.
        if(actionCount%2==0)
        {
        	int pos = rand.nextInt(10);
        	if(pos%2==0)
        	{
            	adCounter = 0;
        		AdsMgr.showAdsInsters(this);
        	}
        }
        // adCounter forces an ad once four actions have passed without one shown here. For
        // example, if the draws on two even action counts both come up odd, the fourth action
        // reaches 4 and shows the ad.
        if(adCounter>=4)
        {	adCounter = 0;
        	AdsMgr.showAdsInsters(this);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	// Back is handled in this order: close the sub-edit bar through cancelEdit, otherwise
    	// close the open toolbar, otherwise ask to save if the photo is modified, otherwise
    	// finish.
    	if(keyCode==KeyEvent.KEYCODE_BACK)
    	{
    		try {
	        	if(subEditBar.getVisibility()==View.VISIBLE) {
	        		cancelEdit();
        		} else
	        	if(selectedBar!=null) {
	        		selectedBar.setVisibility(View.GONE);
	        		((ViewGroup)selectedBar.getTag()).setBackgroundResource(R.drawable.btn_normal_state);
	        		selectedBar = null;
	        	}
	        	else if(modified) 
	        	{
	        		final Dialog dialog= new Dialog(this, R.style.dialog_style);
					dialog.setContentView(R.layout.app_dialog);
					dialog.setCanceledOnTouchOutside(true);
					//Icon
					ImageView ivIcon = (ImageView) dialog.findViewById(R.id.ivIcon);
					ivIcon.setImageResource(R.drawable.icon_save);
					//Title
					TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
					tvTitle.setText("Save change?");
					//Message
					TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
					tvMessage.setText(" Do you want to save the changes? ");
					//---------------------------------------------------------------
					//Buttons
					//---------------------------------------------------------------
					//Close button
					Button btClose = (Button) dialog.findViewById(R.id.btClose);
					btClose.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					//OK button
					Button btOK = (Button) dialog.findViewById(R.id.btOK);
					btOK.setText("Yes");
					// Yes saves with exitAfterSave set to true, so the screen closes only after
					// the save succeeds. A failed save shows an error and leaves the editor open.
					btOK.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							savePhoto(photoBitmap, true);
						}
					});
					//No button
					Button btNo = (Button) dialog.findViewById(R.id.btNo);
					btNo.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							finish();
						}
					});
					//Cancel button
					Button btCancel = (Button) dialog.findViewById(R.id.btCancel);
					btCancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					//
					dialog.show();
	        	}
	        	else finish();
	        } catch(Exception ex){ ex.printStackTrace();  }
	        // The back key is always consumed here, even when an exception was caught above, so
	        // the default back action never runs for this screen.
	        return true;
    	}
    	else return super.onKeyDown(keyCode, event);
    }	
    
	@Override
	protected void onStart() {
		super.onStart();
		Log.d("SketchEditor", "### onStart().....");
        //google sign-in
		if(SysHelper.hasInternet())
		{
	        // Google sign-in starts only when SysHelper reports an internet connection. Otherwise
	        // the Google+ share later shows a login prompt.
	        GPlusMgr.onStart();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("SketchEditor", "### onResume().....");
        //show advertisement on resume
		Random rand = new Random(); int pos = rand.nextInt(10);
        // About half of resumes show an interstitial, on even draws from 0 to 9, and this includes
        // the first resume right after onCreate.
        if(pos%2==0)
        	AdsMgr.showAdsInsters(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("SketchEditor", "# onActivityResult");
		switch(requestCode) 
		{
		// A cancelled or failed pick leaves the editor with no photo, so the screen is closed. On
		// success the URI is decoded through loadPhoto.
		case CODE_REQUEST_LOAD: //load photo
        	if(resultCode==RESULT_OK) 
				loadPhoto(null, data.getData(), null);
			else finish();
			break;
		// Results with this request code are forwarded to FbMgr.
		case 64206: //Facebook request
			FbMgr.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
        // GPlusMgr receives every result after the switch, including the ones already handled
        // above.
        GPlusMgr.onActivityResult(requestCode, resultCode, data);
    }
    
    /************************************************************************/
    /*							TOUCH EVENTS  								*/
    /************************************************************************/
	
	@Override
    public boolean onTouchEvent(MotionEvent event) 
    {
		// Comparison works only in IDLE mode and only for touches that no child view consumed.
		// Press shows the native slot 0 pixels, and release shows slot 1.
		if(this.sketchView.isIdleMode())
		{	//show original photo on pressed
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				messageView.setText("Original Photo");
				showPhotoVersion(true);
			}
			else if(event.getAction()==MotionEvent.ACTION_UP){ //show modified version
				messageView.setText("Modified Photo");
				showPhotoVersion(false);
			}
		}
		return super.onTouchEvent(event);
	}
    
    public final void showPhotoVersion(final boolean oldVersion)
	{
		runOnUiThread(new Runnable() { public void run() {
			// The flag is set before the pixels are swapped so sketchView's next draw matches the
			// version being loaded.
			sketchView.overlayHidden = oldVersion;
			try
			{
				//load new version
        		int w = photoBitmap.getWidth(), h = photoBitmap.getHeight();
		        // One row buffer of width w is reused. Each row comes from native slot 0
		        // (original) or slot 1 (processed) and is written into photoBitmap in place, which
		        // assumes the native buffers have the bitmap's size.
		        int[] rowPixels = new int[w];
		        for(int r=0; r<h; r++)
		        {	if(oldVersion) NativeFunc.getRowPixels(0, r, rowPixels);
		        	else NativeFunc.getRowPixels(1, r, rowPixels);
		        	photoBitmap.setPixels(rowPixels, 0, w, 0, r, w, 1);
		        }
				sketchView.invalidate(); 
			}
			catch(Exception e) 
			{ 
				e.printStackTrace();
			}
		}});
	}
    
    /************************************************************************/
    /*								BIZ METHODS								*/
    /************************************************************************/
    
	private final static int PENCIL_BLACK = 1, PENCIL_COLOR = 2, PENCIL_BLACK_BOLD = 3, PENCIL_COLOR_BOLD = 4;
	private final static int BASIC_BLUR_SKETCH = 1, BASIC_BLUR_COLOR = 2;
	private final static int BASIC_DRAWING = 3, BASIC_DRAW_COLOR = 4;
	
	/**
	 * Index 0 clears the overlay. Any other index loads that frame file and hands it to
	 * sketchView, and savePhoto later draws the same overlay over the saved image.
	 */
	public final void selectFrame(int index) {
		if(index==0) sketchView.setOverlayBitmap(null); //no frame
		else {
			Bitmap bitmap = ResMgr.getBitmapPath(frameFiles.get(index), 1);
			sketchView.setOverlayBitmap(bitmap);
		}
	}
	
	/**
     * Process load photo from gallery or camera, decode with background worker
     */
     public final void loadPhoto(final String filePath, final Uri fileUri, final Bitmap bitmap)
     {
 		// Sources are used in this order: a ready bitmap, then filePath, then fileUri. processArea
 		// uses the bitmap form, so an edited result is copied into native memory just like a newly
 		// loaded photo.
 		Log.d("SketchEditor", "# doLoadPhoto  fileURI = " + fileUri);
 		AsyncTask<Object, Object, Object> loadTask = new AsyncTask<Object, Object, Object>() {
 			long  startTime = 0;
 			String prefix = "";
 			@Override
 			protected void onPreExecute() {
 				super.onPreExecute();    startTime = System.currentTimeMillis();
 				SketchEditor.this.showProgress("Loading...  ");
 			}
 			
 			//Run in background, no ui. Return object to onPostExecute
 			@Override
 			protected Object doInBackground(Object[] params) {  return decodePhoto();  }
 		    
 		    @Override
            protected void onPostExecute(Object result) {
                // This local hides the field of the same name. setPhoto is what replaces the field
                // and recycles the previous bitmap; a null result leaves the old photo in place.
                Bitmap photoBitmap = (Bitmap) result; //processed image bitmap
                super.onPostExecute(photoBitmap);
                
                SketchEditor.this.hideProgress();
                if(photoBitmap!=null)
                	setPhoto(photoBitmap);
                else Toast.makeText(instance, "Error occurred!", Toast.LENGTH_LONG).show();
    			// Non-release builds show the elapsed load time in whole seconds; for example,
    			// 3400 ms shows as "Time: 3s.".
    			if(!AppMain.release){
    				String status = "Time: " + (System.currentTimeMillis()-startTime)/1000L + "s.";
    				noteView.setText(prefix + status);
    				noteView.setVisibility(View.VISIBLE);
    			}
            }
            
            private Bitmap decodePhoto()
			 {
	             Bitmap photoBitmap = null;
	             try
	             {
	             	// A bitmap passed in is used as it is, without scaling or copying. Decoded
	             	// photos are requested at up to maxWidth by maxHeight.
	             	if(bitmap!=null) photoBitmap = bitmap;
	             	else {
	             		int reqWidth = SketchEditor.maxWidth, reqHeight = SketchEditor.maxHeight;
	             		if(filePath!=null) photoBitmap = BitmapHelper.decodeBitmapFromFile(filePath, reqWidth, reqHeight);
	             		else photoBitmap = BitmapHelper.decodeBitmapFromURI(fileUri, reqWidth, reqHeight);
	             	}
			       	
					// initNativePhoto starts its own thread, so the native copy can still be
					// running when this method returns.
					initNativePhoto(photoBitmap); //native init after load bitmap
	        	 } catch(Exception ex) { ex.printStackTrace(); return photoBitmap; }
	             try { Thread.sleep(3000); } catch (Exception e) { }
	             return photoBitmap;
			 }	
 		};
 		loadTask.execute();
 	}
     
     /**
 	 * Call native code to copy image data in a separate thread
 	 */
 	public final void initNativePhoto(final Bitmap bm)
 	{
 		Log.d("SketchEditor", "# nativeInitPhoto...");
 		Thread t = new Thread()
 		{	public void run() 
 			{try{
 				if(bm!=null) 
 				{
 				   int w = bm.getWidth(), h = bm.getHeight();
 				   // The native side gets the size first. Each row is then read through one
 				   // w-sized buffer and stored in slot 0, the version shown while the photo is
 				   // pressed. A null bitmap does nothing.
 				   NativeFunc.init(w, h);
 		           
 		           int[] rowPixels = new int[w]; //create row array
 		           for(int r=0; r<h; r++)
 		           { 
 		          	bm.getPixels(rowPixels, 0, w, 0, r, w, 1);
 		          	NativeFunc.setRowPixels(0, r, rowPixels);
 		           }
 				}
 			}catch(Exception e){ e.printStackTrace(); }
 			}
 		};
 		t.start();
 	}
     
     //----------------------------------------------------------------
     //Update photoBitmap
     //----------------------------------------------------------------
     
     /**
      * Replace the displayed photo (photoBitmap)
      */
     public final void setPhoto(Bitmap photo)
     {
    	 try
    	 {	
    		 // The previous bitmap is recycled before the swap, so nothing may keep drawing it
    		 // afterwards. sketchView is then set up again with the new bitmap, and the hint text
    		 // is reset.
    		 if(photoBitmap!=null) photoBitmap.recycle(); 
    		 photoBitmap = photo;
    		 sketchView.initHighlight(photoBitmap);
    		 messageView.setText("Tap & hold to compare");
    	     System.gc();
    	}
        catch(Exception ex){ ex.printStackTrace();  }
     }
     
     /**
      * Do filter, call native code in separate thread
      */
     public final void processSketchFilter(final int type, final int mode, final int amount)
     {
    	 Log.d("SketchEditor", "# processSketchFilter filter = " + mode);
    	 // Without a photo, only a toast is shown. Otherwise a non-cancellable loading dialog
    	 // covers the screen while applySketchFilter runs in the background, and a result of 1
    	 // marks the photo modified and redraws.
    	 if(photoBitmap==null) { 
    		 Toast.makeText(instance, "No photo selected!", Toast.LENGTH_LONG).show();
    	 }
    	 else {
    		 AsyncTask<Object, Object, Object> doFilterTask = new AsyncTask<Object, Object, Object>() {
    	 			long  startTime = 0;
    	 			@Override
    	 			protected void onPreExecute() {
    	 				super.onPreExecute();    startTime = System.currentTimeMillis();
    	 				SketchEditor.this.showLoading();
    	 			}
    	 			
    	 			//Run in background, no ui. Return object to onPostExecute
    	 			@Override
    	 			protected Object doInBackground(Object[] params) {  return runFilter();  }
    	 			
    	 		    @Override
    	            protected void onPostExecute(Object result) 
    	 		    {
    	                super.onPostExecute(result);
    	                // runFilter returns 0 when applySketchFilter reports failure or throws,
    	                // and the toast then includes errorMessage, which may be null.
    	                int success = (Integer) result;
    	                SketchEditor.this.hideLoading();
    	                if(success==1){
    	                	modified = true;
    	                	sketchView.invalidate();
    	            	}
    	                else Toast.makeText(instance, "Error occurred! " + errorMessage, Toast.LENGTH_LONG).show();
    	    			if(!AppMain.release){
    	    				String status = "Time: " + (System.currentTimeMillis()-startTime)/1000L + "s.";
    	    				noteView.setText(status);
    	    				noteView.setVisibility(View.VISIBLE);
    	    			}
    	            }
    	            //****************** MAIN RUNNER ******************//
    	            private Integer runFilter()
    	            { 
    	            	int success = 0;
    	            	try {
    	        	 		errorMessage = null;
    	        	    	//----------------------
    	        	    	success = applySketchFilter(photoBitmap, type, mode, amount); //change inside photoBitmap
    	            	} catch(Exception ex){ ex.printStackTrace(); }
    	            	return success;
    	            }
    	    	};
    	    	doFilterTask.execute(); //run
    	 }
     }
     
     /**
      * Do filter, call native code in separate thread
      */
     public final void processPhotoEffect(final int mode, final int amount)
     {
    	 // This follows the same flow as processSketchFilter, with the same loading dialog,
    	 // modified flag and error toast, but it calls applyPhotoEffect with an effect index in
    	 // place of a filter type and mode.
    	 Log.d("SketchEditor", "# processPhotoEffect id = " + mode);
    	 if(photoBitmap==null) { 
    		 Toast.makeText(instance, "No photo selected!", Toast.LENGTH_LONG).show();
    	 }
    	 else {
    		 AsyncTask<Object, Object, Object> doFilterTask = new AsyncTask<Object, Object, Object>() {
    	 			long  startTime = 0;
    	 			@Override
    	 			protected void onPreExecute() {
    	 				super.onPreExecute();    startTime = System.currentTimeMillis();
    	 				SketchEditor.this.showLoading();
    	 			}
    	 			
    	 			//Run in background, no ui. Return object to onPostExecute
    	 			@Override
    	 			protected Object doInBackground(Object[] params) {  return runEffect();  }
    	 			
    	 		    @Override
    	            protected void onPostExecute(Object result) 
    	 		    {
    	                super.onPostExecute(result);
    	                int success = (Integer) result;
    	                SketchEditor.this.hideLoading();
    	                if(success==1){
    	                	modified = true;
    	                	sketchView.invalidate();
    	                }
            			else Toast.makeText(instance, "Error occurred! " + errorMessage, Toast.LENGTH_LONG).show();
    	    			if(!AppMain.release){
    	    				String status = "Time: " + (System.currentTimeMillis()-startTime)/1000L + "s.";
    	    				noteView.setText(status);
    	    				noteView.setVisibility(View.VISIBLE);
    	    			}
    	            }
    	            //****************** MAIN RUNNER ******************//
    	            private Integer runEffect()
    	            {
    	            	int success = 0;
    	            	try{
    	        	 		errorMessage = null;
    	        	    	success = applyPhotoEffect(photoBitmap, mode, amount);
    	            	} catch(Exception ex){ ex.printStackTrace(); }
    	            	return success;
    	            }
    	    	};
    	    	doFilterTask.execute(); //run
    	 }
     }
     
     /**
      * The FILTER_* constants are the type argument for NativeFunc.sketchFilter. FILTER_ORIGINAL
      * is also used as effect index 0 when the edit tools call processPhotoEffect.
      */
     private final static int FILTER_ORIGINAL = 0, FILTER_BASIC = 1, FILTER_PEN = 2, FILTER_FILTER = 3;
     
     /**
      * These are the modes sent with FILTER_FILTER, reached from the Drawing and Drawing-in-color
      * options and from their slider.
      */
     private final static int PEN_SLIGHT = 1, PEN_COLOR = 2; 

     public final int applySketchFilter(Bitmap sourceBitmap, int type, int mode, int amount)
     {
 		 // The native filter runs once over the whole image, then slot 1 is copied into
 		 // sourceBitmap row by row. It returns 1 on success, or 0 after storing the error text.
 		 // OutOfMemoryError needs its own catch because it is not an Exception.
 		 try {
         	int w = sourceBitmap.getWidth(), h = sourceBitmap.getHeight();
	        int[] rowPixels = new int[w];
	        
    	    NativeFunc.sketchFilter(type, mode, amount);
	        //store result pixel data
	        for(int r=0; r<h; r++){
		       	NativeFunc.getRowPixels(1, r, rowPixels);
		       	sourceBitmap.setPixels(rowPixels, 0, w, 0, r, w, 1);
	        }
	        return 1;
        }
 		catch(OutOfMemoryError e) { e.printStackTrace();  errorMessage = e.toString(); }
        catch(Exception ex){ ex.printStackTrace();  errorMessage = ex.toString(); }
         return 0;
     }
     
     /**
      * Do filter in serial mode, image process data stored in sourceBitmap
      */
     public final int applyPhotoEffect(Bitmap sourceBitmap, int type, int amount)
     {
 		 // This uses the same copy-back as applySketchFilter, but the native call is photoEffect
 		 // with the effect index as its type. processApplyPhoto also calls it with type 0 and
 		 // amount 0.
 		 try {
         	int w = sourceBitmap.getWidth(), h = sourceBitmap.getHeight();
	        int[] rowPixels = new int[w];
	        
    	    NativeFunc.photoEffect(type, amount);
	        //read back results and display
	        for(int r=0; r<h; r++){
		       	NativeFunc.getRowPixels(1, r, rowPixels);
		       	sourceBitmap.setPixels(rowPixels, 0, w, 0, r, w, 1);
	        }
	        return 1;
        }
 		catch(OutOfMemoryError e) { e.printStackTrace();  errorMessage = e.toString(); }
        catch(Exception ex){ ex.printStackTrace();  errorMessage = ex.toString(); }
         return 0;
     }
     
     /****************************************************************************************/
     /*								FILE & MEDIA PROCESSING  								*/
     /****************************************************************************************/
     
     //Update external media & gallery by using scanFile method
 	private static void updateMedia(String savePath)
 	{
 		// The media scanner is asked to index the saved file so gallery apps can list it. No MIME
 		// types or callback are given.
 		MediaScannerConnection.scanFile(instance, new String[]{savePath}, null, null);
 	}
 	
    /**
     * Save photo with progress dialog box
     */
 	public final void savePhoto(final Bitmap bitmap, final boolean exitAfterSave)
 	{	AsyncTask<Object, Object, Object> saveTask = new AsyncTask<Object, Object, Object>() {
 			@Override
 			protected void onPreExecute() {
 				// The progress dialog covers the save. Every outcome refills photoBitmap from slot
 				// 1, because saving draws tone, glow, frame and footer into that same bitmap.
 				SketchEditor.this.showProgress("Saving...   ");
 			}
 			
 			//Run in background, no ui. Return object to onPostExecute
 			@Override
 			protected Object doInBackground(Object[] params) {  return saveInBackground();  }
 			
 			@Override
 			protected void onPostExecute(Object result) {
 				Boolean b = (Boolean)result;
 				SketchEditor.this.hideProgress();
 				if(b==true)
 				{
 					// On success the photo counts as unmodified again, so a later back press
 					// finishes without asking to save.
 					modified = false;
 					if(exitAfterSave){
 						Toast.makeText(instance, "Saved Successfully!", Toast.LENGTH_LONG).show();
 						finish();
 					} 
 					else {
         				// When the editor stays open, any open bar is closed, photoBitmap is
         				// reloaded from slot 1 to remove what saving drew into it, and the share
         				// dialog shows the saved name.
         				if(selectedBar!=null) { 
 	                		selectedBar.setVisibility(View.GONE);
 	                		((ViewGroup)selectedBar.getTag()).setBackgroundResource(R.drawable.btn_normal_state);
 	                		selectedBar = null;
 	                	}
 	            		//
 	            		showPhotoVersion(false);
 	            		showSaveDialog(saveFileName);
 	            		//----------------------------------------------
 					}
 				}
 				else
 				{
 					// Refills photoBitmap from native slot 1, removing what was drawn in for the file.
 					showPhotoVersion(false);
 					Toast.makeText(instance, "Error occurred!", Toast.LENGTH_LONG).show();
 				}
 			}
 			
 			//Run in background, no UI. Return result to onPostExecute
 			private Boolean saveInBackground()
 			{
 				// The name is "Sketch_" plus a yyMMddHHmmss timestamp and ".jpg", which the
 				// pattern quotes so it is copied literally. It is built once per editor and then
 				// reused.
 				if(saveFileName==null){
 					DateFormat df = new SimpleDateFormat("yyMMddHHmmss'.jpg'");
 				    saveFileName = "Sketch_" + df.format(new Date());
 				}
 				// The file goes into AppMain.saveFolder, which is joined directly to the name, so
 				// it must end with a separator.
 				String filePath = AppMain.saveFolder + saveFileName;
 				
 				Boolean b = true;
 				try
 				{
 					//***********************************************************
 					int w = bitmap.getWidth(), h = bitmap.getHeight();
 					Rect clipRect = new Rect(0, 0, w, h);
					 
 			        // The canvas draws into the same bitmap being saved, so the color-matrix pass
 			        // redraws photoBitmap onto itself using sketchView's current contrast,
 			        // brightness and saturation.
 			        Canvas canvas = new Canvas(bitmap);
 			        Paint paint = new Paint();
 			        ColorMatrix cm = sketchView.buildColorMatrix();
					paint.setColorFilter(new ColorMatrixColorFilter(cm));
					
 			        canvas.drawBitmap(bitmap, 0, 0, paint);
					//Draw glow image
 			        Bitmap glowBitmap = sketchView.screenBitmap;
 			        Bitmap overlayBitmap = sketchView.overlayBitmap;
					// The glow layer is stretched to the whole image and blended with SCREEN at
					// sketchView.screenAlpha. SCREEN can only lighten the pixels under it.
					if(glowBitmap!=null) { 
						Rect glowRect = new Rect(0, 0, glowBitmap.getWidth(), glowBitmap.getHeight());
						Paint glowPaint = new Paint(); glowPaint.setAlpha(sketchView.screenAlpha);
						glowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
						canvas.drawBitmap(glowBitmap, glowRect, clipRect, glowPaint);
					}
					//Draw overlay
					if(overlayBitmap!=null){
						// The frame overlay is stretched to the whole image and drawn with no
						// paint, after the glow, so it covers both the photo and the glow.
						Rect frameRect = new Rect(0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight());
						canvas.drawBitmap(overlayBitmap, frameRect, clipRect, null);
					}
					//---------------------------------------------------------------------------------------
					int cornerGap = 0;
					int cornerSize = 0;
					// The footer scales with image width: above 1000 pixels it uses a 30-pixel gap
					// and 26-pixel text, above 500 pixels 20 and 22, otherwise 10 and 18. A
					// 1024-wide image puts the text's right end at x=994, 30 pixels above the
					// bottom.
					if(w>1000){ cornerGap = 30; cornerSize = 26; }
					else if(w>500){ cornerGap = 20; cornerSize = 22; }
					else { cornerGap = 10; cornerSize = 18; }
					
					//Draw watermark on bottom right
					if(AppMain.release){
						// Only release builds add the footer. Color.TRANSPARENT has RGB of zero,
						// so after setAlpha(160) the text is black at about 63 percent opacity,
						// right-aligned at the corner.
						Paint textPaint = new Paint();
					 	textPaint.setColor(Color.TRANSPARENT); textPaint.setAlpha(160);
					 	textPaint.setTextSize(cornerSize);
					 	textPaint.setTextAlign(Paint.Align.RIGHT);
					 	textPaint.setAntiAlias(true);
					 	String footText = "PenArt @";
					    canvas.drawText(footText, w-cornerGap, h-cornerGap, textPaint);
					}
					//***********************************************************
 					b = BitmapHelper.saveBitmapJPG(bitmap, filePath);
 					updateMedia(filePath);
 					//***********************************************************
 				}
 				catch(Exception ex){ ex.printStackTrace();  b=false; }
 				return b;
 			}
 			
 			@Override
 			protected void onCancelled() {
 				super.onCancelled();
 			}
 		};
 		saveTask.execute();
 	}
     
     /****************************************************************************************/
     /*										EFFECTS 										*/
     /****************************************************************************************/
 	
 	public static Bitmap getCropBitmap(Bitmap sourceBitmap, Rect cropRect)
    {
		 Bitmap bm = null;
		 try
		 {	int cw = cropRect.width(), ch = cropRect.height();
		 	// The cropRect region of the source is copied into a new bitmap of the rect's size
		 	// with the source's config. For example, a rect from (100,50) to (400,350) gives a
		 	// 300x300 result. The result is null on failure.
		 	bm = Bitmap.createBitmap(cw, ch, sourceBitmap.getConfig());
		    Canvas canvas = new Canvas(bm);
		    Rect destRect = new Rect(0, 0, cw, ch);
		    canvas.drawBitmap(sourceBitmap, cropRect, destRect, null);
		 }catch(OutOfMemoryError e) { e.printStackTrace(); }
		  catch(Exception e) { e.printStackTrace(); }
         return bm;
     }
     
     public static Bitmap getScaleBitmap(Bitmap sourceBitmap, Rect cropRect)
     {
		 Bitmap bm = null;
		 try
		 {
			int cw = cropRect.width(), ch = cropRect.height();
			// The scale ratio comes from width alone; for example, a 1024-wide source with a
			// 512-wide rect gives 0.5, and BitmapHelper applies that to the whole bitmap.
			float ratio = (float)cw/(float)sourceBitmap.getWidth();
			bm = BitmapHelper.getScaleBitmap(sourceBitmap, ratio);
		 }catch(OutOfMemoryError e) { e.printStackTrace(); }
		  catch(Exception e) { e.printStackTrace(); }
         return bm;
      }
     
     /**
      * Taller feature: stretch the rows between top and bottom by gap
      */
     public static Bitmap getTallerBitmap(Bitmap sourceBitmap, int top, int bottom, int gap)
     {
		 // The output is gap rows taller than the source. Rows above top and below bottom are
		 // copied unchanged, and the band between them is stretched. For example, h=800, top=200,
		 // bottom=400 and gap=12 gives an 812-row bitmap with rows 200 to 400 drawn into rows 200
		 // to 412.
		 Bitmap bm = null;
		 try
		 {	int w = sourceBitmap.getWidth(), h = sourceBitmap.getHeight();
			bm = Bitmap.createBitmap(w, h+gap, sourceBitmap.getConfig());
			Canvas canvas = new Canvas(bm);
			Paint p = new Paint(); p.setColor(Color.WHITE);
			canvas.drawBitmap(sourceBitmap, new Rect(0,0,w,top), new Rect(0,0,w,top), null);
			canvas.drawBitmap(sourceBitmap, new Rect(0,top,w,bottom), new Rect(0,top,w,bottom+gap), null);
			canvas.drawBitmap(sourceBitmap, new Rect(0,bottom,w,h), new Rect(0,bottom+gap,w,h+gap), null);
		 }catch(OutOfMemoryError e) { e.printStackTrace(); }
		  catch(Exception e) { e.printStackTrace(); }
         return bm;
      }
     
     public static Bitmap getSlimBitmap(Bitmap sourceBitmap, int left, int right, int gap)
     {
		 Bitmap bm = null;
		 try
		 {	int w = sourceBitmap.getWidth(), h = sourceBitmap.getHeight();
			// The output is gap columns narrower than the source, and the band from left to right
			// is squeezed into right-gap. For example, w=600, left=100, right=300 and gap=12 gives
			// 588 columns. If gap is w or more, createBitmap throws, which is caught, and null is
			// returned.
			bm = Bitmap.createBitmap(w-gap, h, sourceBitmap.getConfig());
			Canvas canvas = new Canvas(bm);
			Paint p = new Paint(); p.setColor(Color.WHITE);
			canvas.drawBitmap(sourceBitmap, new Rect(0,0,left,h), new Rect(0,0,left,h), null);
			canvas.drawBitmap(sourceBitmap, new Rect(left,0,right,h), new Rect(left,0,right-gap,h), null);
			canvas.drawBitmap(sourceBitmap, new Rect(right,0,w,h), new Rect(right-gap,0,w-gap,h), null);
		 }catch(OutOfMemoryError e) { e.printStackTrace(); }
		  catch(Exception e) { e.printStackTrace(); }
         return bm;
      }
     
     /**
      * These are the area operations for processArea, chosen in btApply from sketchView's current
      * mode: zoom crops, top bar makes the photo taller, side bar makes it slimmer, and inset
      * resizes.
      */
     private final static int PROCESS_CROP = 0;
     private final static int PROCESS_TALLER = 1;
     private final static int PROCESS_SLIM = 2;
     private final static int PROCESS_RESIZE = 3;
     
     /**
      * Runs a crop, taller, slim or resize on sourceBitmap off the UI thread, then loads the result
      * as the new photo.
      */
     public final void processArea(final Bitmap sourceBitmap, final Rect cropRect, final int type, final int gap)
     {
	 	Log.d("SketchEditor", "# processAreaPhoto... ");
	 	// A null rect only shows a toast. Otherwise the chosen operation runs in the background,
	 	// and a null result from any helper ends in the error toast.
	 	if(cropRect==null) Toast.makeText(instance, "No range selected!", Toast.LENGTH_LONG).show();
	 	else {
	 		AsyncTask<Object, Object, Object> processTask = new AsyncTask<Object, Object, Object>() {
	            private String message = null;

				//Run before background process
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					SketchEditor.this.showLoading();
				}	
				
				//Run in background. Return object to onPostExecute
				@Override
				protected Object doInBackground(Object[] params) {  		
					Bitmap bm = null;
					try{
						//*************************
						if(type==PROCESS_CROP) 
						{
							bm = getCropBitmap(sourceBitmap, cropRect);
						}
						else if(type==PROCESS_TALLER) 
						{
							bm = getTallerBitmap(sourceBitmap, cropRect.top, cropRect.bottom, gap);
							message = "Taller done!";
						}
						else if(type==PROCESS_SLIM) 
						{
							bm = getSlimBitmap(sourceBitmap, cropRect.left, cropRect.right, gap);
							message = "Slimming done!";
						}
						else if(type==PROCESS_RESIZE) 
						{
							bm = getScaleBitmap(sourceBitmap, cropRect);
							// Crop sets no message, so it finishes without a success toast. The
							// resize message reports the rect size, not the size of the scaled
							// bitmap.
							message = String.format("Resize (%d,%d) done!", cropRect.width(), cropRect.height());
						}
					}
					catch(Exception ex){ ex.printStackTrace(); }
					//*************************
					return bm;
				}
				
				@Override
				protected void onPostExecute(Object result) {
	                super.onPostExecute(result);
	                Bitmap bm = (Bitmap) result;
	                SketchEditor.this.hideLoading();
	                if(bm!=null)
	                {
	    				modified = true;
	    				// The result goes back through loadPhoto, which copies it into native slot
	    				// 0 and then makes it photoBitmap, recycling the source bitmap.
	    				loadPhoto(null, null, bm);
	                    if(message!=null) 
	                    	Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
	                }
	                else Toast.makeText(instance, "Error occurred!", Toast.LENGTH_LONG).show();
	            }
	    	};
	    	processTask.execute(); //run
	    }
     }
	
	/**
	 * With useNative false, effect 0 is rerun and slot 1 is copied into bitmap. With true, bitmap
	 * rows are copied into slot 1 instead, the opposite direction. The view is redrawn either way;
	 * only cancelEdit calls this method, using false.
	 */
	private void processApplyPhoto(final Bitmap bitmap, final boolean useNative)
    {
	 	Log.d("SketchEditor", "# processApplyPhoto... ");
 		AsyncTask<Object, Object, Object> applyTask = new AsyncTask<Object, Object, Object>() {
		 	@Override
			protected void onPreExecute() {
				super.onPreExecute();
				SketchEditor.this.showLoading();
			}
 			@Override
			protected Object doInBackground(Object[] params) {  return applyInBackground();  }
 		    @Override
 			protected void onPostExecute(Object result) {
	        	Boolean b = (Boolean) result;
	        	super.onPostExecute(b);
	        	SketchEditor.this.hideLoading();
	        	if(!b) Toast.makeText(instance, "Error occurred!", Toast.LENGTH_LONG).show();
	        	sketchView.invalidate();
	        }
	        //Run in background, no UI. Return result to onPostExecute
	        private Boolean applyInBackground()  {
	        	Boolean b = true;
	        	try
	        	{
	        		if(!useNative){
	        			if (applyPhotoEffect(bitmap, 0, 0) == 0) b = false;
	        		} else {
	        			int w = bitmap.getWidth(), h = bitmap.getHeight();
	        	        int[] rowPixels = new int[w];
	        	        //copy bitmap rows into the native buffer
	        	        for(int r=0; r<h; r++){
	        		       	bitmap.getPixels(rowPixels, 0, w, 0, r, w, 1); 
	        		       	NativeFunc.setRowPixels(1, r, rowPixels);
	        	        }
	        		}
	        	} catch(Exception ex){ ex.printStackTrace();  b = false; }
	        	return b;
	        }
	    };
	    applyTask.execute();
	}
     
     public static Bitmap applySnowEffect(Bitmap originalImage)
     {
         // The result is a new RGB_565 bitmap, so the source is only read and its alpha channel is
         // not carried over.
         Bitmap snowEffectImage = null;
     
         int width = originalImage.getWidth();
         int height = originalImage.getHeight();
         int[] pixels = new int[width*height];
         originalImage.getPixels(pixels, 0, width, 0, 0, width, height);
         Random random = new Random();
         
         int R=0, i=0;
         for(int y=0; y<height; y++)
         	for(int x=0; x<width; x++)
             {
         		i = y*width+x;
         		R = Color.red(pixels[i]);
         		int G = Color.green(pixels[i]);
         		int B = Color.blue(pixels[i]);
                 int threshold = random.nextInt(255);
     			
                 // threshold is drawn anew for each pixel from 0..254, so brighter pixels turn white
                 // more often.
                 if(R>threshold && G>threshold && B>threshold) //bright pixels above the random threshold turn white
                {
                 // For example, a pixel of (200,180,190) turns white when the draw is below 180,
                 // which is 180 of the 255 possible draws. A pixel of (40,250,250) turns white
                 // only for draws below 40.
                 pixels[i] = Color.rgb(255, 255, 255);
                }
             }
         snowEffectImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
         snowEffectImage.setPixels(pixels, 0, width, 0, 0, width, height);
  
         return snowEffectImage;
	}
     
     /**
      * Returns a new ARGB bitmap showing image only where maskBitmap is opaque.
      */
     public static Bitmap getMaskBitmap(Bitmap image, Bitmap maskBitmap)
     {
		 Bitmap newBitmap = null;
		 try
		 {
        	 newBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
	         Canvas canvas = new Canvas(newBitmap);
	         Rect imageRect = new Rect(0, 0, image.getWidth(), image.getHeight());
	         Rect maskRect = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
	         Paint paint = new Paint(); 
	         paint.setAntiAlias(true);
	         paint.setDither(true); 
	         paint.setFilterBitmap(true);
	         paint.setColor(Color.RED);
	         // The canvas is cleared to transparent, and the mask is stretched to the image size.
	         // SRC_IN then keeps each image pixel scaled by the mask alpha beneath it, so partly
	         // transparent mask areas give partly visible image pixels.
	         canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
	         canvas.drawBitmap(maskBitmap, maskRect, imageRect, paint);
	         paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	         canvas.drawBitmap(image, imageRect, imageRect, paint);
		 }   catch(OutOfMemoryError e) { e.printStackTrace(); }
		 	 catch(Exception e){ e.printStackTrace(); }
        return newBitmap;
     }
     
     /****************************************************************************************/
     /*							APP SHARE ,SAVE DIALOGS      								*/
     /****************************************************************************************/
        
     public final void showSaveDialog(String fileName)
     {
    	 // fullPath is used by View, Share and both social buttons. The message shows only a fixed
    	 // folder label with the file name, not saveFolder itself.
    	 final String fullPath = AppMain.saveFolder + fileName;
    	 
    	 final Dialog dialog= new Dialog(this, R.style.dialog_style);
 		 dialog.setContentView(R.layout.save_share_dialog);
 		 dialog.setCanceledOnTouchOutside(true);
 		 //Title
 		 TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
 		 tvTitle.setText("Photo options");
 		 //Message
 		 String saveFolder = "/PenArt/";
 		 TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
 		 tvMessage.setText(" Saved successfully!" + "\n\n" + saveFolder + fileName);
 		 //---------------------------------------------------------------
 		 //Buttons
 		 //---------------------------------------------------------------
 		 //Close button
 		 Button btClose = (Button) dialog.findViewById(R.id.btClose);
 		 btClose.setOnClickListener(new OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				dialog.dismiss();
 			}
 		 });
 		 //Home button
 		 Button btHome = (Button) dialog.findViewById(R.id.btHome);
 		 btHome.setOnClickListener(new OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				dialog.dismiss();
 				finish(); //Go to home page
 			}
 		 });
 		 //View button
 		 Button btView = (Button) dialog.findViewById(R.id.btView);
 		 btView.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) 
				{
	        		Intent myIntent = new Intent();
	        		myIntent.setAction(android.content.Intent.ACTION_VIEW);
	        		File file = new File(fullPath);
	        		myIntent.setDataAndType(Uri.fromFile(file),"image/*");
	        		startActivity(myIntent);
				}
			});
 		 //Share button
 		 Button btShare = (Button) dialog.findViewById(R.id.btShare);
 		 btShare.setOnClickListener(new OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				SysHelper.sharePhotoChooser(instance, fullPath);
 			}
 		 });
 		 //FB share button
 		 Button btFacebook = (Button) dialog.findViewById(R.id.btFacebook);
 		 btFacebook.setVisibility(View.VISIBLE);
 		 btFacebook.setOnClickListener(new OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				// Without internet, only a short toast is shown and this dialog stays open.
 				// Otherwise the Facebook dialog opens and this one closes.
 				if(!SysHelper.hasInternet()){ 
	        		Toast.makeText(SketchEditor.instance, "No Internet connection!", Toast.LENGTH_SHORT).show(); return;
	    		}
	        	showFacebookShare(fullPath);
	        	dialog.dismiss();
 			}
 		 });
 		 //Google Plus share button
 		 Button btGPlus = (Button) dialog.findViewById(R.id.btGPlus);
 		 btGPlus.setVisibility(View.VISIBLE);
 		 btGPlus.setOnClickListener(new OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				if(!SysHelper.hasInternet()){ 
	        		Toast.makeText(SketchEditor.instance, "No Internet connection!", Toast.LENGTH_SHORT).show(); return;
	    		}
 				try {
	        		// Posting needs a prior Google+ sign-in, which onStart begins only when there
	        		// is a connection. The dialog closes whether or not the post was attempted.
	        		if(GPlusMgr.isSignedIn()) {
	        			GPlusMgr.postPhotoToWall("PenArt - The perfect Pencil Sketch!", fullPath);
		        	}
		        	else Toast.makeText(SketchEditor.instance, "Please login Google+!", Toast.LENGTH_LONG).show();
	        	}
	        	catch(Exception ex){ ex.printStackTrace();  }
 				dialog.dismiss();
 			}
 		 });
 		 //
 		 dialog.show();
 	}
     
     public final void showFacebookShare(final String photoPath) 
	 { //Setup Dialog
	    final Dialog dialog= new Dialog(this, R.style.dialog_style);
		dialog.setContentView(R.layout.facebook_share_dialog);
		dialog.setCanceledOnTouchOutside(true);
		//Title
		TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
		tvTitle.setText("Facebook Share");
		//Set bitmap to show
		ImageView ivPhoto = (ImageView) dialog.findViewById(R.id.ivPhoto);
		// The preview shows the current photoBitmap, which showPhotoVersion has refilled from slot
		// 1 after the save, while the post uploads the saved file at photoPath.
		ivPhoto.setImageBitmap(photoBitmap);
		//Share button
		final EditText etText = (EditText) dialog.findViewById(R.id.etText);
		Button btShare = (Button) dialog.findViewById(R.id.btShare);
		btShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { //share photo, post to facebook wall
				dialog.dismiss();
				try
				{	String message = etText.getText().toString();
					if(FbMgr.isSignedIn()) FbMgr.postPhotoToWall(message, photoPath);
		        	else Toast.makeText(instance, "Please login Facebook!", Toast.LENGTH_LONG).show();
				}
				catch(Exception ex){ ex.printStackTrace();  }
			}
		});
		//Adjust view bounds: 10 padding
		int pad = SysHelper.dp2Px(10.0F);
		// The window is pinned to the top-left corner and inset by 10 dp on each side. For
		// example, with 30-pixel padding on a 1080-pixel-wide screen, it is 1020 pixels wide.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.LEFT | Gravity.TOP; lp.x = pad; lp.y = pad;
		lp.width = AppMain.screenWidth - pad*2; 
		lp.height = AppMain.screenHeight - pad*2; 
		dialog.show();
	 }
     
     /****************************************************************************************/
     /*										HELPERS   										*/
     /****************************************************************************************/
     //convert from DP screen dense value to actual pixel
     public static int dp2Px(float dp)
     {
         // The density is the ratio of densityDpi to 160, and the result is truncated. For
         // example, densityDpi 480 gives 3.0, so 5 dp becomes 15 pixels and 45 dp becomes 135.
         DisplayMetrics metric = instance.getResources().getDisplayMetrics();
         return (int)((float)metric.densityDpi / DisplayMetrics.DENSITY_DEFAULT * dp);
     }
 	
 	/**
 	 * One loading dialog is created on first use and reused. It cannot be cancelled, so each
 	 * showLoading must be paired with a hideLoading in the task's onPostExecute.
 	 */
 	public final void showLoading(){
 		if(loadingDialog==null)
 		{
        	loadingDialog= new Dialog(instance, R.style.dialog_style);
 			loadingDialog.setContentView(R.layout.loading_dialog);
 			loadingDialog.setCancelable(false);
 		}
 		loadingDialog.show();
 	}
 	public final void hideLoading(){
 		if(loadingDialog!=null) loadingDialog.dismiss();
 	}
 	
    //Show new created progress dialog
    public final void showProgress(String msg){
	   // A dialog that is still showing is reused with the new message. Otherwise a new
	   // indeterminate one is built before it is shown.
	   if(progressDialog==null || !progressDialog.isShowing())
	   { progressDialog = new ProgressDialog(this);
	   	 progressDialog.setIndeterminate(true);
	   }
	   progressDialog.setMessage(msg);
       progressDialog.show();
    }
    public final void hideProgress(){
	    if(progressDialog!=null) progressDialog.dismiss();
	    // Clearing the reference after dismissing makes the next showProgress build a new dialog.
	    progressDialog = null;
    }
    
}
