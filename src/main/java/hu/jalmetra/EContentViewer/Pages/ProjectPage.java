/*
 * Renders a page listing every project for the page's language. The project list is read once in
 * the constructor. The body is an unordered list of each project's start-page markup, the
 * stylesheet part links one style.css per project, and the title is "Projects".
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

import java.util.ArrayList;

public class ProjectPage extends PageBase {

    /**
     * Loaded once at construction, so projects added later do not appear on this instance.
     */
    ArrayList<Project> mProjects;

    public ProjectPage(int id, String lang) {

        super(id, lang);

        mProjects = ProjectDAO.getInstance(getContext()).selectAllByLang(lang);
    }

    @Override
    protected void renderBody() {

        String html = "<ul>";

        for (Project p : mProjects) {
            Content c = ContentDAO.getInstance(getContext()).selectByPriKey(p.getStart_page(), getLang());
            // A project whose start page is missing, or whose start markup is empty, gets no list
            // entry.
            if (c != null && !Toolkit.isNullOrEmpty(c.getContent_start()))
                html += String.format("<li>%s</li>", c.getContent_start());
        }

        html += "</ul>";

        setContentPart(Enums.PagePartName.ptnBody, html);
    }

    @Override
    protected void renderStyleSheet() {
        super.renderStyleSheet();

        String style = "";

        for (Project p : mProjects) {
            Content c = ContentDAO.getInstance(getContext()).selectByPriKey(p.getStart_page(), getLang());
            // Project 3 with template 7 gives href="3/templates/7/style.css?<millis>". Because
            // super stored an empty part first, the stored value is a newline followed by the
            // links.
            String sheet = String.format("<link rel=\"stylesheet\" type=\"text/css\" href=\"%d/templates/%d/style.css?%s\" />",
                    p.getId(), c.getTemplate_id(), System.currentTimeMillis());
            style += sheet;
        }

        setContentPart(Enums.PagePartName.ptnStyleSheet, style);
    }

    @Override
    protected void renderTitle() {
        super.renderTitle();
        setContentPart(Enums.PagePartName.ptnTitle, "Projects");
    }


    @Override
    public int getOwnerProjectID() {
        return 0;
    }
}
