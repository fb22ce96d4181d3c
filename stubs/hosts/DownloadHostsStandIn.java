/*
 * Stand-in for the file servers the app downloads from (downloads.example and content.example),
 * which cannot be reached here. Installed in-process, it answers https requests to those hosts
 * with the zip file of the same path kept in stubs/ (for example /files/en.zip), and 404 for any
 * other path. Other hosts get no connection, as on this machine.
 */
package hosts;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadHostsStandIn extends URLStreamHandler {
    private static final List<String> HOSTS = Arrays.asList("downloads.example", "content.example");
    private static File sRoot;

    /**
     * The hosts serve the files under root from now on.
     */
    public static synchronized void install(File root) {
        // URL accepts one factory per JVM, and a second call throws an Error. Later installs only
        // move the root.
        if (sRoot == null) {
            URL.setURLStreamHandlerFactory(protocol ->
                    "https".equals(protocol) || "http".equals(protocol) ? new DownloadHostsStandIn() : null);
        }
        sRoot = root;
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        if (!HOSTS.contains(url.getHost())) {
            throw new UnknownHostException(url.getHost());
        }
        return new FileConnection(url, new File(sRoot, url.getPath()));
    }

    private static class FileConnection extends HttpURLConnection {
        private final File mFile;

        FileConnection(URL url, File file) {
            super(url);
            mFile = file;
        }

        @Override
        public void connect() {
            connected = true;
        }

        @Override
        public int getResponseCode() {
            return mFile.isFile() ? HTTP_OK : HTTP_NOT_FOUND;
        }

        @Override
        public String getResponseMessage() {
            return mFile.isFile() ? "OK" : "Not Found";
        }

        @Override
        public InputStream getInputStream() throws IOException {
            if (!mFile.isFile()) {
                throw new FileNotFoundException(url.toString());
            }
            return new FileInputStream(mFile);
        }

        @Override
        public InputStream getErrorStream() {
            return mFile.isFile() ? null : new ByteArrayInputStream(new byte[0]);
        }

        @Override
        public int getContentLength() {
            return mFile.isFile() ? (int) mFile.length() : 0;
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            Map<String, List<String>> headers = new HashMap<>();
            // Reports a zip type even for a 404.
            headers.put("Content-Type", Collections.singletonList("application/zip"));
            headers.put("Content-Length", Collections.singletonList(Integer.toString(getContentLength())));
            return headers;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
