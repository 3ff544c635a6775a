/*
 * Shows one schematic map for a map link: onCreate turns the link id into its content and project,
 * and refreshContent renders a CPSchematicMapItem for the base content id into the web view. The
 * link id and base content id come from the intent on a fresh start and from the saved bundle on
 * recreation. onSaveInstanceState writes them back under the same keys.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.os.Bundle;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Pages.CPSchematicMapItem;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.SchematicMapLinks;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.SchematicMapLinksDAO;

public class SchematicMapViewActivity extends ContentViewActivity {
	
	private static final String MAPLINKID = "schematicmaplinkid";
	private static final String BASECONTENTID = "basecontentid";
	private SchematicMapLinks mSchematicMapLink;
	
	private int mMapLinkId;
	
	private int mBaseContentId;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Runs before everything else so the two ids and the parent's restored fields, including
		// any saved mLang, are in place before the lookups below.
		restoreState(savedInstanceState);
		
        if (Toolkit.isNullOrEmpty(mLang)) {
        	mLang = ApplicationContext.getContentLang();
        }
        
		
		// On a fresh start the link and base content ids come from the intent extras; on recreation
		// they were already read from the saved bundle.
		if (savedInstanceState == null) {
			Bundle b = getIntent().getExtras();
			// If the intent has no extras, b is null and getInt throws; the exception is caught
			// and both ids stay 0.
			try {
				mMapLinkId = b.getInt(MAPLINKID, 0);
				mBaseContentId = b.getInt(BASECONTENTID, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
        // mContentId, mContent and mProject are all filled here, before super.onCreate is called
        // at the end.
        mSchematicMapLink = SchematicMapLinksDAO.getInstance(this).selectById(mMapLinkId);
        mContentId = mSchematicMapLink.getContentId();
        
        mContent = ContentDAO.getInstance(this).selectByPriKey(mSchematicMapLink.getContentId(), mLang);
        mProject = ProjectDAO.getInstance(this).selectByPriKey(mContent.getProjectId(), mLang);
        
        // Follow the project's language
		if(mProject != null && mProject.getLang() != mLang)
			mLang = mProject.getLang();
        
        super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void restoreState(Bundle state) {
		if (state != null) {
			mMapLinkId = state.getInt(MAPLINKID, 0);
			mBaseContentId = state.getInt(BASECONTENTID, 0);
		}
		super.restoreState(state);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match the ones restoreState reads.
		outState.putInt(MAPLINKID, mMapLinkId);
		outState.putInt(BASECONTENTID, mBaseContentId);
	}

	@Override
	public boolean refreshContent() {
		// The page is built from mBaseContentId, while the link's own content only supplies the
		// orientation.
		mPage = new CPSchematicMapItem(mBaseContentId, mLang);
		this.orientationLockHandler(mContent.getOrientation());
		spinnerStart(null, this.getString(R.string.msg_loadwait));
		// The rendered page text is loaded as bytes against mBaseUrl.
		loadUrlWithData(mBaseUrl, mPage.renderContent().getBytes());
		return true;
	}

}
