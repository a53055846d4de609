// Stand-in for the partner app's content providers (another app, not part of this build): the
// user provider and the shared data provider, answering from the provider's own store.
package partner;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class PartnerProvider extends ContentProvider {
    private final Map<String, String> store = new HashMap<>();

    public void put(String key, String value) {
        store.put(key, value);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    // The user provider answers column "json"; the shared data provider the column named by selection.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String column = uri.getAuthority().endsWith(".userprovider") ? "json" : selection;
        MatrixCursor cursor = new MatrixCursor(new String[] {column});
        if (store.containsKey(column)) {
            cursor.addRow(new Object[] {store.get(column)});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
