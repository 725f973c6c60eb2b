/*
 * Only inflates activity_main; everything on the recordings screen comes from that layout.
 */
package demo.record;

import android.app.Activity;
import android.os.Bundle;

import com.phantomtv.R;

/**
 * The recordings screen: hosts MainFragment.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
