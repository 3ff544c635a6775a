/*
 * Renders a list of games. The constructor loads one game per given id, in the given order, and
 * takes the list item template and target page id from ApplicationContext. renderBody marks the
 * active ordering button in the page's start HTML, then appends one filled template per game and
 * the end HTML. Each item opens the game page through navigateGameContent. The device-ready script
 * only toggles on/off classes in the page.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.location.Location;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CPGameList extends CPList {

	public static final String ERTEKELES_OFF = "ertekeles-gomb";

	public static final String ERTEKELES_ON = ERTEKELES_OFF + "_aktiv";

	public static final String KEDVENC_OFF = "kedvencek-gomb";

	public static final String KEDVENC_ON = KEDVENC_OFF + "_aktiv";

	/** A lista Elementjének Template oldala */
	protected ContentPage listItem = null;

	/** A listaelemek oldala */
	protected int contentPageId;

	/** A játékok listája */
	private List<Game> games;

	/** Játék azonosítók */
	private List<Integer> gameIds;

	/** Rendezési mód */
	private int ordering;

	/** Maximum hány látszodjon */
	private int maxNum = 14;

	private Location mLocation;

	public CPGameList(int id, String lang, List<Integer> gameIds, int ordering) {
		super(id, lang);
		this.ordering = ordering;
		this.gameIds = gameIds;
		// The template and the target page both come from global settings, not from this page's
		// id.
		listItem = new CPListItem(ApplicationContext.contentListItemPage, lang);
		contentPageId = ApplicationContext.contentFullPage;
		games = new ArrayList<Game>();
		for (int gameId : gameIds) {
			// Games are looked up once here, so renderBody shows them as they were at
			// construction.
			games.add(GameDAO.getInstance(getContext()).selectByIdAndLang(gameId, lang));
		}
	}

	public void setLocation(Location pLocation) {
		mLocation = pLocation;
	}

	protected String buildListItem(Game game) {
		if (game == null)
			return "";

		String html = "";

		// Without a usable template, html stays empty and every replacement below is a no-op, so
		// the item is an empty string.
		if (listItem != null && listItem.getId() != 0) {

			html = listItem.getContent().getContent_start();

		}

		html = html.replace("<li>",
				String.format("<li onclick=\"navigateGameContent(%d, %d)\">", game.getId(), contentPageId));


		html = html.replace("<!-- PH_GAME_TITLE_PH -->", game.getName());
		html = html.replace("<!-- PH_GAME_SHORT_DESC_PH -->", game.getShortDescription());

		// Image
		File thumbnailFile = game.getThumbnailFile();
		// The image placeholder is replaced only for an existing regular file; otherwise it stays
		// as an HTML comment.
		if (thumbnailFile.exists() && thumbnailFile.isFile()) {
			html = html.replace("<!-- PH_GAME_IMAGE_PH -->",
					"<img src=\"" + thumbnailFile.getAbsolutePath() + "\" alt=\"\" />");
		}

		return html;

	}

	@Override
	protected void renderBody() {
		String bodyHTML = "";

		String html = getContent().getContent_start();
		// A null start HTML is skipped, but items and end HTML are still appended.
		if (html != null) {
			// Ordering -3 activates the abc button, and the three values below activate the
			// legkozelebb button. Any other value leaves both unchanged.
			if (this.ordering == -3) {
				html = html.replace("abc-sorrend-gomb", "abc-sorrend-gomb_aktiv");
			} else if ((this.ordering == 9999) || (this.ordering == 91011121)
					|| (this.ordering == 12345678)) {
				html = html.replace("legkozelebb-gomb", "legkozelebb-gomb_aktiv");
			}
			bodyHTML += html;
		}

		for (Game game : games) {
			bodyHTML = bodyHTML.concat(buildListItem(game));
		}

		bodyHTML = bodyHTML.concat(getContent().getContent_end());
		setContentPart(Enums.PagePartName.ptnBody, bodyHTML);
	}

	@Override
	protected void renderDeviceReadyScript() {
		super.renderDeviceReadyScript();
		StringBuilder sb = new StringBuilder();
		sb.append("$('.off,.on').click(function() {");
		sb.append("   if ($(this).hasClass('off')) {");
		sb.append("     $(this).removeClass('off').addClass('on');");
		sb.append("   }");
		sb.append("   else if ($(this).hasClass('on')) {");
		sb.append("     $(this).removeClass('on').addClass('off');");
		sb.append("   }");
		sb.append("   return false;");
		sb.append("});");

		setContentPart(Enums.PagePartName.ptnDeviceReadyScript, sb.toString());
	}

}
