/*
 * Turns a click into one player-screen action, chosen by a fixed integer code given at
 * construction. Each instance binds one PlayerActivityTv and one code, so the same class can serve
 * several buttons. Every branch calls methods on that activity: showing controls, closing the
 * screen, opening the channel panel, launching the sports-link screen, or showing channel info or
 * the EPG for the current channel.
 */
package app.player;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.pribenia.flix.GameLinkActivity;
import com.pribenia.flix.PlayerActivityTv;

public final class PlayerClickListener implements View.OnClickListener {
    /**
     * Codes 0 to 5 have their own branches; any other value, including negatives, runs the default
     * EPG branch.
     */
    public final int action;
    public final PlayerActivityTv player;

    public PlayerClickListener(PlayerActivityTv player, int action) {
        this.action = action;
        this.player = player;
    }

    @Override
    public final void onClick(View view) {
        PlayerActivityTv tv = this.player;
        switch (this.action) {
            // Codes 0 and 1 behave the same: controls are shown only when the overlay is missing
            // or not visible, so a click while it is visible does nothing.
            case 0:
                View panel = tv.overlayView;
                if (panel == null || panel.getVisibility() != View.VISIBLE) {
                    tv.showControls();
                    break;
                }
                break;
            case 1:
                View panelView = tv.overlayView;
                if (panelView == null || panelView.getVisibility() != View.VISIBLE) {
                    tv.showControls();
                    break;
                }
                break;
            case 2:
                // The player is released through the static helper before the screen is closed.
                PlayerActivityTv.releasePlayer(tv);
                tv.closeScreen();
                break;
            case 3:
                // Pushes the auto-hide of the controls out by 12000 ms (12 seconds) before the
                // channel panel opens.
                tv.scheduleHideControls(12000L);
                tv.showChannelPanel();
                break;
            case 4:
                tv.scheduleHideControls(12000L);
                try {
                    // Playback is paused before the sports screen starts; a failure in pausing or
                    // starting lands in the catch and shows a toast instead.
                    tv.pausePlayback();
                    Intent intent = new Intent(tv, GameLinkActivity.class);
                    tv.startActivity(intent);
                    break;
                } catch (Exception e) {
                    Toast.makeText(tv, "Não foi possível abrir a área de esportes", Toast.LENGTH_SHORT).show();
                    break;
                }
            case 5:
                // Controls are shown even when there is no current channel, in which case nothing
                // else happens.
                tv.showControls();
                Channel channel = tv.getCurrentChannel();
                if (channel != null) {
                    tv.showChannelInfo(channel);
                    break;
                }
                break;
            default:
                // Unlike case 5, a missing current channel here gives the user a toast.
                tv.showControls();
                Channel epgChannel = tv.getCurrentChannel();
                if (epgChannel != null) {
                    tv.showEpg(epgChannel);
                    break;
                } else {
                    Toast.makeText(tv, "EPG indisponível para este canal", Toast.LENGTH_SHORT).show();
                    break;
                }
        }
    }
}
