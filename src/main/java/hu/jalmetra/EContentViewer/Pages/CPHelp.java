/*
 * Renders a help page whose body is only the content's start HTML, without the end HTML, and whose
 * title is the fixed text Help.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;

public class CPHelp extends ContentPage {

	public CPHelp(int id, String lang) {
		super(id, lang);
	}

	@Override
	protected void renderBody() {
		String retval = "";
				
		if (!Toolkit.isNullOrEmpty(getContent().getContent_start())){
			retval = retval.concat(getContent().getContent_start());
		}
		
		
		setContentPart(Enums.PagePartName.ptnBody, retval);
	}

	@Override
	protected void renderTitle() {
		
		setContentPart(Enums.PagePartName.ptnTitle, "Help");
	}
	
}
