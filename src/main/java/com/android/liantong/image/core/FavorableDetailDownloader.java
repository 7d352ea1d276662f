/*
 * Downloads one image and, if it succeeds while the target ImageView still exists, makes that view
 * visible and shows the file.
 */
package com.android.liantong.image.core;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class FavorableDetailDownloader extends BaseImageDownloader
{
    //  弱引用ImageView,防止内存泄露  
    private WeakReference<ImageView> wrImageView;
    
    public FavorableDetailDownloader(Context context,String prefix,String url,ImageView imageView)
    {
    	super(context,prefix, url);
    	wrImageView = new WeakReference<ImageView>(imageView);
    }
    
    public void request()
    {
    	super.request();
    }

	@Override
	public void response(Uri imageUri) 
	{
		super.response(imageUri);
		// A null URI or a collected view means only the in-flight mark is released.
		if (imageUri != null && wrImageView.get() != null) 
		{
        	ImageView image = wrImageView.get();
        	image.setVisibility(View.VISIBLE);
        	image.setImageURI(imageUri);
        }
	}
}
