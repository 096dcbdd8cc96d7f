/*
 * Records microphone audio to one 3GP file on external storage and plays it back, with a wave
 * visualizer fed either by recording peaks or by the player. Three buttons share the hasPermission
 * gate: record toggles between resumeRecording and pauseRecording, play toggles between
 * startPlaying and stopPlaying, and restart returns the screen to its initial state. The
 * isRecording flag, the mediaRecorder and player objects and a one-second Timer are shared by
 * these paths, and each Timer tick advances either the recording or the playback counter.
 * Permissions are checked or requested in onCreate; onPause resets the screen, while onDestroy
 * releases everything and deletes the file.
 */
package brivaza.tnt.samsungdevicetest.testItemActivities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cleveroad.audiovisualization.DbmHandler;
import com.cleveroad.audiovisualization.GLAudioVisualizationView;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import brivaza.tnt.samsungdevicetest.R;
import brivaza.tnt.samsungdevicetest.audioRecord.VisualizerHandler;
import brivaza.tnt.samsungdevicetest.testutil.TntUtil;

public class MicTestActivity extends TestBaseActivity
    implements MediaPlayer.OnCompletionListener {
  /**
   * Request code matched in onRequestPermissionsResult; only a result with this code updates
   * hasPermission.
   */
  private final int MSG_PERMISSION_REQUEST = 1;
  private static final String WRITE_STORAGE_PERMISSION =
      Manifest.permission.WRITE_EXTERNAL_STORAGE;
  private static final String RECORD_AUDIO_PERMISSION =
      Manifest.permission.RECORD_AUDIO;

  /**
   * Gates every button. It is set in onCreate when both permissions are already held, otherwise by
   * the permission result.
   */
  private boolean hasPermission = false;
  private GLAudioVisualizationView visualizerView;
  private VisualizerHandler visualizerHandler;
  private boolean isRecording = false;
  private MediaRecorder mediaRecorder;
  private MediaPlayer player;
  private Timer timer;

  /**
   * Chosen once by initializeRecorder and then kept, so every recording overwrites the same file
   * that startPlaying reads and onDestroy deletes.
   */
  private String audioSavePathFile = null;
  private ImageButton mRecord;
  private ImageButton mPlay;
  private ImageButton mRestart;
  private TextView mStatusText;
  private TextView mTimerView;
  private Handler handler = new Handler();

  /**
   * Recording seconds, one per timer tick; reset to 0 by stopRecording and restartRecording.
   */
  private int recoderTimerEllapsed;
  /**
   * Playback seconds; reset to 0 when playback starts and by restartRecording.
   */
  private int playerTimerEllapsed;
  private boolean isPlaying = false;


  /**
   * Called when playback reaches its end, once startPlaying has registered this listener; it
   * resets the play UI and cancels the timer.
   */
  @Override
  public void onCompletion(MediaPlayer mp) {
    stopPlaying();
  }


  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.mic_test);
    mRecord = (ImageButton) findViewById(R.id.mic_record);
    mPlay = (ImageButton) findViewById(R.id.mic_play);
    mRestart = (ImageButton) findViewById(R.id.mic_restart);
    mStatusText = (TextView) findViewById(R.id.mic_status);
    mTimerView = (TextView) findViewById(R.id.mic_timer);
    RelativeLayout parent = (RelativeLayout) findViewById(R.id.mic_content);
    // Built in code with one layer whose colour is the background colour, over a background
    // darkened by getDarkerColor. It is added at index 0 so it is drawn behind the layout's other
    // children.
    visualizerView = new GLAudioVisualizationView.Builder(this)
        .setLayersCount(1)
        .setWavesCount(6)
        .setWavesHeight(R.dimen.wave_height)
        .setWavesFooterHeight(R.dimen.wave_footer_height)
        .setBubblesPerLayer(20)
        .setBubblesSize(R.dimen.bubble_size)
        .setBubblesRandomizeSize(true)
        .setBackgroundColor(getDarkerColor(getResources().getColor(R.color.mic_background_color)))
        .setLayerColors(new int[]{getResources().getColor(R.color.mic_background_color)})
        .build();
    parent.setBackgroundColor(getDarkerColor(getResources()
        .getColor(R.color.mic_background_color)));
    parent.addView(visualizerView, 0);

    mRecord.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each button shows a toast instead of acting until both permissions are granted.
        if (hasPermission)
          toggleRecording();
        else
          Toast.makeText(MicTestActivity.this, getString(R.string.mic_no_permission), Toast.LENGTH_SHORT).show();
      }
    });

    mPlay.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (hasPermission)
          togglePlaying();
        else
          Toast.makeText(MicTestActivity.this, getString(R.string.mic_no_permission), Toast.LENGTH_SHORT).show();
      }
    });

    mRestart.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (hasPermission)
          restartRecording();
        else
          Toast.makeText(MicTestActivity.this, getString(R.string.mic_no_permission), Toast.LENGTH_SHORT).show();
      }
    });

    // After a request, hasPermission stays false until onRequestPermissionsResult reports every
    // permission granted.
    if (checkPermission())
      hasPermission = true;
    else
      requestPermission();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back finishes the activity, and the default key handling still runs afterwards.
    if (keyCode == KeyEvent.KEYCODE_BACK)
      finish();
    return super.onKeyDown(keyCode, event);
  }

  private boolean checkPermission() {
    int result = ContextCompat.checkSelfPermission(getApplicationContext(),
        WRITE_STORAGE_PERMISSION);
    int result1 = ContextCompat.checkSelfPermission(getApplicationContext(),
        RECORD_AUDIO_PERMISSION);
    // Both storage write and audio recording must be granted; if either is missing, a request is
    // made for both.
    return result == PackageManager.PERMISSION_GRANTED &&
        result1 == PackageManager.PERMISSION_GRANTED;
  }

  private void requestPermission() {
    ActivityCompat.requestPermissions(this, new String[]{WRITE_STORAGE_PERMISSION, RECORD_AUDIO_PERMISSION},
        MSG_PERMISSION_REQUEST);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case MSG_PERMISSION_REQUEST:
        // Every requested permission must be granted. The first denied entry, or an empty
        // (interrupted) result, leaves hasPermission false.
        for (int i = 0; i < grantResults.length; i++) {
          if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
            hasPermission = false;
            return;
          }
        }
        hasPermission = grantResults.length > 0;
    }
  }


  @Override
  protected void onResume() {
    super.onResume();
    try {
      visualizerView.onResume();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initializeRecorder() {
    // Without permission no recorder is built, and resumeRecording then skips prepare and start.
    if (hasPermission) {
      if (audioSavePathFile == null)
        audioSavePathFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sdcaudioRecording.3gp";
      try {
        // MediaRecorder needs this setter order: source, then output format, then encoder, then
        // file. prepare() and start() follow in resumeRecording. A recorder kept by pauseRecording
        // is released first.
        if (mediaRecorder != null)
          mediaRecorder.release();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(audioSavePathFile);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else
      Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
  }


  private void toggleRecording() {
    // Playback is stopped first. The choice between record and pause is made 100 ms later on the
    // main thread, using isRecording as it stands at that moment.
    stopPlaying();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (isRecording)
          pauseRecording();
        else
          resumeRecording();
      }
    }, 100);
  }


  private void resumeRecording() {
    // Set first so that timer ticks count recording seconds and isPlaying reports false.
    isRecording = true;
    stopPlaying();
    mStatusText.setVisibility(View.VISIBLE);
    mStatusText.setText(R.string.mic_recording);
    mRestart.setVisibility(View.INVISIBLE);
    mPlay.setVisibility(View.INVISIBLE);
    mRecord.setImageResource(R.drawable.aar_ic_pause);
    mPlay.setImageResource(R.drawable.aar_ic_play);
    // A fresh handler for each session; updateTimer pushes one decibel value into it per second.
    visualizerHandler = new VisualizerHandler();
    visualizerView.linkTo(visualizerHandler);
    visualizerView.onResume();

    initializeRecorder();
    try {
      // prepare() throws IOException when the output file cannot be opened. The exception is
      // logged, the timer is not started and the screen returns to its initial state.
      if (mediaRecorder != null) {
        mediaRecorder.prepare();
        mediaRecorder.start();
        // The timer starts only after start() succeeds.
        startTimer();
      }
    } catch (IllegalStateException | IOException ise) {
      ise.printStackTrace();
      // isRecording is still true here, so restartRecording takes its stopRecording branch and
      // releases the recorder.
      restartRecording();
    }
  }

  /**
   * The stopped recorder is kept, not released. startPlaying releases it through stopRecording
   * before the file is opened, initializeRecorder before the next recording, onDestroy at the end.
   */
  private void pauseRecording() {
    // The timer is not cancelled. While neither isRecording nor isPlaying holds, its ticks change
    // nothing, so the display stays at the last count.
    isRecording = false;
    mStatusText.setText(R.string.mic_stop_recording);
    mStatusText.setVisibility(View.VISIBLE);
    mRestart.setVisibility(View.VISIBLE);
    mPlay.setVisibility(View.VISIBLE);
    mRecord.setImageResource(R.drawable.aar_ic_rec);
    mPlay.setImageResource(R.drawable.aar_ic_play);
    try {
      if (mediaRecorder != null) {
        try {
          // stop() throws IllegalStateException when recording has not started; the exception is
          // only logged.
          mediaRecorder.stop();
        } catch (IllegalStateException e) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void stopRecording() {
    // Unlike pauseRecording, this releases the recorder and sets it to null. It also stops the
    // visualizer and timer and clears the recording count.
    isRecording = false;
    visualizerView.release();
    if (visualizerHandler != null)
      visualizerHandler.stop();
    recoderTimerEllapsed = 0;
    if (mediaRecorder != null) {
      mediaRecorder.release();
      mediaRecorder = null;
    }
    stopTimer();
  }

  private void restartRecording() {
    // Three cases: an active recording is released, active playback is stopped, and otherwise only
    // the visualizer is released. In every case the UI and both counters are then reset.
    if (isRecording) {
      stopRecording();
    } else {
      if (isPlaying()) {
        stopPlaying();
      } else {
        visualizerView.release();
        if (visualizerHandler != null)
          visualizerHandler.stop();
      }
    }
    mStatusText.setVisibility(View.INVISIBLE);
    mRestart.setVisibility(View.INVISIBLE);
    mPlay.setVisibility(View.INVISIBLE);
    mRecord.setImageResource(R.drawable.aar_ic_rec);
    mTimerView.setText("00:00:00");
    recoderTimerEllapsed = 0;
    playerTimerEllapsed = 0;
  }

  private void togglePlaying() {
    // Uses the same 100 ms delay as toggleRecording; isPlaying is checked when the runnable runs.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (isPlaying())
          stopPlaying();
        else
          startPlaying();
      }
    }, 100);
  }


  private void startTimer() {
    // Any earlier timer is cancelled first, so only one timer ticks at a time.
    stopTimer();
    timer = new Timer();
    // The first tick runs at once, then one every 1000 ms on the Timer's own thread. The counter
    // therefore reads 1 at start and 5 four seconds later.
    timer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        updateTimer();
      }
    }, 0, 1000);
  }

  private void stopTimer() {
    if (timer != null) {
      timer.cancel();
      timer.purge();
      timer = null;
    }
  }

  private void updateTimer() {
    // Timer ticks run off the main thread, so the counter and view updates are moved onto the UI
    // thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (isRecording) {
          recoderTimerEllapsed++;
          mTimerView.setText(TntUtil.formatEllapseSecond(recoderTimerEllapsed));
          // The recorder's peak since the last tick, in decibels, feeds the wave visualizer. While
          // isRecording holds, resumeRecording has set both the recorder and the handler.
          visualizerHandler.onDataReceived((float) (20 * Math.log10(mediaRecorder.getMaxAmplitude())));
        } else {
          if (isPlaying()) {
            playerTimerEllapsed++;
            mTimerView.setText(TntUtil.formatEllapseSecond(playerTimerEllapsed));
          }
        }
      }
    });
  }

  private void startPlaying() {
    try {
      // Releasing the recorder first closes the file it wrote; the same saved path is then opened
      // for playback.
      stopRecording();
      if (player != null)
        player.release();
      player = new MediaPlayer();
      player.setDataSource(audioSavePathFile);
      player.prepare();
      player.start();
      visualizerView.linkTo(DbmHandler.Factory.newVisualizerHandler(this, player));
      visualizerView.onResume();
      // The completion listener is set in a posted runnable, so it takes effect after playback has
      // begun.
      visualizerView.post(new Runnable() {
        @Override
        public void run() {
          player.setOnCompletionListener(MicTestActivity.this);
        }
      });
      mTimerView.setText("00:00:00");
      mStatusText.setText(R.string.mic_playing);
      mStatusText.setVisibility(View.VISIBLE);
      mPlay.setImageResource(R.drawable.aar_ic_stop);
      playerTimerEllapsed = 0;
      startTimer();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The player is stopped and reset here. startPlaying releases it and builds a new MediaPlayer
   * each time; onDestroy releases the last one. Errors from stop() or reset() are only logged, so
   * the timer is still cancelled.
   */
  private void stopPlaying() {
    mStatusText.setText("");
    mStatusText.setVisibility(View.INVISIBLE);
    mPlay.setImageResource(R.drawable.aar_ic_play);
    // The visualizer is paused and released, whichever source it was linked to.
    visualizerView.onPause();
    visualizerView.release();
    if (visualizerHandler != null)
      visualizerHandler.stop();
    if (player != null) {
      try {
        player.stop();
        player.reset();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    stopTimer();
  }


  private boolean isPlaying() {
    try {
      // A player counts as playing only while no recording is active. An exception from
      // isPlaying() on a released or uninitialized player yields false.
      return player != null && player.isPlaying() && !isRecording;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Scales each RGB channel by 0.8 and keeps alpha; for example red 200, green 100 and blue 50
   * become 160, 80 and 40.
   */
  public static int getDarkerColor(int color) {
    int a = Color.alpha(color);
    int r = Color.red(color);
    int g = Color.green(color);
    int b = Color.blue(color);
    float k = 0.8f;
    return Color.argb(a, Math.max((int) (r * k), 0), Math.max((int) (g * k), 0), Math.max((int) (b * k), 0));
  }

  @Override
  protected void onPause() {
    // Leaving the screen stops any recording or playback and resets the UI; the recorded file
    // stays until onDestroy.
    restartRecording();
    try {
      visualizerView.onPause();
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // mediaRecorder is also non-null after a pause, so this branch releases a paused recorder too.
    if (isRecording || mediaRecorder != null)
      stopRecording();
    if (isPlaying())
      stopPlaying();
    if (player != null)
      player.release();
    // The recording is deleted, so no audio from the test remains on storage after the screen
    // closes.
    if (audioSavePathFile != null) {
      try {
        File audioFile = new File(audioSavePathFile);
        if (audioFile.exists())
          audioFile.delete();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    try {
      stopTimer();
      visualizerView.release();
      visualizerView = null;
      visualizerHandler = null;
      handler = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onDestroy();
  }

}
