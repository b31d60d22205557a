/*
 * Robolectric tests for the player screen, each starting from a two-entry playlist passed in the
 * extras the screen reads. They click views by id, advance the main looper's clock to fire the
 * hide timer, and read the VideoView's shadow state and the info text. The guide test writes
 * epg.xml between clicks, relying on the screen re-reading it on every request.
 */
package com.pribenia.flix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTvTest {

    private ActivityController<PlayerActivityTv> controller;
    private PlayerActivityTv player;

    /** A two-entry playlist under the extras GameLinkBridge.openDirect writes. */
    @Before
    public void start() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayerActivityTv.class);
        i.putStringArrayListExtra("play_list_names", new ArrayList<String>(Arrays.asList("Canal Um", "Canal Dois")));
        i.putStringArrayListExtra("play_list_urls", new ArrayList<String>(Arrays.asList("http://localhost/um", "http://localhost/dois")));
        i.putStringArrayListExtra("play_list_logos", new ArrayList<String>(Arrays.asList("um.png", "dois.png")));
        i.putStringArrayListExtra("play_list_categories", new ArrayList<String>(Arrays.asList("Esportes", "Filmes")));
        i.putIntegerArrayListExtra("play_list_stream_ids", new ArrayList<Integer>(Arrays.asList(101, 202)));
        i.putExtra("play_list_index", 0);
        // setup takes the activity through create, start and resume, so the first entry is already
        // playing when a test begins.
        controller = Robolectric.buildActivity(PlayerActivityTv.class, i).setup();
        player = controller.get();
    }

    private void click(int id) {
        player.findViewById(id).performClick();
    }

    /**
     * The shadow keeps the last URI set and the last start, pause or stop call.
     */
    private ShadowVideoView video() {
        return shadowOf((android.widget.VideoView) player.findViewById(R.id.video));
    }

    private String info() {
        return ((TextView) player.findViewById(R.id.info)).getText().toString();
    }

    private void idle(int seconds) {
        // Moves the main looper's clock forward, running delayed posts that fall due, such as the
        // 12 second hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void playsAndControlsHideTwelveSecondsAfterTheLastAction() {
        assertEquals("http://localhost/um", video().getVideoURIString());
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());

        // A video click shows the controls at 0 s; they are still visible at 11 s and gone at 12
        // s.
        click(R.id.video);
        idle(11);
        assertEquals(View.VISIBLE, player.overlayView.getVisibility());
        idle(1);
        assertEquals(View.GONE, player.overlayView.getVisibility());

        // A newer action replaces the pending hide.
        click(R.id.root);
        idle(6);
        click(R.id.btn_channels);
        idle(6);
        assertEquals(View.VISIBLE, player.overlayView.getVisibility());
        // Root at 0 s and channels at 6 s leave the controls visible at 12 s and gone at 18 s. The
        // second click's timer is the one that ran, and it closed the channel panel too.
        idle(6);
        assertEquals(View.GONE, player.overlayView.getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.channel_panel).getVisibility());
    }

    @Test
    public void closeStopsPlaybackAndFinishes() {
        click(R.id.btn_close);
        // Close is expected both to stop the video and to finish the screen.
        assertEquals(ShadowVideoView.STOP, video().getCurrentVideoState());
        assertTrue(player.isFinishing());
    }

    @Test
    public void channelListPlaysTheChosenEntry() {
        click(R.id.btn_channels);
        ListView panel = player.findViewById(R.id.channel_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(2, panel.getAdapter().getCount());
        assertEquals("Canal Dois", panel.getAdapter().getItem(1));

        // Position 1 goes through onItemClick, so the index moves to Canal Dois before play and
        // before the info request.
        panel.performItemClick(null, 1, 1);
        assertEquals("http://localhost/dois", video().getVideoURIString());
        click(R.id.btn_info);
        assertEquals("Canal Dois\nCategoria: Filmes\nStream ID: 202", info());
    }

    @Test
    public void sportsPausesOpensSportsAreaAndPlaybackGoesOnOnReturn() {
        click(R.id.btn_games);
        // The player is expected to pause, not stop, and to start GameLinkActivity.
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
        assertEquals(GameLinkActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        // Coming back through stop and restart calls onRestart, which starts the video again.
        controller.pause().stop().restart().start().resume();
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
    }

    @Test
    public void infoShowsNameCategoryAndStreamId() {
        click(R.id.btn_info);
        assertEquals(View.VISIBLE, player.overlayView.getVisibility());
        assertEquals("Canal Um\nCategoria: Esportes\nStream ID: 101", info());
    }

    @Test
    public void epgListsTheChannelsProgrammesOrSaysThereAreNone() throws Exception {
        click(R.id.btn_epg);
        // There is no epg.xml yet, so the fixed message appears.
        assertEquals("Sem programação no guia para este canal.", info());

        // CANAL UM matches Canal Um despite case, and the tres.br programme is left out. Start
        // times 200000 and 221500 become 20:00 and 22:15.
        Files.write(new File(player.getFilesDir(), "epg.xml").toPath(), ("<tv>"
                + "<channel id=\"um.br\"><display-name>CANAL UM</display-name></channel>"
                + "<channel id=\"tres.br\"><display-name>Canal Tres</display-name></channel>"
                + "<programme channel=\"um.br\" start=\"20261216200000 -0300\"><title>Jogo A</title></programme>"
                + "<programme channel=\"tres.br\" start=\"20261216203000 -0300\"><title>Filme</title></programme>"
                + "<programme channel=\"um.br\" start=\"20261216221500 -0300\"><title>Jogo B</title></programme>"
                + "</tv>").getBytes("UTF-8"));
        click(R.id.btn_epg);
        assertEquals("20:00 Jogo A\n22:15 Jogo B", info());

        ((ListView) player.findViewById(R.id.channel_panel)).performItemClick(null, 1, 1);
        // After switching to Canal Dois, which no display-name names, the guide falls back to the
        // fixed message.
        click(R.id.btn_epg);
        assertEquals("Sem programação no guia para este canal.", info());
    }

    @Test
    public void epgWithoutPlaylistShowsToast() {
        // With no extras every list is null, so there is no current channel, and a toast is
        // expected instead of guide text.
        player = Robolectric.buildActivity(PlayerActivityTv.class).setup().get();
        click(R.id.btn_epg);
        assertEquals("EPG indisponível para este canal", ShadowToast.getTextOfLatestToast());
    }
}
