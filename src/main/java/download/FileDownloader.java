package download;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util.UtilsHelper;

/**
 * Fetches one url into a file on a thread of its own, reporting progress and completion through
 * UtilsHelper, and frees UtilsHelper's downloading flag when it ends.
 */
public class FileDownloader {

    public void download(Context context, String path, String url) {
        new Thread(() -> run(path, url)).start();
    }

    private void run(String path, String url) {
        UtilsHelper helper = UtilsHelper.getInstance();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            long length = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Progress is reported only when the length is known and the whole percent moves.
                    int percent = length > 0 ? (int) (done * 100 / length) : lastPercent;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        helper.dispatchDownloadProgress((float) done / length);
                    }
                }
            }
            helper.dispatchDownloadComplete();
        } catch (Exception e) {
            Log.e("FileDownloader", "Download failed: " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            helper.downloading = false;
        }
    }
}
