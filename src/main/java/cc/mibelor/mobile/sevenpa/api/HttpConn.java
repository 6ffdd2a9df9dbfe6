package cc.mibelor.mobile.sevenpa.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET for callers that run on their own worker thread.
 */
public class HttpConn {
    /**
     * Returns the reply body as UTF-8 text, or null when the request fails or the status is not
     * 200.
     */
    public static String GetContent(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(60 * 1000);
            conn.setReadTimeout(60 * 1000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            byte[] buffer = new byte[8 * 1024];
            int cb;
            while ((cb = in.read(buffer)) > 0) {
                bs.write(buffer, 0, cb);
            }
            in.close();
            return new String(bs.toByteArray(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
