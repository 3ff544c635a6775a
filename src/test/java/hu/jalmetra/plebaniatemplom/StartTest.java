package hu.jalmetra.plebaniatemplom;

import org.jsoup.Jsoup;
import org.junit.Test;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.plebaniatemplom.Activity.MyContentViewActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app's start; also the README's start command, which prints what the screen shows at each step.
 */
public class StartTest extends AppTestBase {

	@Test
	public void firstStartDownloadsThePackageAndLaterStartsOpenOffline() throws Exception {
		// The flag must be true before the first start, so that its turning false at step 24 shows
		// this start ran the first-run download.
		assertTrue(ApplicationContext.isFirstRun());
		System.out.println("1. First start from the launcher, on Wi-Fi: the splash downloads the content package from " + ApplicationContext.getUrl());
		MyContentViewActivity first = startApp();
		System.out.println("2. The content view shows the first page: " + Jsoup.parse(html(first)).body().text());
		assertFalse(ApplicationContext.isFirstRun());
		assertTrue(html(first), html(first).contains("<h1>Home</h1>"));

		// Launched again with no network: the stored package opens without a download.
		setNetwork(-1);
		// Only the package stored by the first start can give this page, because the network is
		// now switched off.
		MyContentViewActivity again = startApp();
		System.out.println("3. Second start, offline: the stored package shows: " + Jsoup.parse(html(again)).body().text());
		assertTrue(html(again), html(again).contains("<h1>Home</h1>"));
	}
}
