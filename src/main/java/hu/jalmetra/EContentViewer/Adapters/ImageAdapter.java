package hu.jalmetra.EContentViewer.Adapters;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import hu.jalmetra.EContentViewer.Activity.GalleryActivity;
import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.Bean.ImageBase;
import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.SightImage;

import java.util.List;

/**
 * Gallery pages, one image per page, read from the image's local file. The type (GalleryActivity's
 * TYPE_ values) tells which bean the images are.
 */
public class ImageAdapter extends PagerAdapter {

	private List<? extends ImageBase> images;
	private int type;

	public ImageAdapter(List<? extends ImageBase> images, int type) {
		this.images = images;
		this.type = type;
	}

	private String getPath(ImageBase image) {
		switch (type) {
			case GalleryActivity.TYPE_SIGHT:
				return ((SightImage) image).getPath();
			case GalleryActivity.TYPE_EVENT:
				return ((EventImage) image).getPath();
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
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(container.getContext());
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		String path = getPath(images.get(position));
		if (path != null) {
			iv.setImageBitmap(BitmapFactory.decodeFile(path));
		}
		container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
