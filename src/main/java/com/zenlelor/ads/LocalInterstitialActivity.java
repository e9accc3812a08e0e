/*
 * Shows a full-screen interstitial built from image assets in the folder NMALib reports, one image
 * per launch, and closes it on a tap. startInterstitial sets a static flag and starts the
 * activity. onCreate measures the screen once, loads the images once into a static cache, builds a
 * centred ImageView and asks nextAd which image to show. The image cache, the pool of unshown
 * indices and the step counter are static, so they outlive each instance, and each rotation shows
 * every loaded image once before the pool refills. onDestroy clears the flag and reports the
 * dismissal.
 */
package com.zenlelor.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

@SuppressWarnings("deprecation")
public class LocalInterstitialActivity extends Activity implements View.OnClickListener {
   
   private static final String DEBUG_TAG = "InterstitialActivity"; 
   
   /** Cached interstitial images loaded from the local interstitials folder. */
   private static ArrayList<BitmapDrawable> s_localInterstitialBitmapDrawables = new ArrayList<BitmapDrawable>();
   
   /**
    * Positions into the image cache not yet shown in the current rotation; created in the first
    * onCreate that finds the folder, and refilled by nextAd when a rotation ends.
    */
   private static ArrayList<Integer> s_availableAds = null;
   /**
    * Count of picks in the current rotation, so the first rotation also ends after one pick per
    * image.
    */
   private static int step           = 0;
   /**
    * Screen size in pixels, stored so that deviceWidth is the shorter side; -1 means not measured
    * yet. A 1920x1080 display gives width 1080 and height 1920.
    */
   private static float deviceWidth  = -1;
   private static float deviceHeight = -1;
   
   /**
    * Set by startInterstitial and cleared in onDestroy, so repeated start requests do nothing
    * while an interstitial is up.
    */
   public static boolean s_showingInterstitial = false;//Flag showing if we are showing interstitial
   
   private ImageView m_interstitialImage;   //Interstitial img
   private RelativeLayout m_mainView;       //Main Interstital dialog background view
   private Random randomGenerator = new Random();
   
