/*
 * Plays one entry of a playlist that arrives as five parallel intent lists, chosen by index, and
 * lets the viewer switch entries from a list panel. Seven views get PlayerClickListener objects,
 * each told a position code. One hide runnable on the main looper hides the overlay and the panel,
 * and every scheduling call replaces the pending one. Info and guide text share one view and take
 * the channel from getCurrentChannel, so both follow the index the panel last set.
 */
package com.pribenia.flix;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;

import app.player.Channel;
import app.player.PlayerClickListener;

/**
 * Plays the playlist that GameLinkBridge.openDirect hands over, with an overlay of controls, a
 * channel panel and a programme guide read from epg.xml (XMLTV) in the app's files folder.
 */
public class PlayerActivityTv extends Activity {

    public View overlayView;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Hides the panel along with the overlay, so an open channel list closes when the controls
     * time out.
     */
    private final Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            overlayView.setVisibility(View.GONE);
            channelPanel.setVisibility(View.GONE);
        }
    };

    private VideoView video;
    private ListView channelPanel;
    private TextView infoText;
    /**
     * The same index in each of the five lists makes one Channel, so all five must have the same
     * length whenever urls is present.
     */
    private ArrayList<String> names;
    private ArrayList<String> urls;
    private ArrayList<String> logos;
    private ArrayList<String> categories;
    private ArrayList<Integer> streamIds;
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_tv);
        video = findViewById(R.id.video);
        channelPanel = findViewById(R.id.channel_panel);
        infoText = findViewById(R.id.info);
        overlayView = findViewById(R.id.overlay);

        // Codes 0 and 1 bring the controls back; 2 to 6 are the overlay's buttons.
        int[] ids = {R.id.video, R.id.root, R.id.btn_close, R.id.btn_channels, R.id.btn_games, R.id.btn_info, R.id.btn_epg};
        // The array position is the code each listener gets, so reordering ids changes what every
        // view does.
        for (int code = 0; code < ids.length; code++)
            findViewById(ids[code]).setOnClickListener(new PlayerClickListener(this, code));

        // A missing extra leaves its list null; with urls null, getCurrentChannel returns null and
        // play does nothing.
        names = getIntent().getStringArrayListExtra("play_list_names");
        urls = getIntent().getStringArrayListExtra("play_list_urls");
        logos = getIntent().getStringArrayListExtra("play_list_logos");
        categories = getIntent().getStringArrayListExtra("play_list_categories");
        streamIds = getIntent().getIntegerArrayListExtra("play_list_stream_ids");
        // Without an index extra the first entry plays; an index outside the list plays nothing.
        index = getIntent().getIntExtra("play_list_index", 0);

        if (names != null)
            channelPanel.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        channelPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Setting index before play makes playback, info and the guide all switch to the
                // chosen entry.
                index = position;
                play();
            }
        });
        play();
    }

    private void play() {
        Channel channel = getCurrentChannel();
        if (channel == null)
            return;
        video.setVideoURI(Uri.parse(channel.url));
        video.start();
    }

    /**
     * Builds a new Channel on each call from the five lists at index, checking only urls and the
     * range. For example, index 1 of the two-entry test playlist gives Canal Dois with stream id
     * 202.
     */
    public Channel getCurrentChannel() {
        if (urls == null || index < 0 || index >= urls.size())
            return null;
        return new Channel(names.get(index), urls.get(index), logos.get(index), categories.get(index),
                streamIds.get(index));
    }

    public void showControls() {
        overlayView.setVisibility(View.VISIBLE);
        scheduleHideControls(12000L);
    }

    /**
     * Removing first keeps at most one hide pending, so each call restarts the countdown rather
     * than adding another. Controls shown at 0 s and again at 6 s hide at 18 s.
     */
    public void scheduleHideControls(long delayMs) {
        handler.removeCallbacks(hideControls);
        handler.postDelayed(hideControls, delayMs);
    }

    public void showChannelPanel() {
        channelPanel.setVisibility(View.VISIBLE);
        channelPanel.requestFocus();
    }

    /**
     * Static, taking the screen as its argument; the test expects the close button to end in this
     * stop.
     */
    public static void releasePlayer(PlayerActivityTv tv) {
        tv.video.stopPlayback();
    }

    public void closeScreen() {
        finish();
    }

    public void pausePlayback() {
        video.pause();
    }

    /** Playback goes on when the viewer comes back, as from the sports area. */
    @Override
    protected void onRestart() {
        super.onRestart();
        video.start();
    }

    public void showChannelInfo(Channel channel) {
        infoText.setText(channel.name + "\nCategoria: " + channel.category + "\nStream ID: " + channel.getStreamId());
    }

    /**
     * Lists the programmes of the guide channels whose display-name is the channel's name, one
     * line each: start as HH:mm, then the title. XMLTV puts the channels before the programmes.
     */
    public void showEpg(Channel channel) {
        // The guide is read again on every call, so a file written later is used the next time.
        StringBuilder text = new StringBuilder();
        try (FileInputStream in = new FileInputStream(new File(getFilesDir(), "epg.xml"))) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            HashSet<String> ids = new HashSet<String>();
            // id is the last channel element opened, tying each display-name to its channel. start
            // holds the current programme's start time, or null when that programme belongs to
            // another channel.
            String id = null;
            String start = null;
            // Only start tags matter. nextText is called only after the tag name has matched,
            // since it reads the text and moves past the element.
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG)
                    continue;
                String tag = parser.getName();
                // Names match ignoring case and surrounding spaces, so CANAL UM matches Canal Um.
                // Each programme tag resets start, which skips the titles of other channels'
                // programmes. For start 20261216200000 -0300, characters 8 to 10 give 20 and 10 to
                // 12 give 00, so the line reads 20:00 and then the title.
                if ("channel".equals(tag))
                    id = parser.getAttributeValue(null, "id");
                else if ("display-name".equals(tag) && channel.name.equalsIgnoreCase(parser.nextText().trim()))
                    ids.add(id);
                else if ("programme".equals(tag))
                    start = ids.contains(parser.getAttributeValue(null, "channel")) ? parser.getAttributeValue(null, "start") : null;
                else if ("title".equals(tag) && start != null)
                    text.append(start, 8, 10).append(':').append(start, 10, 12).append(' ').append(parser.nextText()).append('\n');
            }
        } catch (Exception ignored) {
            // No guide file, or a broken one: the text below says there is nothing to show.
        }
        // trim removes the last newline. An empty result, from no file, no match or a parse error,
        // shows the fixed message instead.
        infoText.setText(text.length() > 0 ? text.toString().trim() : "Sem programação no guia para este canal.");
    }

    @Override
    protected void onDestroy() {
        // Drops any pending hide so the runnable does not touch the views of a destroyed screen.
        handler.removeCallbacks(hideControls);
        super.onDestroy();
    }
}
