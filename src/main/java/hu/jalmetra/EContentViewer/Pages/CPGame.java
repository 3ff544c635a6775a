/*
 * Renders a game's detail page. The constructor loads the game for the given id and language and
 * publishes it as the selected game. renderBody fills the page's placeholder comments with the
 * game's image, title, description and buttons. Which buttons appear depends on whether the game
 * is on the device, whether games are downloaded at start, whether saved states exist and whether
 * any saves belong to this game. When the game is null, the body holds only the page's end HTML.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameLevel;
import hu.jalmetra.EContentViewer.Bean.Game.GameSave;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The CPGame class generates the content of the game page
 *
 */
public class CPGame extends CPContent {
	public static final String ERTEKELES_OFF = "ertekeles-gomb";

	public static final String ERTEKELES_ON = ERTEKELES_OFF + "_aktiv";

	public static final String KEDVENC_OFF = "kedvencek-gomb";

	public static final String KEDVENC_ON = KEDVENC_OFF + "_aktiv";

	/**
	 * All game saves
	 */
	private List<GameSave> allSaves;

	/**
	 * All saves of the current game
	 */
	private List<GameSave> saves;
	/**
	 * The game bean
	 */
	private Game game;

	/**
	 * Constructor
	 *
	 * @param id
	 *            The id of the content of the page
	 * @param lang
	 *            The language of the page
	 * @param gameId
	 *            The game id
	 */
	public CPGame(int id, String lang, int gameId) {
		super(id, lang);
		game = GameDAO.getInstance(getContext()).selectByIdAndLang(gameId, lang);
		// The game is stored in ApplicationContext before any rendering, so other code can read
		// it. buildGameHtml handles the case where it is null.
		ApplicationContext.setSelectedGame(game);

	}

