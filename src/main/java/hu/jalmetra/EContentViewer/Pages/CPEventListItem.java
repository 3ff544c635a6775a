/*
 * An event list item page that adds nothing to CPListItem.
 */
package hu.jalmetra.EContentViewer.Pages;

public class CPEventListItem extends CPListItem {

	public CPEventListItem(int pId, String pLang) {
		super(pId, pLang);
	}

}
