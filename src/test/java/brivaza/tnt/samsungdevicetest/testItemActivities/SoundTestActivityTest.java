/*
 * Robolectric tests drive ReceiverActivity and SpkActivity by clicks and key events, then check
 * the shadow MediaPlayer, the music stream volume and the audio route parameter. setUp registers
 * media for the melody resource. It also records every MediaPlayer in creation order, so a test
 * reaches the newest through playing() and earlier ones by index. It sets the music volume to 5,
 * the value the screens must give back. open starts a screen with its testID extra and takes it
 * through setup before any click.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.TestItemManager;

/**
 * The receiver and speaker checks: the melody loops from the start, the image plays or stops it,
 * pass or fail ends the check and puts the music volume back.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundTestActivityTest {

    /**
     * Filled by the create listener in setUp; JUnit makes a new test instance per test, so index 0
     * is the first player created in that test.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private AudioManager audio;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // MediaInfo(3000, 0) gives the melody's resource URI a 3000 ms duration and no preparation
        // delay, so the shadow player has media to prepare and play for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName()
                + "/" + R.raw.tnt_melody), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The baseline 5; the later assertions that expect 5 check that this value came back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
    }

    private static <T extends Activity> T open(Class<T> screen, int testID) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("testID", testID);
        return Robolectric.buildActivity(screen, start).setup().get();
    }

    private MediaPlayer playing() {
        // The newest player belongs to the latest open or click; with none created this throws
        // IndexOutOfBoundsException.
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        return player;
    }

    private int volume() {
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private static int imageOf(Activity activity, int id) {
        // Reads the drawable resource id back through the Robolectric shadow, so icons compare as
        // R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theReceiverLoopsTheMelodyLoudPlaysAndStopsOnTheImageAndPassRestoresTheVolume() {
        ReceiverActivity receiver = open(ReceiverActivity.class, TestItemManager.TEST_RECEIVER);
        MediaPlayer first = playing();
        // On open the receiver raises the music volume to the stream maximum and sets the
        // factory_test_route parameter to rcv.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume());
        assertEquals("rcv", shadowOf(audio).getParameter("factory_test_route"));

        receiver.findViewById(R.id.rcv_image).performClick();
        // The first click releases the player (state END), sets the volume back to 5 and the route
        // to off, and shows the play icon.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(5, volume());
        assertEquals("off", shadowOf(audio).getParameter("factory_test_route"));
        assertEquals(R.drawable.ic_play_circle_outline_black_24dp, imageOf(receiver, R.id.rcv_image));
        assertEquals("Stopped", ((TextView) receiver.findViewById(R.id.rcv_status)).getText().toString());

        receiver.findViewById(R.id.rcv_image).performClick();
        // The second click builds a new player rather than reusing the released one, so it becomes
        // players.get(1).
        assertTrue(playing() != first);
        assertEquals(R.drawable.ic_pause_circle_outline_black_24dp, imageOf(receiver, R.id.rcv_image));

        receiver.findViewById(R.id.rcv_bt_pass).performClick();
        assertTrue(receiver.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(receiver).getResultCode());
        assertFalse(players.get(1).isPlaying());
        assertEquals(5, volume());
    }

    @Test
    public void failAfterTheMelodyWasStoppedGivesMinusTwoWithTheVolumeRestoredOnce() {
        ReceiverActivity receiver = open(ReceiverActivity.class, TestItemManager.TEST_RECEIVER);
        receiver.findViewById(R.id.rcv_image).performClick();
        // A hand-set 3 would jump back to 5 if fail restored the volume again, so the 3 checked
        // below shows the restore ran only once.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        receiver.findViewById(R.id.rcv_bt_fail).performClick();
        assertEquals(-2, shadowOf(receiver).getResultCode());
        assertEquals(3, volume());

        // The speaker does not raise the volume on open, so the value it restores here is the 3
        // set above.
        SpkActivity speaker = open(SpkActivity.class, TestItemManager.TEST_SPEAKER);
        speaker.findViewById(R.id.spk_image).performClick();
        // Index 1 is the speaker's player: the receiver made only one, because its image was
        // clicked once, to stop.
        assertFalse(players.get(1).isPlaying());
        assertEquals(R.drawable.ic_play_circle_filled_black_24dp, imageOf(speaker, R.id.spk_image));
        speaker.findViewById(R.id.spk_bt_fail).performClick();
        assertEquals(-2, shadowOf(speaker).getResultCode());
        assertEquals(3, volume());
    }

    @Test
    public void theSpeakerLoopsTheMelodyTheSeekBarSetsTheMusicVolumeAndPassRestoresIt() {
        SpkActivity speaker = open(SpkActivity.class, TestItemManager.TEST_SPEAKER);
        MediaPlayer melody = playing();
        SeekBar seekBar = speaker.findViewById(R.id.spk_seekbar);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), seekBar.getMax());
        assertEquals(5, seekBar.getProgress());
        assertEquals(5, volume());

        // Each right-key press moves the bar one step and the volume follows, so 5 becomes 8 while
        // the melody keeps playing.
        for (int i = 0; i < 3; i++) {
            seekBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        assertEquals(8, volume());
        assertTrue(melody.isPlaying());

        speaker.findViewById(R.id.spk_bt_pass).performClick();
        assertTrue(speaker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(speaker).getResultCode());
        // Pass releases the melody and undoes the seek bar's 8.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(melody).getState());
        assertEquals(5, volume());
    }
}
