/*
 * Checks under Robolectric that the app's leanback launcher entry resolves to MenuMainActivity. It
 * then checks that the launched menu is published as MenuMainActivity.app, with its language,
 * locale and record-path readings, and that its guide and recordings buttons start the EPG and
 * recordings screens.
 */
package demo.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.phantomtv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MenuMainActivityTest {

    @Test
    public void launcherSetsTheSettingsAndEachButtonStartsItsScreen() {
        // The query is limited to the app's own package, so only its activities can answer, and
        // the first match must be the menu.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(MenuMainActivity.class.getName(), found.get(0).activityInfo.name);

        MenuMainActivity menu = Robolectric.buildActivity(MenuMainActivity.class, launch).setup().get();
        assertEquals(menu, MenuMainActivity.app);
        // With nothing stored, the language reading is expected to equal the device's default
        // language, and the record path is expected to be a "record" folder under the app's
        // external files directory.
        assertEquals(Locale.getDefault().getLanguage(), MenuMainActivity.app.readLanguageSet());
        assertEquals("de", MenuMainActivity.app.readLocale("de").getLanguage());
        assertEquals(new File(menu.getExternalFilesDir(null), "record").getPath(), MenuMainActivity.app.readRecordSavePath());

        // performClick returns true only when a click listener ran, and getNextStartedActivity
        // takes the started intents in order, so each check reads the intent from the click just
        // before it.
        assertTrue(menu.findViewById(R.id.guide_button).performClick());
        assertEquals(EpgActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.findViewById(R.id.recordings_button).performClick());
        assertEquals(demo.record.MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
