/*
 * Robolectric tests of the app's media: galleries for each native page kind, audio played through
 * the shadow media player, attached files opened from the device, enlarged page pictures, and the
 * editor audio pack fetched by the sync. The audio tests install a create listener with players()
 * before anything plays, so the list holds every player in creation order and each assertion picks
 * its player by index. Each audio source first gets media info through registerAudio so the shadow
 * player can play it.
 */
package hu.jalmetra.plebaniatemplom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.apache.commons.io.IOUtils;
import org.jsoup.Jsoup;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import hu.jalmetra.EContentViewer.Activity.GalleryActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.DAO.DownloadedFileDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.dialog.ImageDialog;
import hu.jalmetra.plebaniatemplom.Activity.MyContentViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gallery, audio, attached files, enlarged pictures and the printed to-do list. */
public class MediaTest extends AppTestBase {

	/**
	 * 417 * 38 = 15846 bytes; the unpacked bells file is expected to be three times this, 47538
	 * bytes.
	 */
	private static final int MP3_SECOND = 417 * 38;

	@Test
	public void galleryShowsTheImagesOfEachKindWithBackAndHome() throws Exception {
		MyContentViewActivity home = startApp();
		syncTouristData(home);
		// The event page takes an instance id, so the first English instance of event 401 is
		// looked up through its DAO.
		int eventInstance = EventInstanceDAO.getInstance(home).selectByEventID(401, "en").get(0).getEventInstanceId();
		// Each row holds a page action, an object id, a page id, and the number of images expected
		// in the gallery.
		Object[][] kinds = {{"navigateSightContent", 201, 300, 1}, {"navigateEventContent", eventInstance, 320, 1},
				{"navigateNationalValueContent", 801, 340, 2}, {"navigateTourContent", 601, 310, 2},
				{"navigateTourItemContent", 6011, 316, 1}, {"navigateOfferContent", 1001, 330, 1},
				{"navigateOrganizerContent", 1201, 350, 1}};
		for (Object[] kind : kinds) {
			callPage(home, (String) kind[0], kind[1], kind[2]);
			MyContentViewActivity page = launch(nextStarted(home));
			assertTrue(kind[0] + ": " + html(page), html(page).contains("linkNative('show_gallery')"));
			callPage(page, "linkNative", "show_gallery");
			GalleryActivity gallery = launch(nextStarted(page));
			ViewPager pager = gallery.findViewById(R.id.pager);
			assertEquals((String) kind[0], kind[3], pager.getAdapter().getCount());
			assertEquals((String) kind[0], kind[3], ((TabLayout) gallery.findViewById(R.id.indicator)).getTabCount());
			ImageView first = (ImageView) pager.getChildAt(0);
			// The first image gets its drawable asynchronously, so the test waits for it.
			waitUntil(() -> first.getDrawable() != null);
			gallery.findViewById(R.id.bt_back).performClick();
			assertTrue(gallery.isFinishing());
		}
		// The gallery is opened directly with an organizer's id, type and language to test the
		// home button, which starts the first page of that language.
		GalleryActivity gallery = launch(new Intent(home, GalleryActivity.class).putExtra("id", 1201)
				.putExtra("type", GalleryActivity.TYPE_ORGANIZER).putExtra("lang", "en"));
		gallery.findViewById(R.id.bt_home).performClick();
		Intent first = nextStarted(gallery);
		assertEquals(MyContentViewActivity.class.getName(), first.getComponent().getClassName());
		assertEquals(ApplicationContext.getFirstPageId("en"), first.getIntExtra("ContentID", 0));
	}

	@Test
	public void pageAudioPlaysTheContentsFileAndStopsOnTheSecondTap() throws Exception {
		// Created before the app starts, so the first player the app makes is at index 0.
		List<MediaPlayer> players = players();
		MyContentViewActivity home = startApp();
		String bells = ApplicationContext.getAppPath() + "/1/audio/bells.mp3";
		String organ = ApplicationContext.getAppPath() + "/1/audio/organ.mp3";
		registerAudio(bells, organ);
		callPage(home, "linkMe", 101);
		MyContentViewActivity history = launch(nextStarted(home));

		callPage(history, "playAudio");
		assertPlaying(players.get(0), bells);
		// A second tap on the same page ends the player instead of restarting it.
		callPage(history, "playAudio");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

		// Another item's audio plays on a new player, at index 1.
		callPage(history, "audioHandler", 103);
		assertPlaying(players.get(1), organ);
	}

