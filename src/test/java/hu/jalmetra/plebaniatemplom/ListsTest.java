package hu.jalmetra.plebaniatemplom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import hu.jalmetra.EContentViewer.Activity.ItemListActivity;
import hu.jalmetra.EContentViewer.Activity.LeafletMapActivity;
import hu.jalmetra.EContentViewer.AsyncTasks.ContentUpdateDownload;
import hu.jalmetra.EContentViewer.AsyncTasks.TurisztikaiAdatbazisDownload;
import hu.jalmetra.EContentViewer.Bean.ItemList;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.db.Bean.Favourite;
import hu.jalmetra.EContentViewer.db.DAO.FavouriteDAO;
import hu.jalmetra.plebaniatemplom.Activity.MyContentViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Item lists, the add-to-lists toggle, a list on the map, the database favourites and the recently
 * viewed pages.
 */
public class ListsTest extends AppTestBase {

	/** The side menu's "My lists" opens the lists; a new list is made and opens as its to-do page. */
	@Test
	public void menuListsCreatesAListThatOpensAsToDoPage() throws Exception {
		MyContentViewActivity home = startApp();
		ItemListActivity lists = launch(menu(home, "NATIVE#lists"));
		newList(lists, "Trip");
		// Favourites is there from the start and stays first, and the new list follows it.
		assertEquals("[Favourites, Trip]", names(Prefs.getLists(lists)));
		View trip = row(lists.findViewById(R.id.rv_lists), 1);
		assertEquals("Trip", ((TextView) trip.findViewById(R.id.tv_name)).getText().toString());
		trip.performClick();
		Intent open = nextStarted(lists);
		// A list opens as the to-do page, content 390, with the list's name.
		assertEquals(390, open.getIntExtra("ContentID", 0));
		assertEquals("Trip", open.getStringExtra("itemListName"));
		MyContentViewActivity page = launch(open);
		assertTrue(html(page), html(page).contains("pdf-nyomtatas-gomb"));
	}

	/** An empty name and a taken name are refused with a notice, and nothing is stored. */
	@Test
	public void emptyOrTakenListNameIsRefused() throws Exception {
		MyContentViewActivity home = startApp();
		ItemListActivity lists = launch(menu(home, "NATIVE#lists"));
		for (String name : new String[] {"", "Favourites"}) {
			newList(lists, name);
			assertTrue(texts(ShadowDialog.getLatestDialog()).contains(lists.getString(R.string.wrong_list_name)));
		}
		assertEquals("[Favourites]", names(Prefs.getLists(lists)));
		// The name check is case-sensitive, so a name that differs only in case is accepted.
		newList(lists, "favourites");
		assertEquals("[Favourites, favourites]", names(Prefs.getLists(lists)));
	}

	/**
	 * The lists button on a sight opens the list picker; ticking a list adds the sight, the page
	 * shows it as a favourite, and the list's to-do page shows the sight; unticking takes it off.
	 */
	@Test
	public void listsButtonTogglesASightOnAListAndThePageShowsIt() throws Exception {
		MyContentViewActivity home = startApp();
		MyContentViewActivity sight = openSight(home, 201);
		assertFalse(html(sight).contains("kedvencek-gomb_aktiv"));

		toggleFirstList(sight);
		// The sight is stored in the list as the pair (0, 201).
		assertTrue(Prefs.listContainsPair(sight, new Pair<>(0, 201)));
		assertTrue(html(sight).contains("kedvencek-gomb_aktiv"));

		// Opening content 390 with a list name is what tapping the list does.
		Intent toDo = new Intent(home, MyContentViewActivity.class).putExtra("ContentID", 390).putExtra("itemListName", "Favourites");
		assertTrue(html(launch(toDo)).contains("<b>Parish Church</b> Szentendre, Fő tér 1.</li>"));

		toggleFirstList(sight);
		assertFalse(Prefs.listContainsPair(sight, new Pair<>(0, 201)));
		assertFalse(html(sight).contains("kedvencek-gomb_aktiv"));
	}

	/** The map button of a list's to-do page shows the list's items on the map. */
	@Test
	public void toDoPageMapShowsTheListsSights() throws Exception {
		MyContentViewActivity home = startApp();
		toggleFirstList(openSight(home, 201));
		ItemListActivity lists = launch(menu(home, "NATIVE#lists"));
		row(lists.findViewById(R.id.rv_lists), 0).performClick();
		MyContentViewActivity toDo = launch(nextStarted(lists));
		callPage(toDo, "linkMap", 390);
		Intent map = nextStarted(toDo);
		assertEquals(LeafletMapActivity.MapType.FAVOURITES, map.getIntExtra(LeafletMapActivity.EXTRA_MAP_TYPE, 0));
		Activity shown = launch(map);
		LeafletMapActivity.MyJavaScriptInterface points = (LeafletMapActivity.MyJavaScriptInterface)
				shadowOf(webView(shown)).getJavascriptInterface("Android");
		assertEquals(1, points.getSize());
		assertEquals("Parish Church", points.getTitleAt(0));
		assertEquals("Szentendre, Fő tér 1.", points.getAddressAt(0));
		assertEquals(201, MapsTest.followMarker(shown, 0).getIntExtra("SightID", 0));
	}

