/*
 * Renders a page that shows an image map scaled to the width of the displayed image. The
 * constructor stores the page id in SharedContext under "schematicMapId". The render methods emit
 * a JavaScript function, fixMap, that rescales every area's coords from the saved originals.
 * fixMap runs when the image loads, when the orientation changes and when the window is resized.
 * The viewport allows zooming from 1.0 up to 4.0.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.SharedContext;
import hu.jalmetra.EContentViewer.Util.Toolkit;

public class CPSchematicMap extends ContentPage {

    public CPSchematicMap(int aPage_id, String aLang) {
        super(aPage_id, aLang);
        // The page id is stored in shared state under "schematicMapId" for code that reads it back
        // by that key.
        SharedContext.pushValue("schematicMapId", aPage_id);
    }

    /* (non-Javadoc)
     * @see ContentPage#renderTitle()
     */
    @Override
    protected void renderTitle() {
        // The title part is set to the literal text "CPSchematicMap" and not to any content field.
        setContentPart(Enums.PagePartName.ptnTitle, "CPSchematicMap");
    }

    protected void renderBody() {
        String body = "";

        // Only the content's start section makes up the body; the end section is not used.
        if(!Toolkit.isNullOrEmpty(getContent().getContent_start())) {
            body += getContent().getContent_start();
        }

        setContentPart(Enums.PagePartName.ptnBody, body);

    }

    protected void renderDeviceReadyScript() {

        StringBuilder script = new StringBuilder();
        // Adding the current time as a query string forces the image to be fetched again, so its
        // load handler fires and fixMap runs with the real rendered width. The explicit
        // trigger('load') also calls it immediately.
        script.append("var imgPath = $(\"#image\").attr(\"src\");")
        .append("var now = new Date();")
        .append("$(\"#image\").on('load', function(){ fixMap(); });")
        .append("$(\"#image\").attr(\"src\", imgPath+'?'+ now.getTime()).trigger('load');")
        ;
        setContentPart(Enums.PagePartName.ptnDeviceReadyScript, script.toString());
    }

    /* (non-Javadoc)
     * @see ContentPage#renderOrientationScript()
     */
    @Override
    protected void renderOrientationScript() {
        // The base orientation script is rendered first, and then this part is set to "fixMap();".
        super.renderOrientationScript();
        String scriptContent = "fixMap();";

        setContentPart(Enums.PagePartName.ptnOrientationScript, scriptContent);
    }

    /* (non-Javadoc)
     * @see ContentPage#renderScale()
     */
    @Override
    protected void renderScale() {
        // The values are strings for the viewport settings: initial zoom 1, maximum zoom 4, and
        // user scaling allowed.
        setContentPart(Enums.PagePartName.ptnInitialScale, "1.0");
        setContentPart(Enums.PagePartName.ptnMaxScale, "4.0");
        setContentPart(Enums.PagePartName.ptnScaleEnabled, "yes");
    }

    /* (non-Javadoc)
     * @see ContentPage#renderScript()
     */
    @Override
    protected void renderScript() {
        // The base script is rendered first; this call then sets the same part to the fixMap
        // definition.
        super.renderScript();

        StringBuilder script = new StringBuilder();
        // The original coords are saved in coords_saved on the first call and restored on each
        // later call, so scaling never builds on an already scaled value. The factor is the
        // displayed image width divided by the page variable pic_width. For example, "100,50,20"
        // with a 400px image and pic_width 800 becomes "50,25,10". Areas with two or fewer numbers
        // get empty coords.
        script.append("function fixMap(){")
            .append(" console.log('>>>>>>>> fixMap called');")
            .append(" $('area').each(function(index){")
            .append("    if($(this).attr('coords_saved')) {")
            .append(" \t\t$(this).attr('coords', $(this).attr('coords_saved'));")
            .append(" \t  } else {")
            .append("      $(this).attr('coords_saved', $(this).attr('coords'));")
            .append("    }")
            .append("    coords = $(this).attr('coords').split(',');")
            .append("    for(var i=0; i<coords.length; i++){")
            .append("        coords[i] = coords[i] * $(\"#image\").width()/pic_width;")
            .append("    }")
            .append("    if(coords.length > 2){")
            .append("        $(this).attr('coords', coords.join(','));")
            .append("    }else{")
            .append("        $(this).attr('coords','');")
            .append("    }")
            .append(" });")
            .append("}")
        ;

        setContentPart(Enums.PagePartName.ptnScript, script.toString());
    }

    /* (non-Javadoc)
     * @see ContentPage#renderWindowResizeScript()
     */
    @Override
    protected void renderWindowResizeScript() {

        // Every resize reruns fixMap, which always starts from the saved coords.
        String viewWidth = "fixMap();";
        setContentPart(Enums.PagePartName.ptnWindowResizeScript, viewWidth);
    }

}
