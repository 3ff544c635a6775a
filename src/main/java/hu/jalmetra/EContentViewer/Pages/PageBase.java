/*
 * Produces the final HTML of a page by filling placeholders in the index.html asset. Construction
 * loads the template. renderContent then runs each render hook, which subclasses override to store
 * markup per part name in pageparts, and buildPageContent puts each stored part into its
 * {placeholder}. After that, image sources get a timestamp query, empty link targets are removed
 * and the body font size is set. The template and the parts are both changed in place, so a second
 * renderContent on the same instance starts from already filled text and appends to every stored
 * part; reloadTemplate restores the placeholders.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.content.Context;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;

import java.util.Hashtable;
import java.util.Map;

/**
 * Base class for all Pages (used to render html files).
 */
public class PageBase {

    private final static String TAG = "PageBase";

    protected int id;
    protected String lang;
    protected Context context = null;
    /**
     * Holds the template text. Each substitution overwrites it, so after a render the filled
     * placeholders are no longer present.
     */
    private String template;
    /**
     * Maps part names to markup. As a Hashtable it rejects null values with a
     * NullPointerException, and its iteration order is unspecified. If one part's text contains
     * another placeholder, whether that placeholder gets filled therefore depends on that order.
     */
    private Hashtable<Enums.PagePartName, String> pageparts = new Hashtable<Enums.PagePartName, String>();

    public PageBase() {
        context = ApplicationContext.getAppContext();
        reloadTemplate();
    }

    /**
     * Runs the no-argument constructor first, so the context and template are ready. A null lang
     * falls back to the application's content language.
     */
    public PageBase(int id, String lang) {
        this();

        this.id = id;
        this.lang = lang;
        if (lang == null)
            this.lang = ApplicationContext.getContentLang();
    }

    /**
     * Each stored part replaces every occurrence of its placeholder. A placeholder that is absent
     * from the template is simply left alone.
     */
    private final void buildPageContent() {

        for (Map.Entry<Enums.PagePartName, String> entry : pageparts.entrySet()) {
            String value = entry.getValue();
            if (value != null) {
                switch (entry.getKey()) {
                    case ptnStyle:
                        template = template.replace("{style}", value);
                        break;
                    case ptnStyleSheet:
                        template = template.replace("{stylesheet}", value);
                        break;
                    case ptnScript:
                        template = template.replace("{script}", value);
                        break;
                    case ptnScriptInclude:
                        template = template.replace("{script_include}", value);
                        break;
                    case ptnDeviceReadyScript:
                        template = template.replace("{script_deviceready}", value);
                        break;
                    case ptnOrientationScript:
                        template = template.replace("{script_orientation}", value);
                        break;
                    case ptnBody:
                        template = template.replace("{body}", value);
                        break;
                    case ptnTitle:
                        template = template.replace("{title}", value);
                        break;
                    case ptnWindowResizeScript:
                        template = template.replace("{script_resize}", value);
                        break;
                    case ptnInitialScale:
                        template = template.replace("{scale_init}", value);
                        break;
                    case ptnMaxScale:
                        template = template.replace("{scale_max}", value);
                        break;
                    case ptnScaleEnabled:
                        template = template.replace("{scale_enabled}", value);
                        break;
                    case ptnTargetDensity:
                        template = template.replace("{target_density}", value);
                        break;
                    case ptnCssResizeScript:
                        template = template.replace("{css_resize}", value);
                        break;
                    case ptnBodyLoadScript:
                        template = template.replace("{script_bodyload}", value);
                }
            }
        }
    }

    /**
     * Fetches the application context again whenever the field is null.
     */
    public Context getContext() {

        if (context == null)
            context = ApplicationContext.getAppContext();
        return context;
    }

    public int getId() {
        return id;
    }

    public String getLang() {
        return lang;
    }

    /**
     * Reads index.html from the assets. On any failure it logs the error and uses an empty
     * template, so renderContent then returns an empty string.
     */
    public final void reloadTemplate() {

        try {
            template = Toolkit.toString(getContext().getAssets().open("index.html"));
        } catch (Exception exc) {
            Log.e(TAG, "Error in reloadTemplate: " + exc.toString());
            exc.printStackTrace();
            template = "";
        }
    }