	/**
	 * The favourites page lists the project's favourites from the database; the user's rows stay
	 * through a content update, which replaces the database file with the downloaded one.
	 */
	@Test
	public void favouritesPageKeepsItsRowsThroughAContentUpdate() throws Exception {
		MyContentViewActivity home = startApp();
		// The user's favourite, 103. Together with the row already there, the page shows 101 and
		// 103.
		FavouriteDAO.getInstance(home).insertOrUpdate(new Favourite(103, 1));
		callPage(home, "linkFavorites");
		assertEquals(FAVOURITES, favourites(launch(nextStarted(home))));

		// An array lets the lambda set the flag.
		boolean[] done = {false};
		new ContentUpdateDownload(home, () -> done[0] = true).execute();
		waitUntil(() -> done[0]);
		// The inserted row survived the database file being replaced.
		assertEquals(2, FavouriteDAO.getInstance(home).selectAll().size());
		callPage(home, "linkFavorites");
		assertEquals(FAVOURITES, favourites(launch(nextStarted(home))));
	}

	/**
	 * A plain page in a category group and a sight page are remembered as recently viewed (the
	 * sight by its id); a page in no group and a list page are not.
	 */
	@Test
	public void viewedPagesAreRememberedByTheirKind() throws Exception {
		MyContentViewActivity home = startApp();
		for (int page : new int[] {194, 101, 110}) {
			callPage(home, "linkMe", page);
			launch(nextStarted(home));
		}
		// Only 194 is remembered; 101 and 110 are not.
		assertEquals("[194]", Prefs.getSavedPages(home).toString());
		openSight(home, 201);
		// The sight is remembered by its own id, 201.
		assertEquals("[194, 201]", Prefs.getSavedPages(home).toString());
	}

	private static final String FAVOURITES = "<h1>Favourites</h1><li onclick=\"linkMe(101)\">History of the church</li><li onclick=\"linkMe(103)\">Organ</li>";

	/** The favourites page's heading and rows. */
	private static String favourites(Activity page) {
		String html = html(page).replace("\n", "");
		// Takes the text from the first heading to the end of the last row; 5 is the length of
		// "</li>".
		return html.substring(html.indexOf("<h1>"), html.lastIndexOf("</li>") + 5);
	}

	private void toggleFirstList(Activity page) throws Exception {
		callPage(page, "linkLists");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		CheckBox box = (CheckBox) row(dialog.findViewById(R.id.rv_lists), 0);
		assertEquals("Favourites", box.getText().toString());
		box.performClick();
		dialog.findViewById(R.id.bt_ok).performClick();
		// The dialog closes after OK, and the wait keeps the next assertion from running too
		// early.
		waitUntil(() -> !dialog.isShowing());
	}

	private MyContentViewActivity openSight(MyContentViewActivity from, int sightId) throws Exception {
		// The sight page reads the downloaded sights, so they are fetched first on every call.
		downloadSights(from);
		callPage(from, "navigateSightContent", sightId, 300);
		return launch(nextStarted(from));
	}

	/** The sights part of the tourist data download, which the sight pages read. */
	private static void downloadSights(Activity activity) throws Exception {
		boolean[] done = {false};
		// onFinish is overridden only to flag the end of the download.
		new TurisztikaiAdatbazisDownload(activity, false) {
			@Override
			public void onFinish() {
				done[0] = true;
			}
		}.setSightsEnabled(true).execute();
		waitUntil(() -> done[0]);
	}

	private static void newList(ItemListActivity lists, String name) {
		lists.findViewById(R.id.ll_new_list).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.et_input)).setText(name);
		input.findViewById(R.id.btnSend).performClick();
	}

	private static View row(RecyclerView rv, int position) {
		// A RecyclerView makes its view holders only at layout, so it is measured and laid out at
		// 480 x 800 first. Without that, no holder is found.
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 800);
		return rv.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String names(List<ItemList> lists) {
		List<String> names = new ArrayList<>();
		for (ItemList list : lists) {
			names.add(list.getName());
		}
		return names.toString();
	}

	private static List<String> texts(Dialog dialog) {
		List<String> texts = new ArrayList<>();
		collect(dialog.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Buttons and edit fields are TextViews too, so their texts are collected as well.
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
