/*
 * Feeds a ViewPager with one ImageView per image, created in instantiateItem and removed in
 * destroyItem, with the view itself serving as the page key. getPath chooses the source by type:
 * sight and event images use the local path when set and otherwise the url, while any other type
 * is cast to ImageGallery and uses its path. Paths starting with "http" are loaded by a background
 * task; other paths are decoded from the file on the calling thread.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import hu.jalmetra.EContentViewer.Activity.GalleryActivity;
import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.Bean.ImageBase;
import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.SightImage;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Gallery pages, one image per page, read from the image's local file or its url. The type
 * (GalleryActivity's TYPE_ values) tells which bean the images are.
 */
public class ImageAdapter extends PagerAdapter {

	private List<? extends ImageBase> images;
	private int type;

	public ImageAdapter(List<? extends ImageBase> images, int type) {
		this.images = images;
		this.type = type;
	}

	/**
	 * Each cast must match the type given to the constructor; a list whose beans differ from that
	 * type throws ClassCastException here.
	 */
	private String getPath(ImageBase image) {
		switch (type) {
			case GalleryActivity.TYPE_SIGHT:
				SightImage si = (SightImage) image;
				return si.getPath() != null ? si.getPath() : si.getUrl();
			case GalleryActivity.TYPE_EVENT:
				EventImage ei = (EventImage) image;
				return ei.getPath() != null ? ei.getPath() : ei.getUrl();
			default:
				return ((ImageGallery) image).getPath();
		}
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView as the page key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(container.getContext());
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		String path = getPath(images.get(position));
		// The "http" prefix also matches "https" urls; a null path leaves the page empty.
		if (path != null && path.startsWith("http")) {
			new WebImage(iv).execute(path);
		} else if (path != null) {
			// decodeFile returns null for a file it cannot read, which leaves the view without an
			// image.
			iv.setImageBitmap(BitmapFactory.decodeFile(path));
		}
		container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return iv;
	}

	/** Images the server names by url are read off the main thread. */
	private static class WebImage extends AsyncTask<String, Void, Bitmap> {
		private final ImageView view;

		WebImage(ImageView view) {
			this.view = view;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			// try-with-resources closes the stream; any failure is logged and yields null.
			try (InputStream in = new URL(urls[0]).openStream()) {
				return BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("ImageAdapter", "", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null bitmap from a failed load clears the view's image.
			view.setImageBitmap(bitmap);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem added and returned.
		container.removeView((View) object);
	}
}
