/*
 * Shows a leanback ErrorFragment holding the error text and a close label from resources, and its
 * button finishes the activity. The fragment sits over the window's content, so the activity needs
 * no layout of its own.
 */
package demo.record;

import android.app.Activity;
import android.os.Bundle;

import androidx.leanback.app.ErrorFragment;

import com.phantomtv.R;

/**
 * Shows the recordings' error message with a button that closes it.
 */
public class BrowseErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ErrorFragment errorFragment = new ErrorFragment();
        errorFragment.setMessage(getString(R.string.error_fragment));
        errorFragment.setButtonText(getString(R.string.close));
        errorFragment.setButtonClickListener(v -> finish());
        getFragmentManager().beginTransaction().add(android.R.id.content, errorFragment).commit();
    }
}
