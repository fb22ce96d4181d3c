package download.downloader;

import android.os.Messenger;

/** Our public interface: when we create messages to send to
 * DownloaderService from a client, we must specify one of these for the
 * message "what" field.
 */
public interface IDownloaderService {

    /**
     * A bit flag meant to be OR-ed into the mask given to setDownloadFlags, so further flags
     * should take other single bits. Each method below matches one request a client can send to
     * the service.
     */
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    /**
     * Attempts to set the flags for the download to the requested flag
     * bitmask.
     * @param flags a bitmask representing download settings that can change
     * whether or not the download proceeds based on current download status.
     * @see {@link #FLAGS_DOWNLOAD_OVER_CELLULAR}
     */
    void setDownloadFlags(int flags);

    /**
     * Request the download continue.
     *
     * Note that if download failed due to external circumstances (sdcard full,
     * couldn't establish connection to the server, etc.) and is waiting a timeout
     * before trying again, this will cause the download to retry immediately.
     */
    void requestContinueDownload();

    /**
     * Requests a pause in current download
     */
    void requestPauseDownload();

    /**
     * Requests that the download be aborted. This will clean up the downloaded
     * files, including files pending successful download.
     */
    void requestAbortDownload();

    /**
     * Request the current status of the download. The activity should register and
     * retrieve any DownloaderService relevant progress information using the 
     * {@link DownloaderClientMarshaller}, and  set the status
     * based on the messages to maintain client syncing
     */
    void requestDownloadStatus();

    /**
     * Call this from the client so that the service can send client updates
     * to the proxy. When the proxy is created, it will need to send this
     * message with a reference to itself so that the download service can issue
     * download progress and state change notifications. This should be a
     * WeakReferenced Messenger so that if the client dies, there aren't any
     * lingering references.
     * @param msg the client's messenger
     */
    void onClientUpdated(Messenger msg);
}
