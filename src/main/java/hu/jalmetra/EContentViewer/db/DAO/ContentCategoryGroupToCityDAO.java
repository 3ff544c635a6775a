/*
 * Registers the content_category_group_to_city table as a lazily created shared DAO on DAOBase.
 * Its row mapping and lookup overrides all return null, so this table is read through joins such
 * as CityDAO's category-group queries.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;

import hu.jalmetra.EContentViewer.db.Bean.ContentCategoryGroupToCity;

public class ContentCategoryGroupToCityDAO extends DAOBase<ContentCategoryGroupToCity>{

    public static final String TAG = "CityDAO";
    private static ContentCategoryGroupToCityDAO instance;

    public static ContentCategoryGroupToCityDAO getInstance(Context context) {
        if (instance == null) {
            instance = new ContentCategoryGroupToCityDAO(context.getApplicationContext());
        }
        return instance;
    }

    public ContentCategoryGroupToCityDAO(Context context) {
        super(context);
        mTableName = "content_category_group_to_city";
    }

    @Override
    public ContentValues getContentValues(ContentCategoryGroupToCity instance) {
        // Returns null, so no insert or update values are built for this table through this DAO.
        return null;
    }

    @Override
    public ContentCategoryGroupToCity initWithContentValues(ContentValues values) {
        return null;
    }

    @Override
    public ContentCategoryGroupToCity selectById(int id) {
        return null;
    }
}
