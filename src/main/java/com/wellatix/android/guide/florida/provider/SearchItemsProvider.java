/*
 * Serves search suggestions from the app's travel items to the platform search framework. onCreate
 * makes sure the shared SearchItems index is loaded. query matches the URI against the suggestion
 * and shortcut paths, takes the typed text from the last path segment and returns a MatrixCursor
 * with one row per leading match. Shortcut refresh yields no cursor. The provider is read-only, so
 * insert, update and delete throw.
 */
package com.wellatix.android.guide.florida.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

public class SearchItemsProvider extends ContentProvider 
{
	/**
	 * Read once while the static matcher below is built. It is initialized first because it is
	 * declared above sURIMatcher, and changing it later does not change which URIs match.
	 */
	public static String AUTHORITY = "wellatix.travelitems.florida";
    protected static final int SEARCH_SUGGEST = 0;
    protected static final int SHORTCUT_REFRESH = 1;
    private static final UriMatcher sURIMatcher = buildUriMatcher();

    protected static UriMatcher buildUriMatcher() 
    {
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        // to get definitions...
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        
        // to refresh shortcuts...
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUT_REFRESH);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SHORTCUT_REFRESH);
        return matcher;
    }
    
    /**
     * Each row built by columnValuesOfWord fills these four columns in this order.
     */
    private static final String[] COLUMNS = {
        "_id",                                                              // must include this column
        SearchManager.SUGGEST_COLUMN_TEXT_1,
        SearchManager.SUGGEST_COLUMN_TEXT_2,
        SearchManager.SUGGEST_COLUMN_INTENT_DATA, 
        };
    
    @Override
    public boolean onCreate() {
        Resources resources = getContext().getResources();
        // Loading happens here so the index is ready before the first query arrives.
        SearchItems.getInstance().ensureLoaded(resources, getContext().getPackageName(), getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri,String[] projection,String selection,String[] selectionArgs, String sortOrder) 
    {
        // To return matching words, we ignore the projection, selection, selectionArgs,
        // and sortOrder and instead inspect the input uri. The uri format is:
        //   content://authority/search_suggest_query/query_string

        // No other selection criteria are supported
        if (!TextUtils.isEmpty(selection)) {
            throw new IllegalArgumentException("selection not allowed for " + uri);
        }
        if (selectionArgs != null && selectionArgs.length != 0) {
            throw new IllegalArgumentException("selectionArgs not allowed for " + uri);
        }
        if (!TextUtils.isEmpty(sortOrder)) {
            throw new IllegalArgumentException("sortOrder not allowed for " + uri);
        }

        // return a cursor listing all the words that match the query provided in the URI
        Cursor aCursor;
        switch (sURIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                String query = null;
                if (uri.getPathSegments().size() > 1) 
                {
                	query = uri.getLastPathSegment().toLowerCase();
                }
                aCursor = getSuggestions(query, projection);
                break;
            case SHORTCUT_REFRESH:
                String shortcutId = null;
                if (uri.getPathSegments().size() > 1) 
                {
                	shortcutId = uri.getLastPathSegment();
                }
                // For the shortcut path this hands back null, since refreshShortcut builds no
                // cursor.
                aCursor = refreshShortcut(shortcutId, projection);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return aCursor;
    }
    
    private Cursor getSuggestions(String query, String[] projection) 
    {
        if (query == null) 
        {
            // A missing query is passed on as empty text, so what comes back for no input depends
            // on getLeadingMatches.
            query = "";            
        } else
        {
            query = query.toLowerCase();
        }
        List<TravelItem> aItems = SearchItems.getInstance().getLeadingMatches(query); 
            
        MatrixCursor aMatrixCursor = new MatrixCursor(COLUMNS);
        // Row ids count from 0 in list order, so three matches get _id 0, 1 and 2. They do not
        // identify an item across queries.
        long aDocId = 0;
        for (TravelItem pTravelItem : aItems) 
        {
            aMatrixCursor.addRow(columnValuesOfWord(aDocId++, pTravelItem));
        }
        return aMatrixCursor;
    }
    
    private Object[] columnValuesOfWord(long id, TravelItem pTravelItem) 
    {
        // The headline fills both the first text line and the intent data, so picking a suggestion
        // hands the headline to the search activity. The category is the second line.
        return new Object[]{
            id,
            pTravelItem.getHeadline(),
            pTravelItem.getCat(),
            pTravelItem.getHeadline() };
    }    
    
    private Cursor refreshShortcut(String shortcutId, String[] projection) 
    {
		return null;
	}

    @Override
    public String getType(Uri uri) {
        // Unmatched URIs throw here, just as they do in query.
        switch (sURIMatcher.match(uri)) {
        case SEARCH_SUGGEST:
            return SearchManager.SUGGEST_MIME_TYPE;
        case SHORTCUT_REFRESH:
            return SearchManager.SHORTCUT_MIME_TYPE;
        default:
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

}
