/*
 * A programme with start and end times in epoch milliseconds, its channel, and links to the
 * previous and next programme of that channel. Together with EPGChannel's links between channels,
 * these let the guide step left and right along a row and up and down between rows. Events are
 * made only inside this package by EPGChannel.addEvent, which passes the channel's current last
 * event, so the links follow insertion order. The selection, archive mark and record and remind
 * flags are mutable state set by the view and its host.
 */
package demo.epg.domain;

/**
 * A programme of one channel, linked to its neighbours in the channel.
 */
public class EPGEvent {
    private final EPGChannel channel;
    private final EPGEvent previousEvent;
    private EPGEvent nextEvent;
    private final String id;
    private final long start;
    private final long end;
    private final String title;
    private final String description;
    /**
     * 0 by default; per the tests, 1 marks an ended programme that has an id on a channel with an
     * archive.
     */
    private int markArchive = 0;
    private boolean timingRecord = false;
    private boolean programRemind = false;
    /**
     * Public and written directly; the tests read it to see which programme the view highlights.
     */
    public boolean selected = false;

    EPGEvent(EPGChannel channel, EPGEvent previous, String id, long start, long end, String title, String description) {
        this.channel = channel;
        this.previousEvent = previous;
        this.id = id;
        this.start = start;
        this.end = end;
        this.title = title;
        this.description = description;
        if (previous != null) {
            // Completes the two-way link, so the previous event's getNextEvent returns this event
            // from now on.
            previous.nextEvent = this;
        }
    }

    public boolean isSelected() {
        return selected;
    }

    // True while now lies within the programme.
    public boolean isCurrent() {
        long now = System.currentTimeMillis();
        // Both ends are inclusive: with programmes from 10:00 to 11:00 and from 11:00 to 12:00,
        // both count as current at exactly 11:00:00.000.
        return now >= start && now <= end;
    }

    public String getId() {
        return id;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getChannelNameStr() {
        return channel.getName();
    }

    public String getChannelNumberStr() {
        // Empty when the channel's JSON had no number, since readGuide uses optString.
        return channel.number;
    }

    public int getChannelIndex() {
        return channel.getChannelIndex();
    }

    public EPGEvent getPreviousEvent() {
        return previousEvent;
    }

    public EPGEvent getNextEvent() {
        return nextEvent;
    }

    public EPGChannel getPreviousChannel() {
        return channel.previousChannel;
    }

    public EPGChannel getNextChannel() {
        return channel.nextChannel;
    }

    public int markArchive() {
        return markArchive;
    }

    public void set_markArchive(int markArchive) {
        this.markArchive = markArchive;
    }

    public boolean getTimingRecord() {
        return timingRecord;
    }

    public void setTimingRecord(boolean timingRecord) {
        this.timingRecord = timingRecord;
    }

    public boolean getProgramRemind() {
        return programRemind;
    }

    public void setProgramRemind(boolean programRemind) {
        this.programRemind = programRemind;
    }
}
