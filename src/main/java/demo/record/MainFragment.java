/*
 * Shows the recorded video files in the configured recording directory as Leanback rows of cards,
 * grouped and ordered by one of six sort modes. Sort requests arrive as message codes on the
 * handler, which starts a worker thread for the chosen mode. That worker builds a new list of
 * groups and stores it in the static allRecordData, but only if it is still the newest sort
 * thread; it then sends LOAD_ROWS so the handler rebuilds the row adapters on its own thread.
 * onActivityCreated sets up the UI and listeners, queues the first descending sort and probes
 * storage volumes, showing an info dialog when none is found. Clicking a card opens the player,
 * and selecting one stores its URL statically.
 */
package demo.record;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.phantomtv.R;

import demo.PlayerActivity;
import demo.Xtv;
import demo.activitys.MenuMainActivity;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*
 * Main class to show BrowseFragment with header and rows of videos
 */
public class MainFragment extends BrowseFragment {
    private static final String TAG = "MainFragment";
    /**
     * Delay in milliseconds for the one-shot Timer scheduled by startBackgroundTimer.
     */
    private static final int BACKGROUND_UPDATE_DELAY = 100;
    /**
     * Shared across instances; each sort thread builds a separate list and, if it is still the
     * latest, assigns it whole here before LOAD_ROWS makes loadRows read it on the handler thread.
     */
    public static List<recordDataGroup> allRecordData = new ArrayList<>();
    /**
     * Written by the selection listener each time a card gains focus, so getSelectVideo returns
     * the URL of the last focused card, or the empty string before any selection.
     */
    public static String selectVideo = "";
    /**
     * The thread constructor overwrites this with labels such as "Descending"; UPDATE_LIST re-runs
     * whatever label is stored, and a label that run's switch does not match keeps the current
     * allRecordData and only reloads the rows.
     */
    public static String CurrentSortKind = "SORT_BY_DESCENDING";
    /**
     * Set false only when checkIsHaveStoreDevice finds no volume; loadRows reads it to avoid a
     * second dialog on an empty list.
     */
    static boolean isHaveStoreDevice = true;
    // The sort thread started last; only its list is kept and shown.
    private static volatile Thread lastSortThread;
    /**
     * Both counts are reassigned in loadRows before use, to the number of groups and to each
     * group's sample count.
     */
    private int NUM_ROWS = 6;
    private int NUM_COLS = 15;
    /**
     * Codes 0 to 5 equal the positions in the sort dialog and the indexes of sortOptionListLetter;
     * LOAD_ROWS and UPDATE_LIST carry no sort of their own.
     */
    final int SORT_BY_ALL = 0;
    final int SORT_BY_DESCENDING = 1;
    final int SORT_BY_ASCENDING = 2;
    final int SORT_BY_A_Z = 3;
    final int SORT_BY_Z_A = 4;
    final int SORT_BY_CHANNEL = 5;
    final int LOAD_ROWS = 6;
    final int UPDATE_LIST = 7;
    private Drawable mDefaultBackground;
    private BackgroundManager mBackgroundManager;
    private DisplayMetrics mMetrics;
    private Timer mBackgroundTimer;
    private String mBackgroundUri;

    /**
     * Built in onActivityCreated from string resources, in the same order as the sort codes, so
     * list position i sends code i.
     */
    private String[] sortOptionListLetter;


    public MainFragment() {
    }

    public static String getSelectVideo() {
        return selectVideo;
    }

    /**
     * Instance method writing a static field, so every fragment instance shares the stored URL; it
     * returns its argument unchanged.
     */
    public String setSelectVideo(String videoUrl) {
        selectVideo = videoUrl;
        return videoUrl;
    }

    /**
     * Entry point for other code to re-run the current sort; Handler.sendEmptyMessage may be
     * called from any thread, and the sort thread is then started from the handler's thread.
     */
    public String updateList() {
        handler.sendEmptyMessage(UPDATE_LIST);     //Call loadRows method ( sync ) after task finished
        return "";
    }

    /**
     * Rebuilt from scratch on each checkIsHaveStoreDevice call; the shown code reads only its
     * size.
     */
    public List<recordSaveDevice> recordSaveDeviceList = new ArrayList<recordSaveDevice>();

