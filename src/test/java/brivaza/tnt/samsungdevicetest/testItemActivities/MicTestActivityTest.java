/*
 * Robolectric checks of the microphone screen using shadow MediaRecorder and MediaPlayer objects.
 * Tests grant the storage and record-audio permissions before open. They tap buttons through tap,
 * which runs the main looper past the screen's 100 ms delay, and they read the recorder, player
 * and visualizer handler from the screen's private fields by reflection. The timer is updated from
 * a separate thread, so timerAfterATick sleeps in real time between looper runs. Tests end with
 * pause, stop and destroy so the screen releases its recorder and player.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.TestItemManager;
import brivaza.tnt.samsungdevicetest.testutil.TntUtil;

/**
 * The mic check: record, pause, play the recording back and restart, with the timer; only with
 * both permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class MicTestActivityTest {

    private static ActivityController<MicTestActivity> open() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MicTestActivity.class)
                .putExtra("testID", TestItemManager.TEST_MIC);
        return Robolectric.buildActivity(MicTestActivity.class, start).setup();
    }

    /** Taps a button; the screen acts on it 100 ms later. */
    private static void tap(MicTestActivity mic, int id) {
        mic.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits for the timer thread's first tick to reach the screen. */
    private static String timerAfterATick(MicTestActivity mic) throws InterruptedException {
        TextView timer = mic.findViewById(R.id.mic_timer);
        // Polls at most 150 times, 20 ms apart, about 3 s in all; if no tick arrives in that time
        // it returns 00:00:00.
        for (int i = 0; i < 150 && "00:00:00".equals(timer.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return timer.getText().toString();
    }

    private static String status(MicTestActivity mic) {
        TextView status = mic.findViewById(R.id.mic_status);
        // A hidden status counts as empty text.
        return status.getVisibility() == View.VISIBLE ? status.getText().toString() : "";
    }

    @Test
    public void recordsPausesPlaysTheRecordingBackAndRestarts() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // The recorder writes to this fixed file on external storage, and the player must read it
        // back from the same path.
        String file = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sdcaudioRecording.3gp";
        // Registers a 5000 ms clip at that path with no preparation delay, so the shadow player
        // can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ActivityController<MicTestActivity> controller = open();
        MicTestActivity mic = controller.get();

        tap(mic, R.id.mic_record);
        // The recorder is created on the first record tap, so it is read only after that tap.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(mic, "mediaRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(file, recorder.getOutputPath());
        assertEquals("Recording", status(mic));
        assertEquals("00:00:01", timerAfterATick(mic));

        // A second record tap stops the recording, returns the recorder to its initial state and
        // shows the play button.
        tap(mic, R.id.mic_record);
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, recorder.getState());
        assertEquals("Stopped", status(mic));
        assertEquals(View.VISIBLE, mic.findViewById(R.id.mic_play).getVisibility());

        tap(mic, R.id.mic_play);
        MediaPlayer player = ReflectionHelpers.getField(mic, "player");
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(file), shadowOf(player).getDataSource());
        assertEquals("Playing", status(mic));
        assertEquals("00:00:01", timerAfterATick(mic));

        // Restart clears the timer and the status and hides play again.
        tap(mic, R.id.mic_restart);
        assertEquals("00:00:00", ((TextView) mic.findViewById(R.id.mic_timer)).getText().toString());
        assertEquals("", status(mic));
        assertEquals(View.INVISIBLE, mic.findViewById(R.id.mic_play).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void eachRecordingTickFeedsTheVisualizerAndRecordWorksAgainAfterLeaving() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ActivityController<MicTestActivity> controller = open();
        MicTestActivity mic = controller.get();
        tap(mic, R.id.mic_record);
        // The recorder here reads silence (peak 0), the handler's lowest step.
        float[] levels = ReflectionHelpers.getField(ReflectionHelpers.getField(mic, "visualizerHandler"), "dBmArray");
        levels[0] = 1f;
        // Runs one tick directly instead of waiting for the timer thread; idle then runs whatever
        // the tick posted.
        ReflectionHelpers.callInstanceMethod(mic, "updateTimer");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, levels[0], 0f);

        // After the screen is left and resumed, record must start a fresh recording.
        controller.pause().resume();
        tap(mic, R.id.mic_record);
        assertEquals("Recording", status(mic));
        MediaRecorder recorder = ReflectionHelpers.getField(mic, "mediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        controller.pause().stop().destroy();
    }

    @Test
    public void eachReplacedRecorderOrPlayerAndTheLastOnesAtTheEndAreReleased() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Every data source gets default media info, so each player can start without a registered
        // file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ActivityController<MicTestActivity> controller = open();
        MicTestActivity mic = controller.get();
        // Record, stop and then play create the first player.
        for (int id : new int[]{R.id.mic_record, R.id.mic_record, R.id.mic_play}) tap(mic, id);
        MediaPlayer first = ReflectionHelpers.getField(mic, "player");
        // After two more play taps a different player is playing, and the first has been released,
        // as its END state shows.
        tap(mic, R.id.mic_play);
        tap(mic, R.id.mic_play);
        MediaPlayer second = ReflectionHelpers.getField(mic, "player");
        assertTrue(second.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        tap(mic, R.id.mic_record);
        tap(mic, R.id.mic_record);
        MediaRecorder paused = ReflectionHelpers.getField(mic, "mediaRecorder");
        // Record, stop, record: starting again must release the recorder it replaces.
        tap(mic, R.id.mic_record);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(paused).getState());
        tap(mic, R.id.mic_record);
        MediaRecorder last = ReflectionHelpers.getField(mic, "mediaRecorder");
        // Destroy releases the last recorder and the player that is still playing.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(last).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void withoutBothPermissionsTheButtonsOnlyToastUntilTheyAreGranted() {
        ActivityController<MicTestActivity> controller = open();
        MicTestActivity mic = controller.get();
        // The screen asks for both permissions as it starts.
        String[] asked = shadowOf(mic).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);

        // A mistake: record tapped before answering the permission request.
        tap(mic, R.id.mic_record);
        assertEquals(mic.getString(R.string.mic_no_permission), ShadowToast.getTextOfLatestToast());
        // A result for request code 1 with one of the two permissions denied still leaves every
        // button only toasting.
        mic.onRequestPermissionsResult(1, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        ShadowToast.reset();
        tap(mic, R.id.mic_restart);
        assertEquals(mic.getString(R.string.mic_no_permission), ShadowToast.getTextOfLatestToast());

        mic.onRequestPermissionsResult(1, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowToast.reset();
        tap(mic, R.id.mic_record);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("Recording", status(mic));
        controller.pause().stop().destroy();
    }

    @Test
    public void theTimerTextAndTheDarkerBackground() {
        assertEquals("00:00:00", TntUtil.formatEllapseSecond(0));
        assertEquals("00:01:05", TntUtil.formatEllapseSecond(65));
        // 36059 s is 10 h, 0 min and 59 s; each field takes two digits.
        assertEquals("10:00:59", TntUtil.formatEllapseSecond(36059));
        // Each colour channel is scaled by 0.8 and alpha is kept: 100, 200 and 255 become 80, 160
        // and 204 (255 × 0.8 = 204). Black stays black.
        assertEquals(Color.argb(0x80, 80, 160, 204), MicTestActivity.getDarkerColor(Color.argb(0x80, 100, 200, 255)));
        assertEquals(Color.BLACK, MicTestActivity.getDarkerColor(Color.BLACK));
    }
}
