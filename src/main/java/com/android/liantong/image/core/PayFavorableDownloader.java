/*
 * Loads an image into an ImageView inside an adapter-backed list and then refreshes that adapter.
 * The view is referenced weakly, so a success that arrives after the view was collected does
 * nothing beyond clearing the mark.
 */
package com.android.liantong.image.core;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class PayFavorableDownloader extends BaseImageDownloader
{
    //  弱引用ImageView,防止内存泄露  
    private WeakReference<ImageView> wrImageView;
    private BaseAdapter baseAdapter;
    
    public PayFavorableDownloader(Context context,String prefix,String url,ImageView imageView,
    		BaseAdapter baseAdapter)
    {
    	super(context,prefix, url);
    	wrImageView = new WeakReference<ImageView>(imageView);
    	this.baseAdapter = baseAdapter;
    }
    
    public void request()
    {
    	super.request();
    }

	@Override
	public void response(Uri imageUri) 
	{
		super.response(imageUri);
		// Both checks must pass: a null URI means failure or cancellation, and a null referent
		// means the view is gone.
		if (imageUri != null && wrImageView.get() != null) 
		{
        	ImageView image = wrImageView.get();
        	image.setVisibility(View.VISIBLE);
        	// With focus disabled on the image, the surrounding row can still take focus.
        	image.setFocusable(false);
        	image.setFocusableInTouchMode(false);
        	image.setImageURI(imageUri);
        	// Triggers a rebind of visible rows once the picture is set.
        	baseAdapter.notifyDataSetChanged();
        }
	}
}
