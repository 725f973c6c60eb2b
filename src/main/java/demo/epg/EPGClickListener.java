package demo.epg;

/**
 * What the guide asks of its host.
 */
public interface EPGClickListener {

    void onTimingRecordClicked(String channelName, String title, String channelNumber, long start, long end, String description);

    void onProgramRemindClicked(String channelName, String title, String channelNumber, long start, long end, String description);

    void onMessageToMainUi(String message);

    // The first and last channel rows on screen.
    void girdEpgDisplayPosition(int first, int last);
}
