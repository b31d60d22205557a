/*
 * Turns a game description, sent as JSON from a web page, into playback in PlayerActivityTv. The
 * JavaScript-facing openGame posts the work to the UI thread, where openNow reads a channel object
 * out of the JSON, gathers candidate names and tries to match them against the loaded channel
 * list. A matched channel is played with its own URL, logo, category and stream id; otherwise the
 * URL from the JSON is played directly, and without one the user gets a toast. Matching works on
 * normalized text, with extra care for names that ask for a "plus" channel.
 */
package com.pribenia.flix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.player.Channel;

/**
 * Holds only the activity used to post work; all parsing and matching is static and needs no
 * instance state.
 */
public class GameLinkBridge {

    // When the wanted name asks for a "plus" channel, only accept a candidate where
    // nothing but a "canal" word or a number follows the wanted name.
    private static boolean preferredPlus(String wanted, String candidate) {
        // Example: wanted "Premiere+" normalizes to "premiere plus"; candidate "Premiere Plus 2"
        // gives "premiere plus 2", the match ends at 13 of 15 chars, the suffix "2" starts with a
        // digit, so true; a candidate ending in "HD" would give "hd" and false.
        String w = normalize(wanted);
        String c = normalize(candidate);
        if (!w.contains("plus"))
            return true;

        int index = c.indexOf(w);
        if (index == -1)
            return false;

        int end = index + w.length();
        // The wanted text runs to the end of the candidate, so nothing follows it and the
        // candidate is accepted.
        if (end >= c.length())
            return true;

        String suffix = c.substring(end).trim();
        return suffix.length() <= 0 || suffix.startsWith("canal") || Character.isDigit(suffix.charAt(0));
    }
    private final Activity activity;

    public GameLinkBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void openGame(final String json) {
        // Methods marked @JavascriptInterface are called off the UI thread, so starting activities
        // and showing toasts is moved onto it.
        activity.runOnUiThread(new GameLinkOpenRunnable(activity, json));
    }

