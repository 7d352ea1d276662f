/*
 * Downloads one picture of a detail page and, on success, appends a new ImageView holding it to a
 * container layout. Each successful response adds one view, so pictures appear in the order their
 * responses arrive.
 */
package com.android.liantong.image.core;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

public class CoursewareDetailDownloader extends BaseImageDownloader
{
    //  弱引用LinearLayout,防止内存泄露  
    private WeakReference<LinearLayout> wrLayoutPic;
    /**
     * This layout params object is applied to every image view that this downloader creates.
     */
    private LinearLayout.LayoutParams imageLayoutParams;
    
    public CoursewareDetailDownloader(Context context,String prefix,String url,LinearLayout layout_pic,
    		LinearLayout.LayoutParams imageLayoutParams)
    {
    	super(context,prefix, url);
    	wrLayoutPic = new WeakReference<LinearLayout>(layout_pic);
    	this.imageLayoutParams = imageLayoutParams;
    }
    
    public void request()
    {
    	super.request();
    }

	@Override
	public void response(Uri imageUri) 
	{
		super.response(imageUri);
		if (imageUri != null && wrLayoutPic.get() != null) {
			// A fresh view is built for each response using the stored context, so the layout
			// gains one child per success.
			ImageView imageView = new ImageView(context);
			imageView.setVisibility(View.VISIBLE);
			imageView.setLayoutParams(imageLayoutParams);
			imageView.setImageURI(imageUri);
        	wrLayoutPic.get().addView(imageView);
        }
	}
}
