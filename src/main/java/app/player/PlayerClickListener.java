package app.player;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.pribenia.flix.GameLinkActivity;
import com.pribenia.flix.PlayerActivityTv;

/**
 * Dispatches one button's action code: 0 and 1 show controls, 2 closes, 3 opens the channel list,
 * 4 opens the sports area, 5 shows info, and any other code shows the EPG.
 */
public final class PlayerClickListener implements View.OnClickListener {
    public final int action;
    public final PlayerActivityTv player;

    public PlayerClickListener(PlayerActivityTv playerActivityTv, int i) {
        this.action = i;
        this.player = playerActivityTv;
    }

    @Override
    public final void onClick(View view) {
        PlayerActivityTv tv = this.player;
        switch (this.action) {
            case 0:
                View panel = tv.overlayView;
                // 0 is View.VISIBLE, so controls are shown only when the overlay is missing or
                // hidden.
                if (panel == null || panel.getVisibility() != 0) {
                    tv.showControls();
                    break;
                }
                break;
            case 1:
                View panelView = tv.overlayView;
                if (panelView == null || panelView.getVisibility() != 0) {
                    tv.showControls();
                    break;
                }
                break;
            case 2:
                // The player is released before the screen closes.
                PlayerActivityTv.releasePlayer(tv);
                tv.closeScreen();
                break;
            case 3:
                int countBeforeList = PlayerActivityTv.instanceCount;
                // Hides the controls after 12000 ms, which is 12 s.
                tv.scheduleHideControls(12000L);
                tv.showChannelPanel();
                break;
            case 4:
                int countBeforeGames = PlayerActivityTv.instanceCount;
                tv.scheduleHideControls(12000L);
                try {
                    // Pauses first so playback does not continue behind the sports screen.
                    tv.pausePlayback();
                    Intent intent = new Intent(tv, GameLinkActivity.class);
                    tv.startActivity(intent);
                    break;
                } catch (Exception e) {
                    // A duration of 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(tv, "Não foi possível abrir a área de esportes", 0).show();
                    break;
                }
            case 5:
                int countBeforeInfo = PlayerActivityTv.instanceCount;
                tv.showControls();
                Channel channel = tv.getCurrentChannel();
                if (channel != null) {
                    tv.showChannelInfo(channel);
                    break;
                }
                break;
            default:
                int countBeforeEpg = PlayerActivityTv.instanceCount;
                tv.showControls();
                Channel epgChannel = tv.getCurrentChannel();
                if (epgChannel != null) {
                    tv.showEpg(epgChannel);
                    break;
                } else {
                    Toast.makeText(tv, "EPG indisponível para este canal", 0).show();
                    break;
                }
        }
    }
}
