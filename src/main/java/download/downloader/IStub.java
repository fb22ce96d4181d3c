package download.downloader;

import android.content.Context;
import android.os.Messenger;

/**
 * Defines operations that a stub needs to perform for the client agent.
 */
public interface IStub {
    /**
     * When creating the stub for a client, pass in the binding context so
     * that we can safely disconnect when the activity goes away.
     *
     * @param c the context in which the client is bound.
     */
    void connect(Context c);

    /**
     * Call this from the main activity onPause to ensure that if you have
     * registered as a client, that you properly remove yourself to avoid
     * leaking the Activity/Messenger.
     *
     * @param c the context in which the client unbinds.
     **/
    void disconnect(Context c);

    /**
     * Returns the stub to the Messenger for communication with the served
     * implementation.
     *
     * @return The Messenger associated with the stub.
     */
    Messenger getMessenger();
}
