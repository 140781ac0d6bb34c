package com.ixrania.TheNoiseBlocker;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.InputStream;

public class MyService extends Service {
  private static final String tag = "TheNoiseBlockerService"; // for the logcat
  private static final int SAMPLE_SIZE = 5114652; // size of the PCM data in bytes
  private static final int BYTES_PER_FRAME = 4; // 4 for 16bit stereo; 2 for mono or 8bit samples
  private static AudioTrack track;  // the audio track that's sending audio to the speakers
  private static byte[] buffer = new byte[SAMPLE_SIZE + 44];  // first 44 bytes are headers
  private TelephonyManager telephonyManager;  // receive telephone messages
  private PhoneStateListener phoneStateListener;
  private boolean isPausedInCall = false; // was playing before a phone call was initiated - used to resume after
  
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
  
  @Override
  public void onCreate() {
    Log.d (tag, "onCreate");
    super.onCreate();
  }
  
  @Override
  public int onStartCommand (Intent intent, int flags, int startId) {
    Log.d (tag, "onStartCommand");
    super.onStartCommand(intent, flags, startId);
    
    if (phoneStateListener != null) {
      // a new start replaces the listener
      telephonyManager.listen (phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
    telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    phoneStateListener = new PhoneStateListener() {
      @Override
      public void onCallStateChanged(int state, String incomingNumber) {
        Log.d (tag, "Starting CallStateChange");
        switch (state) {
          case TelephonyManager.CALL_STATE_IDLE:
            // time to resume the noise
            if (track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED && isPausedInCall) {
              track.play();
            }
            isPausedInCall = false; // the call is over
            break;
          case TelephonyManager.CALL_STATE_RINGING:
          case TelephonyManager.CALL_STATE_OFFHOOK:
            // a call is ringing or active - pause the noise
            if (track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
              track.pause();
              isPausedInCall = true;
            }
            break;
          default:
            break;
        }
      }
    };
    telephonyManager.listen (phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    
    toggleNoise(); // start playing the noise right away
    // Not restarted by the system if killed.
    return START_NOT_STICKY;
  }
  
  @Override
  public void onDestroy() {
    Log.d (tag, "onDestroy");
    super.onDestroy();
    
    if (track != null) {
      track.stop();
      track.release();
      track = null;
    }
    if (phoneStateListener != null) {
      // Stop call-state callbacks once the service is gone.
      telephonyManager.listen (phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
  }
  
  public void toggleNoise () {
    // A track that is neither playing nor paused falls through and is replaced by a new one.
    if (track != null) {
      // pause/play the track
      if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
        track.pause();
        return;
      } else if (track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
        track.play();
        return;
      }
    }
    try {
      // create and play the looping track
      track = new AudioTrack (AudioManager.STREAM_MUSIC,
          44100,  // samplerate
          AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, // always 16bit stereo
          SAMPLE_SIZE, 
          AudioTrack.MODE_STATIC);
      Log.d (tag, "samplesize=" + SAMPLE_SIZE);
      
      // set-up the input stream and buffer
      InputStream is = getResources().openRawResource(R.raw.brownloop5114652);
      int count = 0, n;
      try {
        while (count < buffer.length && (n = is.read(buffer, count, buffer.length - count)) > 0) {
          count += n;
        }
      } finally {
        is.close();
      }
      Log.d (tag, "how much read:" + count);
      
      // load the buffer into the player and configure the loops
      track.write (buffer, 44, SAMPLE_SIZE);
      // Loop points are in frames, not bytes: 5114652 / 4 = 1278663 frames, so the end is frame
      // 1278662, and a count of -1 loops forever.
      track.setLoopPoints (0, SAMPLE_SIZE/BYTES_PER_FRAME - 1, -1);
      track.play();
    } catch (Exception e) {
      Log.e (tag, "didn't make it");
      if (track != null) {
        // a track that failed to load can't play
        track.release();
        track = null;
      }
    }
  }
}
