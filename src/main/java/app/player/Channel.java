/*
 * Immutable value for one channel: name, stream URL, logo and category are public, while the
 * stream id is read only through getStreamId. The library loader and the player both build it.
 */
package app.player;

/**
 * One channel of the user's library, or the entry a player screen plays.
 */
public class Channel {
    public final String name;
    public final String url;
    public final String logo;
    public final String category;
    private final int streamId;

    public Channel(String name, String url, String logo, String category, int streamId) {
        this.name = name;
        this.url = url;
        this.logo = logo;
        this.category = category;
        this.streamId = streamId;
    }

    public int getStreamId() {
        return streamId;
    }
}
