/*
 * A CPList that adds no behaviour of its own.
 */
package hu.jalmetra.EContentViewer.Pages;

public class CPMediaList  extends CPList {
    public CPMediaList(int id, String lang) {
        super(id, lang);
    }

}
