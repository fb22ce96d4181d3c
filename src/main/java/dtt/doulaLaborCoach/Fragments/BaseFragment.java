package dtt.doulaLaborCoach.Fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import dtt.doulaLaborCoach.Activities.BaseActivity;

/**
 * Base fragment that every screen extends; gives the hosting BaseActivity and a log tag.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Name of the concrete subclass, for example "WebFragment".
     */
    public final String TAG = getClass().getSimpleName();

    /**
     * Null when the fragment is not attached. The cast fails if the host is not a BaseActivity.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * The context of the host; throws when the fragment is not attached.
     */
    public final Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }
}
