// Stand-in for the device's media store (authority "media"): answers image queries from the
// image files found under external storage.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.ImageColumns;
import android.webkit.MimeTypeMap;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    // Builds a fresh in-memory table of the current files on each query; closing the cursor drops it.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unlike the real media store, this ignores the uri and has only these four columns, so
        // naming any other column, such as _id, makes SQLite throw.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (" + ImageColumns.DATA + ", " + ImageColumns.BUCKET_DISPLAY_NAME + ", "
                + ImageColumns.MIME_TYPE + ", " + ImageColumns.TITLE + ")");
        addImages(db, Environment.getExternalStorageDirectory());
        return new CursorWrapper(db.query("images", projection, selection, selectionArgs, null, null, sortOrder)) {
            @Override
            public void close() {
                super.close();
                db.close();
            }
        };
    }

    private void addImages(SQLiteDatabase db, File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addImages(db, file);
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String mime = dot < 0 ? null
                    : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            if (mime == null || !mime.startsWith("image/")) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(ImageColumns.DATA, file.getAbsolutePath());
            values.put(ImageColumns.BUCKET_DISPLAY_NAME, dir.getName());
            values.put(ImageColumns.MIME_TYPE, mime);
            values.put(ImageColumns.TITLE, name.substring(0, dot));
            db.insert("images", null, values);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes change nothing here, unlike the real media store: insert gives null, and delete and
     * update give zero.
     */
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
