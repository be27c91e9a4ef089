/*
 * Wraps an Android DownloadManager to read one download's progress and status by its id.
 * getBytesAndStatus runs a query filtered to that id and copies three columns into an array, and
 * getStatusById picks the status out of that same result.
 */
package com.sellevik;

import android.app.DownloadManager;
import android.database.Cursor;

/**
 * 按下载id查询 DownloadManager 的进度和状态
 */
public class DownloadManagerPro
{
    private DownloadManager downloadManager;

    public DownloadManagerPro(DownloadManager downloadManager)
    {
        this.downloadManager = downloadManager;
    }

    /**
     * 已下载字节数、总字节数和状态
     * 
     * @return {已下载, 总大小, 状态}; 没有这个下载时为 {-1, -1, 0}
     */
    public int[] getBytesAndStatus(long downloadId)
    {
        // These defaults are returned when the query yields no cursor or no row; status 0 matches
        // none of the DownloadManager STATUS_* constants.
        int[] bytesAndStatus = new int[] { -1, -1, 0 };
        Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (c == null)
        {
            return bytesAndStatus;
        }
        try
        {
            // Only the first row is read; filtering by a single id gives at most one.
            if (c.moveToFirst())
            {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c.getInt(c.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_STATUS));
            }
        }
        finally
        {
            // Closing in finally releases the cursor even when getColumnIndexOrThrow throws on a
            // missing column.
            c.close();
        }
        return bytesAndStatus;
    }

    /**
     * 下载状态 (DownloadManager.STATUS_*); 没有这个下载时为 0
     */
    public int getStatusById(long downloadId)
    {
        // Runs the full query and discards the two byte counts.
        return getBytesAndStatus(downloadId)[2];
    }
}
