/*
 * Turns the JSON library file into Channel objects, in file order. Each call builds a fresh list,
 * and the only state kept is the Context used to find the files folder.
 */
package com.pribenia.flix;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.player.Channel;

/**
 * Reads the user's channel library: channels.json in the app's files folder, a JSON array of
 * objects with name, url, logo, category and stream_id. With no file the library is empty.
 */
public class ChannelLoader {

    private final Context context;

    public ChannelLoader(Context context) {
        this.context = context;
    }

    public ArrayList<Channel> loadChannels() throws Exception {
        ArrayList<Channel> channels = new ArrayList<Channel>();
        File file = new File(context.getFilesDir(), "channels.json");
        if (!file.exists())
            return channels;

        // The whole file is read as UTF-8 at once. Text that is not a JSON array, or an entry that
        // is not an object, throws out of loadChannels.
        JSONArray arr = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            // Missing keys do not fail: the opt getters give defaults, so an entry without
            // stream_id gets 0.
            channels.add(new Channel(o.optString("name"), o.optString("url"), o.optString("logo"),
                    o.optString("category"), o.optInt("stream_id")));
        }
        return channels;
    }
}
