/*
 * List adapter that builds one row per entry from parallel arrays of titles, image URLs and texts.
 * An empty text gives an image-only row, an empty image gives a text-only row, and otherwise the
 * image sits left of the title and text. getItemViewType returns the position, so each row's view
 * is built once, in getView, and reused as is. MNGImageLoader fills the images and draws each
 * row's background at the configured item size. titleData and textData must be at least as long as
 * imageData, which sets the row count.
 */
package com.zenlelor.nusdk.alertwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NAWMngItemsView extends BaseAdapter {

	static private int VIEW_TYPE_IMAGE_ONLY = 0;
	static private int VIEW_TYPE_TEXT_ONLY = 1;
	static private int VIEW_TYPE_IMAGE_TEXT = 2;
	/**
	 * Extra size in sp added to the title over the body text size.
	 */
	static private int TITLE_TEXT_FONT_DIF = 4;
	
    private Context context;
    private String[] imageData;
    private String[] titleData;
    private String[] textData;
    private String strBgImage;
    /**
     * Passed unchanged to DrawBackground together with the item width and height.
     */
    private int m_nBGFlag;
    private int m_nItemW;
    private int m_nItemH;
    public MNGImageLoader imageLoader; 
    /**
     * An RGB value; the alpha byte is added when the title colour is set.
     */
    private Integer m_nGameTitleColor;
    
    public NAWMngItemsView(Context context, MNGImageLoader iLoader, String bgImageURL, int bgFlag, Integer gTitleColor, String[] titles, String[] images, String[] texts, int width, int height) {
        this.context = context;
        imageData = images;
        titleData = titles;
        textData = texts;
        strBgImage = bgImageURL;
        m_nBGFlag = bgFlag;
        m_nItemW = width;
        m_nItemH = height;
        imageLoader = iLoader;
        m_nGameTitleColor = gTitleColor;
    }

	@Override
	public int getCount() {
		return imageData.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount()
	{
		// Must exceed every value from getItemViewType. Types are positions 0 to length-1, so
		// length is enough; a list takes no count below 1.
		return Math.max(1, imageData.length);
	}

	/**
	 * The text check comes first, so a row whose text and image are both empty is treated as
	 * image-only.
	 */
	public int customGetType(int position)
	{
		if(textData[position].compareTo("") == 0) return VIEW_TYPE_IMAGE_ONLY;
		if(imageData[position].compareTo("") == 0) return VIEW_TYPE_TEXT_ONLY;
		return VIEW_TYPE_IMAGE_TEXT;
	}
	
	// Return a unique index for each view to be used for caching.
	@Override
	public int getItemViewType(int position)
	{
		return position;
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		int nIndex = 0;
		
		RelativeLayout vi = (RelativeLayout)convertView;
		// Views are cached per position, so a recycled view is already filled in
		if(convertView==null)
		{
			int type = customGetType(position);
			vi = new RelativeLayout(context);
			
			if(type == VIEW_TYPE_IMAGE_ONLY)
			{
				vi.setGravity(Gravity.CENTER);
			}
			else
			{
				vi.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			}
		
			// Sizes come from the full screen. With a screen 1920 px tall, an image is 240 px tall
			// (height/8) with 12 px padding (height/160).
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			int height = metrics.heightPixels;
			int width = metrics.widthPixels;

			ImageView image = null;
			
			if(type == VIEW_TYPE_IMAGE_ONLY || type == VIEW_TYPE_IMAGE_TEXT)
			{
				image = new ImageView(context);
				ViewGroup.LayoutParams params = image.getLayoutParams();
				// Fixed ids 1, 2 and 3 let the RelativeLayout rules below place the title and text
				// relative to their siblings.
				image.setId(1);
				RelativeLayout.LayoutParams iLp = null;
				if(type == VIEW_TYPE_IMAGE_ONLY)
					iLp = new RelativeLayout.LayoutParams(width, height / 8);
				else
					iLp = new RelativeLayout.LayoutParams(height / 8, ViewGroup.LayoutParams.MATCH_PARENT);
				
				
				iLp.addRule(RelativeLayout.CENTER_VERTICAL);
				image.setPadding(height / 160, height / 160, height / 160, height / 160);
				image.setLayoutParams(iLp);
				
				vi.addView(image, nIndex++);
			}
			
			if(type == VIEW_TYPE_IMAGE_TEXT || type == VIEW_TYPE_TEXT_ONLY)
			{
				TextView title = new TextView(context);
				title.setId(2);
				TextView text = new TextView(context);
				text.setId(3);
				RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				
				if(type == VIEW_TYPE_TEXT_ONLY)
				{
					// Text-only rows stack the text under the title.
					textLayout.addRule(RelativeLayout.BELOW, title.getId());
					title.setLayoutParams(titleLayout);
					text.setLayoutParams(textLayout);
				}
				else
				{
					// Image rows put the title and text right of the image, with the text under
					// the title and aligned to the image's bottom.
					titleLayout.addRule(RelativeLayout.RIGHT_OF, image.getId());
					textLayout.addRule(RelativeLayout.RIGHT_OF, image.getId());
					textLayout.addRule(RelativeLayout.BELOW, title.getId());
					textLayout.addRule(RelativeLayout.ALIGN_BOTTOM, image.getId());
				}
				
				title.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
				text.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				
				title.setLayoutParams(titleLayout);
				text.setLayoutParams(textLayout);
				vi.addView(title, nIndex++);
				vi.addView(text, nIndex++);
			}
		
			// Children are read back in the order they were added: the image first if present,
			// then the title, then the text.
			nIndex = 0;
			
			if(type == VIEW_TYPE_IMAGE_ONLY || type == VIEW_TYPE_IMAGE_TEXT)
			{
				ImageView itemImage = (ImageView)vi.getChildAt(nIndex++);
				imageLoader.DisplayImage(imageData[position], itemImage);
			}

			if(type == VIEW_TYPE_IMAGE_TEXT || type == VIEW_TYPE_TEXT_ONLY)
			{
				TextView title = (TextView)vi.getChildAt(nIndex++);
				title.setText(titleData[position]);
				// Adds a full alpha byte, so a colour of 0x336699 is drawn as 0xff336699.
				title.setTextColor((0xff << 24) + m_nGameTitleColor);
				title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
				
				TextView text = (TextView)vi.getChildAt(nIndex++);
				text.setText(textData[position]); 
				text.setTextColor(Color.BLACK);
				
			    // Converts the body text's pixel size to sp and makes the title 4 sp larger; 42 px
			    // at scaledDensity 3 gives 14 sp text and an 18 sp title.
			    float size = text.getTextSize();
			    float nSP = pixelsToSp(context, size);
			    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, nSP+TITLE_TEXT_FONT_DIF);
			}

			imageLoader.DrawBackground(strBgImage, m_nBGFlag, vi, m_nItemW, m_nItemH);
		}
		return vi;
	}
    
	/**
	 * Divides pixels by the display's scaledDensity, which also reflects the user's font scale.
	 */
	private static float pixelsToSp(Context context, Float px) {
	    float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	    return px/scaledDensity;
	}
}
