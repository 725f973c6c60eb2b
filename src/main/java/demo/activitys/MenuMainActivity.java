package demo.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.phantomtv.R;

import java.io.File;
import java.util.Locale;

/**
 * The launcher: opens the programme guide or the recordings, and reads the app's settings for them.
 */
public class MenuMainActivity extends Activity {

    // Set when the menu opens; the guide and the recordings read the settings through it.
    public static MenuMainActivity app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        setContentView(R.layout.activity_menu_main);
        findViewById(R.id.guide_button).setOnClickListener(v -> startActivity(new Intent(this, EpgActivity.class)));
        findViewById(R.id.recordings_button).setOnClickListener(v -> startActivity(new Intent(this, demo.record.MainActivity.class)));
    }

    private SharedPreferences settings() {
        return getSharedPreferences("settings", MODE_PRIVATE);
    }

    // The saved language, by default the system's.
    public String readLanguageSet() {
        return settings().getString("language", Locale.getDefault().getLanguage());
    }

    public Locale readLocale(String language) {
        return Locale.forLanguageTag(language);
    }

    // The saved folder of recordings, by default "record" in the app's external files folder.
    public String readRecordSavePath() {
        return settings().getString("record_save_path", new File(getExternalFilesDir(null), "record").getPath());
    }
}