    protected void renderBody() {
        setContentPart(Enums.PagePartName.ptnBody, "");
    }

    /**
     * Every hook stores its part before buildPageContent runs; subclasses supply content by
     * overriding hooks. Returns the template after all substitutions.
     */
    public String renderContent() {
        renderTitle();
        renderScriptInclude();
        renderScript();
        renderDeviceReadyScript();
        renderOrientationScript();
        renderWindowResizeScript();
        renderStyleSheet();
        renderStyle();
        renderBody();
        renderScale();
        renderDensity();
        renderCssResizeScript();
        renderBodyLoadScript();

        if (template == null)
            template = "";

        buildPageContent();

        //IMG dátum append:
        template = template.replaceAll("<img src=\"(.*?)\"", "<img src=\"$1?\\{date\\}\"");
        // Works together with the preceding rewrite. First, <img src="a.png" becomes <img
        // src="a.png?{date}". Then every {date}, including the one in the script include link,
        // becomes the current time in milliseconds. The braces are escaped because replaceAll
        // takes a regular expression.
        template = template.replaceAll("\\{date\\}", Long.toString(System.currentTimeMillis()));

        // Removes href="#" and href="" attributes entirely, leaving the rest of the tag in place.
        template = template.replace("href=\"#\"", "");
        template = template.replace("href=\"\"", "");

        ApplicationContext.getInstance().getFontSize();
        float density = ApplicationContext.getInstance().getDeviceDensity();
        // The font size in pixels is density times 16 times the font size, divided by 100 and
        // truncated. Density 2.0 with size 100 gives 32; density 1.5 with size 90 gives 21.6,
        // which becomes 21.
        int pix = (int) (density * 16.0f * (float) ApplicationContext.getInstance().getFontSize() / 100.0f);
        template = template.replace("{body_css}", "font-size: " + pix + "px");

        ApplicationContext.isDebugMode();

        return template;
    }

    private void renderCssResizeScript() {

        // The fixed font-size rules are added only when built-in zoom is off; otherwise the part
        // is an empty string.
        if (!ApplicationContext.useBuiltInZoom()) {
            String css = "body {font-size: 16px;}"
                    + "/* PORTRAIT */"
                    + "@media screen and (-webkit-device-pixel-ratio: 0.75) and (orientation: portrait) {"
                    + "    body {font-size: 12px;}"
                    + "}"
                    + "@media screen and (-webkit-device-pixel-ratio: 1.0) and (orientation: portrait){ /*desktop browsers*/"
                    + "    body {font-size: 16px;}"
                    + "}"
                    + "@media screen and (-webkit-device-pixel-ratio: 1.5) and (orientation: portrait){ /*e.g. Google Nexus S (Samsung Galaxy S)*/"
                    + "    body {font-size: 24px;}"
                    + "}"
                    + "@media screen and (-webkit-device-pixel-ratio: 2.0) and (orientation: portrait){ /*e.g. iPad*/"
                    + "    body {font-size: 28px;}"
                    + "}"
                    + "@media screen and (-webkit-min-device-pixel-ratio: 2.5) and (orientation: portrait){ /*e.g. xx-hdpi devices*/"
                    + "    body {font-size: 50px;}"
                    + "}"
                    + "/* LANDSCAPE = PORTRAIT + 4 */"
                    + "@media screen and (-webkit-device-pixel-ratio: 0.75) and (orientation: landscape) {"
                    + "    body {font-size: 16px;}"
                    + "}"
                    + "@media screen and (-webkit-device-pixel-ratio: 1.0) and (orientation: landscape){"
                    + "    body {font-size: 20px;}"
                    + "}"
                    + "@media screen and (-webkit-device-pixel-ratio: 1.5) and (orientation: landscape){"
                    + "    body {font-size: 28px;}"
                    + "}"
                    + "@media screen and (-webkit-device-pixel-ratio: 2.0) and (orientation: landscape){"
                    + "    body {font-size: 32px;}"
                    + "}"
                    + "@media screen and (-webkit-min-device-pixel-ratio: 2.5) and (orientation: landscape){"
                    + "    body {font-size: 58px;}"
                    + "}";


            setContentPart(Enums.PagePartName.ptnCssResizeScript, css);
        } else {
            setContentPart(Enums.PagePartName.ptnCssResizeScript, "");
        }
    }

