/*
 * Runs the tutorial screen: creating it starts a calming track, and building its view locks the
 * host drawer closed and hides the home button until onDestroy restores both. Its single skip
 * button stops the intro audio, flags the main activity as paused, starts the sub activity on the
 * COMPLEET screen and then asks the main activity to open its relevant fragment. The host must be
 * a MainActivity, since each of these steps casts to it.
 */
package dtt.doulaLaborCoach.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import dtt.doulaLaborCoach.Activities.BaseActivity;
import dtt.doulaLaborCoach.Activities.MainActivity;
import dtt.doulaLaborCoach.Activities.SubActivity;
import dtt.doulaLaborCoach.Objects.PlayIntro;
import dtt.doulaLaborCoach.Objects.PlayMusic;
import dtt.doulaLaborCoach.R;

/**
 * The introduction of the user to the functionality of the application
 */
public class TutorialFragment extends BaseFragment {

    private Holder mHolder;

    /**
     * Static, so other screens can read it; set true each time this view is built, and the main
     * fragment clears it when it resumes.
     */
    public static boolean isFromTutorial = false;

    private String language;

    private boolean isRunning = false;
    /**
     * Set only in onStop; it decides whether the follow-up fragment opens through a posted
     * runnable or directly.
     */
    private boolean isStopped = false;

    /**
     * Overridden method to setup the language
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Set the language
        language = getBaseActivity().getCurrentLanguage();

        // Set the calming audio
        PlayMusic.playAudio(getActivity(), R.raw.meditate);


    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);

        initHolder(view);

        // Set here rather than in onCreate, so it is raised again whenever the view is rebuilt.
        isFromTutorial = true;

        // Lock the drawer closed
        ((MainActivity) getActivity()).getmDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        ((MainActivity) getActivity()).getHomeButton().setVisibility(View.GONE);


        return view;
    }

    /**
     * Returns 0 in every case; no playback position is read.
     */
    public int getMediaPosition() {
        return 0;
    }

    @Override
    public void onDestroy() {


        // The drawer and home button are restored after super.onDestroy(), so the fragment must
        // still be attached to its MainActivity at this point.
        super.onDestroy();


        // Unlock the drawer
        ((MainActivity) getActivity()).getmDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        ((MainActivity) getActivity()).getHomeButton().setVisibility(View.VISIBLE);


    }

    private void initHolder(View view) {

        mHolder = new Holder();
        mHolder.mButtonSkip = (Button) view.findViewById(R.id.tutorial_fragment_button_skip);


        /* Set the size of the text depending on the language */
        if (language.contentEquals("de")) {

            // setTextSize(float) uses scaled pixels, so German skip text is drawn at 16 sp to fit
            // the button.
            setButtonTextToSmall(16F);

        }

        setOnClickListeners();

    }

    private void setButtonTextToSmall(Float size) {

        mHolder.mButtonSkip.setTextSize(size);

    }

    private void setOnClickListeners() {

        mHolder.mButtonSkip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stop the intro audio
                PlayIntro.stopAudio();

                // Mark the main activity as paused
                MainActivity.isPaused = true;


                openFragmentFromTut(BaseActivity.FRAGMENT.COMPLEET, true);


            }
        });
    }


    /**
     * Open the given fragment in the sub activity and then the relevant fragment in the main activity
     *
     * @param fragment
     */
    private void openFragmentFromTut(BaseActivity.FRAGMENT fragment, boolean isFromtut) {

        // Stop the intro audio
        PlayIntro.stopAudio();

        // The sub activity reads these three extras: the screen to show, that it came from the
        // tutorial, and that navigation is locked.
        Intent subActivityIntent = new Intent(getActivity(), SubActivity.class);
        subActivityIntent.putExtra("KEY_SUBACTIVITY", fragment);
        subActivityIntent.putExtra("KEY_IS_FROM_TUTORIAL", isFromtut);
        subActivityIntent.putExtra("KEY_LOCK_NAV_BAR", true);
        getActivity().startActivity(subActivityIntent);


        Handler handler = new Handler();


        // isRunning is always true by the check below, so the branch depends only on isStopped.
        isRunning = true;

        if (isRunning && !isStopped) {
            // A zero delay still defers openRelevantFragment until the current click handling has
            // returned, after startActivity was requested.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {


                    // Open the relevant fragment
                    ((MainActivity) getBaseActivity()).openRelevantFragment();

                }
            }, 0);

        } else {

            // Once stopped, the call runs at once, and any exception is printed rather than
            // thrown.
            try {
                ((MainActivity) getBaseActivity()).openRelevantFragment();

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }


    @Override
    public void onStop() {


        isStopped = true;

        super.onStop();
    }

    private class Holder {

        Button mButtonSkip;
    }
}
