/*
 * Plays a looping melody through the music stream so a tester can judge the speaker, and records
 * pass or fail. The volume can be changed with the seek bar or the hardware volume keys. spkTestOn
 * and spkTestOff start and stop playback, guarded by isMusicPlaying. spkTestOff also sets the
 * music volume back to mOriginMusicVolume. Playback starts in onCreate and stops on pause, pass,
 * fail or a tap on the image.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.testutil.TntUtil;

public class SpkActivity extends TestBaseActivity {
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private SeekBar mSeekBar;
    private int currentMusicVolume;
    /**
     * The level spkTestOff restores. It is captured in onCreate and re-read after each volume key
     * press, so a key change becomes the new restore level.
     */
    private int mOriginMusicVolume;
    private Button mPass, mFail;
    private ImageView imageView;
    private TextView mStatus;
    private boolean isMusicPlaying = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.spk_test);

        mStatus = (TextView)findViewById(R.id.spk_status);

        mPass = (Button) findViewById(R.id.spk_bt_pass);
        mPass.setOnClickListener(this);

        mFail = (Button) findViewById(R.id.spk_bt_fail);
        mFail.setOnClickListener(this);

        imageView = (ImageView) findViewById(R.id.spk_image);
        imageView.setOnClickListener(this);

        mSeekBar = (SeekBar) findViewById(R.id.spk_seekbar);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        isMusicPlaying = false;
        mOriginMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The seek bar spans 0 to the stream maximum, so each position maps straight to a volume
        // index. For example, a maximum of 15 gives 16 positions.
        mSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mSeekBar.setProgress(mOriginMusicVolume);
        mSeekBar.setKeyProgressIncrement(1);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currentMusicVolume = progress;
                // Flag 0 changes the volume without showing system UI. This also fires when
                // onKeyDown calls setProgress.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMusicVolume, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        spkTestOn();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Keeps the seek bar and the restore level in step with the stream volume whenever a
            // volume key is pressed.
            mOriginMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            currentMusicVolume = mOriginMusicVolume;
            mSeekBar.setProgress(currentMusicVolume);
        }

        return super.onKeyDown(keyCode, event);
    }

    private void spkTestOn() {
        if (!isMusicPlaying) {
            currentMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMusicVolume, 0);

            // A new player is created for each start and released in spkTestOff, so playback can
            // be toggled repeatedly.
            mediaPlayer = MediaPlayer.create(this, R.raw.tnt_melody);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
            isMusicPlaying = true;
        }
    }

    private void spkTestOff() {
        if (isMusicPlaying) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    // After release the player cannot be reused. An exception is shown as a toast,
                    // and the flag is still cleared so the next start builds a fresh player.
                    mediaPlayer.release();

                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginMusicVolume, 0);

                    mediaPlayer = null;
                }
            } catch (Exception e) {
                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_SHORT).show();
            }

            isMusicPlaying = false;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.spk_bt_pass:
                setResult(RESULT_OK);
                // Stopping before finish also restores the original music volume.
                spkTestOff();
                finish();
                break;

            case R.id.spk_bt_fail:
                setResult(TntUtil.RESULT_FAIL);
                spkTestOff();
                finish();
                break;

            case R.id.spk_image:
                if (isMusicPlaying) {
                    mStatus.setText(getString(R.string.rcv_music_stop));
                    imageView.setImageResource(R.drawable.ic_play_circle_filled_black_24dp);
                    spkTestOff();
                } else {
                    mStatus.setText(getString(R.string.spk_music_playing));
                    imageView.setImageResource(R.drawable.ic_pause_circle_filled_black_24dp);
                    spkTestOn();
                }
                break;

            default:
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        spkTestOff();
        // After a pause, playback is stopped and the icon shows play. The next tap on the image
        // starts playback again.
        imageView.setImageResource(R.drawable.ic_play_circle_filled_black_24dp);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer = null;
        spkTestOff();
        audioManager = null;
    }
}