   public LocalInterstitialActivity() {
      // Seeds the random picker with the current time in milliseconds.
      randomGenerator.setSeed(new Date().getTime());
   }
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);  
      // Window features must be requested before setContentView adds content.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      
      //as it is right now the initialisation should be done only once...
      if (deviceWidth < 0 || deviceHeight < 0) {
         //init parm
         DisplayMetrics dm = new DisplayMetrics();
         getWindowManager().getDefaultDisplay().getMetrics(dm);
         deviceHeight = dm.widthPixels < dm.heightPixels ? dm.heightPixels : dm.widthPixels;
         deviceWidth  = dm.widthPixels < dm.heightPixels  ? dm.widthPixels : dm.heightPixels;
      }
      
      //load the files needed
      if (NMALib.getLocalInterstitalsFolder() != null) {
         //set local interstittial 
         loadLocalAds();
         
       //init the ad vector...
         if (s_availableAds == null) {
            s_availableAds = new ArrayList<Integer>();
            // Runs after loadLocalAds, so the pool gets one entry per cached image, 0 to n-1; an
            // empty cache leaves it empty.
            for (int i =0; i < s_localInterstitialBitmapDrawables.size(); ++i) s_availableAds.add(i);
         }
         
         //set the main layout
         m_mainView = new RelativeLayout(this);
         RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         lp.addRule(RelativeLayout.CENTER_IN_PARENT);
         
         //set the interstitial img
         m_interstitialImage = new ImageView(this);
         m_interstitialImage.setLayoutParams(lp);
         m_interstitialImage.setOnClickListener(this);  
         // If nextAd returns -1 because no images loaded, setCurrentImage finishes the activity.
         setCurrentImage(nextAd());
         
         m_mainView.addView(m_interstitialImage);
         setContentView(m_mainView);
         
         // Reported here, before the posted runnable in setCurrentImage has applied the image.
         NMALib.onAdDisplay("local_ad", NMALib.ManagerType.PLAYHAVEN, NMALib.ADType.INTERSTITIAL);
      } else {
         //no local folder... quit now!
         finish();
      }
   }
     
  
   /**
    * Finishes the activity on a negative index or an empty cache, and does nothing for an index
    * past the cache size. The drawable and sizing are posted to the view's queue, so they run on
    * the UI thread after onCreate has returned and the view is attached.
    */
   private void setCurrentImage(final int index) {
      if (index < 0 || s_localInterstitialBitmapDrawables == null || s_localInterstitialBitmapDrawables.isEmpty()) {
     	 Log.e(DEBUG_TAG, "No Ads");
         finish();
      } else if (index < s_localInterstitialBitmapDrawables.size()) {
         m_mainView.post(new Runnable() {
            @Override
            public void run() {
               m_interstitialImage.setVisibility(View.INVISIBLE);
               // setBackground exists only from API 16; older systems use the deprecated
               // setBackgroundDrawable, which is why the class suppresses deprecation warnings.
               if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                   m_interstitialImage.setBackgroundDrawable(s_localInterstitialBitmapDrawables.get(index));
               } else {
            	   m_interstitialImage.setBackground(s_localInterstitialBitmapDrawables.get(index));
               }
               BitmapDrawable dr = s_localInterstitialBitmapDrawables.get(index);
               // fit the image inside the screen keeping its aspect ratio
               float scale = Math.min(deviceWidth / dr.getBitmap().getWidth(), deviceHeight / dr.getBitmap().getHeight());
               m_interstitialImage.getLayoutParams().width  = (int) (dr.getBitmap().getWidth() * scale);
               m_interstitialImage.getLayoutParams().height = (int) (dr.getBitmap().getHeight() * scale); 
               
               m_interstitialImage.setVisibility(View.VISIBLE);
            }
         });
      }
   }
   
   /**
    * Loads only when the cache is empty, so the decoding work happens once per process. A listing
    * failure leaves the cache empty and a later onCreate tries again. Only names ending in .jpg or
    * .png, in any case, are decoded, and files that fail to open are skipped.
    */
   private void loadLocalAds() {
      if (!s_localInterstitialBitmapDrawables.isEmpty()) {
         NMALib.Log.d(DEBUG_TAG, "Aleardy loaded");
      } else {
         AssetManager assetMgr = getAssets();
         String[] localInterstitialImageFiles = null;
         try {
            localInterstitialImageFiles = assetMgr.list(NMALib.getLocalInterstitalsFolder());
         } catch (IOException e) {
            NMALib.Log.e(DEBUG_TAG, "localInterstitialsFolder not found");
         }
         
         InputStream inputStream = null;
         String currentFileName = null;
         if (localInterstitialImageFiles != null) {
            for (int i = 0; i < localInterstitialImageFiles.length; ++i) {
               currentFileName = localInterstitialImageFiles[i];
               if (currentFileName.toLowerCase().endsWith(".jpg") || currentFileName.toLowerCase().endsWith(".png")) {
                  //create full path
                  currentFileName = NMALib.getLocalInterstitalsFolder() + "/" + currentFileName;
                  inputStream = null;
                  try {
                     NMALib.Log.d(DEBUG_TAG, "Loading " + currentFileName);
                     inputStream = getAssets().open(currentFileName);
                  } catch (IOException e) {
                     NMALib.Log.d(DEBUG_TAG, currentFileName + "not found");
                  }
                  
                  if (inputStream != null) {
                     s_localInterstitialBitmapDrawables.add((BitmapDrawable)BitmapDrawable.createFromStream(inputStream, null));
                     try {
                        inputStream.close();
                     } catch (IOException e) {
                        NMALib.Log.d(DEBUG_TAG, currentFileName + " not closed");
                     }
                  }
               }
            }
         }
         
         NMALib.Log.d(DEBUG_TAG, "Ads loaded: " + s_localInterstitialBitmapDrawables.size());
      }
   }
   
   /**
    * Returns -1 for an empty cache, otherwise a position from the pool. When step reaches the
    * cache size, the rotation ends: step goes back to 0 and the pool refills. Even steps take a
    * random pool entry and odd steps take the first one. With 3 images, step 0 might take 1,
    * leaving [0, 2]; step 1 takes 0; step 2 takes 2; the next call resets.
    */
   private int nextAd() {
      int nextAdindex = 0;
      if (s_localInterstitialBitmapDrawables == null || s_localInterstitialBitmapDrawables.isEmpty()) {
         nextAdindex = -1;
      } else {
         //reset if we are done with this rotation
         if (step == s_localInterstitialBitmapDrawables.size()) {
            //start again
            step = 0;
            
            //insert all in the collection vector
            s_availableAds.clear();
            for (int i=0; i < s_localInterstitialBitmapDrawables.size(); ++i) s_availableAds.add(i);
         }
         
         if (step % 2 == 0) {
            //random
            if (!s_availableAds.isEmpty()) {
               int nextAd = randomGenerator.nextInt(s_availableAds.size());
               nextAdindex = s_availableAds.get(nextAd);
               // ArrayList<Integer>.remove(int) removes by position, so this drops the drawn entry
               // rather than the value equal to nextAd.
               s_availableAds.remove(nextAd);
            }
         } else {
            //simple iteration
            if (!s_availableAds.isEmpty()) {
               nextAdindex = s_availableAds.get(0);
               s_availableAds.remove(0);
            }
         }
         // Counts every pick, so the rotation ends after as many picks as there are images.
         ++step;
      } 
      
      return nextAdindex;
   }
   
   @Override
   public void onStart() {
      super.onStart();
   }
   
   public static void startInterstitial(Activity act) {
      if (!s_showingInterstitial) {
         s_showingInterstitial = true;
         Intent intent = new Intent(act, LocalInterstitialActivity.class);
         // SINGLE_TOP reuses an instance already at the top of the task instead of stacking
         // another.
         intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
         act.startActivity(intent);
      }
   }
   
   //onClickListener
   @Override
   public void onClick(View view) {
      // Finishing leads to onDestroy, which clears s_showingInterstitial.
      this.finish();
   }
   
   @Override
   public void onDestroy() {
      super.onDestroy();
      s_showingInterstitial = false;
      // Only a shown interstitial (one that built its view and reported its display) is dismissed.
      if (m_mainView != null)
         NMALib.onAdDismiss("local_ad", NMALib.ManagerType.PLAYHAVEN, NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED, NMALib.ADType.INTERSTITIAL);
   }
}
