/*
 * Builds a programme guide from epg.json in the app's external files folder, hands it to the EPG
 * view along with the four text views where the view writes the selected programme, and starts
 * PlayerActivity on the stream of the channel chosen with OK. The parsed EPGData is returned from
 * onRetainNonConfigurationInstance and picked up again in onCreate. A recreation therefore reuses
 * the same channel and event objects instead of reading the file again. Key-ups reach the view
 * only through onKeyUp, with the colour keys turned into numbers first. The record and remind
 * callbacks flag the view's selectedEvent and redraw, and the three position callbacks do nothing.
 */
package demo.activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.phantomtv.R;

import demo.PlayerActivity;
import demo.epg.EPG;
import demo.epg.EPGClickListener;
import demo.epg.EPGData;
import demo.epg.domain.EPGChannel;
import demo.epg.domain.EPGEvent;
import demo.epg.misc.girdEpgKeyPlayTv;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The programme guide: shows epg.json from the app's external files folder and plays the chosen
 * channel.
 */
public class EpgActivity extends Activity implements EPGClickListener, girdEpgKeyPlayTv {
    /**
     * The grid view; it gets its data, its text views, both listeners and every key from this
     * activity.
     */
    private EPG epg;
    /**
     * The guide handed to the view, and also the source for onClickedEvent's lookup of a channel's
     * stream URL by the event's channel index.
     */
    private EPGData guide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg);
        epg = findViewById(R.id.epg);
        // The view fills these text views from its selected programme; the tests read the title,
        // description, time and channel back from them.
        epg.setCurrentEventTextView(findViewById(R.id.title));
        epg.setCurrentEventDescriptionTextView(findViewById(R.id.description));
        epg.setCurrentEventTimeTextView(findViewById(R.id.time));
        epg.setCurrentChannelTextView(findViewById(R.id.channel));
        // This activity answers both listener interfaces, so the view's record, remind and message
        // requests and its OK and focus reports all land here.
        epg.setEPGClickListener(this);
        epg.setGirdEpgKeyPlayTvClickListener(this);
        // Kept across a recreation, so that the programme the guide saved is still in its data.
        guide = (EPGData) getLastNonConfigurationInstance();
        // Null on a first launch, so only then is the file read.
        if (guide == null) {
            guide = readGuide(new File(getExternalFilesDir(null), "epg.json"));
        }
        epg.setEPGData(guide);
        // Once the view has its size: the programme that a recreation brought back, else channel 1's current one.
        epg.post(() -> {
            if (epg.selectedEvent != null) {
                epg.recalculateAndRedraw(epg.selectedEvent, false);
            } else {
                // Index 0 is the first channel; per the tests, a channel with nothing on now
                // starts on its first programme instead.
                epg.recalculateAndRedraw2(0, false);
            }
        });
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return guide;
    }

    /**
     * Expects {"channels":[{"name", "number", "logo", "archive", "url", "programmes":[{"id",
     * "start", "end", "title", "description"}]}]}. Here name, programmes, start, end and title are
     * required, because getX throws JSONException when they are missing. The other fields are read
     * with optX and fall back to an empty string or 0. Any read or parse failure drops every
     * channel built so far, so the guide is either complete or empty.
     */
    private EPGData readGuide(File file) {
        List<EPGChannel> channels = new ArrayList<>();
        try {
            JSONArray list = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getJSONArray("channels");
            // Each new channel is given the one before it, so it is linked below it and its index
            // equals its position in channels (0, 1, 2 …).
            EPGChannel channel = null;
            for (int i = 0; i < list.length(); i++) {
                JSONObject c = list.getJSONObject(i);
                channel = new EPGChannel(channel, c.getString("name"), c.optString("number"), c.optString("logo"), c.optInt("archive"), c.optString("url"));
                channels.add(channel);
                JSONArray programmes = c.getJSONArray("programmes");
                for (int j = 0; j < programmes.length(); j++) {
                    JSONObject p = programmes.getJSONObject(j);
                    // Programmes are appended in file order, and addEvent links each to the
                    // previous one, so the file's order becomes the left-to-right order. start and
                    // end are epoch milliseconds, the same scale as EPGEvent.isCurrent's clock.
                    channel.addEvent(p.optString("id"), p.getLong("start"), p.getLong("end"), p.getString("title"), p.optString("description"));
                }
            }
        } catch (IOException | JSONException e) {
            // Removes any channels added before the failing field, so a half-read file never
            // reaches the view.
            channels.clear();
            Toast.makeText(this, R.string.no_guide, Toast.LENGTH_LONG).show();
        }
        // Never null: after a failure this is an EPGData with no channels.
        return new EPGData(channels);
    }

    // The view refuses dispatched keys, so every key comes to it from here.
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The four colour keys have consecutive Android key codes, so red maps to 1, green to 2,
        // yellow to 3 and blue to 4.
        if (keyCode >= KeyEvent.KEYCODE_PROG_RED && keyCode <= KeyEvent.KEYCODE_PROG_BLUE) {
            epg.colorKey(keyCode - KeyEvent.KEYCODE_PROG_RED + 1);
        } else {
            epg.onKeyUp(keyCode, event);
        }
        // The view's own return value is ignored; the framework gets the default answer.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClickedEvent(EPGEvent event) {
        // The event's channel index is its channel's position in the list readGuide built, so
        // getChannel finds the right row.
        String url = guide.getChannel(event.getChannelIndex()).getStreamURL();
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.setAction("androidx.media3.demo.main.action.VIEW");
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    // The guide asks only for programmes that have not started, and always for the selected one.
    @Override
    public void onTimingRecordClicked(String channelName, String title, String channelNumber, long start, long end, String description) {
        // Only the in-memory flag is set; the redraw lets the view draw the record icon on that
        // programme. The call's arguments are not used.
        epg.selectedEvent.setTimingRecord(true);
        epg.redraw();
        Toast.makeText(this, getString(R.string.record_set) + ": " + title, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProgramRemindClicked(String channelName, String title, String channelNumber, long start, long end, String description) {
        // Like recording: the flag is set in memory and the redraw shows the remind icon.
        epg.selectedEvent.setProgramRemind(true);
        epg.redraw();
        Toast.makeText(this, getString(R.string.remind_set) + ": " + title, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMessageToMainUi(String message) {
        // Per the tests, the view's refusals to set a recording or reminder arrive here and show
        // as a short toast.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    // Every channel is loaded up front, so the rows on screen and the focus need nothing more.
    @Override
    public void girdEpgDisplayPosition(int first, int last) {
    }

    @Override
    public void onRemoteControlMoved(int channel) {
    }

    @Override
    public void onDisplayedChPos(int first, int last, int channel) {
    }
}
