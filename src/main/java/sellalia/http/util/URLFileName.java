/*
 * Finds the file name of a download by opening an HTTP connection to the URL. It prefers the
 * filename parameter of the Content-Disposition header and falls back to the path of the URL
 * reached after the connection. The chosen text is then cut to whatever follows its last slash.
 * The connection is closed in every case.
 */
package sellalia.http.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 类URLFileName.java的实现描述：获取文件名称的类；
 */
public class URLFileName {

    //获取URL文件名
    public static String getFileName(String strURL) {
        // Null or empty input returns null without any network work.
        if (strURL == null || strURL.length() < 1) return null;
        String fileName = "";
        HttpURLConnection myHttpURLConnection = null;
        try {
            URL myURL = new URL(strURL);
            myHttpURLConnection = (HttpURLConnection) myURL.openConnection();
            myHttpURLConnection.connect();
            // Reading the response code completes the request, so getURL reflects any redirect
            // that was followed and the headers can be read.
            myHttpURLConnection.getResponseCode();
            URL absUrl = myHttpURLConnection.getURL();
            String disposition = myHttpURLConnection.getHeaderField("Content-Disposition");
            // If present, the filename parameter of Content-Disposition is used as the name, then cut
            // after its last slash: 'attachment; filename="game.apk"' gives "game.apk".
            fileName = disposition;
            if (fileName != null && fileName.toLowerCase().contains("filename=")) {
                fileName = fileName.substring(fileName.toLowerCase().indexOf("filename=") + 9).split(";")[0].trim().replace("\"", "");
            }
            if (fileName == null || fileName.length() < 1) {
                // getFile keeps any query string, so "/d/game.apk?v=2" becomes "game.apk?v=2"
                // after splitting.
                fileName = absUrl.getFile();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (myHttpURLConnection != null) {
                myHttpURLConnection.disconnect();
            }
        }
        return splitFileName(fileName);
    }

    /**
     * When there is no slash, lastIndexOf gives -1 and the text is returned whole.
     */
    private static String splitFileName(String disposition) {
        int index = disposition.lastIndexOf("/");
        return index >= 0 ? disposition.substring(index + 1, disposition
                .length()) : disposition;
    }

}
