/*
 * Drives the recordings browser end to end under Robolectric, opening it from the menu's
 * recordings button as a user would. The helpers fake a USB volume and lay out .ts files with set
 * modification times, and then wait on the main looper until the background sort swaps in a new
 * adapter. They flatten the rows into "header: title title" strings, so each test can compare
 * whole layouts after a sort, a click or a rescan. Each sort change goes through the dialog behind
 * the title orb, and rowsAfter must follow each step that replaces the adapter before the rows are
 * read.
 */
package demo.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.leanback.app.ErrorFragment;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.phantomtv.R;

import demo.PlayerActivity;
import demo.Xtv;
import demo.activitys.MenuMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    /**
     * Set by open; every test must call open before using these fields or the helpers that read
     * them.
     */
    private MainActivity activity;
    private MainFragment fragment;
    private File folder;

    /**
     * Registers a mounted volume with the shadow StorageManager, so the app sees a storage device;
     * without it, the "no external storage" dialog is shown instead.
     */
    private void plugStorageDevice() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("usb1", new File("/storage/usb1"), "USB", UserHandle.CURRENT, "mounted").build());
    }

    /**
     * Creates an empty file and stamps its modification time, so the grouping by day and the order
     * within a day come from day and hour alone; for example, day 2 at hour 11 is newer than day 2
     * at hour 9.
     */
    private void record(String name, int day, int hour) {
        File file = new File(folder, name);
        Calendar time = Calendar.getInstance();
        time.set(2026, Calendar.MARCH, day, hour, 0, 0);
        try {
            // createNewFile returns false for an existing file, so the exists check lets a name be
            // recorded twice without failing.
            assertTrue(file.createNewFile() || file.exists());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertTrue(file.setLastModified(time.getTimeInMillis()));
    }

    private void recordings() {
        record("news_0001.ts", 2, 9);
        record("sport_0001.ts", 2, 11);
        record("News_0002.ts", 1, 20);
        record("movie.ts", 1, 12);
        record("a_very_long_channel_name_here_0001.ts", 1, 8);
        record("1digit.ts", 1, 7);
        // A subfolder in the recordings folder: no row in any test lists "sub", so folders are
        // skipped.
        assertTrue(new File(folder, "sub").mkdir());
    }

    // As the app opens the recordings: from the launcher's button, with a storage device or not.
    private void open(boolean device, boolean files) {
        // The volume must be added before the menu is built, so it is already present when the app
        // looks for storage.
        if (device) {
            plugStorageDevice();
        }
        MenuMainActivity menu = Robolectric.buildActivity(MenuMainActivity.class).setup().get();
        folder = new File(MenuMainActivity.app.readRecordSavePath());
        if (files) {
            // mkdirs must create the folder here, which also proves the record path did not exist
            // beforehand.
            assertTrue(folder.mkdirs());
            recordings();
        }
        menu.findViewById(R.id.recordings_button).performClick();
        // The recordings screen is built from the intent the button click started, so it opens
        // with the same extras the app would pass.
        activity = Robolectric.buildActivity(MainActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        fragment = (MainFragment) activity.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        // Passing null waits for the first adapter, whatever it is, before the test looks at any
        // rows.
        rowsAfter(null);
    }

    // Waits for the sort thread to hand its rows to the screen.
    private ObjectAdapter rowsAfter(ObjectAdapter old) {
        // A wall-clock limit of ten seconds, since the sort runs off the main thread and idling
        // the looper alone may not see its result.
        long deadline = System.currentTimeMillis() + 10_000;
        while (fragment.getAdapter() == old && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotSame(old, fragment.getAdapter());
        // One more idle lets the new rows bind their card views before the caller inspects them.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getAdapter();
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        ObjectAdapter adapter = fragment.getAdapter();
        for (int i = 0; i < adapter.size(); i++) {
            ListRow row = (ListRow) adapter.get(i);
            StringBuilder line = new StringBuilder(row.getHeaderItem().getName() + ":");
            for (int j = 0; j < row.getAdapter().size(); j++) {
                line.append(' ').append(((Movie) row.getAdapter().get(j)).getTitle());
            }
            rows.add(line.toString());
        }
        return rows;
    }

    /**
     * The position is the index in the sort dialog's list; the tests use 0 to 5. Picking an item
     * must close the dialog, then the method waits for the adapter that the new sort produces.
     */
    private void sortBy(int position) {
        ObjectAdapter old = fragment.getAdapter();
        fragment.getView().findViewById(androidx.leanback.R.id.title_orb).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.sort_list_dialog);
        // The row view is built from the list's own adapter, because the item click is dispatched
        // with a view, a position and an id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertFalse(dialog.isShowing());
        rowsAfter(old);
    }

    /**
     * Walks the tree depth first, adding a view before its children, so get(0) is the first match
     * in layout order.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void recordingsOpenGroupedByDayNewestFirst() {
        // Newest day first and newest first within a day: day 2 gives sport at 11:00 before news
        // at 09:00, and day 1 runs 20:00, 12:00, 08:00, 07:00.
        open(true, true);
        assertEquals(Arrays.asList("2026-03-02: sport_0001.ts news_0001.ts",
                "2026-03-01: News_0002.ts movie.ts a_very_long_channel_name_here_0001.ts 1digit.ts"), rows());
        ImageCardView card = find(fragment.getView(), ImageCardView.class, new ArrayList<>()).get(0);
        assertEquals("sport_0001.ts", card.getTitleText().toString());
        // The card's content text is the file's modification time, shown as yyyy-MM-dd HH:mm:ss.
        assertEquals("2026-03-02 11:00:00", card.getContentText().toString());
        fragment.startHeadersTransition(false); // into the rows, as the remote's right key does
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the headers transition, the first card must be laid out with a real size.
        assertTrue(card.getWidth() > 0 && card.getHeight() > 0);
    }

    @Test
    public void sortDialogRegroupsTheRows() {
        open(true, true);
        // Position 0 puts every file in one "All" row, newest first.
        sortBy(0);
        assertEquals(Arrays.asList("All: sport_0001.ts news_0001.ts News_0002.ts movie.ts a_very_long_channel_name_here_0001.ts 1digit.ts"), rows());
        // Position 2 reverses both orders: the oldest day comes first, and each day runs oldest
        // first.
        sortBy(2);
        assertEquals(Arrays.asList("2026-03-01: 1digit.ts a_very_long_channel_name_here_0001.ts movie.ts News_0002.ts",
                "2026-03-02: news_0001.ts sport_0001.ts"), rows());
        sortBy(3); // by first letter, case ignored, in listing order; names that start with a digit are left out
        List<String> az = rows();
        assertEquals(4, az.size());
        assertEquals("A: a_very_long_channel_name_here_0001.ts", az.get(0));
        assertEquals("M: movie.ts", az.get(1));
        // The N row is compared as a set, because its order follows the directory listing, which
        // is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("N:", "news_0001.ts", "News_0002.ts")), new HashSet<>(Arrays.asList(az.get(2).split(" "))));
        assertEquals("S: sport_0001.ts", az.get(3));
        sortBy(4);
        List<String> za = rows();
        // Position 4 reverses the letter groups; the N row is reused exactly as read above, since
        // its inner order can differ between listings.
        assertEquals(Arrays.asList("S: sport_0001.ts", az.get(2), "M: movie.ts", "A: a_very_long_channel_name_here_0001.ts"), za);
        sortBy(5); // the name before its last underscore, cut at 20 characters
        // The long name loses its last "_0001.ts" part, leaving a_very_long_channel_name_here,
        // which is cut to a_very_long_channel_ plus ".."; names without an underscore keep their
        // whole file name. The headers sort case-sensitively by character: '1' < 'N' < 'a' < 'm' <
        // 'n' < 's'.
        assertEquals(Arrays.asList("1digit.ts: 1digit.ts", "News: News_0002.ts", "a_very_long_channel_..: a_very_long_channel_name_here_0001.ts",
                "movie.ts: movie.ts", "news: news_0001.ts", "sport: sport_0001.ts"), rows());
        // Position 1 brings back the opening layout, by day with the newest first.
        sortBy(1);
        assertEquals("2026-03-02: sport_0001.ts news_0001.ts", rows().get(0));
    }

    @Test
    public void clickingACardPlaysItsFile() {
        open(true, true);
        ImageCardView card = find(fragment.getView(), ImageCardView.class, new ArrayList<>()).get(0);
        assertTrue(card.performClick());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The action string and Xtv.playerType must be set by the card click, as PlayerActivity
        // reads them.
        assertEquals("androidx.media3.demo.main.action.VIEW", intent.getAction());
        assertEquals(4, Xtv.playerType);

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        VideoView video = find(player.getWindow().getDecorView(), VideoView.class, new ArrayList<>()).get(0);
        ShadowVideoView shadow = shadowOf(video);
        // The player's VideoView must be given the file path of the clicked card, sport_0001.ts,
        // and be started.
        assertEquals(new File(folder, "sport_0001.ts").getPath(), shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }

    @Test
    public void selectingACardSelectsItsFile() {
        open(true, true);
        HorizontalGridView row = find(fragment.getView(), HorizontalGridView.class, new ArrayList<>()).get(0);
        // Position 1 of the first row, the 2026-03-02 row, is news_0001.ts, the second newest
        // file.
        row.setSelectedPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new File(folder, "news_0001.ts").getPath(), MainFragment.getSelectVideo());
    }

    @Test
    public void dialogsTellOfAMissingDeviceOrNoRecordings() {
        // Without a device, the info dialog reports missing external storage.
        open(false, false);
        assertEquals(activity.getString(R.string.no_external_storage), dialogText(R.id.displayNew));
        assertEquals(activity.getString(R.string.dialog_info_type), dialogText(R.id.titleTextNew));
        ShadowDialog.getLatestDialog().findViewById(R.id.info_dialog_ok_new).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With a device but no recordings folder, the dialog reports that no storage device is
        // set, and the adapter holds no rows.
        open(true, false);
        assertEquals(activity.getString(R.string.no_set_storage_device), dialogText(R.id.displayNew));
        assertEquals(0, fragment.getAdapter().size());
        ShadowDialog.getLatestDialog().findViewById(R.id.info_dialog_ok_new).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void updateListRescansWithTheCurrentSort() {
        open(true, true);
        // The new file is dated day 3, and the rescan must keep sort 3, so it lands in a fifth
        // letter group after A, M, N and S.
        sortBy(3);
        record("zebra_0001.ts", 3, 10);
        ObjectAdapter old = fragment.getAdapter();
        fragment.updateList();
        rowsAfter(old);
        assertEquals("Z: zebra_0001.ts", rows().get(4));
    }

    @Test
    public void errorItemOpensTheErrorScreenWhoseButtonClosesIt() {
        open(true, true);
        // An item whose text begins with the error_fragment string and a colon opens
        // BrowseErrorActivity; any other text is shown as a toast.
        fragment.getOnItemViewClickedListener().onItemClicked(null, activity.getString(R.string.error_fragment) + ": no files", null, null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowseErrorActivity.class.getName(), intent.getComponent().getClassName());
        fragment.getOnItemViewClickedListener().onItemClicked(null, "Hello", null, null);
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());

        BrowseErrorActivity error = Robolectric.buildActivity(BrowseErrorActivity.class, intent).setup().get();
        // This local ErrorFragment hides the fragment field for the rest of the test.
        ErrorFragment fragment = (ErrorFragment) error.getFragmentManager().getFragments().get(0);
        assertEquals(error.getString(R.string.error_fragment), fragment.getMessage().toString());
        // The first button in the error screen must finish its activity.
        find(fragment.getView(), android.widget.Button.class, new ArrayList<>()).get(0).performClick();
        assertTrue(error.isFinishing());
    }
}
