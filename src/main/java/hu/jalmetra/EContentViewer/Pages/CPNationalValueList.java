/*
 * Lists a given set of national values, loaded in the constructor in the order of the ids passed
 * in. Each item starts from the start fragment of the page at
 * ApplicationContext.contentListItemPage: the <li> gets an onclick opening the value on
 * contentFullPage, and the title, location, category and repository placeholders are filled.
 * renderBody marks the active ordering button, appends the items and the end fragment, and does
 * not call CPList.renderBody, so no next-page record, distance sort or listItems is made.
 * renderDeviceReadyScript adds an on/off class toggle.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.NationalValue;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.NationalValueDAO;

import java.util.ArrayList;
import java.util.List;

public class CPNationalValueList extends CPList {
    protected ContentPage listItem = null;
    protected int contentPageId;
    private int maxNum = 14;
    private int ordering;
    private int listPageId;

    private List<NationalValue> nationalValues;

    public CPNationalValueList(int id, String lang, List<Integer> nationalValueIds, int ordering) {
        super(id, lang);
        this.ordering = ordering;
        listItem = new CPListItem(ApplicationContext.contentListItemPage, lang);
        contentPageId = ApplicationContext.contentFullPage;

        nationalValues = new ArrayList<NationalValue>(nationalValueIds.size());
        for (Integer nationalValueId : nationalValueIds) {
            // Null lookups stay in the list; buildListItem turns each one into an empty string.
            nationalValues.add(NationalValueDAO.getInstance(getContext()).selectByIdAndLang(nationalValueId, lang));
        }
    }

    protected String buildListItem(NationalValue nationalValue) {
        String m_Result = "";

        if (nationalValue != null) {
            String template =
                    listItem != null && listItem.getId() != 0 ? listItem.getContent().getContent_start() : "";
            NationalValue.Category category = NationalValueCategoryDAO.getInstance(getContext()).selectByIdAndLang(nationalValue.getCategoryId(), lang);
            // Only a bare "<li>" is matched; for value 7 and page 12 it becomes <li
            // onclick="navigateNationalValueContent(7, 12)">.
            String result = template
                    .replace("<li>", String.format("<li onclick=\"navigateNationalValueContent(%d, %d)\">", nationalValue.getId(), contentPageId))
                    .replace("<!-- PH_TITLE_PH -->", nationalValue.getName())
                    .replace("<!-- PH_LOCATION_PH -->", nationalValue.getLocationDescription());
            if (category != null) {
                result = result.replace("<!-- PH_CATEGORY_PH -->", category.name);
            }
            result = result.replace("<!-- PH_REPOSITORY_PH -->", nationalValue.getDatabase());
            m_Result = result;
        }
        return m_Result;
    }

    protected void renderBody() {
        String body = "";

        if (getContent().getContent_start() != null) {
            String m_Result = getContent().getContent_start();
            // Highlight the button of the active ordering
            if (ordering == -3) {
                m_Result = m_Result.replace("abc-sorrend-gomb", "abc-sorrend-gomb_aktiv");
            } else if (ordering == -6) {
                m_Result = m_Result.replace("legkozelebb-gomb", "legkozelebb-gomb_aktiv");
            }
            body += m_Result;
        }
        for (NationalValue nationalValue : nationalValues) {
            body += buildListItem(nationalValue);
        }

        // The end fragment is appended even when there is no start fragment.
        body = body.concat(getContent().getContent_end());
        setContentPart(Enums.PagePartName.ptnBody, body);
    }

    @Override
    protected void renderDeviceReadyScript() {
        super.renderDeviceReadyScript();
        // jQuery handler: clicking an element with class off or on swaps it to the other class,
        // and returning false cancels the default action and stops propagation.
        String deviceReadyScript = new StringBuilder()
                .append("$('.off,.on').click(function() {")
                .append("   if ($(this).hasClass('off')) {")
                .append("     $(this).removeClass('off').addClass('on');")
                .append("   }")
                .append("   else if ($(this).hasClass('on')) {")
                .append("     $(this).removeClass('on').addClass('off');")
                .append("   }")
                .append("   return false;")
                .append("});")
                .toString();
        setContentPart(Enums.PagePartName.ptnDeviceReadyScript, deviceReadyScript);
    }

}
