/*
 * Holds the guide's channels in display order and looks up channels and their programmes by index.
 * It keeps the list it was given rather than a copy. An index out of range throws
 * IndexOutOfBoundsException from List.get.
 */
package demo.epg;

import demo.epg.domain.EPGChannel;
import demo.epg.domain.EPGEvent;

import java.util.List;

/**
 * The guide's channels, top to bottom.
 */
public class EPGData {
    private final List<EPGChannel> channels;

    public EPGData(List<EPGChannel> channels) {
        this.channels = channels;
    }

    public boolean hasData() {
        // A channel with no programmes still counts, so true does not promise that any event
        // exists.
        return !channels.isEmpty();
    }

    public EPGChannel getChannel(int channel) {
        return channels.get(channel);
    }

    public int getChannelCount() {
        return channels.size();
    }

    public List<EPGEvent> getEvents(int channel) {
        return channels.get(channel).getEvents();
    }

    public EPGEvent getEvent(int channel, int position) {
        return channels.get(channel).getEvents().get(position);
    }
}
