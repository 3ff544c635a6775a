/*
 * Robolectric tests that drive the app's RSS news through AppTestBase's startApp, callPage, launch
 * and nextStarted, against the server at ApplicationContext.getUrl(). Most tests start the app
 * once to set it up and again for the run under test. Each test then either reads the stored items
 * back through the DAOs, using titles, or follows the page's navigateRssContent call into the next
 * started activity and checks its HTML or views. The helpers keep no state of their own and read
 * the application context's database.
 */
package hu.jalmetra.plebaniatemplom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.FeedSummaryActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.MenuItem;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Receiver.Notifications;
import hu.jalmetra.EContentViewer.Util.DateUtil;
import hu.jalmetra.EContentViewer.db.Bean.RssFeed;
import hu.jalmetra.EContentViewer.db.Bean.RssFeedItems;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.RSSFeedDAO;
import hu.jalmetra.EContentViewer.db.DAO.RssFeedItemsDAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The project's RSS news: the feed refresh at start and from the settings, the news list
 * and an item's page, a pushed item, and the native summary of an item.
 */
public class RssTest extends AppTestBase {

	/** 2024-06-20 08:00 GMT, the date of "Nyári miserend" in stubs/server/data/rss.json. */
	private static final long SUMMER = 1718870400000L;

	@Test
	public void laterStartRefreshesTheItemsOfTheStoredFeeds() throws Exception {
		// The first start sets up the database, so the seeded rows below exist before the start
		// whose refresh is checked.
		Activity first = startApp();
		// A stale item, and a feed the server does not know: the stale item goes, the others load
		RssFeedItemsDAO.getInstance(first).createRssFeedItemsTable();
		// The stale row has only a feed id and a title, so it matches no item the server sends for
		// feed 1.
		RssFeedItems stale = new RssFeedItems();
		stale.setRssFeedId(1);
		stale.setTitle("Régi hír");
		RssFeedItemsDAO.getInstance(first).insertItem(stale);
		RSSFeedDAO.getInstance(first).insertOrUpdate(new RssFeed(9, "hu", 1, "Megszűnt", ApplicationContext.getUrl() + "rss/feed/9.xml", 1));

		// After this start feed 1 must hold exactly the server's three items; a kept "Régi hír"
		// row would make four.
		startApp();
		assertEquals(3, titles(1).size());
		assertEquals(2, titles(2).size());
		// selectByPk finds an item by its title and publication time together.
		RssFeedItems summer = RssFeedItemsDAO.getInstance(first).selectByPk("Nyári miserend", SUMMER);
		assertEquals(ApplicationContext.getUrl() + "news/11", summer.getLink());
		assertEquals("Júliustól a vasárnapi mise 9-kor kezdődik.", summer.getDescription());
		// The source keeps the server's item id, the same "11" that ends the item's link.
		assertEquals("11", summer.getSource());
		assertEquals("Plébániai hírek", summer.getOrganizer());
	}

	@Test
	public void settingsRefreshLoadsTheFeedsAndItemsFromTheServer() throws Exception {
		Activity home = startApp();
		RSSFeedDAO.getInstance(home).clear();
		RssFeedItemsDAO.getInstance(home).createRssFeedItemsTable();
		RssFeedItemsDAO.getInstance(home).emptyRssFeedItemsTable();
		callPage(home, "linkNative", "settings");
		Activity settings = launch(nextStarted(home));
		// Cleared so the wait below sees the flag set by this sync and not one left from the
		// start.
		ContentViewActivity.shouldReloadOnResume = false;
		settings.findViewById(R.id.btnCheckUpdates).performClick();
		waitUntil(() -> ContentViewActivity.shouldReloadOnResume);
		// Taken only after the flag is set, so it is the sync's progress dialog.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing()); // closed when the project check after the sync ends
		// Feeds are keyed by id and language; the stored URL keeps the lang=hu query the server
		// gave.
		RssFeed feed = RSSFeedDAO.getInstance(home).selectByPriKey(2, "hu");
		assertEquals("Egyházmegyei hírek", feed.getTitle());
		assertEquals(ApplicationContext.getUrl() + "rss/feed/2.xml?lang=hu", feed.getUrl());
		assertEquals(3, titles(1).size());
		// Feed 2's titles in the order selectRssFeedItemsByRssFeedId returns them.
		assertEquals("[Zarándoklat Máriapócsra, Ifjúsági tábor]", titles(2).toString());
	}

	@Test
	public void newsListFromTheSideMenuOpensTheChosenItem() throws Exception {
		startApp();
		Activity home = startApp();
		Activity list = launch(clickMenu(home, "News"));
		String html = html(list);
		assertTrue(html, html.contains("<li onclick=\"navigateRssContent('Nyári miserend', " + SUMMER + ", 370)\"><b>Nyári miserend</b> "
				+ DateUtil.getInstance().formatDateAndTime(SUMMER) + " Plébániai hírek " + ApplicationContext.getUrl() + "news/11</li>"));
		// The list interleaves items of feed 2 and feed 1, so its order does not follow the feeds.
		assertTrue(html, html.indexOf("Zarándoklat") < html.indexOf("Nyári") && html.indexOf("Nyári") < html.indexOf("Ifjúsági")
				&& html.indexOf("Ifjúsági") < html.indexOf("értesítő") && html.indexOf("értesítő") < html.indexOf("tetőfelújítás"));

		// With a nonzero third argument the item opens as an HTML page; the summary test passes 0
		// and gets FeedSummaryActivity.
		callPage(list, "navigateRssContent", "Nyári miserend", SUMMER, 370);
		String item = html(launch(nextStarted(list)));
		assertTrue(item, item.contains("<h1>Nyári miserend</h1><p>" + DateUtil.getInstance().formatDateAndTime(SUMMER)
				+ " Plébániai hírek</p>Júliustól a vasárnapi mise 9-kor kezdődik.<p><a href=\"" + ApplicationContext.getUrl() + "news/11\" >"));
	}

