package dtt.doulaLaborCoach.Utils;

import android.net.Uri;
import android.os.Bundle;

import java.util.List;

/**
 * Reads the app's links, doula://&lt;link&gt;[/&lt;id&gt;], for example doula://graph or
 * doula://info/12.
 */
public class DeepLinker {
    private static final String KEY_LINK = "DEEP_LINK";
    private static final String KEY_ID = "DEEP_LINK_ID";

    public enum Link {
        MAIN, INFO, GRAPH, SETTINGS, COMPLEET
    }

    /**
     * The link's type and id in a Bundle, or null for a link that is not one of the app's.
     */
    public Bundle buildBundle(Uri uri) {
        // Only the scheme "doula" counts, and the host names the link type. A link without a host,
        // such as doula:/info, is refused.
        if (!"doula".equals(uri.getScheme()) || uri.getHost() == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_LINK, uri.getHost());
        List<String> segments = uri.getPathSegments();
        if (!segments.isEmpty()) {
            try {
                bundle.putLong(KEY_ID, Long.parseLong(segments.get(0)));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return bundle;
    }

    /**
     * The link's type, or null when it is not one the app knows.
     */
    public static Link getLinkFromBundle(Bundle bundle) {
        for (Link link : Link.values()) {
            if (link.name().equalsIgnoreCase(bundle.getString(KEY_LINK))) {
                return link;
            }
        }
        return null;
    }

    /**
     * The link's id, 0 when it has none.
     */
    public static long getIdFromBundle(Bundle bundle) {
        // An id of 0 in the link cannot be told apart from no id.
        return bundle.getLong(KEY_ID, 0);
    }
}
