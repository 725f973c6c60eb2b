/*
 * Draws and drives a remote-control programme guide as a custom ViewGroup. It shows a channel
 * column on the left, a time bar on top with labels every half hour, event tiles laid out on one
 * shared time axis, and a vertical now line. Time maps to x through mTimeOffset and
 * mMillisPerPixel, and channels map to y through fixed row heights; scrolling moves the canvas, so
 * every draw call works in content coordinates taken from getScrollX/getScrollY. Key presses
 * handled in onKeyUp move the selected EPGEvent across events, channels, pages or days. A
 * visibility helper then starts a Scroller move, the detail TextViews are refilled and a redraw is
 * requested, and onDraw advances the Scroller frame by frame. EPGData, both listeners and the four
 * TextViews must be set before drawing or selecting, and channel logos load asynchronously through
 * a lazily built Picasso into a URL-keyed bitmap cache.
 */
package demo.epg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.common.collect.Maps;
import com.phantomtv.R;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import demo.Xtv;
import demo.activitys.MenuMainActivity;
import demo.epg.domain.EPGEvent;
import demo.epg.domain.EPGState;
import demo.epg.misc.girdEpgKeyPlayTv;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * A view representing a program grid.
 * Users can navigate the program grid using the D-pad on TV remote controls.
 *
 */
public class EPG extends ViewGroup {

    public final String TAG = getClass().getSimpleName();

    // Internal constants
    public static int DAYS_BACK_MILLIS     = (24 * 60 * 60 * 1000) * 2  ;
    /**
     * Durations in milliseconds held as int: three days is 259,200,000 and the two-day back span
     * above is 172,800,000, both below the int limit of about 2,147,000,000; the back span sets
     * the time origin in calculatedBaseLine.
     */
    public static int DAYS_FORWARD_MILLIS  = (24 * 60 * 60 * 1000) * 3;
    /**
     * Four hours across the event area set the scale in calculateMillisPerPixel; divided by the
     * 30-minute label spacing below, this gives 8 passes of the label loop in drawTimeBar.
     */
    public static int HOURS_IN_VIEWPORT_MILLIS = (60 * 60 * 1000) * 4;
    public static int TIME_LABEL_SPACING_MILLIS = (int) ((60 * 60 * 1000) * 0.5);

    /**
     * Epoch millis that maps to x = 0 before the column offsets are added in getXFrom;
     * resetBoundaries sets it to two days before the moment it runs.
     */
    private long mTimeOffset;
    /**
     * Integer scale shared by getXFrom and getTimeFrom; any fraction of a millisecond per pixel is
     * dropped by calculateMillisPerPixel.
     */
    private long mMillisPerPixel;
    /**
     * Times at the left and right of the visible area, recomputed from the scroll position in
     * onDraw, onKeyUp and the visibility helpers, and read by the drawing and navigation code in
     * between.
     */
    private long maxBoundary;

    private long minBoundary;

    // 时间显示
    private SimpleDateFormat programTimeFormatLong = new SimpleDateFormat("dd MMM, EEEE  HH:mm");
    /**
     * Both formats use the default locale and zone; loadProgramDetails joins the long start text
     * and this short end text with " - ".
     */
    private SimpleDateFormat programTimeFormat = new SimpleDateFormat("HH:mm");

    // Measurements

    private int mEPGBackground;
    private int mTimeBarHeight;
    /**
     * Extra time in ms subtracted by optimizeVisibility2 and optimizeVisibility3 when measuring
     * how far an event sticks out; at 0 it changes nothing.
     */
    private long mMargin = 0l;

    // Graphics and touch handling
    private RectF mDrawingRect;
    /**
     * Scratch rectangles reused by every draw call so no objects are allocated per frame; each
     * drawing method sets the sides it uses before drawing.
     */
    private RectF mClipRect;
    private RectF mMeasuringRect;
    private Paint mPaint;
    /**
     * Bitmaps keyed by logo URL, holding first the placeholder and then the loaded image; the map
     * below holds each Target whose load is still running, so one URL is requested only once.
     */
    private Map<String, Bitmap> mChannelImageCache;
    private Map<String, Target> mChannelImageTargetCache;
    /**
     * Drives both animated and instant (duration 0) scrolls; onDraw pulls its current position on
     * each frame.
     */
    private Scroller mScroller;
    // Model and cached state variables
    private EPGClickListener mClickListener;
    private girdEpgKeyPlayTv mGirdEpgKeyPlayTvClickListener;
    private EPGData epgData = null;

    /**
     * The one event whose selected flag is true; every selection path clears the old flag before
     * setting the new one. Also saved by onSaveInstanceState.
     */
    public EPGEvent selectedEvent = null;
    /**
     * Row drawn with a yellow number and name; set only by recalculateAndRedraw2 and by the
     * DPAD_CENTER key.
     */
    private int cPlayingCh = 0; // 当前播放的频道 值 服务节目列表中
    /**
     * Day offset from today used by gotoPreviousDay and gotoNextDay; goToNow and goToMovePosition
     * reset it to 0.
     */
    private int jumpDays = 0;
    /**
     * Channel index that day jumps, goToNow and goToMovePosition start from; channel moves set it
     * to the new selection's channel.
     */
    private int cFocusCh = 0; // 当前焦点频道  值 服务节目列表中

    /**
     * First and last visible rows last reported by drawChannelListItems; starting at 1000 keeps
     * them away from real row indexes, so the first draw reports its range.
     */
    private int lastStartPosition = 1000;
    private int lastEndPosition = 1000;

    // Graphics assets
    private int mTimeBarBackground;
    private int chBackground;
    private int chFgxground;
    private int chMargin;
    private int chPadding;
    private int textPadding;
    private int mEventLayoutBackground;
    // 当选中节目
    private int mEventLayoutBackgroundSelected;
    // 当前节目背景颜色
    private int mEventLayoutBackgroundCurrent;
    private int mEventLayoutTextColor;
    private int mEventLayoutTextSize;
    private int mTimeBarTextSize;
    private int mTimeBarLineWidth;
    private int mTimeBarLineColor;
    private int mChTextSize;
    private int chHeight;
    private int chLogoWidth;
    /**
     * Total channel column width, set in the constructor as the logo width plus the channel layout
     * width.
     */
    private int chWidth;
    // 图标位置
    private int mDrawingRectLeftTvNumber;
    /**
     * Left offsets inside the channel column for the number, the name and the logo or playback
     * icon, each added to getScrollX.
     */
    private int mDrawingRectLeftTvName;
    private int mDrawingRectLeftTvLogo;
    /**
     * Left shift applied to an event title for each status icon drawn in drawEvent.
     */
    private int mTimingIconPadding;
    /**
     * The playback icon is scaled by display density in the constructor; the other icons are drawn
     * from their resource bitmaps.
     */
    private Bitmap imageRtv;
    private Bitmap imageRecord;
    private Bitmap imageRemind;
    private Bitmap imageLiveTv;
    // The selected programme's details
    private TextView currentEventTextView;
    /**
     * Detail views filled by loadProgramDetails; all four must be set through their setters before
     * anything is selected, or that method throws.
     */
    private TextView currentEventDescriptionTextView;
    private TextView currentEventTimeTextView;
    private TextView channelTextView;

    public EPG(Context context) {
        this(context, null);
    }

