/*
 * Robolectric tests that drive the guide the way the box does. Each test writes epg.json into the
 * app's external files folder, opens EpgActivity through the launcher's button, and sends key down
 * and up through the activity. It then renders the EPG view into a bitmap and checks the text
 * views, the selected event, toasts, started intents and pixel colours in fixed row bands. Native
 * graphics mode makes the drawing produce real pixels. Programmes are placed around base, the
 * clock at construction, so "now" stays inside P0.0 while a test runs.
 */
package demo.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.phantomtv.R;
import com.sun.net.httpserver.HttpServer;

import demo.PlayerActivity;
import demo.Xtv;
import demo.epg.EPG;
import demo.epg.EPGData;
import demo.epg.domain.EPGChannel;
import demo.epg.domain.EPGEvent;
import demo.epg.misc.girdEpgKeyPlayTv;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EpgActivityTest {
    /**
     * One hour in milliseconds, the length of every programme writeGuide makes.
     */
    private static final long HOUR = 3600_000L;
    // Rows on screen while the grid is not scrolled down: time bar 50 px, then 80 px rows 4 px apart.
    private static final int ROW_TOP = 54, ROW_STEP = 84, ROW_HEIGHT = 80, COLUMN = 324;

    // P0.0 runs from half an hour before the test to half an hour after, so it stays current.
    private final long base = System.currentTimeMillis() - HOUR / 2;
    /**
     * Xtv.stbModel is static and one test changes it, so the starting value is kept here and put
     * back after each test.
     */
    private final String model = Xtv.stbModel;
    private ActivityController<EpgActivity> controller;
    private EpgActivity activity;
    private EPG epg;

    @After
    public void restoreModel() {
        Xtv.stbModel = model;
    }

    // Hour-long programmes from 36 hours back to 36 hours ahead; odd channels start 20 minutes later.
    // Channel 1 keeps an archive and its programme two hours back has no id.
    private void writeGuide(int channels, String logo) throws Exception {
        // Example: c = 1 and k = 0 give start = base + 20 min, so P1.0 runs from 10 minutes before
        // the test to 50 minutes after it. Each channel gets 72 programmes, from k = -36 to 35.
        JSONArray list = new JSONArray();
        for (int c = 0; c < channels; c++) {
            JSONArray programmes = new JSONArray();
            for (int k = -36; k < 36; k++) {
                long start = base + k * HOUR + c % 2 * 20 * 60_000L;
                programmes.put(new JSONObject().put("id", c == 0 && k == -2 ? "" : c + "." + k).put("title", "P" + c + "." + k)
                        .put("description", "About P" + c + "." + k).put("start", start).put("end", start + HOUR));
            }
            list.put(new JSONObject().put("name", "Channel " + (c + 1)).put("number", String.valueOf(c + 1))
                    .put("logo", c == 0 ? logo : "").put("archive", c == 0 ? 1 : 0)
                    .put("url", "http://localhost/ch" + (c + 1) + ".ts").put("programmes", programmes));
        }
        write(new JSONObject().put("channels", list).toString());
    }

    private void write(String json) throws Exception {
        // The same path readGuide reads, so the activity opened next finds this guide.
        Files.write(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "epg.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    // As the app opens the guide: from the launcher's button.
    private void open() {
        // setup runs create, start and resume, so the launcher's click listener is in place.
        MenuMainActivity menu = Robolectric.buildActivity(MenuMainActivity.class).setup().get();
        menu.findViewById(R.id.guide_button).performClick();
        // The activity is built from the intent the launcher actually started, so the guide opens
        // exactly as it would from the menu.
        controller = Robolectric.buildActivity(EpgActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        took(controller.get());
    }

    private void took(EpgActivity guide) {
        activity = guide;
        epg = activity.findViewById(R.id.epg);
        // Lets the runnable posted in onCreate run, so the first selection exists before any test
        // checks it.
        frame();
    }

    private Bitmap frame() {
        // Runs whatever is queued on the main looper, such as the activity's posted first
        // selection or the view's own posts.
        shadowOf(Looper.getMainLooper()).idle();
        draw(); // the view takes the scroll that a selection asked for while it draws
        return draw();
    }

    private Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(epg.getWidth(), epg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the view's scroll makes the bitmap show the visible part of the grid, with
        // (0, 0) at the view's top-left on screen.
        canvas.translate(-epg.getScrollX(), -epg.getScrollY());
        epg.draw(canvas);
        return bitmap;
    }

    private Bitmap press(int keyCode) {
        // Both halves are sent, because the activity acts only in onKeyUp.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return frame();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int color(int id) {
        return activity.getColor(id);
    }

    private int art(int id) {
        // A drawable's top-left pixel serves as its colour signature, so count can find where it
        // was drawn.
        return BitmapFactory.decodeResource(activity.getResources(), id).getPixel(0, 0);
    }

    // Pixels of one colour in a row of the grid, in the channel column or among the programmes.
    private static int count(Bitmap bitmap, int color, int row, boolean column) {
        // Example: row 1 covers y from 138 to 217 (54 + 84 up to 138 + 80, exclusive); column true
        // scans x from 0 to 323, and false scans from 324 to the right edge.
        int n = 0;
        for (int y = ROW_TOP + row * ROW_STEP; y < ROW_TOP + row * ROW_STEP + ROW_HEIGHT; y++) {
            for (int x = column ? 0 : COLUMN; x < (column ? COLUMN : bitmap.getWidth()); x++) {
                n += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void gridDrawsWithTheCurrentProgrammeOfChannelOneSelected() throws Exception {
        writeGuide(3, "");
        open();
        Bitmap screen = frame();

        assertEquals("P0.0", text(R.id.title));
        assertEquals("About P0.0", text(R.id.description));
        assertEquals("Channel 1", text(R.id.channel));
        // The time text ends with P0.0's end, base + HOUR, in the device's local time.
        assertTrue(text(R.id.time).endsWith(" - " + new java.text.SimpleDateFormat("HH:mm").format(base + HOUR)));

        // Only row 0, the first channel, has the selection colour; row 1 shows both the current
        // and the plain programme colours but no selection.
        assertTrue(count(screen, color(R.color.selected_background), 0, false) > 0);
        assertTrue(count(screen, color(R.color.epg_event_layout_background_current), 1, false) > 0);
        assertTrue(count(screen, color(R.color.epg_event_layout_background), 1, false) > 0);
        assertEquals(0, count(screen, color(R.color.selected_background), 1, false));
        // Archive channel: its icon in the column and on its ended programmes; none on channel 2.
        assertTrue(count(screen, art(R.drawable.rtv), 0, true) > 0);
        assertTrue(count(screen, art(R.drawable.rtv), 0, false) > 0);
        assertEquals(0, count(screen, art(R.drawable.rtv), 1, true) + count(screen, art(R.drawable.rtv), 1, false));
        assertTrue(count(screen, art(R.drawable.livetv), 1, true) > 0);
        int line = 0;
        for (int y = 0; y < screen.getHeight(); y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                line += screen.getPixel(x, y) == color(R.color.epg_time_bar) ? 1 : 0;
            }
        }
        // At least as many time-bar pixels as the bitmap is tall, that is a now line spanning the
        // whole height.
        assertTrue(line >= screen.getHeight());
    }

    @Test
    public void aChannelWithNothingOnNowStartsOnItsFirstProgramme() throws Exception {
        // A day ahead, so nothing on this channel is current; missing ids and other optional
        // fields take readGuide's defaults.
        long start = base + 24 * HOUR;
        write(new JSONObject().put("channels", new JSONArray().put(new JSONObject().put("name", "News").put("programmes", new JSONArray()
                .put(new JSONObject().put("title", "Morning").put("start", start).put("end", start + HOUR))
                .put(new JSONObject().put("title", "Noon").put("start", start + HOUR).put("end", start + 2 * HOUR))))).toString());
        open();
        assertEquals("Morning", text(R.id.title));
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Noon", text(R.id.title));
    }

    @Test
    public void endedProgrammesOfArchiveChannelsAreMarkedWhenTheyHaveAnId() throws Exception {
        writeGuide(2, "");
        open();
        // The current P0.0. P0.-1 has ended and has an id, so it is marked. P0.-2 has an empty id,
        // and P0.1 has not ended.
        EPGEvent now = epg.selectedEvent;
        assertEquals(1, now.getPreviousEvent().markArchive());
        assertEquals(0, now.getPreviousEvent().getPreviousEvent().markArchive()); // no id
        assertEquals(0, now.getNextEvent().markArchive());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, epg.selectedEvent.getPreviousEvent().markArchive()); // channel without archive
    }

    @Test
    public void rightAndLeftSelectTheNeighbouringProgrammesAndScroll() throws Exception {
        writeGuide(3, "");
        open();
        int scroll = epg.getScrollX();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("P0.1", text(R.id.title));
        assertEquals("P0.1", epg.selectedEvent.getTitle());
        // Selecting a programme further right is expected to scroll the grid to the right.
        assertTrue(epg.getScrollX() > scroll);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("About P0.-1", text(R.id.description));
        assertTrue(epg.selectedEvent.selected);
        assertFalse(epg.selectedEvent.getNextEvent().selected);
    }

    @Test
    public void upAndDownSelectTheProgrammeAtTheSameTimeAndTellTheHost() throws Exception {
        writeGuide(3, "");
        open();
        List<String> told = new ArrayList<>();
        // Replaces the activity as key listener to record the callbacks, but still forwards OK to
        // the activity.
        epg.setGirdEpgKeyPlayTvClickListener(new girdEpgKeyPlayTv() {
            public void onClickedEvent(EPGEvent event) {
                activity.onClickedEvent(event);
            }

            public void onRemoteControlMoved(int channel) {
                told.add("moved " + channel);
            }

            public void onDisplayedChPos(int first, int last, int channel) {
                told.add(first + " " + last + " " + channel);
            }
        });
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Channel 2", text(R.id.channel));
        assertEquals("P1.0", text(R.id.title)); // it starts 20 minutes after P0.0 and holds its middle
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("P0.0", text(R.id.title));
        // Each vertical move reports the focused channel first, then (1, 1) after down or (0, 0)
        // after up.
        assertEquals(List.of("moved 1", "1 1 1", "moved 0", "0 0 0"), told);
    }

    @Test
    public void guideAndCallPageDownAndUpWithinTheChannels() throws Exception {
        writeGuide(10, "");
        open();
        press(KeyEvent.KEYCODE_GUIDE);
        assertEquals("Channel 8", text(R.id.channel));
        press(KeyEvent.KEYCODE_GUIDE);
        // Pages downwards stop at the last channel rather than wrapping around.
        assertEquals("Channel 10", text(R.id.channel)); // clamped at the last channel
        press(KeyEvent.KEYCODE_GUIDE);
        assertEquals("Channel 10", text(R.id.channel));
        press(KeyEvent.KEYCODE_CALL);
        assertEquals("Channel 4", text(R.id.channel));
        press(KeyEvent.KEYCODE_CALL);
        assertEquals("Channel 3", text(R.id.channel));
        // Paging changes the focused channel but leaves the grid unscrolled.
        assertEquals(0, epg.getScrollY());
    }

    @Test
    public void dayKeysJumpByADayOnlyToDaysWithProgrammes() throws Exception {
        writeGuide(2, "");
        open();
        press(KeyEvent.KEYCODE_F11);
        // One day ahead of P0.0 is k = 24. writeGuide stops at k = 35, so a second day ahead (k =
        // 48) has nothing to land on.
        assertEquals("P0.24", text(R.id.title));
        press(KeyEvent.KEYCODE_F11); // two days ahead has no programme: the jump is rolled back
        assertEquals("P0.24", text(R.id.title));
        press(KeyEvent.KEYCODE_F8); // previous day: not on this model
        assertEquals("P0.24", text(R.id.title));
        Xtv.stbModel = "Xtv Pro";
        press(KeyEvent.KEYCODE_F8);
        assertEquals("P0.0", text(R.id.title));
        press(KeyEvent.KEYCODE_PROG_BLUE);
        // Blue, colour key 4, goes back a day to k = -24.
        assertEquals("P0.-24", text(R.id.title));
        press(KeyEvent.KEYCODE_F10);
        assertEquals("P0.0", text(R.id.title));
        press(KeyEvent.KEYCODE_PROG_BLUE);
        press(KeyEvent.KEYCODE_PROG_YELLOW);
        // Blue followed by yellow, colour key 3, leaves the selection on P0.0.
        assertEquals("P0.0", text(R.id.title));
    }

    @Test
    public void centerPlaysTheFocusedChannelAndHighlightsIt() throws Exception {
        writeGuide(3, "");
        open();
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        Bitmap screen = press(KeyEvent.KEYCODE_DPAD_CENTER);

        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("androidx.media3.demo.main.action.VIEW", play.getAction());
        assertEquals("http://localhost/ch2.ts", play.getDataString());
        // Pure yellow pixels appear in channel 2's column cell (row 1) and none in channel 1's.
        assertTrue(count(screen, 0xFFFFFF00, 1, true) > 0);
        assertEquals(0, count(screen, 0xFFFFFF00, 0, true));
    }

    @Test
    public void recordIsSetOnlyOnProgrammesThatHaveNotStarted() throws Exception {
        writeGuide(2, "");
        open();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // P0.1 starts after now, so the record key is accepted and the host's callback sets the
        // flag and shows the toast.
        Bitmap screen = press(KeyEvent.KEYCODE_MEDIA_RECORD);
        assertTrue(epg.selectedEvent.getTimingRecord());
        assertEquals("Recording set: P0.1", ShadowToast.getTextOfLatestToast());
        assertTrue(count(screen, art(R.drawable.time_record_icon), 0, false) > 0);

        press(KeyEvent.KEYCODE_DPAD_LEFT);
        // Red is colour key 1; on the current P0.0 it is refused and the view's message arrives
        // through onMessageToMainUi.
        press(KeyEvent.KEYCODE_PROG_RED);
        assertFalse(epg.selectedEvent.getTimingRecord());
        assertEquals("we can't  set recording ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remindIsSetOnlyOnProgrammesThatHaveNotStarted() throws Exception {
        writeGuide(2, "");
        open();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        Bitmap screen = press(KeyEvent.KEYCODE_F9);
        assertTrue(epg.selectedEvent.getProgramRemind());
        assertEquals("Reminder set: P0.1", ShadowToast.getTextOfLatestToast());
        assertTrue(count(screen, art(R.drawable.time_remind_icon), 0, false) > 0);

        press(KeyEvent.KEYCODE_DPAD_LEFT);
        // Green is colour key 2, the remind request; on a started programme it is refused.
        press(KeyEvent.KEYCODE_PROG_GREEN);
        assertFalse(epg.selectedEvent.getProgramRemind());
        assertEquals("we can't set remind  ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backRecalculatesAndRedraws() throws Exception {
        writeGuide(2, "");
        open();
        assertFalse(epg.isLayoutRequested());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back is expected to make the view ask for a new layout.
        assertTrue(epg.isLayoutRequested());
    }

    @Test
    public void selectionSurvivesRecreation() throws Exception {
        writeGuide(3, "");
        open();
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // The retained EPGData comes back through getLastNonConfigurationInstance, so the restored
        // selection is one of the guide's own events.
        controller.recreate();
        took(controller.get());
        assertEquals("P1.1", epg.selectedEvent.getTitle());
        assertEquals("P1.1", text(R.id.title));
        // Index 36 is k = 0, because each channel's list starts at k = -36; this is channel 1's
        // P0.0.
        EPGEvent first = epg.selectedEvent.getPreviousChannel().getEvents().get(36);
        assertFalse(first.selected); // channel 1's current programme is no longer highlighted
    }

    @Test
    public void channelLogosLoadThroughPicasso() throws Exception {
        int logo = 0xFFFF00FF;
        Bitmap image = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        image.eraseColor(logo);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        // An HTTP server on loopback, with port 0 so the system picks a free port, serves a solid
        // magenta PNG as the first channel's logo.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/news.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            writeGuide(2, "http://127.0.0.1:" + server.getAddress().getPort() + "/news.png");
            open();
            // Before the image arrives, x = 85 in the middle of row 0's channel cell still shows
            // the livetv placeholder.
            assertEquals(art(R.drawable.livetv), frame().getPixel(85, ROW_TOP + ROW_HEIGHT / 2));
            System.gc(); // the view holds its request while Picasso loads
            long deadline = System.currentTimeMillis() + 10_000;
            // Polls for up to 10 seconds until the logo colour replaces the placeholder.
            while (frame().getPixel(85, ROW_TOP + ROW_HEIGHT / 2) != logo && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // Picasso batches its results
            }
            assertEquals(logo, frame().getPixel(85, ROW_TOP + ROW_HEIGHT / 2));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void publicCallsMoveTheSelection() throws Exception {
        writeGuide(2, "");
        open();
        EPGEvent now = epg.selectedEvent;
        // Keeps the current selection and scrolls so that now is 800 px from the left edge, as the
        // next assertion checks.
        epg.goToMovePosition(false);
        Bitmap screen = frame();
        assertEquals(now, epg.selectedEvent);
        // Now minus two hours at the left edge: the now line 800 px in, at 9000 ms a pixel.
        assertEquals(color(R.color.epg_time_bar), screen.getPixel(801, screen.getHeight() - 1));

        epg.recalculateAndRedraw(now.getNextEvent(), false);
        assertEquals("P0.1", text(R.id.title));
        assertFalse(now.selected);
        epg.selectEvent2(now.getPreviousEvent(), false);
        assertEquals("P0.-1", text(R.id.title));
        int scroll = epg.getScrollX();
        EPGEvent tomorrow = now;
        for (int i = 0; i < 24; i++) {
            tomorrow = tomorrow.getNextEvent();
        }
        // Example: a day is 86 400 000 ms, and at 9000 ms a pixel that is 9600 px, the scroll this
        // jump is expected to add.
        epg.selectEvent3(tomorrow, false);
        frame();
        assertEquals("P0.24", text(R.id.title));
        assertEquals(scroll + 9600, epg.getScrollX()); // a day to the right
        epg.selectEvent(now, false);
        assertTrue(now.selected);
        assertFalse(tomorrow.selected);

        // New data: the programme at the old selection's midpoint is selected.
        EPGChannel news = new EPGChannel(null, "News", "1", "", 0, "");
        news.addEvent("9", base - HOUR, base + 2 * HOUR, "Long news", "");
        epg.setEPGData(new EPGData(Collections.singletonList(news)));
        // The old selection P0.0 has its midpoint at base + 30 min. That lies inside Long news,
        // from base − 1 h to base + 2 h, so Long news is selected.
        epg.updateData();
        assertEquals("Long news", text(R.id.title));
        assertTrue(epg.selectedEvent.selected);
    }

    @Test
    public void missingOrBadGuideLeavesTheGridEmptyWithAMessage() throws Exception {
        // This test writes no epg.json before opening, so reading fails and the guide is empty.
        open();
        assertEquals("No programme guide", ShadowToast.getTextOfLatestToast());
        assertNull(epg.selectedEvent);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("", text(R.id.title));

        // Truncated JSON makes the parser throw, which also leads to an empty guide and the same
        // toast.
        write("{\"channels\":[{\"name\":\"News\"");
        open();
        assertEquals("No programme guide", ShadowToast.getTextOfLatestToast());
        // Pixel value 0 is fully transparent: nothing is drawn inside the grid area.
        assertEquals(0, frame().getPixel(960, 300));
    }
}
