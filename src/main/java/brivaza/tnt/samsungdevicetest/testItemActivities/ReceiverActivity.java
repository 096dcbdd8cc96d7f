/*
 * Plays a looping melody through the audio route the receiver test needs, so a tester can judge
 * the sound by ear and report pass or fail to the calling activity. Playback starts in onCreate
 * through receiverTest, which saves the music volume, raises it to maximum and switches the route.
 * stopReceiverTest undoes those steps. Pass, fail, the image toggle and onPause all go through
 * stopReceiverTest, and the shared isMusicPlaying flag decides whether there is anything to undo.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.testutil.TntUtil;

public class ReceiverActivity extends TestBaseActivity {
    private AudioManager mAudioManager;
    private MediaPlayer mediaPlayer;

    /**
     * Music stream level saved just before playback so stopReceiverTest can put it back; each
     * receiverTest call overwrites it.
     */
    private int mOriginMusicVolume;
    /**
     * Set when playback is attempted and cleared only by stopReceiverTest, which does nothing
     * while it is false.
     */
    private boolean isMusicPlaying = false;
    private ImageView imageView;
    private TextView mTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.receiver_test);
        imageView = (ImageView) findViewById(R.id.rcv_image);
        imageView.setOnClickListener(this);
        Button cmdPass = (Button)findViewById(R.id.rcv_bt_pass);
        cmdPass.setOnClickListener(this);
        Button cmdFail = (Button)findViewById(R.id.rcv_bt_fail);
        cmdFail.setOnClickListener(this);
        mTextView = (TextView)findViewById(R.id.rcv_status);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Playback begins as soon as the screen is built; the image click later stops or restarts
        // it.
        receiverTest();

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rcv_bt_pass:
                setResult(Activity.RESULT_OK);
                // Stopping before finish restores the volume and route that receiverTest changed.
                stopReceiverTest();
                finish();
                break;
            case R.id.rcv_bt_fail:
                setResult(TntUtil.RESULT_FAIL);
                stopReceiverTest();
                finish();
                break;
            case R.id.rcv_image:
                // A restart calls stopReceiverTest's counterpart receiverTest only after an
                // earlier stop, so the saved volume is read after it was restored rather than at
                // maximum.
                if (isMusicPlaying){
                    stopReceiverTest();
                    imageView.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
                    mTextView.setText(getString(R.string.rcv_music_stop));
                }else {
                    isMusicPlaying = true;
                    imageView.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
                    receiverTest();
                    mTextView.setText(getString(R.string.rcv_music_playing));
                }
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    private void receiverTest() {
        // Read before the level is raised, so the saved value is the level in use before the test.
        mOriginMusicVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Flags of 0 change the level without showing any volume UI.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        // Selects the test route through a key=value string; stopReceiverTest sends the same key
        // with off.
        mAudioManager.setParameters("factory_test_route=rcv;");
        mAudioManager.setMode(AudioManager.MODE_NORMAL);

        try {
            // MediaPlayer.create returns null when the resource cannot be prepared, so setLooping
            // then throws into the catch. The flag is set there too, so that stopReceiverTest
            // still restores volume and route.
            mediaPlayer = MediaPlayer.create(this, R.raw.tnt_melody);
            mediaPlayer.setLooping(true);
            isMusicPlaying = true;
            mediaPlayer.start();
        } catch (Exception e) {
            isMusicPlaying = true;
        }
    }


    private void stopReceiverTest() {
        if (isMusicPlaying) {
            // The null check covers a failed create, where only the volume and route need undoing.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                // Cleared after release so a second stop skips the player.
                mediaPlayer = null;
                try {
                    // Blocks the calling thread for 100 ms after the player is released and before
                    // the volume and route change back.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginMusicVolume, 0);
            isMusicPlaying = false;
            mAudioManager.setParameters("factory_test_route=off;");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops playback, and nothing restarts it on return, so the icon is
        // reset to show play.
        stopReceiverTest();
        if (!isMusicPlaying)
            imageView.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer = null;
        mAudioManager = null;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.bt_exit:
                // Leaving from the menu reports a cancel rather than pass or fail.
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
