/*
 * Lists the favourites of the page's project. The constructor loads the favourites for the project
 * of this page's content. renderBody, for each favourite whose content exists in the current
 * language, appends the start part of that content's favourite template, all between the page's
 * own start and end parts.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Favourite;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.FavouriteDAO;

import java.util.ArrayList;

public class FavoritPage extends ContentPage {
	
	ArrayList<Favourite> mFavorites =null;

	public FavoritPage(int contentID,String lang) {
		super(contentID,lang);
		mFavorites  = FavouriteDAO.getInstance(getContext()).selectByProjectId(this.getContent().getProjectId());
	}
	
	@Override
	protected void renderBody() {
			StringBuilder Body = new StringBuilder(getContent().getContent_start());
							
			for (Favourite fav: mFavorites) {
				// A favourite whose content is missing in this language is skipped.
				Content c = ContentDAO.getInstance(getContext()).selectByPriKey(fav.getContent_id(), getLang());
				if (c != null) {
					//megkeressük a tartalmtipus sablonját
					Content favoriteTemplateContent = ContentDAO.getInstance(getContext()).selectByPriKey(c.getFavoriteItemId(), getLang());
					// A missing template, or one with an empty start part, adds nothing.
					if (favoriteTemplateContent != null && !Toolkit.isNullOrEmpty(favoriteTemplateContent.getContent_start())) {
						Body.append(favoriteTemplateContent.getContent_start());
					}
				}
			}
			Body.append(getContent().getContent_end());
			
			setContentPart(Enums.PagePartName.ptnBody, Body.toString());
	}

	@Override
	protected void renderTitle(){
		// Unlike ContentPage, the base title rendering is not called before the title is set.
		setContentPart(Enums.PagePartName.ptnTitle, "Favorites");
		
	}
}
