/*
 * Shows the preview images that the caller names through the "baseName" and "nPreviews" extras in
 * one row, lets the user tap one to highlight it, and returns the chosen index to the caller as
 * the "chosenIndex" extra. onCreate decodes each preview, deleting its file, and adds it to the
 * row. The click listener turns a tapped view's id back into an index through startId. The OK and
 * cancel handlers write the result and finish.
 */
package ch.ethz.bachelorthesis;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;

public class Choosing extends Activity {

	/**
	 * Sent back on cancel; preview indices run from 0 to nPreviews-1, so -1 cannot be mistaken for
	 * a preview.
	 */
	private static final int CANCEL = -1;
	
	/**
	 * Each preview view gets the id startId + index, so the click listener can recover the index:
	 * preview 2 gets id 992, which maps back to 2.
	 */
	private final int startId = 990;
	
	/**
	 * Starts at 0, so pressing OK without tapping any preview returns the first one.
	 */
	private int choice = 0;
	
	private Intent data;
	private LinearLayout layoutPreviews;
	private ImageView[] imageViews;
	private int nPreviews;
	private String prevBaseName;
	
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        // Must run before setContentView, because requestWindowFeature has to be called before the
        // content is added.
        setFullscreen();
        setScreenBrightness(1);
        
		setContentView(R.layout.choosing);
		
		// Both extras are required; if the intent carries no extras, getExtras() returns null and
		// this line throws NullPointerException.
		nPreviews = getIntent().getExtras().getInt("nPreviews");
		prevBaseName = getIntent().getExtras().getString("baseName");
		
		layoutPreviews = (LinearLayout) this.findViewById(R.id.layout_previews);
		
		imageViews = new ImageView[nPreviews];
        
		for (int i = 0; i < nPreviews; i++){
			
			try {
				// Preview i is read from baseName + i + ".jpg", so the caller must have written
				// the files numbered from 0 upward.
				addImage(prevBaseName + i + ".jpg", i); 
			}
			catch (OutOfMemoryError e){
				Log.e("Choosing", "OutOfMemoryError!!!!!!!");
				// The remaining previews are never loaded and their slots in imageViews stay null.
				break;
			}
			
		}
		
		
	}
	
	
	public void onCancelClick(View v){
		
		// Cancel still reports RESULT_OK; the caller tells it apart from a real choice by the
		// index -1.
		setChosenIndex(CANCEL);
		
		super.finish();
		
	}
	
	
	public void onOKClick(View v){
		setChosenIndex(choice);
		
		super.finish();
		
	}
	

	private void addImage(String filename, int idx) throws OutOfMemoryError {
    	
    	ImageView iv = new ImageView(this);
    	
    	Bitmap bm = BitmapFactory.decodeFile(filename);
    	
    	File file = new File(filename);
		// The file is deleted right after decoding, even when decodeFile returned null, so it
		// cannot be loaded again.
		file.delete();
    	
        // Define the layout parameters for a single image
        RelativeLayout.LayoutParams params =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        iv.setLayoutParams(params);
        iv.setPadding(2, 2, 2, 2);
        iv.setImageBitmap(bm);
        iv.setAdjustViewBounds(true);
        iv.setFocusable(true);      
        
        iv.setId(startId + idx);     
        
        iv.setOnClickListener(onImageClicker);
        
        layoutPreviews.addView(iv);
        
        imageViews[idx] = iv;
          
    }
	
	
	// On image click listener
	View.OnClickListener onImageClicker = new View.OnClickListener() {  
	      
	    @Override  
	    public void onClick(View v) {
	    	
	    	// Undoes the id offset set in addImage: id 993 gives choice 3.
	    	choice = v.getId() - startId;
	        
	        for (ImageView iv : imageViews) {
	        	 // Slots stay empty when loading stopped early
	        	 if (iv == null) {
	        		 continue;
	        	 }
	        	 iv.setPressed(false);
	        	 iv.setBackgroundColor(Color.BLACK);
	        }
	         
	        v.setPressed(true);
	        v.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.press));
	       
	    } 
	};	
	
	
	public void setFullscreen(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);   	  
	}
	
	
	public void setScreenBrightness(float val){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = val;
	}


	/**
	 * Must run before finish() so that the result reaches the caller.
	 */
	private void setChosenIndex(int chosenIndex) {
		data = new Intent();
		data.putExtra("chosenIndex", chosenIndex);
		setResult(RESULT_OK, data);
	}
	
	
}
