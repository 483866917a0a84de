package klye.plugin.ccp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the cache folder's files, read-only, under content://klye.plugin.ccp/NAME, so the app
 * that receives the image shared by M can open it.
 */
public class P extends ContentProvider {
  @Override public boolean onCreate() {
    return true;
  }
  @Override public ParcelFileDescriptor openFile(Uri uri, String mode)
    throws FileNotFoundException {
    // Only the name is kept, so the URI cannot reach outside the cache folder.
    String name = new File(uri.getLastPathSegment()).getName();
    return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), name),
      ParcelFileDescriptor.MODE_READ_ONLY);
  }
  @Override public String getType(Uri uri) {
    return "image/png";
  }
  @Override public Cursor query(Uri uri, String[] projection, String selection,
    String[] selectionArgs, String sortOrder) {
    return null;
  }
  @Override public Uri insert(Uri uri, ContentValues values) {
    return null;
  }
  @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }
  @Override public int update(Uri uri, ContentValues values, String selection,
    String[] selectionArgs) {
    return 0;
  }
}
