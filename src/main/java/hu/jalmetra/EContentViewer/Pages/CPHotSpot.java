/*
 * A schematic map page with a fixed scale: it starts at 1.0, allows up to 4.0 and sets scaling to
 * no.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;

public class CPHotSpot extends CPSchematicMap {

	public CPHotSpot(int id, String lang) {
		super(id, lang);
	}

	@Override
	protected void renderScale() {
		setContentPart(Enums.PagePartName.ptnInitialScale, "1.0");
		setContentPart(Enums.PagePartName.ptnMaxScale, "4.0");
		setContentPart(Enums.PagePartName.ptnScaleEnabled, "no");
	}

}
