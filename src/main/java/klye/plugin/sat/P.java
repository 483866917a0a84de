package klye.plugin.sat;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the cache folder's files, read-only, as content://klye.plugin.sat/NAME, so the app
 * that receives the image shared by M can open it.
 */
public class P extends ContentProvider {
	@Override
	public boolean onCreate() {return true;}
	@Override
	public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
		// keeps the name alone, so the URI cannot reach outside the cache folder
		File f = new File(getContext().getCacheDir(), new File(u.getLastPathSegment()).getName());
		return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
	}
	@Override
	public String getType(Uri u) {return "image/png";}
	@Override
	public Cursor query(Uri u, String[] p, String s, String[] a, String o) {return null;}
	@Override
	public Uri insert(Uri u, ContentValues v) {return null;}
	@Override
	public int delete(Uri u, String s, String[] a) {return 0;}
	@Override
	public int update(Uri u, ContentValues v, String s, String[] a) {return 0;}
}
