/*
 * Shows one image per URL in a ViewPager. Each page is inflated once, added to the container, and
 * found again by its child index on later instantiateItem calls; destroyItem leaves pages in
 * place. Every instantiateItem call starts a new AsyncImageLoader request, and a load callback
 * sets the drawable as the background of the page's image view.
 */
package com.valtenor.prisaren.jxclient.lips.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.valtenor.prisaren.jxclient.lips.R;
import com.valtenor.prisaren.jxclient.lips.utils.AsyncImageLoader;

import java.util.ArrayList;

public class AdAdapter extends PagerAdapter {

	private BitmapDisplayConfig displayConfig;
	private Context context;
	private ArrayList<String> imageUrls;
	private LayoutInflater inflater;
	private BitmapUtils utils;
	private BitmapUtils bitmapUtils;
	
	public AdAdapter(Context context, ArrayList<String> imageUrls,
			BitmapUtils bitmapUtils) {
		this.context = context;
		this.imageUrls = imageUrls;
		this.bitmapUtils = bitmapUtils;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// The page count is the URL count, so imageUrls must be non-null when the pager first
		// asks.
		return imageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page View itself as the key object, so an identity
		// comparison is enough to match a page to its key.
		return view == object;
	}
	
	// Pages are kept in the container and reused, so nothing is removed here
	@Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
    }

	@Override
    public Object instantiateItem(ViewGroup container, int position)
    {
		final View itemView;
		
		// A page is reused only if a child already sits at this index. Example: with pages 0 and 1
		// added, a request for position 2 finds no child at index 2, so the page is inflated and
		// appended as index 2.
		if (container.getChildAt(position) != null) {
			itemView = container.getChildAt(position);
		}else{
			itemView = inflater.inflate(R.layout.item_ad_pager, null);
			// New pages are added after the others, so the child at an index is the page of that
			// position.
			container.addView(itemView);
		}
		ImageView view = (ImageView) itemView.findViewById(R.id.image_view);
		 
		// A new loader is made on each call, so revisiting a reused page requests its image again.
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();  
		asyncImageLoader.loadDrawable(imageUrls.get(position), new AsyncImageLoader.ImageCallback() {  
			  
		          @SuppressLint("NewApi")  
		          public void imageLoaded(Drawable imageDrawable, String imageUrl) {  
		               System.out.println("图片获取完成");
		    		   // Both callbacks look the image view up again through the captured final
		    		   // itemView, so they reach the page that started the request.
		    		   ImageView image = (ImageView) itemView.findViewById(R.id.image_view);
		    		   image.setBackground(imageDrawable);
		          }

			@Override
			public void onLoaded(Drawable drawable) {
				 ImageView image = (ImageView) itemView.findViewById(R.id.image_view);
				 image.setBackground(drawable);
			}

			// Load failures are ignored, so a reused page keeps the background it already had.
			@Override
			public void onError(Exception e) {
			}  })
		      ;  
		
		Log.d("", "===============instantiateItem position "+position+", "+container.getChildCount());
        // The returned page is the key that isViewFromObject later compares against.
        return itemView;
    }
}
