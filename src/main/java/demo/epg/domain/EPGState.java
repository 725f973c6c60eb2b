package demo.epg.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * The guide's saved state: the selected programme. It lives in memory only, so a parcelled copy
 * comes back without it.
 */
public class EPGState extends View.BaseSavedState {
    private EPGEvent currentEvent = null;

    public EPGState(Parcelable superState) {
        super(superState);
    }

    private EPGState(Parcel source) {
        super(source);
    }

    public EPGEvent getCurrentEvent() {
        return currentEvent;
    }

    public void setCurrentEvent(EPGEvent currentEvent) {
        this.currentEvent = currentEvent;
    }

    public static final Parcelable.Creator<EPGState> CREATOR = new Parcelable.Creator<EPGState>() {
        @Override
        public EPGState createFromParcel(Parcel source) {
            return new EPGState(source);
        }

        @Override
        public EPGState[] newArray(int size) {
            return new EPGState[size];
        }
    };
}
