/*
 * Robolectric tests that drive the games screen through its GameLink bridge, as the page would,
 * then read the intent it starts or the latest toast. The second test first writes a channel
 * library to the files folder, so the chosen channel can be checked against library entries.
 */
package com.pribenia.flix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameLinkActivityTest {

    private GameLinkActivity activity;
    private WebView web;

    @Before
    public void launch() {
        // setup runs onCreate, so the WebView already holds the page URL and the bridge.
        activity = Robolectric.buildActivity(GameLinkActivity.class).setup().get();
        // setContentView makes the WebView the only child of the content frame.
        web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Calls GameLink.openGame as the page's script does; returns the screen it started. */
    private Intent openGame(String json) {
        ((GameLinkBridge) shadowOf(web).getJavascriptInterface("GameLink")).openGame(json);
        // Gives null when nothing was started; the error cases ignore the result and check the
        // toast instead.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pagePlaysPayloadLinkAndReportsBadPayloads() {
        // The gamelink_url resource is expected to load as soon as the screen starts.
        assertEquals("http://localhost:8080/", shadowOf(web).getLastLoadedUrl());

        // With no library file, the payload's first channel plays. Its url becomes both the url
        // extra and a one-entry playlist for PlayerActivityTv.
        Intent intent = openGame("{\"title\":\"Final\",\"canais\":[{\"nome\":\"Canal Jogo\",\"url\":\"http://localhost/jogo.m3u8\"}]}");
        assertEquals(PlayerActivityTv.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://localhost/jogo.m3u8", intent.getStringExtra("url"));
        assertEquals("Canal Jogo", intent.getStringExtra("canal_nome"));
        assertEquals(Arrays.asList("http://localhost/jogo.m3u8"), intent.getStringArrayListExtra("play_list_urls"));

        // A channel with neither url nor stream_id starts nothing and shows a toast.
        openGame("{\"canais\":[{\"nome\":\"Canal Jogo\"}]}");
        assertEquals("Canal sem link ou stream_id.", ShadowToast.getTextOfLatestToast());

        // Text that is not JSON is caught and reported with a different toast.
        openGame("não é json");
        assertEquals("Erro ao abrir jogo.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void libraryChannelWinsOverPayloadLink() throws Exception {
        // Four library entries: two begin with Premiere Plus, to check which one a plus name
        // picks, and Flamengo TV serves the team-name case.
        Files.write(new File(activity.getFilesDir(), "channels.json").toPath(), ("["
                + "{\"name\":\"Premiere Plus Extra\",\"url\":\"http://localhost/ppe\",\"logo\":\"ppe.png\",\"category\":\"Esportes\",\"stream_id\":11},"
                + "{\"name\":\"Premiere Plus 2\",\"url\":\"http://localhost/pp2\",\"logo\":\"pp2.png\",\"category\":\"Esportes\",\"stream_id\":12},"
                + "{\"name\":\"ESPN 4\",\"url\":\"http://localhost/espn4\",\"logo\":\"espn.png\",\"category\":\"Esportes\",\"stream_id\":44},"
                + "{\"name\":\"Flamengo TV\",\"url\":\"http://localhost/fla\",\"logo\":\"fla.png\",\"category\":\"Clubes\",\"stream_id\":55}"
                + "]").getBytes("UTF-8"));

        // The payload's ESPN 4 HD and its own url lose to the library's ESPN 4. Every extra,
        // including the single-entry playlist, comes from the library entry.
        Intent intent = openGame("{\"canais\":[{\"nome\":\"ESPN 4 HD\",\"url\":\"http://localhost/own\"}]}");
        assertEquals("http://localhost/espn4", intent.getStringExtra("url"));
        assertEquals("ESPN 4", intent.getStringExtra("canal_nome"));
        assertEquals("espn.png", intent.getStringExtra("canal_logo"));
        assertEquals("Esportes", intent.getStringExtra("canal_categoria"));
        assertEquals(44, intent.getIntExtra("canal_stream_id", 0));
        assertEquals(Arrays.asList("ESPN 4"), intent.getStringArrayListExtra("play_list_names"));
        assertEquals(Arrays.asList("http://localhost/espn4"), intent.getStringArrayListExtra("play_list_urls"));
        assertEquals(Arrays.asList(44), intent.getIntegerArrayListExtra("play_list_stream_ids"));

        // The channel name matches nothing, so the first team's name finds the channel.
        intent = openGame("{\"time1\":\"Flamengo\",\"time2\":\"Vasco\",\"canais\":[{\"nome\":\"Canal Desconhecido\",\"url\":\"http://localhost/own\"}]}");
        assertEquals("http://localhost/fla", intent.getStringExtra("url"));

        // A plus name skips a listed channel that has another word after the name.
        intent = openGame("{\"canais\":[{\"nome\":\"Premiere+\",\"url\":\"http://localhost/own\"}]}");
        assertEquals("Premiere Plus 2", intent.getStringExtra("canal_nome"));
    }
}
