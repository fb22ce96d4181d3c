/*
 * Shows a web page in a WebFragment declared in the layout, using the URL passed through the
 * launch intent. The title is read from the intent but not used by the code here.
 */
package dtt.doulaLaborCoach.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import dtt.doulaLaborCoach.Fragments.WebFragment;
import dtt.doulaLaborCoach.R;

public class WebActivity extends BaseActivity {

    public static final String URL_KEY = "URL_KEY";
    public static final String TITLE_KEY = "TITLE_KEY";
    private String url = "";
    private String title = "";

    /**
     * Builds the intent that onCreate reads, with the URL under URL_KEY and the title under
     * TITLE_KEY.
     */
    public static Intent getLaunchIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(URL_KEY, url);
        intent.putExtra(TITLE_KEY, title);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);
        FragmentManager fm = getSupportFragmentManager();

        Bundle args = getIntent().getExtras();
        // Without extras, url stays as the empty string and that is what the fragment receives.
        if (args != null) {
            url = args.getString(URL_KEY);
            title = args.getString(TITLE_KEY);
        }

        // The fragment comes from the layout, so it can be found only after setContentView.
        WebFragment webFragment = (WebFragment) fm.findFragmentById(R.id.web_fragment);
        webFragment.setUrl(url);
    }
}
