/*
 * Stand-in for the device's media store, a host that Robolectric does not have. The start and the
 * tests register it under the authority "media", as the device has it; the app's manifest does not.
 * It only deletes: a selection on the DATA column removes the file at that path.
 */
package host.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if ((MediaStore.Files.FileColumns.DATA + "=?").equals(selection)
                && new File(selectionArgs[0]).delete()) {
            return 1;
        }
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
