package demo.epg.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel of the guide with its programmes in time order.
 */
public class EPGChannel {
    private final int channelIndex;
    private final String name;
    final String number;
    private final String imageURL;
    private final int archive;
    private final String streamURL;
    private final List<EPGEvent> events = new ArrayList<>();
    final EPGChannel previousChannel;
    EPGChannel nextChannel;

    /**
     * Joins the new channel below previous (null for the first), so it takes the next index.
     */
    public EPGChannel(EPGChannel previous, String name, String number, String imageURL, int archive, String streamURL) {
        this.previousChannel = previous;
        this.channelIndex = previous == null ? 0 : previous.channelIndex + 1;
        this.name = name;
        this.number = number;
        this.imageURL = imageURL;
        this.archive = archive;
        this.streamURL = streamURL;
        if (previous != null) {
            previous.nextChannel = this;
        }
    }

    /**
     * Appends a programme after the channel's last one.
     */
    public EPGEvent addEvent(String id, long start, long end, String title, String description) {
        EPGEvent previous = events.isEmpty() ? null : events.get(events.size() - 1);
        EPGEvent event = new EPGEvent(this, previous, id, start, end, title, description);
        events.add(event);
        return event;
    }

    public List<EPGEvent> getEvents() {
        return events;
    }

    public String getName() {
        return name;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getStreamURL() {
        return streamURL;
    }

    // 1 = the channel keeps an archive of its programmes.
    public int markArchive() {
        return archive;
    }

    public int getChannelIndex() {
        return channelIndex;
    }
}
