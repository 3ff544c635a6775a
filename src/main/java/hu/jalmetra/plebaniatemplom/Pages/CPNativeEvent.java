/*
 * Same event page as the shared one, but with useLongDescriptionHtml switched on.
 */
package hu.jalmetra.plebaniatemplom.Pages;

public class CPNativeEvent extends hu.jalmetra.EContentViewer.Pages.CPNativeEvent {
    public CPNativeEvent(int pageId, int objectId, String title) {
        super(pageId, objectId, title);
        useLongDescriptionHtml = true;
    }
}