    public EPG(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads all sizes and colours from resources, decodes the status icons and creates the scratch
     * objects, caches and Scroller.
     */
    public EPG(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ViewGroup skips onDraw by default; this flag makes the grid draw itself.
        setWillNotDraw(false);

        // Runs before the dimensions below are read, so chWidth and chPadding are still 0 here and
        // getWidth() is 0; recalculateAndRedraw and recalculateAndRedraw2 run it again once the
        // view has data.
        resetBoundaries();
        mDrawingRect = new RectF();
        mClipRect = new RectF();
        mMeasuringRect = new RectF();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mChannelImageCache = Maps.newHashMap();
        mChannelImageTargetCache = Maps.newHashMap();
        mScroller = new Scroller(context);
        // Friction only affects flings; the startScroll calls in this class use fixed durations.
        mScroller.setFriction(0.5f);

        // Retrieve styling information
        mEPGBackground = getResources().getColor(R.color.epg_background, null);
        chMargin = getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_margin);
        chPadding = getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_padding);
        textPadding = getResources().getDimensionPixelSize(R.dimen.epg_text_padding);
        chHeight =  getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_height);
        mChTextSize = getResources().getDimensionPixelSize(R.dimen.epg_program_name_text);

        chLogoWidth =  getResources().getDimensionPixelSize(R.dimen.epg_channel_logo_width);
        chWidth =  chLogoWidth + getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_width);
        mTimeBarBackground = getResources().getColor(R.color.epg_timebar_background, null);
        chBackground = getResources().getColor(R.color.epg_channel_layout_background, null);
        chFgxground = getResources().getColor(R.color.epg_channel_fgx_background, null);
        mEventLayoutBackground = getResources().getColor(R.color.epg_event_layout_background, null);

        mEventLayoutBackgroundCurrent = getResources().getColor(R.color.epg_event_layout_background_current, null);
        mEventLayoutBackgroundSelected = getResources().getColor(R.color.selected_background, null);
        // Opaque white, used for the time bar labels and the day name.
        mEventLayoutTextColor = 0xffffffff;
        mEventLayoutTextSize = getResources().getDimensionPixelSize(R.dimen.epg_event_layout_text);
        mTimeBarHeight = getResources().getDimensionPixelSize(R.dimen.epg_time_bar_height);
        mTimeBarTextSize = getResources().getDimensionPixelSize(R.dimen.epg_time_bar_text);
        mTimeBarLineWidth = getResources().getDimensionPixelSize(R.dimen.epg_time_bar_line_width);
        mTimeBarLineColor = getResources().getColor(R.color.epg_time_bar, null);


        mDrawingRectLeftTvNumber = getResources().getDimensionPixelSize(R.dimen.drawingRect_left_tv_number);
        mDrawingRectLeftTvName = getResources().getDimensionPixelSize(R.dimen.drawingRect_left_tv_name);
        mDrawingRectLeftTvLogo = getResources().getDimensionPixelSize(R.dimen.drawingRect_left_tv_logo);
        mTimingIconPadding = getResources().getDimensionPixelSize(R.dimen.timing_icon_padding);

        // Each cast needs the drawable resource to be a bitmap drawable; any other drawable type
        // makes the cast throw ClassCastException.
        Bitmap rtv = ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.rtv, null)).getBitmap();
        imageRecord = ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.time_record_icon, null)).getBitmap();
        imageRemind = ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.time_remind_icon, null)).getBitmap();
        imageLiveTv = ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.livetv, null)).getBitmap();
        float scale = getResources().getDisplayMetrics().density;
        // Example: a 24 px wide icon at density 2.0 becomes 48 px wide, filtered while scaling.
        imageRtv = Bitmap.createScaledBitmap(rtv, (int) (rtv.getWidth() * scale), (int) (rtv.getHeight() * scale), true);
    }

    /************************************************************************
     *  Draw
     ************************************************************************/

    @Override
    public Parcelable onSaveInstanceState() {
        // Only the selected event is saved; scroll position, focus and playing channel are not
        // part of the saved state.
        Parcelable superState = super.onSaveInstanceState();
        EPGState epgState = new EPGState(superState);
        epgState.setCurrentEvent(selectedEvent);

        return epgState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any other state type goes to the superclass unchanged.
        if (!(state instanceof EPGState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        EPGState epgState = (EPGState) state;
        super.onRestoreInstanceState(epgState.getSuperState());

        // Only the field is restored; no scroll, detail refresh or redraw follows here.
        selectedEvent = epgState.getCurrentEvent();
    }

    /**
     * There are no children to place; the whole grid is painted in onDraw.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without data nothing is drawn and the Scroller is not advanced either.
        if (epgData != null && epgData.hasData()) {

            // Boundaries come from the left scroll edge and the full view width, so maxBoundary
            // also covers the width taken by the channel column.
            minBoundary = getTimeFrom(getScrollX());
            maxBoundary = getTimeFrom(getScrollX() + getWidth());

            // The canvas is already translated by the scroll, so the viewport in content
            // coordinates starts at the scroll position.
            mDrawingRect.left = getScrollX();
            mDrawingRect.top = getScrollY();
            mDrawingRect.right = mDrawingRect.left + getWidth();
            mDrawingRect.bottom = mDrawingRect.top + getHeight();

            // Channels and events are drawn first; an exception in either is ignored, so the time
            // bar and now line, drawn afterwards and on top, still appear.
            try {
                long now = System.currentTimeMillis();
                drawChannelListItems(canvas, mDrawingRect);   // 左侧频道名称列表
                drawEvents(canvas, mDrawingRect, now);    //   中间节目单
            } catch (Exception e) {
                //空指针抓个。
            }
            drawTimeBar(canvas, mDrawingRect);        //   顶部时间。
            drawTimeLine(canvas, mDrawingRect);       //   当前时间线。
            // Continue an ongoing scroll
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            }
        }
    }

    /**
     * Width of the event area: the view width minus the channel column, its padding and its
     * margin.
     */
    private int getChAreaWidth() {
        return getWidth() - (chWidth + chPadding + chMargin);
    }
    //横向的
    private void drawTimeLinehx(Canvas canvas, RectF rect) {
        // A 2 px strip in the background colour just under the time bar, across the full view
        // width.
        rect.left = getScrollX();
        rect.right = rect.left + getWidth();
        rect.top = getScrollY() + mTimeBarHeight;
        rect.bottom = rect.top + 2;
        // Below time bar
        mPaint.setColor(mEPGBackground);
        canvas.drawRect(rect, mPaint);
    }
    // 时间一下
    private void drawTimeBarBottomStroke(Canvas canvas, RectF rect) {
        // Same strip as drawTimeLinehx, but chMargin tall.
        rect.left = getScrollX();
        rect.right = rect.left + getWidth();
        rect.top = getScrollY() + mTimeBarHeight;
        rect.bottom = rect.top + chMargin;
        // Below time bar
        mPaint.setColor(mEPGBackground);
        canvas.drawRect(rect, mPaint);
    }

    /**
     * Draw time bar and label at current scroll position
     *
     * @param canvas canvas
     * @param rect   rectangle area to draw in
     */
    private void drawTimeBar(Canvas canvas, RectF rect) {
        // Setup drawing area for time bar; it moves along and stays on the top
        rect.left = getScrollX() + chWidth + chMargin;
        // The bar starts right of the channel column; rect.right runs past the view, but the clip
        // below bounds it.
        rect.top = getScrollY();
        rect.right = rect.left + getWidth();
        //顶部进度条 顶部y 坐标 + 高度
        rect.bottom = rect.top + mTimeBarHeight;
        // The clip keeps labels from spilling into the day indicator at the top left.
        mClipRect.left = getScrollX() + chWidth + chMargin;
        mClipRect.top = getScrollY();
        mClipRect.right = getScrollX() + getWidth();
        //顶部进度条 顶部y 坐标 + 高度
        mClipRect.bottom = mClipRect.top + mTimeBarHeight;
        // Clip text so that it doesn't overflow into channel area
        canvas.save();
        canvas.clipRect(mClipRect);

        // Background
        mPaint.setColor(mTimeBarBackground);
        canvas.drawRect(rect, mPaint);

        // Draw labels
        mPaint.setColor(mEventLayoutTextColor);
        mPaint.setTextSize(mTimeBarTextSize);
        // Each label time is minBoundary plus i half-hours plus 15 minutes, floored to a multiple
        // of 30 minutes since the epoch, which is the nearest half-hour mark. Example with
        // minBoundary at 10:20 on a half-hour-aligned clock: i = 0 gives 10:35, floored to 10:30;
        // i = 1 gives 11:05, floored to 11:00.
        for (int i = 0; i < HOURS_IN_VIEWPORT_MILLIS / TIME_LABEL_SPACING_MILLIS; i++) {
            long time = minBoundary + i * TIME_LABEL_SPACING_MILLIS + TIME_LABEL_SPACING_MILLIS / 2;
            time = (time / TIME_LABEL_SPACING_MILLIS) * TIME_LABEL_SPACING_MILLIS;
            String text = getShortTime(time);
            // The label is shifted a fixed 18 px left of its mark; y puts the text roughly at the
            // middle of the bar, raised a further fixed 4 px.
            int x = getXFrom(time) - 18;
            float y = rect.top + ((rect.bottom - rect.top) / 2.0f + (mTimeBarTextSize / 2) - 4);
            canvas.drawText(text, x, y, mPaint);
        }

        // Restore comes before the day indicator, which draws over the channel column outside the
        // clip.
        canvas.restore();
        drawTimeBarDayIndicator(canvas, rect);
        drawTimeLinehx(canvas, rect);
        drawTimeyuandian(canvas, rect);
    }

    /**
     * Draws a dot at each label's mark, using the same time arithmetic as drawTimeBar, at four
     * times the bar text size. It keeps the colour mPaint already has, which after drawTimeLinehx
     * is the background colour, and leaves the text size enlarged; later text draws set their own
     * size.
     */
    private void drawTimeyuandian(Canvas canvas, RectF rect) {
        mPaint.setTextSize(mTimeBarTextSize  * 4   );
        for (int i = 0; i < HOURS_IN_VIEWPORT_MILLIS / TIME_LABEL_SPACING_MILLIS; i++) {
            long time = minBoundary + i * TIME_LABEL_SPACING_MILLIS + TIME_LABEL_SPACING_MILLIS / 2;
            time = (time / TIME_LABEL_SPACING_MILLIS) * TIME_LABEL_SPACING_MILLIS;
            int x = getXFrom(time) - 5;
            float y = rect.top + ((rect.bottom - rect.top) / 2.0f  + 3);
           canvas.drawText(".", x, y, mPaint);

        }
    }
    /**
     * Draw day indicator in time bar
     *
     * @param canvas canvas
     * @param rect   rectangle area to draw in
     */
    private void drawTimeBarDayIndicator(Canvas canvas, RectF rect) {
        // Covers the top of the channel column, so the day name stays pinned while the grid
        // scrolls.
        rect.left = getScrollX();
        rect.top = getScrollY();
        rect.right = rect.left + chWidth ;
        rect.bottom = rect.top + mTimeBarHeight;

        // Background
        mPaint.setColor(mTimeBarBackground);
        canvas.drawRect(rect, mPaint);

        // Draw text
        mPaint.setColor(mEventLayoutTextColor);
        mPaint.setTextSize(mTimeBarTextSize );
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Day of minBoundary, the time at the left scroll edge, so the name changes once that edge
        // crosses midnight.
        String day = getEpgDayName(minBoundary);
        // The name is centred on a fixed 90 px from the column's left edge; alignment goes back to
        // LEFT afterwards because the other text draws assume it.
        float x = rect.left + 90;
        float y = rect.top + ((rect.bottom - rect.top) / 2.0f + mTimeBarTextSize / 2);
        canvas.drawText(day, x, y, mPaint);
        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Draw the now line
     *  标准线。
     * @param canvas canvas
     * @param rect   rectangle area to draw in
     */
    private void drawTimeLine(Canvas canvas, RectF rect) {
        // Drawn last and at full height, so the line crosses the time bar and every row; it is
        // skipped when now lies outside [minBoundary, maxBoundary).
        long now = System.currentTimeMillis();
        if (shouldDrawTimeLine(now)) {
            rect.left = getXFrom(now);
            rect.top = getScrollY();
            rect.right = rect.left + mTimeBarLineWidth;
            rect.bottom = rect.top + getHeight();
            mPaint.setColor(mTimeBarLineColor);
            canvas.drawRect(rect, mPaint);
        }
    }

    // 画频道里面的节目单
    private void drawEvents(Canvas canvas, RectF rect, long epgtime) {
        // Only rows that intersect the viewport are visited.
        int firstChannel = getFirstVisibleChannelPosition()  ;
        int lastChannel = getLastVisibleChannelPosition();

        // For each channel
        for (int ch = firstChannel; ch <= lastChannel; ch++) {
            // Clip when drawing events
            mClipRect.left = getScrollX() + chWidth + chMargin;
            mClipRect.top = getTopFrom(ch);
            mClipRect.right = getScrollX() + getWidth();
            mClipRect.bottom = mClipRect.top + chHeight;
            canvas.save();
            canvas.clipRect(mClipRect);
            boolean eventDrawn = false;

            // Events are assumed to be in time order: after the first visible event, the first
            // invisible one ends the loop and the rest of the channel's list is skipped.
            for (EPGEvent event : epgData.getChannel(ch).getEvents()) {
                // For each event
                if (isEventVisible(event.getStart(), event.getEnd())) {
                    eventDrawn = true;
                    drawEvent(canvas, ch, event, rect ,epgtime);
                } else if (eventDrawn) {
                    // Stop processing as soon as we reach a non-visible event
                    break;
                }
            }

            canvas.restore();

        }

    }

    /**
     * Draws event
     * EPG 节目单背景。
     *
     * @param mCanvas         canvas
     * @param channelPosition channel position in grid
     * @param rect            rectangle area to draw in
     * @param event           event object providing title and start/end time
     * @param now             求事件当前时间
     */
    private void drawEvent(final Canvas mCanvas, int channelPosition, EPGEvent event, RectF rect, long now) {
        // Event tile area
        setEventDrawingRectangle(channelPosition, event.getStart(), event.getEnd(), rect);
        // Draw event background color
        //是否为被选择的节目 （均通过event.selected）
        if (event.isSelected()) {
            // Colour priority: selected over current, current over the plain background.
            mPaint.setColor(mEventLayoutBackgroundSelected);
        } else if (event.isCurrent()) {
            mPaint.setColor(mEventLayoutBackgroundCurrent);
        } else {
            mPaint.setColor(mEventLayoutBackground);
        }
        mCanvas.drawRoundRect(rect, 3, 3, mPaint);
        // When the channel offers playback, any event that has ended and has a non-empty id is
        // marked archived on the event object itself, so the mark lasts beyond this draw.
        int isArchived = epgData.getChannel(channelPosition).markArchive();
        boolean todayPlayBack = false;
        if (isArchived == 1) {
            if (event.getEnd() < now && !event.getId().isEmpty()) {
                event.set_markArchive(1);
                todayPlayBack = true;
            }
        }


        // Space reserved for icons before the title; each icon drawn adds mTimingIconPadding.
        int iconOffset = 0;

        if ((event.markArchive() == 1) || todayPlayBack) {
            // Every status icon uses the box that getDrawingRectForRecordImage builds at the
            // tile's left edge.
            mCanvas.drawBitmap(imageRtv, null, getDrawingRectForRecordImage(rect), null);
            iconOffset += mTimingIconPadding;
        }
        // Record and remind are exclusive here: when both are set, only the record icon is drawn.
        if (event.getTimingRecord()) {
            mCanvas.drawBitmap(imageRecord, null, getDrawingRectForRecordImage(rect), null);
            iconOffset += mTimingIconPadding;
        } else if (event.getProgramRemind()) {
            mCanvas.drawBitmap(imageRemind, null, getDrawingRectForRecordImage(rect), null);
            iconOffset += mTimingIconPadding;
        }


        // Draw title
        rect.left += textPadding;
        // The tile is narrowed on both sides before measuring, so the title stays inside the
        // padding.
        rect.right -= textPadding;
        if (event.isSelected()) {
            mPaint.setColor(Color.YELLOW);
        } else {
            mPaint.setColor(Color.WHITE);
        }
        mPaint.setTextSize(mEventLayoutTextSize);
        String title = event.getTitle();
        // breakText returns how many leading characters fit in the width left after the icons, and
        // the title is cut to that count. Example: if 12 characters fit, a 20-character title
        // keeps its first 12.
        title = title.substring(0, mPaint.breakText(title, true, rect.right - rect.left - iconOffset, null));
        mPaint.setTextAlign(Paint.Align.LEFT);
        // The baseline is the tile's vertical centre plus a quarter of the text size.
        mCanvas.drawText(title, rect.left + iconOffset, rect.top + ((rect.bottom - rect.top) / 2.0f + mEventLayoutTextSize / 4), mPaint);
    }

    /**
     * Returns a new rect with the input's left, top and bottom and a width of two-thirds of its
     * height: a 60 px tall tile gives a 40 px wide icon box.
     */
    private RectF getDrawingRectForRecordImage(RectF rect) {
        RectF imageRect = new RectF();
        float h = rect.bottom - rect.top;
        imageRect.left = rect.left;
        imageRect.right = imageRect.left + (h / 3 * 2);
        imageRect.bottom = rect.bottom;
        imageRect.top = rect.top;
        return imageRect;
    }

    /**
     * Maps an event's times and row to its tile; chMargin is taken off the right so neighbouring
     * tiles keep a gap. Example at 9000 ms per pixel: a 30-minute event is 200 px wide before that
     * margin.
     */
    private void setEventDrawingRectangle(final int channelPosition, final long startMillis, final long endMillis, final RectF outRect) {
        outRect.left = getXFrom(startMillis);
        outRect.top = getTopFrom(channelPosition);
        outRect.right = getXFrom(endMillis) - chMargin;
        outRect.bottom = outRect.top + chHeight;
    }

    // 画频道名称，左侧频道图标和名称，正在播放时高亮
    private void drawChannelListItems(Canvas canvas, RectF outRect) {
        int first = getFirstVisibleChannelPosition();
        int last = getLastVisibleChannelPosition();
        // The listener hears the visible row range only when both first and last changed since the
        // previous draw; mClickListener must be set, or this throws and onDraw skips the channel
        // and event drawing.
        if(lastStartPosition != first   && lastEndPosition != last ){
            mClickListener.girdEpgDisplayPosition(first,last);
        }
        lastStartPosition = first;
        lastEndPosition = last;
        // For each channel
        for (int ch = first; ch <= last; ch++) {
            // Draw tile background color
            mPaint.setColor(chBackground);
            // drawChannelItem fills its background with the colour set just before, then changes
            // the paint colour for the text.
            drawChannelItem(canvas, ch, outRect,false);
            //加载频道图标
            loadLogos(canvas, ch, outRect);
            drawFgLine(canvas, ch, outRect);
        }
    }

    /**
     * A 1 px separator in chFgxground across the channel column, 2 px above the next row's top
     * (getBotFrom gives the same y as getTopFrom(position + 1)).
     */
    private void drawFgLine(Canvas canvas, int position, RectF rect) {
        rect.left= getScrollX();
        rect.right = rect.left + chWidth ;
        rect.bottom = getBotFrom(position) - 2;
        rect.top = rect.bottom - 1;
        // Below channel logo
        mPaint.setColor(chFgxground);
        canvas.drawRect(rect, mPaint);
    }

    /**
     * Draws the row background, the channel number, an optional playback icon and the channel
     * name.
     */
    private void drawChannelItem(final Canvas mCanvas, int channelPosition, RectF rect, boolean transparentBackground) {
        rect.left = getScrollX();
        rect.top = getTopFrom(channelPosition);
        rect.right = rect.left + chWidth;
        rect.bottom = rect.top + chHeight;
        // Background
        mCanvas.drawRoundRect(rect,3,3,mPaint);
        // Channel item area
        rect.right = rect.left + chLogoWidth;
        // Draw text
        String channelNumber = String.valueOf(channelPosition+1);
        String channelName = epgData.getChannel(channelPosition).getName();
        // The playing channel is drawn in yellow, all others in white.
        if(channelPosition == cPlayingCh){
            mPaint.setColor(Color.YELLOW);
        }else{
            mPaint.setColor(Color.WHITE);
        }
        mPaint.setTextSize(mChTextSize);
         mCanvas.drawText(channelNumber, rect.left + mDrawingRectLeftTvNumber, rect.top + ((rect.bottom - rect.top) / 2.0f + mChTextSize / 4), mPaint);

        mPaint.setTextAlign(Paint.Align.LEFT);

        int isArchivedTmp = epgData.getChannel(channelPosition).markArchive();
        int imgoffset = 0;
        if (isArchivedTmp == 1) {
            // The icon box is a new rect, so from here on the name position comes from it and the
            // caller's rect is not touched again.
            rect.left = getScrollX()+mDrawingRectLeftTvLogo;
            rect = getDrawingRectForRecordImage(rect);
            mCanvas.drawBitmap(imageRtv, null, rect, null);
            rect.left = getScrollX();
            // A fixed 60 px shift moves the name past the icon.
            imgoffset = 60 ;
        }
        // Names are cut shorter when the icon takes room: with the icon, 21 or more characters
        // become the first 19 plus "..", and without it, 26 or more become the first 24 plus "..".
        // A 22-character name on a playback channel shows as 21 characters.
        if (isArchivedTmp == 1) {
            if(channelName.length() >= 21){
                channelName = channelName.substring(0,19)+"..";
            }

        }else {
            if(channelName.length() >= 26){
                channelName = channelName.substring(0,24)+"..";
            }
        }
        mCanvas.drawText(channelName, rect.left + mDrawingRectLeftTvName+imgoffset, rect.top + ((rect.bottom - rect.top) / 2.0f + mChTextSize / 4), mPaint);
        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Draws the channel logo from the cache, starts a download the first time a URL is seen, or
     * draws the built-in live TV image when the channel has no URL.
     */
    private void loadLogos(final Canvas mCanvas, final int channelPosition, RectF rect) {
        final String imageURL = epgData.getChannel(channelPosition).getImageURL();
        // Do we have a URL to an image?
        if (!TextUtils.isEmpty(imageURL)) {
            // Yes, do we already have the bitmap loaded?
            if (mChannelImageCache.containsKey(imageURL)) {
                // Load image from cache
                Bitmap image = mChannelImageCache.get(imageURL);
                // The logo is fitted into the row's logo area after the logo offset, keeping the
                // image's aspect ratio.
                rect.left = getScrollX()+mDrawingRectLeftTvLogo;
                mCanvas.drawBitmap(image, null, getDrawingRectForChannelImage(rect, image), null);
            } else if (!mChannelImageTargetCache.containsKey(imageURL)) {
                // The target is stored before loading starts, which keeps a reference to it and
                // marks the URL as in flight, so later frames do not request it again.
                mChannelImageTargetCache.put(imageURL, new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Replaces the placeholder and repaints with the real logo; removing the
                        // pending entry ends the in-flight mark.
                        mChannelImageCache.put(imageURL, bitmap);
                        redraw();
                        mChannelImageTargetCache.remove(imageURL);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        // Caching the placeholder lets the next frames draw it from the cache
                        // while the real image loads; the cast requires the placeholder to be a
                        // bitmap drawable.
                        Bitmap bitmap = ((BitmapDrawable) placeHolderDrawable).getBitmap();
                        mChannelImageCache.put(imageURL, bitmap);
                        redraw();
                    }

                    // On failure nothing changes: the placeholder stays cached and the URL stays
                    // pending, so it is not requested again while the view stays attached.
                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // ignore
                    }
                });
                // Requests the image resized to 50 by 50 pixels.
                loadImageInto(getContext(), imageURL, 50, 50, mChannelImageTargetCache.get(imageURL));
            }
        } else {
            // 画live tv
            rect.left = getScrollX()+mDrawingRectLeftTvLogo;
            rect = getDrawingRectForChannelImage(rect, imageLiveTv);
            mCanvas.drawBitmap(imageLiveTv, null, rect, null);
        }
    }

    /**
     * Insets the area by textPadding on every side, then shrinks one axis to match the bitmap's
     * aspect ratio, centring the image; the passed area is changed and returned. Wide: area 100 x
     * 60 with a 200 x 100 bitmap (ratio 0.5) gives offset (60 − 50) / 2 = 5, so 100 x 50. Tall: a
     * 50 x 100 bitmap (ratio 2) in 100 x 60 gives offset (100 − 30) / 2 = 35, so 30 x 60.
     */
    private RectF getDrawingRectForChannelImage(RectF area, Bitmap image) {
        area.left = area.left + textPadding;
        area.top = area.top + textPadding;
        area.right = area.right - textPadding;
        area.bottom = area.bottom - textPadding;

        final int bmw = image.getWidth();
        final int bmh = image.getHeight();

        final float bmr = (float) bmh / (float) bmw;

        if (bmw > bmh) {
            final int offset = (int) ((area.bottom - area.top) - ((area.right - area.left) * bmr)) / 2;
            area.top = area.top + offset;
            area.bottom = area.bottom - offset;
        } else if (bmw <= bmh) {
            final int offset = (int) ((area.right - area.left) - ((area.bottom - area.top) / bmr)) / 2;
            area.left = area.left + offset;
            area.right = area.right - offset;
        }

        return area;
    }

    /************************************************************************
     *  Helper Functions
     ************************************************************************/

    private boolean shouldDrawTimeLine(long now) {
        // Half-open range: a now exactly at maxBoundary is not drawn.
        return now >= minBoundary && now < maxBoundary;
    }

    /**
     * An event is visible when its start is inside, its end is inside, or it spans the whole
     * range; all bounds are inclusive.
     */
    private boolean isEventVisible(final long start, final long end) {
        return (start >= minBoundary && start <= maxBoundary) || (end >= minBoundary && end <= maxBoundary)
                || (start <= minBoundary && end >= maxBoundary);
    }

    /**
     * 求基线
     * 从当前时间往前拨2天
     *
     * @return 毫秒时间戳
     */
    private long calculatedBaseLine() {
        // Local now minus two days via Joda, returned as the epoch millis of that instant.
        DateTime now = LocalDateTime.now().toDateTime();
        DateTime dateTime = now.minusMillis(DAYS_BACK_MILLIS);
        return dateTime.getMillis();
    }

    private int getFirstVisibleChannelPosition() {

        // Integer division by the row pitch; negative values near the top truncate toward zero and
        // are clamped to 0. Example with a 60 px row, 4 px margin and 50 px bar: scrollY 200 gives
        // 146 / 64 = 2.
        int first = (getScrollY() - chMargin - mTimeBarHeight) / (chHeight + chMargin);
        if (first < 0) {
            first = 0;
        }
        return first;
    }

    private int getLastVisibleChannelPosition() {
        final int scrollY = getScrollY();
        final int numberOfChannels = epgData.getChannelCount();
        // Row at the bottom edge, clamped to the last channel. Example: scrollY 0, height 720, bar
        // 50, margin 4, pitch 64 gives (720 − 54) / 64 = 10.
        int last = ((scrollY + getHeight() - mTimeBarHeight - chMargin) / (chHeight + chMargin));

        if (last > numberOfChannels - 1) {
            last = numberOfChannels - 1;
        }
        //最后不在部分显示。
        if (scrollY + getHeight() > (chHeight * last)) {
            if (last < numberOfChannels - 1) {
                last++;
            }
        }

        return last;
    }

    /**
     * Same mapping as getXFrom, but ending with textPadding instead of chPadding.
     */
    private int getXFromText(final long timestampMillis) {
        return (int) ((timestampMillis - mTimeOffset) / mMillisPerPixel) + chMargin + chWidth + textPadding;
    }

    /**
     * Content x of a time: ms since mTimeOffset divided by the scale, plus the channel column,
     * margin and padding. Example at 9000 ms per pixel: 90 minutes after the offset lands 600 px
     * past the column.
     */
    private int getXFrom(final long timestampMillis) {
        return (int) ((timestampMillis - mTimeOffset) / mMillisPerPixel) + chMargin + chWidth + chPadding;
    }


    /**
     * The row pitch is chHeight + chMargin below the time bar. Example with height 60, margin 4
     * and bar 50: row 2 starts at 2 × 64 + 4 + 50 = 182.
     */
    private int getTopFrom(int channelPosition) {
        return channelPosition * (chHeight + chMargin) + chMargin + mTimeBarHeight;
    }

    private int getBotFrom(int channelPosition) {
        return (channelPosition + 1) * (chHeight + chMargin) + chMargin + mTimeBarHeight;
    }

    /**
     * Inverse of the scale only: no column offset is added, so getTimeFrom(getScrollX()) is the
     * time at the scroll edge, not at the event area's left edge.
     */
    private long getTimeFrom(int xPosition) {
        return (xPosition * mMillisPerPixel) + mTimeOffset;
    }

    /**
     * Four hours over the display width minus the channel column, using integer division. Example:
     * a 1920 px display and a 320 px column give 14,400,000 / 1600 = 9000 ms per pixel. The
     * display width is used, not the view width.
     */
    private long calculateMillisPerPixel() {
        return (HOURS_IN_VIEWPORT_MILLIS) / (getResources().getDisplayMetrics().widthPixels - (chWidth + chPadding));
    }

    /**
     * x of two hours before now; goToMovePosition scrolls here so the four-hour span starting at
     * that time is in view.
     */
    private int getXPositionStart() {
        return getXFrom(System.currentTimeMillis() - HOURS_IN_VIEWPORT_MILLIS / 2);
    }

    /**
     * This method should be called by the parent view a recalculation and redraw is needed
     * This could be after visibility change, etc.
     */
    private void resetBoundaries() {
        // The scale comes first, then the origin, because getTimeFrom below uses both; the
        // boundaries computed from scroll 0 are replaced on the next onDraw.
        mMillisPerPixel = calculateMillisPerPixel();
        mTimeOffset = calculatedBaseLine();
        minBoundary = getTimeFrom(0);
        maxBoundary = getTimeFrom(getWidth());
    }

    // 获取指定时间的节目位置
    private int getEventPosition(int chidx, long nowe) {
        // Linear scan for the first event whose inclusive start..end holds the time; at an exact
        // changeover the earlier event wins because its end equals the next one's start. Returns
        // −1 for no match or a null list.
        List<EPGEvent> lie = epgData.getEvents(chidx);
        if (lie != null) {
            for (int y = 0; y < lie.size(); y++) {
                EPGEvent znode = lie.get(y);
                if (znode.getStart() <= nowe && znode.getEnd() >= nowe) {
                    return y;
                }
            }
        }
        return -1;
    }

    // 获取当前
    private EPGEvent getProgramAtTime(int chidx, long nowe) {
        // Same scan as getEventPosition, but returns the event itself, or null.
        List<EPGEvent> lie = epgData.getEvents(chidx);
        if (lie != null) {
            for (int y = 0; y < lie.size(); y++) {
                EPGEvent znode = lie.get(y);
                if (znode.getStart() <= nowe && znode.getEnd() >= nowe) {
                    return znode;
                }
            }
        }
        return null;
    }

    public void setEPGClickListener(EPGClickListener epgClickListener) {
        mClickListener = epgClickListener;
    }

    public void setGirdEpgKeyPlayTvClickListener(girdEpgKeyPlayTv girdEpgClickListener) {
        mGirdEpgKeyPlayTvClickListener = girdEpgClickListener;
    }

    // 设置节目数据
    public void setEPGData(EPGData epgData) {
        // Only stores the data; nothing is recomputed until recalculateAndRedraw,
        // recalculateAndRedraw2 or redraw runs.
        this.epgData = epgData;
    }

    /**
     * Resets scale and origin to now, selects the given event if any (which may scroll), and
     * redraws; does nothing without data.
     */
    public void recalculateAndRedraw(EPGEvent selectedEvent, boolean smoothScroll) {
        // Make sure there are boundaries and channels
        if (epgData != null && epgData.hasData()) {
            //获取当前显示边界
            resetBoundaries();
            // See if we need to scroll to another event
            if (selectedEvent != null) {
                selectEvent(selectedEvent, smoothScroll);
            }
            // And redraw GV in any case
            redraw();
        }
    }

    /**
     * 初始化显示
     * 让频道 当前频道焦点到正在播放的上面。
     *
     * @param pos
     */
    public void recalculateAndRedraw2(int pos, boolean smoothScroll) {
        // Both indexes are set even without data, so later key navigation starts from pos.
        cPlayingCh = pos;
        cFocusCh = pos;
        if (epgData != null && epgData.hasData()) {
            try {
                //获取当前显示边界
                resetBoundaries();
                // A channel with no events selects nothing; any exception, such as one from an
                // out-of-range pos, is ignored.
                if (epgData.getChannel(pos).getEvents().size() != 0) {
                    //这一个节点
                    int defpos = getEventPosition(pos, System.currentTimeMillis());
                    // With no programme on now, the channel's first one is selected.
                    if (defpos == -1) {
                        defpos = 0;
                    }
                    //获取当前节目
                    EPGEvent selectedEvent = epgData.getEvent(pos, defpos);
                    //是否平滑移动
                    selectEvent(selectedEvent, smoothScroll);
                }
            } catch (Exception ignored) {

            }
        }
    }
    /**
     * 刷新处理
     */
    public void redraw() {
        // invalidate schedules onDraw; requestLayout also runs the empty onLayout.
        invalidate();
        requestLayout();
    }

    /**
     * The time text is the start in the long format and the end as hours and minutes, joined by "
     * - ".
     */
    private void loadProgramDetails(EPGEvent epgEvent) {
        currentEventTextView.setText(epgEvent.getTitle());
        currentEventDescriptionTextView.setText(epgEvent.getDescription());
        currentEventTimeTextView.setText(programTimeFormatLong.format(epgEvent.getStart()) + " - " + programTimeFormat.format(epgEvent.getEnd()));
        channelTextView.setText(epgEvent.getChannelNameStr());
    }

    /**
     * Same steps as selectEvent, but scrolls by whole days through optimizeVisibility4; the day
     * jumps use it. The old flag is cleared before the new one is set, so selecting the same event
     * again leaves it selected.
     */
    public void selectEvent3(EPGEvent selectedEvent, boolean smoothScroll) {
        if (this.selectedEvent != null) {
            // Unselect the currently selected event
            this.selectedEvent.selected = false;
        }
        // View the specified event
        selectedEvent.selected = true;
        this.selectedEvent = selectedEvent;
        //操作优化显示
        optimizeVisibility4(selectedEvent, smoothScroll);
        // Update program title and description
        loadProgramDetails(selectedEvent);

        // Force GV to redraw
        redraw();
    }

    /**
     * Same steps as selectEvent, but scrolls with optimizeVisibility3, which rounds horizontal
     * moves to whole hours; goToNow uses it.
     */
    public void selectEvent2(EPGEvent selectedEvent, boolean smoothScroll) {
        if (this.selectedEvent != null) {
            // Unselect the currently selected event
            this.selectedEvent.selected = false;
        }
        // View the specified event
        selectedEvent.selected = true;
        this.selectedEvent = selectedEvent;
        //操作优化显示
        optimizeVisibility3(selectedEvent, smoothScroll);
        // Update program title and description
        loadProgramDetails(selectedEvent);

        // Force GV to redraw
        redraw();
    }

    // 设置选中events
    public void selectEvent(EPGEvent selectedEvent, boolean smoothScroll) {
        // this.selectedEvent is assigned before optimizeVisibility2 runs, because that method
        // reads the field for its left-edge case.
        if (this.selectedEvent != null) {
            // Unselect the currently selected event
            this.selectedEvent.selected = false;
        }
        // View the specified event
        selectedEvent.selected = true;
        this.selectedEvent = selectedEvent;
        //操作优化显示
        optimizeVisibility2(selectedEvent, smoothScroll);
        // Update program title and description
        loadProgramDetails(selectedEvent);

        // Force GV to redraw
        redraw();
    }

    public void setCurrentEventTextView(TextView currentEventTextView) {
        this.currentEventTextView = currentEventTextView;
    }

    public void setCurrentChannelTextView(TextView ChannelTextView) {
        this.channelTextView = ChannelTextView;
    }

    public void setCurrentEventDescriptionTextView(TextView currentEventDescriptionTextView) {
        this.currentEventDescriptionTextView = currentEventDescriptionTextView;
    }

    public void setCurrentEventTimeTextView(TextView currentEventTimeTextView) {
        this.currentEventTimeTextView = currentEventTimeTextView;
    }

    /**
     * Clears the day offset and selects the focused channel's current programme without animation;
     * if nothing airs now the selection stays, and any exception is ignored.
     */
    public void goToNow(boolean smoothScroll) {
        jumpDays = 0;
        try {
            int pos = cFocusCh;
            int defpos = getEventPosition(pos, System.currentTimeMillis());
            if (defpos != -1) {
                selectEvent2(epgData.getEvent(pos, defpos), false);
            }
        }catch (Exception ignored){

        }
    }

    /**
     * Steps back one day and selects what airs then on the focused channel; if nothing does,
     * jumpDays is restored, so it always holds the last day actually reached.
     */
    private void gotoPreviousDay() {
        jumpDays--;
        try {
            int pos = cFocusCh;
            // The offset uses int arithmetic, 86,400,000 per day, which stays within int range up
            // to 24 days either way. Example: jumpDays −1 looks 24 hours before now.
            int defpos = getEventPosition(pos, System.currentTimeMillis() + (jumpDays * (24 * 3600 * 1000)));
            if (defpos != -1) {
                selectEvent3(epgData.getEvent(pos, defpos), false);
            } else {
                jumpDays++;
            }
        }catch (Exception ignore){

        }
    }

    /**
     * Mirror of gotoPreviousDay, one day forward.
     */
    private void gotoNextDay() {
        jumpDays++;
        try {
            int pos = cFocusCh;
            int defpos = getEventPosition(pos, System.currentTimeMillis() + (jumpDays * (24 * 3600 * 1000)));
            if (defpos != -1) {
                selectEvent3(epgData.getEvent(pos, defpos), false);
            } else {
                jumpDays--;
            }
        }catch (Exception ignore){

        }
    }

    /**
     * Moves the selection one channel up at the middle of the event's visible part. Example: an
     * event from 10:00 to 12:00 with 11:00–13:00 visible gives (11:00 + 12:00) / 2 = 11:30.
     */
    private void channelSub() {
        try {
            //如果 先前为空直接跳过、不处理
            if (selectedEvent.getPreviousChannel() != null) {
                // The time target is the middle of the selected event, but within minBoundary and maxBoundary boundaries
                // 目标时间是选中事件的中间，但在最小边界和最大边界内。
                long targetCenterTime = (Math.max(minBoundary, selectedEvent.getStart()) + Math.min(maxBoundary, selectedEvent.getEnd())) / 2;
                // Get event of one channel above
                EPGEvent event = getProgramAtTime(selectedEvent.getPreviousChannel().getChannelIndex(), targetCenterTime);
                if (event != null) {
                    selectedEvent.selected = false;
                    selectedEvent = event;
                    event.selected = true;
                }
                // If the channel above has nothing at that time the selection stays put, but
                // focus, the listener and the scroll are still updated from it.
                cFocusCh = selectedEvent.getChannelIndex();
                mGirdEpgKeyPlayTvClickListener.onRemoteControlMoved(cFocusCh);
                // With isUP true, scrolling starts three rows early so rows above stay in view.
                optimizeVisibilityUpDown(selectedEvent, false, true);
                loadProgramDetails(selectedEvent);
                redraw();
            }
            // Reported even when there is no channel above; with no selection at all, the
            // NullPointerException is caught.
            mGirdEpgKeyPlayTvClickListener.onDisplayedChPos(0, 0, cFocusCh);
        }catch (Exception ignored){

        }
    }

    /**
     * Mirror of channelSub, one channel down; here the displayed-position callback fires only when
     * a next channel exists.
     */
    private void channelAdd() {
        try {
            //如果 先前为空直接跳过、不处理
            if (selectedEvent.getNextChannel() != null) {
                // The time target is the middle of the selected event, but within minBoundary and maxBoundary boundaries
                // 目标时间是选中事件的中间，但在最小边界和最大边界内。
                long targetCenterTime = (Math.max(minBoundary, selectedEvent.getStart()) + Math.min(maxBoundary, selectedEvent.getEnd())) / 2;
                // Get event of one channel under
                EPGEvent event = getProgramAtTime(selectedEvent.getNextChannel().getChannelIndex(), targetCenterTime);
                if (event != null) {
                    selectedEvent.selected = false;
                    selectedEvent = event;
                    event.selected = true;
                }
                cFocusCh = selectedEvent.getChannelIndex();
                mGirdEpgKeyPlayTvClickListener.onRemoteControlMoved(cFocusCh);
                optimizeVisibilityUpDown(selectedEvent, false, false);
                loadProgramDetails(selectedEvent);
                redraw();
                mGirdEpgKeyPlayTvClickListener.onDisplayedChPos(1, 1, cFocusCh);
            }
        }catch (Exception ignored){

        }
    }

    /**
     * Jumps up to seven channels up, at the same visible-middle time that channelSub uses.
     */
    private void channelPageUp() {
        try {
            //如果 先前为空直接跳过、不处理
            if (selectedEvent.getPreviousChannel() != null) {
                long targetCenterTime = (Math.max(minBoundary, selectedEvent.getStart()) + Math.min(maxBoundary, selectedEvent.getEnd())) / 2;
                int chgcou = 7;
                int chcur = selectedEvent.getChannelIndex();
                // Near the top the step shrinks: channels 5 to 9 move by their index minus 3 (9
                // moves 6 rows, 5 moves 2), and channels below 5 move one row. Example: from
                // channel 8 the step is 5, landing on 3.
                if (chcur < 10) {
                    if (chcur >= 9) {
                        chgcou = 6;
                    } else if (chcur >= 8) {
                        chgcou = 5;
                    } else if (chcur >= 7) {
                        chgcou = 4;
                    } else if (chcur >= 6) {
                        chgcou = 3;
                    } else if (chcur >= 5) {
                        chgcou = 2;
                    } else {
                        chgcou = 1;
                    }
                }
                int target = chcur - chgcou;
                if (target < 0) target = 0;
                EPGEvent event = getProgramAtTime(target, targetCenterTime);
                if (event != null) {
                    selectedEvent.selected = false;
                    selectedEvent = event;
                    event.selected = true;
                }
                cFocusCh = selectedEvent.getChannelIndex();
                mGirdEpgKeyPlayTvClickListener.onRemoteControlMoved(cFocusCh);
                // Close to the top, scroll straight to y = 0 keeping the Scroller's current x;
                // otherwise scroll up by the step in rows, even if the target channel had no
                // event.
                if (chcur < 4) {
                    scrollTo(mScroller.getCurrX(), 0);
                } else {
                    optimizeVisibilityPageUpDown(chgcou, false, true);
                }
                loadProgramDetails(selectedEvent);
                redraw();
            }
        }catch (Exception ignored){

        }
    }

    private void channelPageDown() {
        try {
            //如果 先前为空直接跳过、不处理
            if (selectedEvent.getNextChannel() != null) {
                long targetCenterTime = (Math.max(minBoundary, selectedEvent.getStart()) + Math.min(maxBoundary, selectedEvent.getEnd())) / 2;
                int chgcou = 7;
                int chcur = selectedEvent.getChannelIndex();
                // The step is seven unless that would pass the end: with 20 channels, from 15 the
                // test 15 + 7 ≥ 20 gives a step of 4, landing on the last channel, 19.
                int chmax = epgData.getChannelCount();
                if (chcur + 7 >= chmax) {
                    chgcou = chmax - chcur - 1;
                }
                int target = chcur + chgcou;
                if (target < 0) target = 0;

                EPGEvent event = getProgramAtTime(target, targetCenterTime);
                if (event != null) {
                    selectedEvent.selected = false;
                    selectedEvent = event;
                    event.selected = true;
                }
                cFocusCh = selectedEvent.getChannelIndex();
                mGirdEpgKeyPlayTvClickListener.onRemoteControlMoved(cFocusCh);
                optimizeVisibilityPageUpDown(chgcou, false, false);
                loadProgramDetails(selectedEvent);
                redraw();
            }
        }catch (Exception ignored){

        }
    }
    // 添加滑动画面
    public void optimizeVisibilityPageUpDown(int channelOffset, boolean smoothScroll, boolean isUP) {
        // Scrolls vertically by channelOffset row pitches, negative when isUP; 300 ms when smooth,
        // otherwise instant.
        int chscolly = 0;
        if (isUP) {
            chscolly = 0 - (chHeight + chMargin);
        } else {
            chscolly = chHeight + chMargin;
        }
        if (chscolly != 0) {
            mScroller.startScroll(getScrollX(), getScrollY(), 0, channelOffset * chscolly, smoothScroll ? 300 : 0);
        }
    }

    /**
     * Resets to today, scrolls horizontally so that two hours before now is at the scroll
     * position, then selects the focused channel's current programme through selectEvent; does
     * nothing without data.
     */
    public void goToMovePosition(boolean smoothScroll) {
        jumpDays = 0;
        try {
            if (epgData != null && epgData.hasData()) {
                //获取当前显示边界
                resetBoundaries();
                mScroller.startScroll(getScrollX(), getScrollY(), getXPositionStart() - getScrollX(), 0, smoothScroll ? 600 : 0);
                int pos = cFocusCh;
                int defpos = getEventPosition(pos, System.currentTimeMillis());
                if (defpos != -1) {
                    selectEvent(epgData.getEvent(pos, defpos), smoothScroll);
                }
                redraw();
            }
        }catch (Exception ignored){

        }
    }

    /**
     * After data changes, looks up the focused channel's event at the middle of the old selection,
     * marks it selected and refreshes the details; any exception is ignored.
     */
    public void updateData() {
        try {
            resetBoundaries();
            long time = selectedEvent.getStart();
            // Example: a selection from 20:00 to 21:00 gives a lookup time of 20:30.
            time = time + ((selectedEvent.getEnd() - selectedEvent.getStart()) / 2);
            int pos = cFocusCh;
            int defpos = getEventPosition(pos, time);
            selectedEvent = epgData.getEvent(pos, defpos);
            selectedEvent.selected = true;
            loadProgramDetails(selectedEvent);
            redraw();
        }catch (Exception ignored){

        }
    }

    /**
     * Make sure an event is visible
     * 左右时间调整，和最大最小值
     * @param selectedEvent
     */
    public void optimizeVisibilityRL(EPGEvent selectedEvent, boolean smoothScroll) {
        // Here the right edge is measured with the event area's width, not the full view width.
        int pixelOffset = 0;
        maxBoundary = getTimeFrom(getScrollX() + getChAreaWidth());
        minBoundary = getTimeFrom(getScrollX());

        // End of event beyond visible viewport
        if (selectedEvent.getEnd() > maxBoundary) {
            // Calculate millis to be out of view range
            // 计算毫秒是否在视图范围之外
            // Scrolls by the event's duration rounded up to whole hours, with at least 2 hours. 45
            // or 60 minutes gives 2h, 90 minutes gives 2h, 150 minutes gives 3h, and exactly 3h
            // stays 3h. At 9000 ms per pixel, 2h is 800 px.
            long millisOutOfView = selectedEvent.getEnd() - selectedEvent.getStart();
            if (millisOutOfView > 3600000) {
                if (millisOutOfView % 3600000 == 0) {
                    millisOutOfView = (((int) millisOutOfView / 3600000)) * 3600000;
                } else {
                    millisOutOfView = (((int) millisOutOfView / 3600000) + 1) * 3600000;
                }
            } else {
                millisOutOfView = 3600000 * 2;
            }

            // Convert time in millis to pixel offset
            pixelOffset = Math.round((millisOutOfView) / mMillisPerPixel);
        }

        if (selectedEvent.getStart() < minBoundary) { // higher priority    优先级更高
            // Calculate millis to be out of view range
            // 计算毫秒是否在视图范围之外
            long millisOutOfView = selectedEvent.getEnd() - selectedEvent.getStart();
            // Mirror of the end case with negative offsets: a 45-minute event gives −2 h and a
            // 150-minute one gives −3 h, which is −1,200 px at 9000 ms per pixel.
            if (millisOutOfView > 3600000) {
                if (millisOutOfView % 3600000 == 0) {
                    millisOutOfView = -(((int) millisOutOfView / 3600000)) * 3600000;
                } else {
                    millisOutOfView = -(((int) millisOutOfView / 3600000) + 1) * 3600000;
                }
            } else {
                millisOutOfView = -3600000 * 2;
            }

            // Convert time in millis to pixel offset
            pixelOffset = Math.round((millisOutOfView) / mMillisPerPixel);
        }

        if (pixelOffset != 0) {
            mScroller.startScroll(getScrollX(), getScrollY(), pixelOffset, 0, 0);
        }
    }


    /**
     * Make sure an event is visible
     * <p>
     * 新增横竖滚动控制
     *
     * @param selectedEvent
     */
    public void optimizeVisibilityUpDown(EPGEvent selectedEvent, boolean smoothScroll, boolean isUP) {
        int pixelOffset = 0;

        int viewPortTop = getScrollY();
        int viewPortBottom = viewPortTop + getHeight();
        int channelIndex = selectedEvent.getChannelIndex();
        // From channel 3 on, the row checked is three rows beyond the selection in the direction
        // of travel, so scrolling begins while three rows of context remain. Example moving down
        // to channel 10 with pitch 64 and bar 50: row 13 has top 882 and bottom 942, which is out
        // of a 0–720 viewport, so the view scrolls 64 px down.
        if (channelIndex >= 3) {
            if (isUP) {
                channelIndex -= 3;
            } else {
                channelIndex += 3;
            }
        }
        // This row top omits the chMargin that getTopFrom adds.
        int top = mTimeBarHeight + channelIndex * (chHeight + chMargin);
        int bottom = top + chHeight;

        // Up
        if (top < viewPortTop) {
            // Moves exactly one row pitch in whichever direction is needed.
            pixelOffset = 0 - (chHeight + chMargin);
            // Down
        } else if (bottom > viewPortBottom) {
            pixelOffset = chHeight + chMargin;
        }
        if (pixelOffset != 0) {
            mScroller.startScroll(getScrollX(), getScrollY(), 0, pixelOffset, smoothScroll ? 300 : 0);
        }
    }

    public void optimizeVisibility4(EPGEvent selectedEvent, boolean smoothScroll) {
        int xPixelOffset = 0;

        maxBoundary = getTimeFrom(getScrollX() + getChAreaWidth());
        minBoundary = getTimeFrom(getScrollX());
        // Outside the event area the view jumps a full day, 86,400,000 ms, which is 9600 px at
        // 9000 ms per pixel; the start check runs second and overrides the end check.
        long millisOutOfView = 60 * 60 * 1000 * 24;
        // End of event beyond visible viewport
        if (selectedEvent.getEnd() > maxBoundary) {
            // Convert time in millis to pixel offset
            xPixelOffset = Math.round(millisOutOfView / mMillisPerPixel);
        }
        if (selectedEvent.getStart() < minBoundary) {
            // Convert time in millis to pixel offset
            xPixelOffset = Math.round(-millisOutOfView / mMillisPerPixel);
        }
        if (xPixelOffset != 0) {
            mScroller.startScroll(getScrollX(), getScrollY(), xPixelOffset, 0, smoothScroll ? 300 : 0);
        }
    }

    /**
     * Make sure an event is visible
     * <p>
     * 新增横竖滚动控制
     *
     * @param selectedEvent    选择控制
     * @param smoothScrollTime 时间
     */
    public void optimizeVisibility3(EPGEvent selectedEvent, boolean smoothScrollTime) {
        // Get dimension of current viewport
        //屏幕顶部
        int viewPortTop = getScrollY();
        //底部
        int viewPortBottom = viewPortTop + getHeight();
        // Get top and bottom of event
        //频道顺序
        int channelIndex = selectedEvent.getChannelIndex();
        // Rows from 3 on are checked three rows lower, so downward scrolling starts early.
        // Example: channel 4 is checked as row 7.
        if (channelIndex >= 3) {
            channelIndex += 3;
        }
        //顶部
        int top = mTimeBarHeight + channelIndex * (chHeight + chMargin);

        //底部
        int bottom = top + chHeight;

        // 横向滚动高度 和距离。
        int hPxoffset = 0;
        int vPxoffset = 0;
        // Up
        if (top < viewPortTop) {
            //如果 需要跳过的大于 规定上面的
            if (channelIndex >= 6) {
                // When scrolling up from a checked row of 6 or more, the row six above it (three
                // above the selection) is brought to just below the time bar.
                top = mTimeBarHeight + ((channelIndex - 6) * (chHeight + chMargin));
            }
            vPxoffset = top - viewPortTop - mTimeBarHeight;
            // Down
        } else if (bottom > viewPortBottom) {

            // Down scrolls just enough to bring the checked row's bottom into view.
            vPxoffset = bottom - viewPortBottom;
        }


        minBoundary = getTimeFrom(getScrollX());
        maxBoundary = getTimeFrom(getScrollX() + getChAreaWidth());

        if (selectedEvent.getEnd() > maxBoundary) {
            // Round the out-of-view time to whole hours plus one hour
            long millisOutOfView = maxBoundary - selectedEvent.getEnd() - mMargin;
            // The overshoot is negative here, and Java's % keeps that sign, so subtracting the
            // remainder drops the part below a whole hour; one more hour is then added and the
            // sign flipped. Example: 1.5 h past the edge gives −5,400,000 + 1,800,000 − 3,600,000
            // = −7,200,000, so the view scrolls 2 h right.
            millisOutOfView = -(millisOutOfView - (millisOutOfView % 3600000) - 3600000);

            // Convert time in millis to pixel offset
            hPxoffset = Math.round((millisOutOfView) / mMillisPerPixel);
        }
        // The start check measures maxBoundary with the full view width, while the end check above
        // used the event area width.
        minBoundary = getTimeFrom(getScrollX());
        maxBoundary = getTimeFrom(getScrollX() + getWidth());
        if (selectedEvent.getStart() < minBoundary) { // higher priority
            // Round the out-of-view time to whole hours plus one hour
            long millisOutOfView = selectedEvent.getStart() - minBoundary - mMargin;
            // Same rounding on the left: 1.5 h before the edge gives −2 h, and 30 minutes gives −1
            // h.
            millisOutOfView = millisOutOfView - (millisOutOfView % 3600000) - 3600000;

            // Convert time in millis to pixel offset
            hPxoffset = Math.round((millisOutOfView) / mMillisPerPixel);
        }

        if (hPxoffset != 0 || vPxoffset != 0) {
            mScroller.startScroll(getScrollX(), getScrollY(), hPxoffset, vPxoffset, smoothScrollTime ? 300 : 0);
        }
    }

    /**
     * Make sure an event is visible
     * <p>
     * 新增横竖滚动控制
     *
     * @param selectedEvent
     */
    public void optimizeVisibility2(EPGEvent selectedEvent, boolean smoothScroll) {
        int pixelOffsetX = 0;
        int pixelOffsetY = 0;
        // Get dimension of current viewport
        //屏幕顶部
        int viewPortTop = getScrollY();
        //底部
        int viewPortBottom = viewPortTop + getHeight();
        // Get top and bottom of event
        //频道顺序
        int channelIndex = selectedEvent.getChannelIndex();
        // Vertical handling matches optimizeVisibility3; only the horizontal move differs, being
        // the exact overshoot with no hour rounding.
        if (channelIndex >= 3) {
            channelIndex += 3;
        }
        //顶部
        int top = mTimeBarHeight + channelIndex * (chHeight + chMargin);

        //底部
        int bottom = top + chHeight;

        // Up
        if (top < viewPortTop) {
            //如果 需要跳过的大于 规定上面的
            if (channelIndex >= 6) {
                top = mTimeBarHeight + ((channelIndex - 6) * (chHeight + chMargin));
            }
            pixelOffsetY = top - viewPortTop - mTimeBarHeight;
            // Down
        } else if (bottom > viewPortBottom) {
            pixelOffsetY = bottom - viewPortBottom;
        }
        minBoundary = getTimeFrom(getScrollX());
        maxBoundary = getTimeFrom(getScrollX() + getChAreaWidth());

        // Example: an event ending 40 minutes past the area's right edge, at 9000 ms per pixel,
        // scrolls right by 2,400,000 / 9000 = 266 px, with integer division.
        if (selectedEvent.getEnd() > maxBoundary) {
            // Calculate millis to be out of view range
            // 计算毫秒是否在视图范围之外
            long millisOutOfView = (maxBoundary - selectedEvent.getEnd() - mMargin) * -1;

            // Convert time in millis to pixel offset
            pixelOffsetX = Math.round((millisOutOfView) / mMillisPerPixel);
        }
        if (selectedEvent.getStart() < minBoundary) { // higher priority
            // Reads this.selectedEvent, which selectEvent has already set to the same event; the
            // result is negative and scrolls left by the exact overshoot.
            pixelOffsetX = Math.round((this.selectedEvent.getStart() - (minBoundary) - mMargin) / mMillisPerPixel);
        }

        if (pixelOffsetX != 0 || pixelOffsetY != 0) {
            mScroller.startScroll(getScrollX(), getScrollY(), pixelOffsetX, pixelOffsetY, smoothScroll ? 300 : 0);
        }
    }

    /**
     * Formatted with Joda in the default time zone.
     */
    private String getShortTime(final long timestampMillis) {
        return dtfShortTime.print(timestampMillis);
    }

    private DateTimeFormatter dtfShortTime = DateTimeFormat.forPattern("HH:mm");

    private String getEpgDayName(final long timestampMillis) {
        // The locale comes from the app's stored language setting, reached through the static app
        // in MenuMainActivity; a new formatter is built on every draw.
        String language = MenuMainActivity.app.readLanguageSet();
        Locale locale = MenuMainActivity.app.readLocale(language);
        Date date = new Date(timestampMillis);
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy", locale);
        return sdf.format(date);
    }

    private Picasso picasso = null;
    // 获取logo图标
    private void loadImageInto(Context context, String imageURL, int width, int height, Target target) {
        // Picasso is built on first use; the placeholder drawable set here is what onPrepareLoad
        // caches.
        initPicasso(context);
        picasso.load(imageURL).placeholder(R.drawable.livetv).resize(width,height).into(target);
    }
    // 画频道列表的图片
    private void initPicasso(Context context) {
        if (picasso == null) {
            // The downloader is backed by OkHttp, and the listener discards load errors.
            picasso = new Picasso
                    .Builder(context)
                    .downloader(new OkHttpDownloader(new OkHttpClient()))
                    .listener((picasso, uri, exception) -> {})
                    .build();
        }
    }

    // The view's Picasso and its threads end when the view leaves the window. Logos still loading
    // are asked for again by a new Picasso if the view comes back.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (picasso != null) {
            picasso.shutdown();
            picasso = null;
            mChannelImageCache.keySet().removeAll(mChannelImageTargetCache.keySet());
            mChannelImageTargetCache.clear();
        }
    }

    /**
     * Maps colour-key numbers 1 to 5 to actions; any other value does nothing. Cases 1 and 2 need
     * a selected event.
     */
    public void colorKey(int sel) {
        switch (sel) {
            case 1:  //red
                String channelName = selectedEvent.getChannelNameStr();
                String title = selectedEvent.getTitle();
                String channelNumber = selectedEvent.getChannelNumberStr();
                long startTime = selectedEvent.getStart();
                long endTime = selectedEvent.getEnd();
                String description = selectedEvent.getDescription();

                // A recording can only be requested before the programme starts; at or after its
                // start the listener gets a message instead.
                if (System.currentTimeMillis() <= startTime){
                    mClickListener.onTimingRecordClicked(channelName, title, channelNumber, startTime, endTime, description);
                }
                else{
                    mClickListener.onMessageToMainUi("we can't  set recording ");
                }
                break;
            case 2: //green
                String channelName2 = selectedEvent.getChannelNameStr();
                String title2 = selectedEvent.getTitle();
                String channelNumber2 = selectedEvent.getChannelNumberStr();
                long startTime2 = selectedEvent.getStart();
                long endTime2 = selectedEvent.getEnd();
                String description2 = selectedEvent.getDescription();
                if((System.currentTimeMillis() <= startTime2)){
                    mClickListener.onProgramRemindClicked(channelName2, title2, channelNumber2, startTime2, endTime2, description2);
                }
                else{
                    mClickListener.onMessageToMainUi("we can't set remind  ");
                }
                break;
            case 3://yellow
                goToNow(false);
                break;
            case 4: //blue
                // Previous-day jumps are allowed only when the box model string equals this one
                // value.
                if(Xtv.stbModel.equals("Xtv Pro")){
                    gotoPreviousDay();
                }

                break;
            case 5:
                gotoNextDay();
                break;
        }
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Returns false without dispatching, so motion events are neither handled nor passed on to
        // children here.
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns false without dispatching, so the framework's key path never calls this view's
        // onKeyDown or onKeyUp; onKeyUp acts only when called directly.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Boundaries are refreshed from the scroll position first because the navigation below
        // reads them; these use the full view width.
        minBoundary = getTimeFrom(getScrollX()); // minimum time boundary time currently visible
        maxBoundary = getTimeFrom(getScrollX() + getWidth()); // maximum time boundary time currently visible

        // Back resets scale and origin to now and redraws without changing the selection; every
        // other key needs a selected event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // when user pressed Back in EPG
            recalculateAndRedraw(null, true);
        } else if (selectedEvent != null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Right and left step along the same channel's chain of events; at either end of
                // the chain nothing happens.
                if (selectedEvent.getNextEvent() != null) {
                    // Un-select previous Event
                    // 取消选择上一个事件
                    selectedEvent.selected = false;
                    // Select new Event
                    selectedEvent = selectedEvent.getNextEvent();
                    selectedEvent.selected = true;

                    optimizeVisibilityRL(selectedEvent, false);

                    loadProgramDetails(selectedEvent);
                    redraw();
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (selectedEvent.getPreviousEvent() != null) {
                    // Un-select previous Event
                    // 取消选择上一个事件
                    selectedEvent.selected = false;
                    // Select new Event
                    selectedEvent = selectedEvent.getPreviousEvent();
                    selectedEvent.selected = true;

                    optimizeVisibilityRL(selectedEvent, false);

                    loadProgramDetails(selectedEvent);
                    redraw();
                }
                // up
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {//上 或下 按键按下焦点变化

                channelSub();
                // Down
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                channelAdd();

            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                // Center makes the focused channel the playing one, drawn yellow in the channel
                // column, and hands the event to the listener.
                cPlayingCh = cFocusCh;
                mGirdEpgKeyPlayTvClickListener.onClickedEvent(selectedEvent);
                loadProgramDetails(selectedEvent);
                redraw();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_F11) {  // next day
                gotoNextDay();

            } else if (event.getKeyCode() == KeyEvent.KEYCODE_F10) {  // now
                goToNow(false);
            } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_RECORD) {

                //# 跳转节目订阅记录

                String channelName = selectedEvent.getChannelNameStr();
                String title = selectedEvent.getTitle();
                String channelNumber = selectedEvent.getChannelNumberStr();
                long startTime = selectedEvent.getStart();
                long endTime = selectedEvent.getEnd();
                String description = selectedEvent.getDescription();

                // Same rule as the red colour key: only before the programme starts.
                if (System.currentTimeMillis() <= startTime){
                    mClickListener.onTimingRecordClicked(channelName, title, channelNumber, startTime, endTime, description);
                }
                else{
                    mClickListener.onMessageToMainUi("we can't  set recording ");
                }
                loadProgramDetails(selectedEvent);
                redraw();
            } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_F9) {

                //# 跳转节目订阅记录
                String channelName = selectedEvent.getChannelNameStr();
                String title = selectedEvent.getTitle();
                String channelNumber = selectedEvent.getChannelNumberStr();
                long startTime = selectedEvent.getStart();
                long endTime = selectedEvent.getEnd();
                String description = selectedEvent.getDescription();

                if (System.currentTimeMillis() <= startTime){
                    mClickListener.onProgramRemindClicked(channelName, title, channelNumber, startTime, endTime, description);
                }
                else{
                    mClickListener.onMessageToMainUi("we can't set remind  ");
                }

                loadProgramDetails(selectedEvent);
                redraw();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_F8) { // previous day
                if(Xtv.stbModel.equals("Xtv Pro")){
                    gotoPreviousDay();
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_CALL) {

                // The CALL and GUIDE keys page up and down by up to seven channels.
                channelPageUp();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_GUIDE) {

                channelPageDown();
            }
        }

        // Returns the superclass result whether or not a key was acted on.
        return super.onKeyUp(keyCode, event);
    }

}
