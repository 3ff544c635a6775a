/*
 * Builds a page body that lists projects. It takes the page's own opening HTML, then the opening
 * HTML of each project's start page in the current language, then the page's own closing HTML. The
 * default project is left out. Projects or start pages that are not found, and fragments that are
 * null or empty, add nothing.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

public class CPProjectList extends ContentPage {

    public CPProjectList(int aPage_id, String aLang) {
        super(aPage_id, aLang);
    }

    /* (non-Javadoc)
     * @see ContentPage#renderBody()
     */
    protected void renderBody() {

        String body = "";
        if(!Toolkit.isNullOrEmpty(getContent().getContent_start())) {
            body += getContent().getContent_start();
        }

        // The default project id is read once before the loop and compared with each project id,
        // so the default project's start page is never listed.
        int defaultProjectId = ProjectDAO.getInstance(getContext()).getDefaultProject();
        for (int iProjectId : ProjectDAO.getInstance(getContext()).selectAllID()) {
            // Each id from selectAllID is looked up again in the page language, and a null result
            // is skipped.
            Project iProject = ProjectDAO.getInstance(getContext()).selectByPriKey(iProjectId, getLang());
            if(iProject != null) {
                if(iProject.getId() != defaultProjectId) {
                    // Only the start section of the project's start page is used here; its closing
                    // section is not appended.
                    Content content = ContentDAO.getInstance(getContext()).selectByPriKey(iProject.getStart_page(), getLang());
                    if(content != null) {
                        if(!Toolkit.isNullOrEmpty(content.getContent_start())) {
                            body +=content.getContent_start();
                        }
                    }
                }
            }
        }
        if(!Toolkit.isNullOrEmpty(getContent().getContent_end())) {
            body +=getContent().getContent_end();
        }

        setContentPart(Enums.PagePartName.ptnBody, body);

    }
}