    private void renderDensity() {

        if (!ApplicationContext.useBuiltInZoom()) {
            setContentPart(Enums.PagePartName.ptnTargetDensity, ",target-densityDpi=device-dpi");
        } else {
            setContentPart(Enums.PagePartName.ptnTargetDensity, ",target-densityDpi=device-dpi");
        }
    }

    protected void renderDeviceReadyScript() {
        setContentPart(Enums.PagePartName.ptnDeviceReadyScript, "");
    }

    protected void renderBodyLoadScript() {
        setContentPart(Enums.PagePartName.ptnBodyLoadScript, "");
    }

    protected void renderOrientationScript() {
        setContentPart(Enums.PagePartName.ptnOrientationScript, "");
    }

    protected void renderScale() {

        // The initial scale is the inverse of the display density: density 2.0 gives "0.5" and
        // density 1.5 gives "0.6666667". The maximum scale is fixed at 1.0 and user scaling is
        // disabled.
        float density = ApplicationContext.getAppContext().getResources().getDisplayMetrics().density;
        setContentPart(Enums.PagePartName.ptnInitialScale, Float.toString(1.0f / density));
        setContentPart(Enums.PagePartName.ptnMaxScale, "1.0");
        setContentPart(Enums.PagePartName.ptnScaleEnabled, "no");
    }

    protected void renderScript() {

        if (ApplicationContext.useBuiltInZoom())
            setContentPart(Enums.PagePartName.ptnScript, "");
        else {
            String script = "";
            setContentPart(Enums.PagePartName.ptnScript, script);
        }
    }

    protected void renderScriptInclude() {

        if (ApplicationContext.useBuiltInZoom()) {
            // renderContent replaces the {date} in this link with the current time, so the
            // stylesheet URL carries a new query on each render.
            String scriptInclude = "<link rel=\"stylesheet\" type=\"text/css\" href=\"js/device-pixel-ratio.css?{date}\" />";
            setContentPart(Enums.PagePartName.ptnScriptInclude, scriptInclude);

        } else
            setContentPart(Enums.PagePartName.ptnScriptInclude, "");
    }

    protected void renderStyle() {
        setContentPart(Enums.PagePartName.ptnStyle, "");
    }

    protected void renderStyleSheet() {
        setContentPart(Enums.PagePartName.ptnStyleSheet, "");
    }

    protected void renderTitle() {
        setContentPart(Enums.PagePartName.ptnTitle, "");
    }

    protected void renderWindowResizeScript() {
        setContentPart(Enums.PagePartName.ptnWindowResizeScript, "");
    }

    /**
     * When no value is stored yet, the given text is stored as it is. Otherwise, append true joins
     * the old and new text with a newline (storing "a" then "b" gives "a", a newline, then "b"),
     * and append false replaces the old text. A null value makes the Hashtable throw.
     */
    protected final void setContentPart(Enums.PagePartName name, String value, boolean append) {

        if (pageparts.get(name) == null) {
            pageparts.put(name, value);
        } else {
            if (append)
                value = pageparts.get(name) + "\n" + value;
            pageparts.put(name, value);
        }
    }

    /**
     * Always appends. An override that calls its super hook first therefore ends up with the super
     * value, then a newline, then its own text.
     */
    public final void setContentPart(Enums.PagePartName name, String value) {
        setContentPart(name, value, true);
    }

    /**
     * Returns null when the part has never been set.
     */
    protected final String getContentPart(Enums.PagePartName name) {
        if (pageparts.get(name) == null) {
            return null;
        } else {
            return pageparts.get(name);
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getOwnerProjectID() {
        return 0;
    }
}
