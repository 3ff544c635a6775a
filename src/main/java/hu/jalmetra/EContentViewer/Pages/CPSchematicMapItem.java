/*
 * Shows one point on a schematic map with a thumbnail marker on top of the image. The constructor
 * uses the page's schematic map link id to load the link record, then swaps the page content for
 * the link's content and resolves the marker image path. The scripts emit positionMarker, which
 * places a rounded preview box at the link's coordinates scaled by the displayed image width. It
 * runs on device ready and again on resize.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Files;
import hu.jalmetra.EContentViewer.db.Bean.SchematicMapLinks;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.SchematicMapLinksDAO;

public class CPSchematicMapItem extends CPSchematicMap {

    /**
     * Map link record that supplies the content id, image id, name and X/Y coordinates; it is set
     * once in the constructor.
     */
    private SchematicMapLinks mMaplink;
    /**
     * Path of the marker image, or the empty string when no file row is found.
     */
    private String mImagePath;


    public CPSchematicMapItem(int aPage_id, String aLang) {
        super(aPage_id, aLang);

        // This reads the content loaded by the parent constructor, which belongs to aPage_id,
        // before setContent replaces it with the link's content.
        int linkId = getContent().getSchematic_map_link_id();
        mMaplink = SchematicMapLinksDAO.getInstance(getContext()).selectById(linkId);
        setContent(ContentDAO.getInstance(getContext()).selectByPriKey(mMaplink.getContentId(), aLang));
        mImagePath = "";
        // The image lookup uses the link's image id together with the original page id and
        // language.
        Files iFiles = FileDAO.getInstance(getContext()).selectByPriKey(mMaplink.getImageId(), aPage_id, aLang);
        if(iFiles!= null) {
            mImagePath = iFiles.getPath();
        }
    }

    /* (non-Javadoc)
     * @see CPSchematicMap#renderDeviceReadyScript()
     */
    @Override
    protected void renderDeviceReadyScript() {

        StringBuilder script = new StringBuilder();
        // This removes the #map element, rebinds resize to positionMarker and places the marker
        // once. The parent device-ready script is rendered after this part is set.
        script.append("$('#map').remove();\n")
        .append("$(' #image').resize(function(){positionMarker();});\n")
        .append("positionMarker();\n");

        setContentPart(Enums.PagePartName.ptnDeviceReadyScript, script.toString());
        super.renderDeviceReadyScript();

    }

    /* (non-Javadoc)
     * @see CPSchematicMap#renderScript()
     */
    @Override
    protected void renderScript() {

        // The parent sets the fixMap script first; this method then sets the same part to the
        // positionMarker script.
        super.renderScript();

        StringBuilder script = new StringBuilder();
        // The marker's left and top are the link's pixel coordinates times the ratio of displayed
        // width to pic_width. For example, X 120 with a 400px image and pic_width 800 gives left
        // 60px. The thumbnail is scaled to 50px wide, keeping the image's aspect ratio, and its
        // top-left corner is left square.
        script.append("function positionMarker(){")
            .append("console.log('>>>> positionMarker called');")
            .append("var ratio = $('#image').width()/pic_width;\n")
            .append("var thumbnail_width = 50;\n")
            .append("var thumbnail_height = 50;\n")
            .append("var radius = 8;\n")
            .append("var img_path = '%s';\n")
            .append("var image = new Image();\n")
            .append("image.src = img_path;\n")
            .append("var img_ratio = thumbnail_width/image.width;\n")
            .append("$('#preview').remove();\n")
            .append("$(\"#map_container\").append(\"<div id='preview'>%s</div>\");\n")
            .append("$(\"#preview\")")
            .append(".css(\"position\",\"absolute\")")
            .append(".css(\"background\",\"url(\"+img_path+\")\")")
            .append(".css(\"background-position\",\"center center\")")
            .append(".css(\"background-size\",\"cover\")")
            .append(".css(\"background-repeat\",\"no-repeat\")")
            .append(".css(\"max-width\",thumbnail_width + \"px\")")
            .append(".css(\"max-height\",thumbnail_height + \"px\")")
            .append(".css(\"width\",image.width*img_ratio + \"px\")")
            .append(".css(\"height\",image.height*img_ratio + \"px\")")
            .append(".css(\"left\",%d*ratio + \"px\")")
            .append(".css(\"top\",%d*ratio + \"px\")")
            .append(".css(\"z-index\",9999999)")
            .append(".css(\"-webkit-border-radius\",radius + \"px\")")
            .append(".css(\"-moz-border-radius\",radius + \"px\")")
            .append(".css(\"border-radius\",radius + \"px\")")
            .append(".css(\"-webkit-border-top-left-radius\",\"0\")")
            .append(".css(\"-moz-border-radius-topleft\",\"0\")")
            .append(".css(\"border-top-left-radius\",\"0\")")
            .append(".css(\"border\", \"1px solid\")")
            .append(".fadeIn(\"fast\");\n")
            .append("}\n")
                ;

        // The four format arguments fill %s, %s, %d, %d in order: image path, link name, X and Y.
        // Any literal percent sign added to the script must be written as %%.
        String script1 = String.format(script.toString(),mImagePath, mMaplink.getName(), mMaplink.getCoordX(), mMaplink.getCoordY());
        setContentPart(Enums.PagePartName.ptnScript, script1);


    }

    /* (non-Javadoc)
     * @see CPSchematicMap#renderWindowResizeScript()
     */
    @Override
    protected void renderWindowResizeScript() {
        // Resize first gets the parent's fixMap script, and then the part is set to
        // "positionMarker();".
        super.renderWindowResizeScript();
        setContentPart(Enums.PagePartName.ptnWindowResizeScript, "positionMarker();");
    }

}
