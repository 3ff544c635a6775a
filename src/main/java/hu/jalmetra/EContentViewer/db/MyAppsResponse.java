/*
 * Holds two strings, an application XML text and a zip file path, through plain getters and
 * setters; both stay null until set.
 */
package hu.jalmetra.EContentViewer.db;

/**
 * Parsed data definitions from MyApps responses.
 */
public class MyAppsResponse {

    private String mApplicationXml;
    private String mZipFilePath;

    public String getApplicationXml() {
        return mApplicationXml;
    }

    public String getZipFilePath() {
        return mZipFilePath;
    }

    public void setApplicationXml(String iApplicationXml) {
        mApplicationXml = iApplicationXml;
    }

    public void setZipFilePath(String iZipFilePath) {
        mZipFilePath = iZipFilePath;
    }
}
