/*
 * Fetches one image through the shared cache-or-download path and, once a file URI arrives, shows
 * it in a list row's ImageView and asks the row's adapter to refresh. The view is held only
 * weakly, so a row that has been collected is skipped and no update happens.
 */
package com.android.liantong.image.core;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class AdapterItemDownloader extends BaseImageDownloader
{
    //  弱引用ImageView,防止内存泄露  
    private WeakReference<ImageView> wrImageView;
    private BaseAdapter baseAdapter;
    
    public AdapterItemDownloader(Context context,String prefix,String url,ImageView imageView,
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
		// A null URI means the download failed or was dropped after cancellation, and a cleared
		// reference means the view is gone; in either case only the in-flight mark is released.
		if (imageUri != null && wrImageView.get() != null) 
		{
        	ImageView image = wrImageView.get();
        	image.setVisibility(View.VISIBLE);
        	// Turning focus off keeps the image from taking focus away from its list row.
        	image.setFocusable(false);
        	image.setFocusableInTouchMode(false);
        	image.setImageURI(imageUri);
        	// notifyDataSetChanged makes the adapter rebind its visible rows so the new picture is
        	// laid out.
        	baseAdapter.notifyDataSetChanged();
        }
	}
}
