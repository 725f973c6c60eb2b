package demo.epg.misc;

import demo.epg.domain.EPGEvent;

/**
 * What the guide tells its host as the remote moves through it.
 */
public interface girdEpgKeyPlayTv {

    // OK on a programme: play its channel.
    void onClickedEvent(EPGEvent event);

    // The focus moved to this channel.
    void onRemoteControlMoved(int channel);

    // After up (0, 0) or down (1, 1), with the focused channel.
    void onDisplayedChPos(int first, int last, int channel);
}