    public static void openNow(final Activity activity, final String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // The channel object may be an array entry or the root itself, so the fallback keys
            // below cover several JSON layouts.
            JSONObject canal = firstChannel(obj);

            String nome = getFirst(canal, "nome");
            if (nome.length() == 0)
                nome = getFirst(canal, "name");
            if (nome.length() == 0)
                nome = getFirst(canal, "title");
            if (nome.length() == 0)
                nome = getFirst(canal, "canal");

            String url = getFirst(canal, "url");
            if (url.length() == 0)
                url = getFirst(canal, "stream_url");
            if (url.length() == 0)
                url = getFirst(canal, "link");
            if (url.length() == 0)
                url = getFirst(canal, "url_canal");

            String logo = getFirst(canal, "img_url");
            if (logo.length() == 0)
                logo = getFirst(canal, "logo");

            int streamId = 0;
            String streamText = getFirst(canal, "stream_id");
            if (streamText.length() == 0)
                streamText = getFirst(canal, "streamId");
            try {
                // An empty or non-numeric id throws here and streamId stays 0.
                streamId = Integer.parseInt(streamText);
            } catch (Exception ignored) {
            }

            // Candidate order sets match priority: the channel name first, then both team names,
            // then the root title and name.
            ArrayList<String> candidates = new ArrayList<String>();
            addIfNotEmpty(candidates, nome);
            addIfNotEmpty(candidates, getFirst(obj, "time1"));
            addIfNotEmpty(candidates, getFirst(obj, "time2"));
            addIfNotEmpty(candidates, getFirst(obj, "title"));
            addIfNotEmpty(candidates, getFirst(obj, "nome"));

            // A channel from the local list wins over the URL in the JSON, even when that URL is
            // present.
            Channel matched = findChannel(activity, candidates);
            if (matched != null) {
                openChannel(activity, matched);
                return;
            }

            if (url.length() > 0) {
                openDirect(activity, url, nome, logo, "GameLink", streamId);
            } else {
                Toast.makeText(activity, "Canal sem link ou stream_id.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any parse error, or a failure while opening, ends here with a single toast.
            Toast.makeText(activity, "Erro ao abrir jogo.", Toast.LENGTH_SHORT).show();
        }
    }

    private static Channel findChannel(Context context, ArrayList<String> wantedList) {
        try {
            // The channel list is loaded again on every call; any exception while loading or
            // matching returns null, which sends the caller to the direct URL.
            ArrayList<Channel> channels = new ChannelLoader(context).loadChannels();
            if (channels == null || wantedList == null)
                return null;

            for (String wanted : wantedList) {
                if (wanted == null || wanted.trim().length() <= 0)
                    continue;

                String normalizedWanted = normalize(wanted);
                // For "plus" names a first pass accepts only channels that also pass
                // preferredPlus; if none does, the general pass below still accepts any match.
                if (normalizedWanted.contains("plus")) {
                    for (Channel ch : channels) {
                        if (ch != null && matches(wanted, ch.name) && preferredPlus(wanted, ch.name))
                            return ch;
                    }
                }

                for (Channel ch : channels) {
                    if (ch != null && matches(wanted, ch.name))
                        return ch;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Example: "Globo Nordeste" against "Globo SP" fails both substring checks, then the word
     * "globo" (5 chars) is found in "globo sp", giving true.
     */
    private static boolean matches(String a, String b) {
        String x = normalize(a);
        String y = normalize(b);
        if (x.length() == 0 || y.length() == 0)
            return false;

        if (y.contains(x) || x.contains(y))
            return true;

        // Names with "plus" match only by substring, so a shared word alone cannot pick a channel
        // without the plus.
        if (x.contains("plus"))
            return false;

        // Any significant word (not a filler word, at least 3 chars) is enough for a match.
        String[] parts = x.split(" ");
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i];
            if ("plus".equals(p) || "canal".equals(p) || "canais".equals(p))
                continue;
            if ("vivo".equals(p) || "full".equals(p) || "fhd".equals(p) || "uhd".equals(p))
                continue;
            if (p.length() < 3)
                continue;
            // This tests a substring of the whole candidate, not a whole word, so "esporte" also
            // matches inside "esportes".
            if (y.contains(parts[i]))
                return true;
        }
        return false;
    }

    private static void openChannel(Activity activity, Channel channel) {
        openDirect(activity, channel.url, channel.name, channel.logo, channel.category, channel.getStreamId());
    }

    /**
     * Nulls become empty strings so every extra and list entry is a non-null string.
     */
    private static void openDirect(Activity activity, String url, String nome, String logo, String category, int streamId) {
        if (url == null) url = "";
        if (nome == null) nome = "";
        if (logo == null) logo = "";
        if (category == null) category = "";

        Intent i = new Intent(activity, PlayerActivityTv.class);
        i.putExtra("reuse_shared_player", false);
        i.putExtra("force_gamelink_channel", true);
        i.putExtra("play_list_enabled", true);
        i.putExtra("opened_from_games", true);
        i.putExtra("from_gamelink", true);
        i.putExtra("close_player_on_exit", false);
        i.putExtra("show_channel_panel_on_start", false);
        // Each play-list array below holds exactly one entry, so index 0 is the only valid
        // position.
        i.putExtra("play_list_index", 0);
        i.putExtra("return_category_pos", 0);
        i.putExtra("return_channel_pos", 0);
        i.putExtra("url", url);
        i.putExtra("canal_url", url);
        i.putExtra("canal_nome", nome);
        i.putExtra("canal_logo", logo);
        i.putExtra("play_list_category", category);
        i.putExtra("canal_categoria", category);
        i.putExtra("canal_epg", "");
        i.putExtra("canal_epg_channel_id", "");
        i.putExtra("canal_category_id", "");
        i.putExtra("return_query", "");
        i.putExtra("streamId", streamId);
        i.putExtra("canal_stream_id", streamId);

        ArrayList<String> names = new ArrayList<String>();
        names.add(nome);
        i.putStringArrayListExtra("play_list_names", names);

        ArrayList<String> urls = new ArrayList<String>();
        urls.add(url);
        i.putStringArrayListExtra("play_list_urls", urls);

        ArrayList<String> logos = new ArrayList<String>();
        logos.add(logo);
        i.putStringArrayListExtra("play_list_logos", logos);

        ArrayList<String> categories = new ArrayList<String>();
        categories.add(category);
        i.putStringArrayListExtra("play_list_categories", categories);

        ArrayList<String> aliases = new ArrayList<String>();
        aliases.add("");
        i.putStringArrayListExtra("play_list_epg_aliases", aliases);

        ArrayList<String> epgChannelIds = new ArrayList<String>();
        epgChannelIds.add("");
        i.putStringArrayListExtra("play_list_epg_channel_ids", epgChannelIds);

        ArrayList<String> catIds = new ArrayList<String>();
        catIds.add("");
        i.putStringArrayListExtra("play_list_category_ids", catIds);

        ArrayList<Integer> streams = new ArrayList<Integer>();
        streams.add(streamId);
        i.putIntegerArrayListExtra("play_list_stream_ids", streams);

        activity.startActivity(i);
    }

    private static void addIfNotEmpty(ArrayList<String> list, String value) {
        if (value == null)
            return;
        value = value.trim();
        if (value.length() > 0)
            list.add(value);
    }

    private static String getFirst(JSONObject obj, String key) {
        if (obj == null)
            return "";
        // org.json returns an empty string for a missing key; the literal texts "null" and
        // "undefined" are treated as absent too.
        String value = obj.optString(key);
        if (value == null)
            return "";
        value = value.trim();
        if (value.length() <= 0 || "null".equalsIgnoreCase(value) || "undefined".equalsIgnoreCase(value))
            return "";
        return value;
    }

    /**
     * Keys are tried in a fixed order, and the first non-empty array whose first element is an
     * object wins; later arrays are ignored even if they hold more entries.
     */
    private static JSONObject firstChannel(JSONObject root) {
        if (root == null)
            return null;

        JSONArray arr = root.optJSONArray("canais");
        if (arr != null && arr.length() > 0) {
            JSONObject x = arr.optJSONObject(0);
            if (x != null)
                return x;
        }

        arr = root.optJSONArray("channels");
        if (arr != null && arr.length() > 0) {
            JSONObject x = arr.optJSONObject(0);
            if (x != null)
                return x;
        }

        arr = root.optJSONArray("links");
        if (arr != null && arr.length() > 0) {
            JSONObject x = arr.optJSONObject(0);
            if (x != null)
                return x;
        }

        arr = root.optJSONArray("streams");
        if (arr != null && arr.length() > 0) {
            JSONObject x = arr.optJSONObject(0);
            if (x != null)
                return x;
        }

        arr = root.optJSONArray("opcoes");
        if (arr != null && arr.length() > 0) {
            JSONObject x = arr.optJSONObject(0);
            if (x != null)
                return x;
        }

        arr = root.optJSONArray("options");
        if (arr != null && arr.length() > 0) {
            JSONObject x = arr.optJSONObject(0);
            if (x != null)
                return x;
        }

        arr = root.optJSONArray("transmissoes");
        if (arr != null && arr.length() > 0) {
            JSONObject x = arr.optJSONObject(0);
            if (x != null)
                return x;
        }

        arr = root.optJSONArray("assistir");
        if (arr != null && arr.length() > 0) {
            JSONObject x = arr.optJSONObject(0);
            if (x != null)
                return x;
        }

        JSONObject obj = root.optJSONObject("canal");
        if (obj != null)
            return obj;

        // With no known array or "canal" object the root is used, so flat payloads still work;
        // null comes back only for a null root.
        return root;
    }

    private static String normalize(String value) {
        if (value == null)
            value = "";
        value = value.toLowerCase(Locale.ROOT);
        // "+" must become a word before the strip of non-alphanumerics below, or the plus would
        // vanish.
        value = value.replace("+", " plus ");
        value = value.replace("premium", "premiere");
        value = value.replace("sporv", "sportv");
        // Runs after the "+" rewrite, so "SporTV+" ends up as plain "sportv" and no longer counts
        // as a plus name.
        value = value.replace("sportv plus", "sportv");
        value = value.replaceAll("[^a-z0-9]+", " ");
        return value.trim();
    }
}
