/*
 * Shows one child page of a group at a time. The group id, child id list and current index are
 * kept in SharedContext, so they outlive a single page instance. The constructor resets the index
 * when a different group is opened and stores the child list only when no index exists. renderBody
 * reads both and inserts the child at the index between the group's start and end HTML.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.util.Log;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.SharedContext;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.ContentToContent;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;

import java.util.ArrayList;

public class CPGroup extends ContentPage {

	private static final String TAG = "CPGroup";

	private static final String KEY_GROUPID = "groupId";
	private static final String KEY_GROUPINDEX = "groupIndex";
	private static final String KEY_GROUPLIST = "groupList";

	public CPGroup(int pId, String pLang) {
		super(pId, pLang);
		Log.d(TAG, "constructor called: " + pId + ", " + pLang);
		ArrayList<ContentToContent> _pageIds = ContentToContentDAO
				.getInstance(getContext()).selectByParentId(pId, pLang);
		ArrayList<Integer> _contentIds = new ArrayList<Integer>();

		for (ContentToContent _c2c : _pageIds) {
			_contentIds.add(_c2c.getChildId());
		}

		if (!SharedContext.containsKey(KEY_GROUPID)) {
			SharedContext.pushValue(KEY_GROUPID, pId);
		} else {
			// Switching groups drops the index, so the check below stores a fresh index 0 and a
			// new child list. Reopening the same group keeps both, including the earlier list.
			if (!((Integer) SharedContext.getValue(KEY_GROUPID)).equals(pId)) {
				SharedContext.pushValue(KEY_GROUPID, pId);
				SharedContext.removeValue(KEY_GROUPINDEX);
			}
		}

		if (!SharedContext.containsKey(KEY_GROUPINDEX)) {
			SharedContext.pushValue(KEY_GROUPINDEX, 0);
			SharedContext.pushValue(KEY_GROUPLIST, _contentIds);
		}
	}

	@Override
	protected void renderBody() {
		String retval = "";
		
		if (!Toolkit.isNullOrEmpty(getContent().getContent_start())){
			retval = retval.concat(getContent().getContent_start());
		}
		
		ArrayList<Integer> _ids = (ArrayList<Integer>) SharedContext
				.getValue(KEY_GROUPLIST);
		Integer _index = (Integer) SharedContext.getValue(KEY_GROUPINDEX);

		Content _content = null;
		// The index must fall within the list; with 3 ids, indexes 0 to 2 show a child and index 3
		// shows only the group's own HTML. The index is only read here.
		if (_ids.size() - 1 >= _index) {
			_content = ContentDAO.getInstance(getContext()).selectByPriKey(
					_ids.get(_index), getLang());
		}

		if (_content != null
				&& !Toolkit.isNullOrEmpty(_content.getContent_start())) {
			retval = retval.concat(_content.getContent_start());
		}

		if (!Toolkit.isNullOrEmpty(getContent().getContent_end())){
			retval = retval.concat(getContent().getContent_end());
		}		
		
		setContentPart(Enums.PagePartName.ptnBody, retval);
	}

}