    /**
     * Lists storage volumes through reflection and keeps every one whose path lacks "emulated",
     * then adds /mnt entries named net1 to net6. An empty result clears isHaveStoreDevice and
     * shows an info dialog. If any reflective lookup or call throws, the method returns at once,
     * skipping the /mnt scan and leaving the flag as it was.
     */
    private void checkIsHaveStoreDevice(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            recordSaveDeviceList.clear();
            // The volume methods are resolved by name at run time, so a missing method or failed
            // invoke lands in the catch below rather than failing at compile time.
            Class<?> c = Class.forName("android.os.storage.StorageVolume");
            Method m1 = storageManager.getClass().getMethod("getVolumeList");
            Method m2 = c.getMethod("getPath");
            Object result = m1.invoke(storageManager);
            int l = Array.getLength(result);
            Method m3 = c.getMethod("getUserLabel");

            for (int i = 0; i < l; i++) {
                Object o = Array.get(result, i);
                String userLabel = (String) m3.invoke(o);
                String internalPath = (String) m2.invoke(o);
                // The save path keeps the last path segment with its slash, e.g.
                // "/storage/ABCD-1234" gives "/mnt/media_rw/ABCD-1234".
                String savePath = "/mnt/media_rw" + internalPath.substring(internalPath.lastIndexOf("/"));
                // Volumes whose path contains "emulated" are skipped, so only the other volumes
                // count as a storage device.
                boolean isEmulated = internalPath.contains("emulated");
                if (!isEmulated) {
                    recordSaveDeviceList.add(new recordSaveDevice(userLabel, internalPath, savePath));
                }
            }
        } catch (Exception e) {
            // Leaving here skips both the /mnt scan and the empty-list dialog.
            return;
        }
        try {
            String mntsPath = "/mnt";
            String netDevicePath = "";

            File file = new File(mntsPath);
            if (file.exists()) {
                File[] files = file.listFiles();
                // If listFiles returns null, reading its length throws; the catch below then adds
                // no network entries and the method carries on.
                int size = files.length;

                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        netDevicePath = files[i].getPath();
                        String userLabel = files[i].getName();

                        if (new File(netDevicePath).exists()) {
                            // Only these six exact, case-sensitive names are accepted; "net7" or
                            // "Net1" are skipped.
                            if (userLabel.equals("net1") || userLabel.equals("net2") || userLabel.equals("net3") || userLabel.equals("net4") || userLabel.equals("net5") || userLabel.equals("net6")) {
                                // Rebuilt as "/mnt/" plus the entry name, e.g. "/mnt/net3".
                                netDevicePath = mntsPath + "/" + userLabel;
                                String savePath = "/mnt/" + netDevicePath.substring(netDevicePath.lastIndexOf("/"));
                                recordSaveDeviceList.add(new recordSaveDevice(userLabel, netDevicePath, savePath));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
        // Reset before the check so a later call that finds a device clears an earlier false.
        isHaveStoreDevice = true;
        try {
            //Handle if no storage device
            if (recordSaveDeviceList.size() == 0) {
                isHaveStoreDevice = false;
                // getString throws if the fragment is no longer attached; that exception is
                // swallowed, so no dialog appears then.
                informationDialog(getString(R.string.dialog_info_type), getString(R.string.no_external_storage));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a new translucent dialog from a custom layout with the given title and message each
     * time it is called; its OK button dismisses it, and nothing else keeps a reference to it.
     */
    private void informationDialog(String typeDialog, String infoDisplay) {
        Dialog informationDialog = new Dialog(getContext(), R.style.Translucent_NoTitle);
        View show = LayoutInflater.from(getContext()).inflate(R.layout.info_dialog_new, null);
        TextView displayInfoNew = show.findViewById(R.id.displayNew);
        TextView titleText = show.findViewById(R.id.titleTextNew);
        Button btOk = show.findViewById(R.id.info_dialog_ok_new);
        displayInfoNew.setText(infoDisplay);
        titleText.setText(typeDialog);

        btOk.setOnClickListener(v -> {
            if (informationDialog != null) {
                informationDialog.dismiss(); // close the information dialog
            }

        });

        informationDialog.setContentView(show);
        informationDialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The labels must exist before the search button can open the sort dialog, so they are
        // built before the listeners are set up.
        super.onActivityCreated(savedInstanceState);
        sortOptionListLetter = new String[]{getString(R.string.all), getString(R.string.descending), getString(R.string.ascending), getString(R.string.a_to_z), getString(R.string.z_to_a), getString(R.string.channel)};
        prepareBackgroundManager();
        setupUIElements();
        setupEventListeners();
        // The message is handled only after this method returns, because the handler runs on this
        // same thread. checkIsHaveStoreDevice therefore sets isHaveStoreDevice before loadRows can
        // read it.
        handler.sendEmptyMessage(SORT_BY_DESCENDING);                               // load list data first
        checkIsHaveStoreDevice(getContext());                                    //check devices have been connected
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     * Every loadRows call and every sort-thread start happens there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SORT_BY_ALL:
                    new recordFilesSortDisplayThread("All").start();
                    break;
                case SORT_BY_DESCENDING:
                    new recordFilesSortDisplayThread("Descending").start();
                    break;
                case SORT_BY_ASCENDING:
                    new recordFilesSortDisplayThread("Ascending").start();
                    break;
                case SORT_BY_A_Z:
                    new recordFilesSortDisplayThread("A-Z").start();
                    break;
                case SORT_BY_Z_A:
                    new recordFilesSortDisplayThread("Z-A").start();
                    break;
                case SORT_BY_CHANNEL:
                    new recordFilesSortDisplayThread("Channel").start();
                    break;
                case LOAD_ROWS:
                    loadRows(allRecordData);
                    break;
                case UPDATE_LIST:
                    // Falls through into default, which only breaks.
                    new recordFilesSortDisplayThread(CurrentSortKind).start();
                default:
                    break;
            }
        }
    };

    /**
     * Builds one ListRow per group, with header id equal to the group index and cards from a
     * single shared CardPresenter, then replaces the whole adapter. For groups "A" with three
     * samples and "B" with one, it builds two rows of three and one cards, with headers 0 and 1.
     * If any step throws, a toast appears and the old adapter stays.
     */
    private void loadRows(List<recordDataGroup> AllData) { //Adapter
        try {
            NUM_ROWS = AllData.size();
            // When no storage device was found, the earlier dialog already explains the empty
            // list, so this one is shown only when a device exists but nothing loaded.
            if (NUM_ROWS == 0 && isHaveStoreDevice == true) {
                informationDialog(getString(R.string.dialog_info_type), getString(R.string.no_set_storage_device));
            }
            HeaderItem header;
            ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
            CardPresenter cardPresenter = new CardPresenter();
            for (int i = 0; i < NUM_ROWS; i++) {
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
                NUM_COLS = AllData.get(i).samples.size();
                for (int z = 0; z < NUM_COLS; z++) {
                    listRowAdapter.add(AllData.get(i).samples.get(z));
                }
                header = new HeaderItem(i, AllData.get(i).groupName);
                rowsAdapter.add(new ListRow(header, listRowAdapter));
            }

            // Display data in VerticalGridView
            setAdapter(rowsAdapter);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "loading list error!！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Linear search by name using the null-tolerant areEqual; on a miss it appends a new empty
     * group and returns it. Groups therefore appear in first-seen order until a sort reorders
     * them, and each name occurs at most once.
     */
    private recordDataGroup getGroup(String keyName, List<recordDataGroup> tempAllData) {
        int size = tempAllData.size();
        for (int i = 0; i < size; i++) {
            if (areEqual(keyName, tempAllData.get(i).groupName)) {
                return tempAllData.get(i);
            }
        }

        recordDataGroup recordDataGroup = new recordDataGroup(keyName);
        tempAllData.add(recordDataGroup);
        return recordDataGroup;
    }

    private void prepareBackgroundManager() {

        // The manager is attached to the activity window before any drawable is set.
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());

        mDefaultBackground = ContextCompat.getDrawable(getContext(), R.drawable.main_menu_bg);

        mMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        mBackgroundManager.setDrawable(mDefaultBackground);

    }

    private void setupUIElements() {
        setTitle(getString(R.string.browse_title));

        // When headers are enabled
        setHeadersState(HEADERS_ENABLED);

        // Is header expand and collapsed
        setHeadersTransitionOnBackEnabled(true);
        // Brand and search colors come from color resources through ContextCompat.
        setBrandColor(ContextCompat.getColor(getContext(), R.color.fastlane_background));
        setSearchAffordanceColor(ContextCompat.getColor(getContext(), R.color.search_opaque));

    }

    /**
     * The search button is reused to open the sort dialog; exceptions while opening it, such as
     * getString on a detached fragment, are ignored.
     */
    private void setupEventListeners() {
        setOnSearchClickedListener(view -> {
            try {
                sortOptionListDialog(getActivity(), getString(R.string.sort_by), sortOptionListLetter);     //Show selection dialog of sorted file
            } catch (Exception ignored) {

            }
        });

        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    private void updateBackground(String uri) {
        // Cancelling ends the one-shot Timer's thread.
        mBackgroundTimer.cancel();
    }

    /**
     * Cancels any earlier timer first, so at most one UpdateBackgroundTask is pending. The new one
     * fires once, 100 ms later.
     */
    private void startBackgroundTimer() {
        if (null != mBackgroundTimer) {
            mBackgroundTimer.cancel();
        }
        mBackgroundTimer = new Timer();
        mBackgroundTimer.schedule(new UpdateBackgroundTask(), BACKGROUND_UPDATE_DELAY);
    }

    /**
     * Movie items launch PlayerActivity with the item's video URL as intent data. String items
     * either open the error screen or are shown as a toast.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof Movie) {
                Movie movie = (Movie) item;
                Log.d(TAG, "Item: " + item.toString());
                Xtv.playerType = 4;
                Uri uri = Uri.parse(movie.getVideoUrl());
                Intent intent = new Intent(getActivity(), PlayerActivity.class);

                intent.putExtra("prefer_extension_decoders", true);

                intent.setAction("androidx.media3.demo.main.action.VIEW");
                intent.setData(uri);
                startActivity(intent);
            } else if (item instanceof String) {
                // A string containing the error_fragment resource text opens BrowseErrorActivity;
                // any other string is only toasted.
                if (((String) item).contains(getString(R.string.error_fragment))) {
                    Intent intent = new Intent(getActivity(), BrowseErrorActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), ((String) item), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    /**
     * Each focused card resets the background to the default drawable and stores its URL for
     * getSelectVideo.
     */
    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof Movie) {
                mBackgroundManager.setDrawable(mDefaultBackground);
                setSelectVideo(((Movie) item).getVideoUrl());
            }
        }
    }


    /**
     * Runs on the Timer's own thread, so it posts to the handler to do its work on the handler's
     * thread.
     */
    private class UpdateBackgroundTask extends TimerTask {

        @Override
        public void run() {
            handler.post(() -> updateBackground(mBackgroundUri));
        }
    }

    // sorted files sort by ALL
    private List<recordDataGroup> sortByAll() {
        // Puts every non-directory file in the save directory into one group named "All", newest
        // first. If listFiles returns null, the swallowed exception happens after the group is
        // made, so the result is a single empty "All" row.
        List<recordDataGroup> groupListAll = new ArrayList<>();
        List<Movie> groupListMovie = new ArrayList<>();
        try {
            String cachePath = MenuMainActivity.app.readRecordSavePath();
            String cachePathRestore = cachePath + "/";

            File fileRestore = new File(cachePath);
            File restoreIsExisting = new File(cachePathRestore);
            if (!restoreIsExisting.exists()) {
                // The path with a trailing slash names the same directory, so after mkdirs the
                // exists check below normally succeeds.
                restoreIsExisting.mkdirs();
            }

            if (fileRestore.exists()) {
                File recordFiles[] = fileRestore.listFiles();
                recordDataGroup recordDataGroup;

                recordDataGroup = getGroup("All", groupListAll);
                int size = recordFiles.length;
                for (int j = 0; j < size; j++) {
                    File recordFile = recordFiles[j];
                    if (recordFile.exists()) {
                        if (!recordFile.isDirectory()) {
                            //  openfile list
                            String name = recordFile.getName();
                            String studio = getFileLastModifiedTime(recordFile);
                            String cachePathDir = recordFile.getPath();
                            String videoUrlsave = cachePathRestore + name;

                            // The id is the file's index in the listing, so it is unique within
                            // one pass, with gaps where directories were skipped.
                            Movie movie = new Movie(j, name, cachePathDir, studio, "", "", "", videoUrlsave);

                            groupListMovie.add(movie);
                        }
                    }

                }
                // addAll copies the references into the group, so clearing the scratch list
                // afterwards leaves the group intact.
                recordDataGroup.samples.addAll(groupListMovie);
                groupListMovie.clear();
                fileTimeDescending(groupListAll);
            } else {
                // This runs on the worker thread, and a Toast must be shown from a Looper thread,
                // hence the post.
                handler.post(() -> Toast.makeText(getActivity(), "no video found!！", Toast.LENGTH_LONG).show());
            }
        } catch (Exception ex) {
        }
        return groupListAll;
    }

    // sorted files sort by Descending
    private List<recordDataGroup> sortByDescending() {
        // Groups files by their "yyyy-MM-dd" modification day and orders the days newest first,
        // then orders each day's files newest first. Unlike the other modes, it creates no
        // directory, so a missing directory leads straight to the toast.
        List<recordDataGroup> groupListDescending = new ArrayList<>();
        try {
            String cachePath = MenuMainActivity.app.readRecordSavePath();
            String cachePathRestore = cachePath + "/";

            File fileRestore = new File(cachePath);
            if (fileRestore.exists()) {
                File recordFiles[] = fileRestore.listFiles();

                int size = recordFiles.length;
                for (int j = 0; j < size; j++) {
                    File recordFile = recordFiles[j];
                    if (recordFile.exists()) {
                        if (!recordFile.isDirectory()) {
                            //  openfile list
                            String name = recordFile.getName();
                            String studio = getFileLastModifiedTime(recordFile);
                            String cachePathDir = recordFile.getPath();
                            String videoUrlsave = cachePathRestore + name;

                            Movie movie = new Movie(j, name, cachePathDir, studio, "", "", "", videoUrlsave);

                            String fileName = getFileDate(recordFile);

                            // Files from the same day share one group, because getGroup returns
                            // the existing group for an equal day string.
                            getGroup(fileName, groupListDescending).samples.add(movie);
                        }
                    }

                }

                groupNameDescending(groupListDescending);  // descending by file modified day
                fileTimeDescending(groupListDescending);   // descending by file modified time
            } else {
                handler.post(() -> Toast.makeText(getActivity(), "no video found!！", Toast.LENGTH_LONG).show());
            }
        } catch (Exception ex) {
        }
        return groupListDescending;
    }

    // sorted files sort by Ascending
    private List<recordDataGroup> sortByAscending() {
        // Same day grouping as the descending mode, but both the days and the files within each
        // day run oldest first.
        List<recordDataGroup> groupListAscending = new ArrayList<>();
        try {
            String cachePath = MenuMainActivity.app.readRecordSavePath();
            String cachePathRestore = cachePath + "/";

            File fileRestore = new File(cachePath);
            File restoreIsExisting = new File(cachePathRestore);
            if (!restoreIsExisting.exists()) {
                restoreIsExisting.mkdirs();
            }

            if (fileRestore.exists()) {
                File recordFiles[] = fileRestore.listFiles();

                int size = recordFiles.length;
                for (int j = 0; j < size; j++) {
                    File recordFile = recordFiles[j];
                    if (recordFile.exists()) {
                        if (!recordFile.isDirectory()) {
                            //  openfile list
                            String name = recordFile.getName();
                            String studio = getFileLastModifiedTime(recordFile);
                            String cachePathDir = recordFile.getPath();
                            String videoUrlsave = cachePathRestore + name;
                            String fileName = getFileDate(recordFile);

                            Movie movie = new Movie(j, name, cachePathDir, studio, "", "", "", videoUrlsave);

                            getGroup(fileName, groupListAscending).samples.add(movie);
                        }
                    }
                }
                groupNameAscending(groupListAscending);  // ascending by file modified day
                fileTimeAscending(groupListAscending);   // ascending by file modified time
            } else {
                handler.post(() -> Toast.makeText(getActivity(), "no video found!！", Toast.LENGTH_LONG).show());
            }
        } catch (Exception ex) {
        }
        return groupListAscending;
    }

    // sorted files sort by A-Z
    private List<recordDataGroup> sortByAZ() {
        // Makes 26 passes over the listing, one per letter from a to z, and matches each file's
        // first character without regard to case. The loop order already yields rows A to Z, so no
        // later sort is needed. Within a row, files keep listing order. Names starting with a
        // digit, symbol or non-ASCII letter fall into no row.
        List<recordDataGroup> groupListAZ = new ArrayList<>();
        List<Movie> groupListMovie = new ArrayList<>();
        try {
            String cachePath = MenuMainActivity.app.readRecordSavePath();
            String cachePathRestore = cachePath + "/";

            File fileRestore = new File(cachePath);
            File restoreIsExisting = new File(cachePathRestore);
            if (!restoreIsExisting.exists()) {
                restoreIsExisting.mkdirs();
            }

            if (fileRestore.exists()) {
                File recordFiles[] = fileRestore.listFiles();
                for (char letter = 'a'; letter <= 'z'; letter++) {
                    boolean isFound = false;
                    groupListMovie.clear();
                    int size = recordFiles.length;
                    for (int j = 0; j < size; j++) {
                        File recordFile = recordFiles[j];
                        if (recordFile.exists()) {
                            if (!recordFile.isDirectory()) {
                                //  openfile list
                                String namePath = recordFile.getName();
                                String studio = getFileLastModifiedTime(recordFile);
                                String cachePathDir = recordFile.getPath();
                                String videoUrlsave = cachePathRestore + namePath;
                                String alphabetOfFile = namePath.substring(0, 1);


                                // For example, "news_1.ts" has first character "n", which matches
                                // letter 'n' and goes to row "N".
                                if (String.valueOf(letter).equalsIgnoreCase(alphabetOfFile)) {
                                    Movie movie = new Movie(j, namePath, cachePathDir, studio, "", "", "", videoUrlsave);
                                    groupListMovie.add(movie);
                                    isFound = true;
                                }
                            }
                        }
                    }
                    if (isFound) {
                        // Each pass uses a new letter, so getGroup always appends a new group
                        // here; addAll copies the references before the next pass clears the
                        // scratch list.
                        getGroup(String.valueOf(letter).toUpperCase(), groupListAZ).samples.addAll(groupListMovie);
                    }

                }
            } else {
                handler.post(() -> Toast.makeText(getActivity(), "no video found!！", Toast.LENGTH_LONG).show());
            }
        } catch (Exception ex) {
        }
        return groupListAZ;
    }

    // sorted files sort by Z-A
    private List<recordDataGroup> sortByZA() {
        // Mirror of the A-Z mode with the letter loop running from z down to a, so rows appear Z
        // first.
        List<recordDataGroup> groupListAZ = new ArrayList<>();
        List<Movie> groupListMovie = new ArrayList<>();
        try {
            String cachePath = MenuMainActivity.app.readRecordSavePath();
            String cachePathRestore = cachePath + "/";

            File fileRestore = new File(cachePath);
            File restoreIsExisting = new File(cachePathRestore);
            if (!restoreIsExisting.exists()) {
                restoreIsExisting.mkdirs();
            }

            if (fileRestore.exists()) {
                File recordFiles[] = fileRestore.listFiles();
                for (char letter = 'z'; letter >= 'a'; letter--) {
                    boolean isFound = false;
                    groupListMovie.clear();
                    int size = recordFiles.length;
                    for (int j = 0; j < size; j++) {
                        File recordFile = recordFiles[j];
                        if (recordFile.exists()) {
                            if (!recordFile.isDirectory()) {
                                //  openfile list
                                String namePath = recordFile.getName();
                                String studio = getFileLastModifiedTime(recordFile);
                                String cachePathDir = recordFile.getPath();
                                String videoUrlsave = cachePathRestore + namePath;
                                String alphabetOfFile = namePath.substring(0, 1);


                                if (String.valueOf(letter).equalsIgnoreCase(alphabetOfFile)) {
                                    Movie movie = new Movie(j, namePath, cachePathDir, studio, "", "", "", videoUrlsave);
                                    groupListMovie.add(movie);
                                    isFound = true;
                                }
                            }
                        }
                    }
                    if (isFound) {
                        getGroup(String.valueOf(letter).toUpperCase(), groupListAZ).samples.addAll(groupListMovie);
                    }

                }
            } else {
                handler.post(() -> Toast.makeText(getActivity(), "no video found!！", Toast.LENGTH_LONG).show());
            }
        } catch (Exception ex) {
        }
        return groupListAZ;
    }

    // sorted files sort by Channel
    private List<recordDataGroup> sortByChannel() {
        // Groups files by the part of the name before the last underscore, e.g.
        // "ChannelOne_0012.ts" goes to "ChannelOne". Groups are ordered by name ascending and
        // files within them newest first. A name with no underscore is used whole, extension
        // included.
        List<recordDataGroup> groupListChannel = new ArrayList<>();
        List<Movie> groupListMovie = new ArrayList<>();
        try {
            String cachePath = MenuMainActivity.app.readRecordSavePath();
            String cachePathRestore = cachePath + "/";

            File fileRestore = new File(cachePath);
            File restoreIsExisting = new File(cachePathRestore);
            if (!restoreIsExisting.exists()) {
                restoreIsExisting.mkdirs();
            }

            if (fileRestore.exists()) {
                File recordFiles[] = fileRestore.listFiles();
                int size = recordFiles.length;
                for (int j = 0; j < size; j++) {
                    File recordFile = recordFiles[j];
                    if (recordFile.exists()) {
                        if (!recordFile.isDirectory()) {
                            //  openfile list
                            String name = recordFile.getName();
                            String studio = getFileLastModifiedTime(recordFile);
                            String cachePathDir = recordFile.getPath();
                            String videoUrlsave = cachePathRestore + name;

                            Movie movie = new Movie(j, name, cachePathDir, studio, "", "", "", videoUrlsave);

                            groupListMovie.add(movie);

                            int index = name.lastIndexOf("_");
                            if (index != -1) {
                                name = name.substring(0, index);
                            }
                            // Keys longer than 20 characters become their first 20 plus "..", so
                            // two names that differ only after character 20 share one group.
                            if (name.length() > 20) {
                                name = name.substring(0, 20) + "..";
                            }

                            // The scratch list holds just this one movie here; it is cleared right
                            // after so the next file starts empty.
                            getGroup(name, groupListChannel).samples.addAll(groupListMovie);

                            groupListMovie.clear();
                        }
                    }
                }
                groupNameAscending(groupListChannel);  // ascending by channel name
                fileTimeDescending(groupListChannel);   // descending by file modified time
            } else {
                handler.post(() -> Toast.makeText(getActivity(), "no video found!！", Toast.LENGTH_LONG).show());
            }
        } catch (Exception ex) {
        }
        return groupListChannel;
    }

    // implement threading
    private class recordFilesSortDisplayThread extends Thread {
        private String type;

        public recordFilesSortDisplayThread(String type) {
            this.type = type;
            CurrentSortKind = type;
            lastSortThread = this;
        }

        @Override
        public void run() {
            // Defaults to the current list, so a label the switch does not match reloads the
            // existing data.
            List<recordDataGroup> sorted = allRecordData;
            switch (type) {
                case "All":
                    // allRecordData is replaced whole on this worker thread and read on the
                    // handler thread after LOAD_ROWS. If two sorts overlap, the one started last
                    // decides what is shown.
                    sorted = sortByAll();
                    break;
                case "Descending":
                    sorted = sortByDescending();
                    break;
                case "Ascending":
                    sorted = sortByAscending();
                    break;
                case "A-Z":
                    sorted = sortByAZ();
                    break;
                case "Z-A":
                    sorted = sortByZA();
                    break;
                case "Channel":
                    sorted = sortByChannel();
                    break;
            }
            // This is posted even when the sort failed, so loadRows always runs with whatever list
            // came back, possibly an empty one. A sort that a later one replaced is dropped.
            if (lastSortThread == this) {
                allRecordData = sorted;
                handler.sendEmptyMessage(LOAD_ROWS);     //Call loadRows method ( sync ) after task finished
            }
        }
    }

    // The class of list group
    private class recordDataGroup {
        public final String groupName;
        public final List<Movie> samples;

        public recordDataGroup(String groupName) {
            this.groupName = groupName;
            this.samples = new ArrayList<>();
        }
    }

    /**
     * The dialog is shown once before its window content is replaced, because an AlertDialog
     * installs its own content on first show; the custom full-screen list then stays for the
     * second show. A tap sends the message code equal to the row position and closes the dialog.
     */
    private void sortOptionListDialog(Context context, String dialogTitle, String[] customize) {
        AlertDialog sortOptionListDialog;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.CustomDialog1);
        sortOptionListDialog = dialogBuilder.create();
        sortOptionListDialog.show();
        View listDialog = LayoutInflater.from(context).inflate(R.layout.sort_condition_list, null);

        TextView sortTitle = listDialog.findViewById(R.id.title_sort);
        ListView dialogSortList = listDialog.findViewById(R.id.sort_list_dialog);

        sortTitle.setText(dialogTitle);

        ArrayAdapter<String> adapterSorted = new ArrayAdapter<String>(context, R.layout.sort_list_item, R.id.sort_list_item_tv, customize);
        dialogSortList.setAdapter(adapterSorted);

        dialogSortList.setOnItemClickListener((parent, view, position, id) -> {
            switch (position) {
                case 0:
                    handler.sendEmptyMessage(SORT_BY_ALL);
                    break;
                case 1:
                    handler.sendEmptyMessage(SORT_BY_DESCENDING);
                    break;
                case 2:
                    handler.sendEmptyMessage(SORT_BY_ASCENDING);
                    break;
                case 3:
                    handler.sendEmptyMessage(SORT_BY_A_Z);
                    break;
                case 4:
                    handler.sendEmptyMessage(SORT_BY_Z_A);
                    break;
                case 5:
                    handler.sendEmptyMessage(SORT_BY_CHANNEL);
                    break;
            }
            sortOptionListDialog.dismiss();
        });
        sortOptionListDialog.getWindow().setContentView(listDialog);
        WindowManager.LayoutParams sortWMPP = sortOptionListDialog.getWindow().getAttributes();
        // Full width and height, with padding removed below, make the list fill the screen.
        sortWMPP.height = WindowManager.LayoutParams.MATCH_PARENT;
        sortWMPP.width = WindowManager.LayoutParams.MATCH_PARENT;

        sortOptionListDialog.getWindow().setAttributes(sortWMPP);
        sortOptionListDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        sortOptionListDialog.show();
    }

    /**
     * Orders groups by name in reverse String.compareTo order; for "yyyy-MM-dd" names this puts
     * the newest day first, since that format is fixed-width and zero-padded. An empty list is
     * left untouched.
     */
    private void groupNameDescending(List<recordDataGroup> groupList) {
        Comparator<recordDataGroup> groupNameOrder = (o1, o2) -> {
            // Descending
            return o2.groupName.compareTo(o1.groupName);
        };

        int groupListSize = groupList.size();
        for (int y = 0; y < groupListSize; y++) {
            Collections.sort(groupList, groupNameOrder);
        }
    }

    /**
     * Sorts each group's samples by their getStudio strings, in reverse. The sort routines pass
     * the "yyyy-MM-dd HH:mm:ss" time as that value, and its fixed-width, 24-hour fields make
     * string order equal time order. Collections.sort is stable, so equal times keep listing
     * order.
     */
    private void fileTimeDescending(List<recordDataGroup> groupList) {
        Comparator<Movie> fileTimeOrder = (o1, o2) -> {
            // Descending
            return o2.getStudio().compareTo(o1.getStudio());
        };
        int groupListSize = groupList.size();
        for (int y = 0; y < groupListSize; y++) {

            Collections.sort(groupList.get(y).samples, fileTimeOrder);
        }
    }

    /**
     * Orders groups by name with String.compareTo, which compares UTF-16 code units, so uppercase
     * names sort before lowercase ones.
     */
    private void groupNameAscending(List<recordDataGroup> groupList) {
        Comparator<recordDataGroup> groupNameOrder = (o1, o2) -> {
            // Ascending
            return o1.groupName.compareTo(o2.groupName);
        };
        int groupListSize = groupList.size();
        for (int y = 0; y < groupListSize; y++) {
            Collections.sort(groupList, groupNameOrder);
        }
    }

    /**
     * Ascending counterpart of fileTimeDescending, oldest time first within each group.
     */
    private void fileTimeAscending(List<recordDataGroup> groupList) {
        Comparator<Movie> fileTimeOrder = (o1, o2) -> {
            // Ascending
            return o1.getStudio().compareTo(o2.getStudio());
        };
        int groupListSize = groupList.size();
        for (int y = 0; y < groupListSize; y++) {
            Collections.sort(groupList.get(y).samples, fileTimeOrder);
        }
    }

    /**
     * Formats the modification time in the default time zone; HH is the 24-hour field, which keeps
     * string comparison in time order across noon.
     */
    private String getFileLastModifiedTime(File file) {
        Calendar cal = Calendar.getInstance();
        long time = file.lastModified();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cal.setTimeInMillis(time);

        return formatter.format(cal.getTime());
    }

    /**
     * Day-only form of the modification time, used as the group key, so every file modified on the
     * same local day lands in the same group.
     */
    private String getFileDate(File file) {
        Calendar cal = Calendar.getInstance();
        long time = file.lastModified();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        cal.setTimeInMillis(time);
        return formatter.format(cal.getTime());
    }

    /**
     * Null-tolerant equality: two nulls are equal, and a null never equals a non-null value.
     */
    public boolean areEqual(Object first, Object second) {
        return (first == null) ? (second == null) : first.equals(second);
    }

    // The class of save device information
    private class recordSaveDevice {
        public String userLabel;
        public String internalPath;
        public String savePath;

        public recordSaveDevice(String userLabel, String internalPath, String savePath) {
            super();
            this.userLabel = userLabel;
            this.internalPath = internalPath;
            this.savePath = savePath;
        }
    }
}
