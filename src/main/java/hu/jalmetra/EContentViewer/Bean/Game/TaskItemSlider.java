/*
 * A slider task item holding a file name and two int flags, isNumber and isShow. The flags are
 * stored and returned as given, with no conversion to boolean.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

/**
 * MovePictureItem játékelem.
 */

public class TaskItemSlider extends TaskItem  {
    private String file;
    private int isNumber;
    private int isShow;


    public int getIsNumber() {
        return isNumber;
    }

    public void setIsNumber(int isNumber) {
        this.isNumber = isNumber;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
