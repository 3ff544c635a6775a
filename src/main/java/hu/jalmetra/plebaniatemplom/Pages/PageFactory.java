/*
 * Swaps two of the shared factory's pages for this app's versions: the About page becomes this
 * package's CPAbout and the event page its CPNativeEvent.
 */
package hu.jalmetra.plebaniatemplom.Pages;

import android.content.Context;

import hu.jalmetra.EContentViewer.Pages.PageBase;

public class PageFactory extends hu.jalmetra.EContentViewer.Pages.PageFactory{
    public PageFactory(Context context) {
        super(context);
    }

    @Override
    public PageBase loadAboutPage(int pageId, String title) {
        return new CPAbout(pageId, title);
    }

    @Override
    public PageBase loadEventPage(int pageId, int objectId, String title) {
        return new CPNativeEvent( pageId,objectId, title );
    }
}