	@Test
	public void tappedRssNotificationOpensThePushedItem() throws Exception {
		startApp();
		startApp();
		// Posts an RSS notification carrying item id 12.
		Notifications.getNotification(ApplicationContext.getAppContext(), "Új hír", 12, Notifications.TYPE_RSS);
		// The intent saved in the notification's PendingIntent is the one a tap would send.
		Intent tap = shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent();
		// The tapped intent's activity then starts the item page, hence two launches.
		Activity page = launch(nextStarted(launch(tap)));
		assertTrue(html(page), html(page).contains("<h1>Elkészült a tetőfelújítás</h1>") && html(page).contains("Köszönjük az adományokat!"));
		// The pushed item id is back to 0 once the page has used it.
		assertEquals(0, Conn.mPush_rss_item_id);
	}

	@Test
	public void itemWithoutItemPageOpensItsSummaryAndItsLink() throws Exception {
		startApp();
		Activity list = launch(clickMenu(startApp(), "News"));
		// The second item of feed 1 as the DAO orders them, the PDF item.
		RssFeedItems pdf = RssFeedItemsDAO.getInstance(list).selectRssFeedItemsByRssFeedId(1).get(1);
		callPage(list, "navigateRssContent", pdf.getTitle(), pdf.getPubDate(), 0);
		FeedSummaryActivity summary = launch(nextStarted(list));
		assertEquals("Júniusi értesítő (PDF)", text(summary, R.id.feed_summary_title));
		// The summary shows only the date, in the medium style of the default locale.
		assertEquals(MessageFormat.format("{0, date, medium}", new Date(pdf.getPubDate())), text(summary, R.id.feed_summary_publish_date));
		assertEquals("A plébánia havi értesítője.", text(summary, R.id.feed_summary_description));

		// The link opens in its viewer; with no PDF reader installed the app offers one
		summary.findViewById(R.id.feed_summary_link).performClick();
		Intent view = shadowOf(summary).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(ApplicationContext.getUrl() + "news/15.pdf", view.getDataString());
		// Robolectric has no app for the PDF link, so the app shows its own dialog titled "PDF".
		assertEquals("PDF", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void summaryShowsTheItemImageOrTellsItIsMissing() throws Exception {
		// The image is downloaded to a temporary file first, because the imgPath extra takes a
		// local path.
		File png = File.createTempFile("news", ".png");
		try (InputStream in = new URL(ApplicationContext.getUrl() + "img/news.png").openStream()) {
			Files.copy(in, png.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		FeedSummaryActivity summary = launch(summaryIntent("imgPath", png.getPath()));
		ImageView image = summary.findViewById(R.id.feed_summary_image);
		// A nonzero intrinsic width shows the drawable was decoded from the file.
		assertEquals(160, image.getDrawable().getIntrinsicWidth());

		// A URL with no file behind it; the load fails and only a toast tells of it.
		launch(summaryIntent("imgUrl", ApplicationContext.getUrl() + "nothing/news.png"));
		// Polled, because the image loads off the main thread.
		waitUntil(() -> "Image Does Not exist or Network Error".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Reads through the application context, so it works in any test without an activity at hand.
	 */
	private static List<String> titles(int feedId) {
		List<String> titles = new ArrayList<>();
		for (RssFeedItems item : RssFeedItemsDAO.getInstance(ApplicationContext.getAppContext()).selectRssFeedItemsByRssFeedId(feedId)) {
			titles.add(item.getTitle());
		}
		return titles;
	}

	/**
	 * Clicks the first side-menu entry with this exact title and returns the intent it starts; a
	 * missing title fails the test with an AssertionError.
	 */
	private static Intent clickMenu(Activity activity, String title) throws InterruptedException {
		ListView menu = activity.findViewById(R.id.menu_list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (title.equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
				// The position is passed as the item id as well.
				menu.performItemClick(null, i, i);
				return nextStarted(activity);
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/**
	 * Starts the summary with an empty description and SUMMER as date; key picks the image source,
	 * "imgPath" for a file or "imgUrl" for a download.
	 */
	private static Intent summaryIntent(String key, String image) {
		return new Intent(RuntimeEnvironment.getApplication(), FeedSummaryActivity.class)
				.putExtra("title", "Hír").putExtra("description", "").putExtra("pubDate", SUMMER).putExtra(key, image);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Cast from getSystemService, so Robolectric's shadow can list the posted notifications.
	 */
	private static android.app.NotificationManager notifications() {
		return (android.app.NotificationManager) ApplicationContext.getAppContext()
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
	}
}
