/*
 * Wraps DownloadManager to read one integer column for a single download id; it is used here for
 * the status.
 */
package net.evsarel.app.util;

import android.app.DownloadManager;
import android.database.Cursor;

public class DownloadManagerPro{

    private DownloadManager downloadManager;

    public DownloadManagerPro(DownloadManager downloadManager){
        this.downloadManager = downloadManager;
    }

    public int getStatusById(long downloadId) {
        return this.getInt(downloadId, DownloadManager.COLUMN_STATUS);
    }

    /**
     * Queries by id and reads the first row. Returns -1 when the query gives no cursor or no rows,
     * and the finally block closes the cursor on both paths.
     */
    private int getInt(long id, String column) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if(cursor != null && cursor.moveToFirst()){
                return cursor.getInt(cursor.getColumnIndex(column));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }
}
