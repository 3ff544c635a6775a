/*
 * Renders a detail page for one national value, loaded by id and language in the constructor.
 * renderBody adds fav and rate ids to the favourite and rating buttons in the start fragment and
 * passes it through buildHtml, which fills the title, category, location, description, gallery
 * button, contact address, directions button and optional database link placeholders. The end
 * fragment is then appended. When the lookup returned null, buildHtml yields an empty string, so
 * the body is only the end fragment.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueDAO;

import java.util.List;

public class CPNationalValue extends CPContent {

    /**
     * Null when the DAO finds no row for the id and language; buildHtml then renders nothing.
     */
    private NationalValue nationalValue;

    /**
     * renderBody looks for these class names as class="<name> to insert an id before them.
     */
    public static final String ERTEKELES_OFF = "ertekeles-gomb";
    public static final String ERTEKELES_ON = "ertekeles-gomb_aktiv";
    public static final String KEDVENC_OFF = "kedvencek-gomb";
    public static final String KEDVENC_ON = "kedvencek-gomb_aktiv";

    public CPNationalValue(int id, String lang, int nationalValueId) {
        super(id, lang);
        nationalValue = NationalValueDAO.getInstance(getContext()).selectByIdAndLang(nationalValueId, lang);
    }

    protected String buildHtml(String in) {
        String m_Result = "";
        if (nationalValue != null) {
            NationalValue.Category category = NationalValueCategoryDAO.getInstance(getContext()).selectByIdAndLang(nationalValue.getCategoryId(), lang);
            String result = in.replace("<!-- PH_TITLE_PH -->", nationalValue.getName());
            // Without a category row, PH_CATEGORY_PH stays in the output.
            if (category != null) {
                result = result.replace("<!-- PH_CATEGORY_PH -->", category.name);
            }
            String location = nationalValue.getCity();
            if (!TextUtils.isEmpty(nationalValue.getAddress())) {
                location += ", " + nationalValue.getAddress();
            }
            result = result.replace("<!-- PH_LOCATION_PH -->", nationalValue.getLocationDescription());
            String description = nationalValue.getLongDescription() != null ? nationalValue.getLongDescription() : "";
            result = result.replace("<!-- PH_DESCRIPTION_PH -->", description);
            List galleries = nationalValue.getGalleries();
            StringBuilder buttonsTemplate = new StringBuilder();
            // The gallery button calls linkNative('show_gallery') only when the gallery list is
            // non-empty; otherwise a disabled anchor is written.
            if (galleries != null && !galleries.isEmpty()) {
                buttonsTemplate.append("<a onClick=\"linkNative('show_gallery')\">");
            } else {
                buttonsTemplate.append("<a  class=\"disabled \"href=\"\">");
            }
            buttonsTemplate.append("<div class=\"icon\"></div><div class=\"label\"></div></a>");
            result = result.replace("<!-- PH_BUTTONS_IMAGES_PH -->", buttonsTemplate.toString());
            // Contact address is city and address joined by a space, while PH_LOCATION_PH above
            // uses the location description.
            result = result.replace("<!-- PH_CONTACT_ADDRESS_PH -->", nationalValue.getCity() + " " + nationalValue.getAddress());
            result = result.replace("<!-- PH_BUTTONS_DIRECTIONS_PH -->",
                    "<div class=\"round directions button\"><a onClick=\"linkNavigation('')\"><div class=\"icon\"></div><div class=\"label\"></div></a></div>");

            // The database block is written only when a URL exists, otherwise its placeholder
            // remains; the database name appears inside literal double quotes.
            if (nationalValue.getDatabaseUrl() != null) {
                result = result.replace("<!-- PH_DATABASE_PH -->",
                        "<div class=\"database simple text block\"><a href=\"" +
                        nationalValue.getDatabaseUrl() + "\"><div class=\"icon\"></div>" +
                        "<div class=\"content\"><div class=\"main content\">\"" + nationalValue.getDatabase() + "\"" +
                        "<div class=\"blank slim divider\"></div></div><div class=\"plain text action button\"></div></div></a></div>");
            }

            m_Result = result;
        }

        return m_Result;
    }

    @Override
    protected void renderBody() {

        String body = "";

        // Only a non-empty start fragment is rendered; otherwise ptnBody is empty. Example:
        // class="kedvencek-gomb" becomes id="fav" class="kedvencek-gomb", and
        // class="kedvencek-gomb_aktiv" also matches because it begins with the same text.
        if ((getContent() != null) && !Toolkit.isNullOrEmpty(getContent().getContent_start())) {
            body = buildHtml(getContent().getContent_start()
                    .replace("class=\""+KEDVENC_OFF, "id=\"" + "fav"+"\" class=\""+KEDVENC_OFF)
                    .replace("class=\""+ERTEKELES_OFF, "id=\"" + "rate"+"\" class=\""+ERTEKELES_OFF)
                    ).concat(getContent().getContent_end()
                    );
        }

        setContentPart(Enums.PagePartName.ptnBody, body);

    }
}