	/**
	 * Add the game's components to the html
	 *
	 * @param html
	 *            The html to be extended with the new details of the game
	 * @return the extended html
	 */
	private String buildGame(String html) {
		// Title
		html = html.replace("<!-- PH_GAME_IMAGE_PH -->",
				"<img src=\"" + ApplicationContext.getGamesDir() + File.separator + game.getId() + ".jpg\" alt=\"\" />");
		html = html.replace("<!-- PH_GAME_TITLE_PH -->", game.getName());
		html = html.replace("<!-- PH_GAME_LONG_DESC_PH -->", game.getLongDescription());

		// Buttons but download button only
		html = html.replace("<!-- PH_BUTTONS_HELP_GPX_PH -->",
				"<a><div class=\"help basic text button\">" +
						"<div class=\"label\"></div></div></a>");
		// A game not yet on the device gets only the download button; every later section needs
		// the installed game.
		if (!ApplicationContext.isGameExists(game.getId())) {
			html = html.replace("<!-- PH_BUTTONS_GAME_DOWNLOAD_PH -->",
					"<a onClick=\"downloadGame(" + game.getId() + ")\">" +
							"<div class=\"basic text download button\"><div class=\"label\"></div></div></a>");
		} else {
			// Update and delete buttons appear only when games are not downloaded at start.
			// Unmatched placeholders stay as HTML comments and render nothing.
			if (!Conn.GAMES_DOWNLOAD_AT_START) {
				if (game.hasUpdate()) {
					html = html.replace("<!-- PH_BLOCK_UPDATE_PH -->",
                            "<div class=\"update simple white text block\">" +
                                    "<a onClick=\"updateGame('" + game.getId() + "')\">" +
                                    "<div class=\"icon\"></div><div class=\"content\"><div " +
                                    "class=\"plain text action button\"></div></div></a></div><div class=\"divider\"></div>");
				}
				html = html.replace("<!-- PH_BUTTONS_GAME_DELETE_PH -->",
                        "<a onClick=\"deleteGame('" + game.getId() + "')\">" +
                                "<div class=\"basic text delete button\"><div class=\"label\"></div></div></a>");
			}
			// Difficulty
			List<GameState> states = GameUtil.getInstance().getStatesOfGame(game.getId());
			List<GameLevel> levels = game.getLevels();

			// With no saved state, every level gets a start item. With saved states there is a new
			// game button plus one continue item for the level of the first state. For example,
			// levels 1, 2, 3 and a state on level 2 show only level 2, marked continue. If no
			// level matches, the difficulty placeholder stays.
			if (states == null || states.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < levels.size(); i++) {
					sb.append("<li class=\"difficulty item\"><h1 class=\"title\">" + levels.get(i).getName() + "</h1>"
							+ "<div class=\"action\"><a onClick=\"launchGame(" + game.getId() + ","
							+ levels.get(i).getId() + ")\">"
							+ "<div class=\"start-difficulty basic text button\"><div " + "class=\"label\"></div></div></a>"
							+ "</div></li>");
				}
				html = html.replace("<!-- PH_DIFFICULTY_ITEM_PH -->", sb.toString());
			} else {
				html = html.replace("<!-- PH_BUTTONS_NEW_GAME_PH -->", "<a onClick=\"newGame(" + game.getId() + ")\">"
						+ "<div class=\"new-game basic text button\">"
						+ "<div class=\"label\"></div></div></a>");
				for (GameLevel level : levels) {
					if (level.getId() == states.get(0).getGameLevelId()) {
						html = html.replace("<!-- PH_DIFFICULTY_ITEM_PH -->",
								"<li class=\"difficulty item\"><h1 class=\"title\">" + level.getName() + "</h1>"
										+ "<div class=\"action\"><a onClick=\"launchGame(" + game.getId() + ","
										+ level.getId() + ")\">"
										+ "<div class=\"start-difficulty basic text button continue\"><div " + "class=\"label\"></div></div></a>"
										+ "</div></li>");
						break;
					}
				}
			}

			// Highscores
			this.allSaves = Prefs.getGameSaves(ApplicationContext.getAppContext());
			// The per-game saves are rebuilt on each render. The highscore button appears if at
			// least one save belongs to this game, and it passes the globally selected level
			// rather than a level taken from these saves.
			this.saves = new ArrayList<GameSave>();
			for (GameSave save : this.allSaves) {
				if (save.getGameId() == this.game.getId()) {
					this.saves.add(save);
				}
			}
			if (this.saves.size() != 0) {
				html = html.replace("<!-- PH_BUTTONS_HIGHSCORE_PH -->",
						"<a onCLick=\"showScoreBoard(" + game.getId() + "," + ApplicationContext.getSelectedGameLevel()
								+ ")\">"
								+ "<div class=\"highscores basic text button\">"
								+ "<div class=\"label\"></div></div></a>");
			}

		}

		return html;
	}

	/**
	 * Add the game's components to the html
	 *
	 * @param pHTML
	 *            The html to be extended with the new details of the game
	 * @return the extended html
	 */
	protected String buildGameHtml(String pHTML) {
		// A null game blanks the start HTML, so renderBody leaves only the content end HTML.
		if (game != null)
			pHTML = buildGame(pHTML);
		else
			pHTML = "";
		return pHTML;
	}

	/**
	 * Fills the place-holders of the page with the game's details
	 */
	@Override
	protected void renderBody() {
		String html = "";
		// Without start HTML the body is empty, and the end HTML is not added either.
		if ((getContent() != null) && (!Toolkit.isNullOrEmpty(getContent().getContent_start()))) {
			html = getContent().getContent_start();
			// Each element whose class begins with these names gets an id inserted before its
			// class, giving it the fav or rate id.
			html = html.replace("class=\"kedvencek-gomb", "id=\"fav\" class=\"kedvencek-gomb");
			html = html.replace("class=\"ertekeles-gomb", "id=\"rate\" class=\"ertekeles-gomb");
			html = buildGameHtml(html);
			html = html.concat(getContent().getContent_end());
		}
		setContentPart(Enums.PagePartName.ptnBody, html);
	}

}
