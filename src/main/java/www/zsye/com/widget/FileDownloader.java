/*
 * The constructor makes a first request only to require HTTP 200 and read Content-Length, so a
 * failing URL or unknown size throws before anything is written. download() then sizes the target
 * file, splits it into threadNum contiguous inclusive byte ranges and runs one DownloadThread per
 * range, each requesting its range with a Range header and writing at its own offset through its
 * own RandomAccessFile. Threads add to a synchronized counter that download polls every 500 ms for
 * progress, and exit() sets a volatile flag checked by every thread's read loop.
 */
package www.zsye.com.widget;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Downloads a URL into saveDir (file name = the URL-decoded last path segment) with threadNum
 * threads, each fetching one byte range.
 */
public class FileDownloader {

    /**
     * Connect and read timeout in ms, applied to the size probe and to every range request through
     * open().
     */
    private static final int TIMEOUT = 10000;

    private URL url;
    private File saveFile;
    private int threadNum;
    /**
     * An int, so a Content-Length beyond Integer.MAX_VALUE comes back as -1 from getContentLength
     * and is refused by the constructor.
     */
    private int fileSize;
    private int downloadSize = 0;
    /**
     * volatile so a value set by exit() on one thread is seen by the download threads' loops.
     */
    private volatile boolean exit = false;

    public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) throws IOException {
        this.url = new URL(downloadUrl);
        this.threadNum = threadNum;
        String path = url.getPath();
        // The last path segment is URL-decoded, so a path ending in "my%20song.mp3" is saved as
        // "my song.mp3" inside saveDir.
        saveFile = new File(saveDir, URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8"));
        HttpURLConnection conn = open();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + downloadUrl);
            }
            fileSize = conn.getContentLength();
        } finally {
            conn.disconnect();
        }
        if (fileSize <= 0) {
            throw new IOException("Unknown file size: " + downloadUrl);
        }
    }

    private HttpURLConnection open() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    public int getFileSize() {
        return fileSize;
    }

    /**
     * synchronized because every DownloadThread adds here concurrently and += on an int is not
     * atomic.
     */
    private synchronized void append(int size) {
        downloadSize += size;
    }

    private synchronized int getDownloadSize() {
        return downloadSize;
    }

    public void exit() {
        exit = true;
    }

    /**
     * Blocks until the file is complete, reporting the bytes downloaded so far; the last report
     * is the file size. Throws if a part could not be fetched or exit() was called.
     */
    public void download(DownloadProgressListener listener) throws Exception {
        RandomAccessFile raf = new RandomAccessFile(saveFile, "rw");
        // Preallocates the full length so each thread can seek to its offset and write whatever
        // the others' progress.
        raf.setLength(fileSize);
        raf.close();
        // Ceiling division: 1000 bytes over 3 threads gives block 334 and ranges 0-333, 334-667
        // and 668-999, the last clipped by Math.min.
        int block = (fileSize + threadNum - 1) / threadNum;
        DownloadThread[] threads = new DownloadThread[threadNum];
        for (int i = 0; i < threadNum; i++) {
            // With more threads than bytes, e.g. 2 bytes and 3 threads, block is 1 and thread 2
            // gets start 2 and end 1, which run() treats as nothing to do.
            threads[i] = new DownloadThread(i * block, Math.min(fileSize, (i + 1) * block) - 1);
            threads[i].start();
        }
        boolean running = true;
        // Polls until every thread has ended, whether it succeeded or not; the sleep comes before
        // the check, so even a fast download waits at least 500 ms.
        while (running) {
            Thread.sleep(500);
            running = false;
            for (DownloadThread t : threads) {
                running |= t.isAlive();
            }
            int size = getDownloadSize();
            // Progress is reported only while some thread still runs and the total is below
            // fileSize, so the full size is reported once, after the loop.
            if (running && listener != null && size < fileSize) {
                listener.onDownloadSize(size);
            }
        }
        for (DownloadThread t : threads) {
            // A thread stopped by exit() or by a body that ended early has finished false and a
            // null error; only an exception sets error as the cause.
            if (!t.finished) {
                throw new IOException("Download failed: " + url, t.error);
            }
        }
        if (listener != null) {
            // Reached only when every range completed exactly, so this equals fileSize.
            listener.onDownloadSize(getDownloadSize());
        }
    }

    private class DownloadThread extends Thread {
        private int start;
        private int end;
        private boolean finished = false;
        private Exception error;

        DownloadThread(int start, int end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public void run() {
            // An empty range from the split in download() counts as done without any request.
            if (start > end) {
                finished = true;
                return;
            }
            RandomAccessFile raf = null;
            HttpURLConnection conn = null;
            try {
                conn = open();
                conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
                // Requires 206; a server that ignores Range and answers 200 with the whole file
                // fails this part instead of writing the wrong bytes at this offset.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + conn.getResponseCode() + " for range " + start + "-" + end);
                }
                InputStream in = conn.getInputStream();
                raf = new RandomAccessFile(saveFile, "rw");
                raf.seek(start);
                byte[] buffer = new byte[8192];
                int pos = start;
                int len;
                // Each read is capped at the bytes left in the range, so pos never passes end + 1
                // even if the server sends more; the loop also stops on exit or at end of stream.
                while (!exit && pos <= end && (len = in.read(buffer, 0, Math.min(buffer.length, end + 1 - pos))) != -1) {
                    raf.write(buffer, 0, len);
                    pos += len;
                    append(len);
                }
                in.close();
                // Only a complete range counts, e.g. range 0-333 needs pos to reach 334.
                finished = pos == end + 1;
            } catch (Exception e) {
                e.printStackTrace();
                error = e;
            } finally {
                // disconnect and close run on every path, including after the HTTP error thrown
                // above.
                if (conn != null) {
                    conn.disconnect();
                }
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
