/*
 * Base page backed by one Content record, loaded by id and language at construction. Subclasses
 * read it through getContent and may replace it with setContent. It supplies the owning project
 * id, the stylesheet links and a fixed title.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;

public class ContentPage extends PageBase {

	private Content content;
	
    public ContentPage (int contentId, String lang) {
        super(contentId, lang);
        
        this.content = ContentDAO.getInstance(getContext()).selectByPriKey(contentId, lang);                
    }
	
    public Content getContent() {
        return this.content;
    }
    
    @Override
    public int getOwnerProjectID() {
    		
			// No record for this id and language gives project id 0.
			if (this.content == null) {
					return 0;
			}
			
			return this.content.getProjectId();
    }
    
    @Override
    protected void renderStyleSheet() {
        String content = "";
        try {
 
            // The current time in milliseconds makes each stylesheet URL unique, so a cached copy
            // is not reused.
            String swipeCss = String.format("\n<link rel=\"stylesheet\" type=\"text/css\" href=\"js/swipe.css?%d\" />", System.currentTimeMillis());
 
            content = swipeCss + String.format("<link rel=\"stylesheet\" type=\"text/css\" href=\"%d/templates/%d/style.css?%d\" />",
                    this.content.getProjectId(),
                    this.content.getTemplate_id(),
                    System.currentTimeMillis());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        setContentPart(Enums.PagePartName.ptnStyleSheet, content);
    }

    @Override
    protected void renderTitle(){
        // The base title is rendered first and then overwritten with a fixed text.
        super.renderTitle();
        
        setContentPart(Enums.PagePartName.ptnTitle, "ContentPage");
    }
    
    protected void setContent(Content newContent) {
    	this.content = newContent;
    }
}
