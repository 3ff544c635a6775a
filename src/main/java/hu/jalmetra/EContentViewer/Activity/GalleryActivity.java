/*
 * Full-screen image pager for one content item. The item's kind comes from the "type" extra and
 * its key from "id" (plus "lang"). initImages looks the item up through the matching DAO and hands
 * its images to an ImageAdapter on the ViewPager. A TabLayout acts as the page indicator. The back
 * button finishes the screen, and the home button restarts the task at the first content page for
 * the current language.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import hu.jalmetra.EContentViewer.Adapters.ImageAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventImage;
import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Bean.Offer;
import hu.jalmetra.EContentViewer.Bean.Organizer;
import hu.jalmetra.EContentViewer.Bean.SightImage;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Bean.TourItem;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.db.DAO.EventImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueDAO;
import hu.jalmetra.EContentViewer.db.DAO.OfferDAO;
import hu.jalmetra.EContentViewer.db.DAO.OrganizerDAO;
import hu.jalmetra.EContentViewer.db.DAO.SightImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourItemDAO;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends Activity {

	private ViewPager pager;
	private TabLayout indicator;

	private ImageAdapter adapter;
	private String lang;

	/**
	 * Values accepted in the "type" extra. Any other value, including the default 0, leaves the
	 * pager without an adapter.
	 */
	public static final int TYPE_SIGHT = 11;
	public static final int TYPE_EVENT = 13;
	public static final int TYPE_NATIONAL_VALUE = 14;
	public static final int TYPE_TOUR = 15;
	public static final int TYPE_TOUR_ITEM = 16;
	public static final int TYPE_OFFER = 17;
	public static final int TYPE_ORGANIZER = 18;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the framework throws when the window feature is
		// requested.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_gallery);
		lang = getIntent().getStringExtra("lang");

		findvViews();
		initImages();
	}

	private void findvViews() {
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TabLayout) findViewById(R.id.indicator);

		// Binds the indicator to the pager with autoRefresh on, so the tabs follow the adapter
		// that initImages sets afterwards.
		indicator.setupWithViewPager(pager, true);

		findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.bt_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToFirstPage();
			}
		});

	}

	private void initImages() {
		// Both extras default to 0 when absent.
		int id = getIntent().getIntExtra("id", 0);
		int type = getIntent().getIntExtra("type", 0);

		if (type == TYPE_SIGHT) {
			ArrayList<SightImage> imageList = SightImageDAO.getInstance(this).selectImagesOfSight(id);
			adapter = new ImageAdapter(imageList, type);
			pager.setAdapter(adapter);
		} else if (type == TYPE_EVENT) {
			// The event id is taken from the event instance found by id and language, then parsed
			// as an int. Any failure, such as no instance or a non-numeric id, is logged and
			// leaves eventId at 0. In that case no adapter is set.
			int eventId = 0;
			try{
				eventId = Integer.parseInt(EventInstanceDAO.getInstance(this).selectByIdAndLang(id,lang).getEventId());
			} catch (Exception ex){
				ex.printStackTrace();
			}
			if(eventId > 0) {
				ArrayList<EventImage> imageList = EventImageDAO.getInstance(this).selectImagesOfEvent(eventId);
				adapter = new ImageAdapter(imageList, type);
				pager.setAdapter(adapter);
			}
		} else if(type == TYPE_NATIONAL_VALUE){
			// For the gallery-based kinds, a null lookup result leaves the pager empty. The
			// organizer lookup below uses only the id, not the language.
			NationalValue nv = NationalValueDAO.getInstance(this).selectByIdAndLang(id, lang);
			if(nv != null){
				List<ImageGallery> imageGalleries = nv.getGalleries();
				adapter = new ImageAdapter(imageGalleries, type);
				pager.setAdapter(adapter);
			}
		} else if(type == TYPE_TOUR){
			Tour tour = TourDAO.getInstance(this).selectByIdAndLang(id, lang);
			if(tour != null){
				List<ImageGallery> imageGalleries = tour.getImageGalleries();
				adapter = new ImageAdapter(imageGalleries, type);
				pager.setAdapter(adapter);
			}
		} else if(type == TYPE_TOUR_ITEM){
			TourItem ti = TourItemDAO.getInstance(this).selectByIdAndLang(id, lang);
			if(ti != null){
				List<ImageGallery> imageGalleries = ti.getGalleries();
				adapter = new ImageAdapter(imageGalleries, type);
				pager.setAdapter(adapter);
			}
		} else if(type == TYPE_OFFER){
			Offer offer = OfferDAO.getInstance(this).selectByIdAndLang(id, lang);
			if(offer != null){
				List<ImageGallery> imageGalleries = offer.getGalleries();
				adapter = new ImageAdapter(imageGalleries, type);
				pager.setAdapter(adapter);
			}
		} else if(type == TYPE_ORGANIZER){
			Organizer organizer = OrganizerDAO.getInstance(this).selectById(id);
			if(organizer != null){
				List<ImageGallery> imageGalleries = organizer.getImageGallery();
				adapter = new ImageAdapter(imageGalleries, type);
				pager.setAdapter(adapter);
			}
		}
	}

	/**
	 * Opens the first content page for the current language with qrcode_navigated set to false.
	 */
	public void backToFirstPage() {
		Intent home = new Intent(this, ApplicationContext.getContentViewActivityClass());
		home.putExtra("ContentID", ApplicationContext.getFirstPageId(lang));
		home.putExtra("PageType", Enums.PageType.ptContent);

		// FLAG_ACTIVITY_CLEAR_TASK only takes effect together with NEW_TASK. Combined, they clear
		// the existing task, so the content activity becomes its only root and Back then leaves
		// the task.
		home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		home.putExtra("qrcode_navigated", false);

		startActivity(home);
	}

}