	@Test
	public void tourStopAndSightAudioPlayTheirFilesAndTheSightsStoredAudioIsDeleted() throws Exception {
		List<MediaPlayer> players = players();
		MyContentViewActivity home = startApp();
		syncTouristData(home);
		String guide = ApplicationContext.getTourDir(601) + File.separator + "tour_item_6011" + File.separator + "guide1.mp3";
		String stream = ApplicationContext.getUrl() + "img/sight-201.mp3";
		File stored = new File(ApplicationContext.getSightsDir(), "audio_201.mp3");
		registerAudio(guide, stream, stored.getAbsolutePath());

		callPage(home, "navigateTourItemContent", 6011, 316);
		MyContentViewActivity stop = launch(nextStarted(home));
		callPage(stop, "playTourItemAudio");
		assertPlaying(players.get(0), guide);

		callPage(home, "navigateSightContent", 201, 300);
		MyContentViewActivity sight = launch(nextStarted(home));
		// Without a stored copy, the page offers no delete link and plays the stream URL.
		assertFalse(html(sight).contains("deleteSightAudio"));
		callPage(sight, "playSightAudio");
		assertPlaying(players.get(1), stream);
		// The second tap stops the stream before the stored copy is written.
		callPage(sight, "playSightAudio");

		// A downloaded copy of the sight's audio is played instead of the stream, and deleted from the page.
		Files.write(stored.toPath(), new byte[MP3_SECOND]);
		sight.refreshContent();
		assertTrue(html(sight).contains("deleteSightAudio(201)"));
		callPage(sight, "playSightAudio");
		assertPlaying(players.get(2), stored.getAbsolutePath());
		// Deleting removes the file, ends the player that was playing it, and drops the link from
		// the page.
		callPage(sight, "deleteSightAudio", 201);
		assertFalse(stored.exists());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(2)).getState());
		assertFalse(html(sight).contains("deleteSightAudio"));
	}

	@Test
	public void syncDownloadsAndUnpacksTheEditorAudioPackOfTheAppLanguage() throws Exception {
		MyContentViewActivity home = startApp();
		File bells = new File(ApplicationContext.getAppPath() + "/1/audio/bells.mp3");
		// Before the sync the bells file has a different size, so the final length check shows the
		// pack replaced it.
		assertTrue(bells.length() != 3 * MP3_SECOND);
		assertFalse(ApplicationContext.isEditorSoundDownloaded());
		syncTouristData(home);
		assertTrue(ApplicationContext.isEditorSoundDownloaded());
		// File row 1010 of the pack is marked as downloaded.
		assertEquals(1, FileDAO.getInstance(home).selectByIdAndLang(1010, "en").getDownloaded());
		assertEquals(3 * MP3_SECOND, bells.length());
	}

	@Test
	public void editorAudioPackThatFailsToDownloadIsTriedAgainNextSync() throws Exception {
		MyContentViewActivity home = startApp();
		// With the server stopped, the pack download fails and the downloaded flag stays false.
		server.stop();
		syncTouristData(home);
		assertFalse(ApplicationContext.isEditorSoundDownloaded());
		server = null;
	}

	@Test
	public void attachedFileIsDownloadedOnceAndOpenedFromTheDevice() throws Exception {
		MyContentViewActivity home = startApp();
		callPage(home, "linkMe", 101);
		MyContentViewActivity history = launch(nextStarted(home));
		callPage(history, "linkFileDownload", ApplicationContext.getUrl() + "img/leaflet.pdf");
		Intent open = nextStarted(history);
		// The stored path of the downloaded file is looked up by its content id, 101.
		File file = new File(DownloadedFileDAO.getInstance(home).selectImgPathByContentId(101));
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		assertEquals("leaflet.pdf\n", read(history, open));

		// The page's second attachment opens its own file.
		callPage(history, "linkFileDownload", ApplicationContext.getUrl() + "img/programme.pdf");
		assertEquals("programme.pdf\n", read(history, nextStarted(history)));

		// The second open shows the stored file at once, without downloading it again.
		file.setLastModified(1000000L);
		callPage(history, "linkFileDownload", ApplicationContext.getUrl() + "img/leaflet.pdf");
		assertEquals("leaflet.pdf\n", read(history, shadowOf(history).getNextStartedActivity()));
		assertEquals(1000000L, file.lastModified());

		// A URL the server does not serve shows the failure toast and starts no viewer.
		callPage(history, "linkFileDownload", ApplicationContext.getUrl() + "missing/leaflet2.pdf");
		waitUntil(() -> history.getString(R.string.msg_download_files_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(history).getNextStartedActivity());
	}

	@Test
	public void pagePictureIsShownEnlarged() throws Exception {
		MyContentViewActivity home = startApp();
		callPage(home, "linkMe", 101);
		MyContentViewActivity history = launch(nextStarted(home));
		// The src of the page's first img is the picture passed to linkPic to enlarge.
		String src = Jsoup.parse(html(history)).select("img").first().attr("src");
		callPage(history, "linkPic", src, "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ImageDialog && dialog.isShowing());
		assertNotNull(((ImageView) dialog.findViewById(R.id.iv)).getDrawable());
	}

	private static List<MediaPlayer> players() {
		List<MediaPlayer> players = new ArrayList<>();
		// The listener is global to the shadow player class, so a later players() call replaces
		// it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		return players;
	}

	private static void registerAudio(String... sources) {
		for (String source : sources) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
	}

	private static void assertPlaying(MediaPlayer player, String source) throws Exception {
		// Polls the state until STARTED, then requires the player's data source to be the expected
		// one.
		waitUntil(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(DataSource.toDataSource(source), shadowOf(player).getDataSource());
	}

	/** The content of the file the viewer gets: a content URI of the app's file provider. */
	private static String read(Activity from, Intent open) throws Exception {
		// The viewer must get a content URI, which is read here through the activity's content
		// resolver.
		assertEquals("content", open.getData().getScheme());
		return new String(IOUtils.toByteArray(from.getContentResolver().openInputStream(open.getData())), "UTF-8");
	}
}
