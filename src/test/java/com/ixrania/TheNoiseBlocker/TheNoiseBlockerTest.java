/*
 * Robolectric tests that drive MyService through a ServiceController and read its static track
 * field to check playback after each step. The helpers each perform one action and return the
 * track's play state, so tests read as sequences of start commands and call-state changes. A
 * custom AudioTrack shadow captures loop points, and every test destroys the service afterwards.
 */
package com.ixrania.TheNoiseBlocker;

import static android.media.AudioTrack.*;
import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TheNoiseBlockerTest.LoopShadow.class)
public class TheNoiseBlockerTest {
  // records MyService's loop points
  @Implements(AudioTrack.class)
  public static class LoopShadow extends ShadowAudioTrack {
    /**
     * Static so the test can read it without the shadow instance; it holds start, end and count
     * from the latest call and is never reset between tests.
     */
    static int[] loop;
    
    /**
     * Returning SUCCESS lets the caller continue as if the native call had worked.
     */
    @Implementation
    protected int native_set_loop(int start, int end, int count) {
      loop = new int[] {start, end, count};
      return SUCCESS;
    }
  }
  
  /**
   * JUnit builds a new instance per test, so each test gets a fresh service whose onCreate has
   * already run.
   */
  private final ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
  /**
   * Call states set on this shadow reach the listeners the service registered with its
   * TelephonyManager.
   */
  private final ShadowTelephonyManager phone = shadowOf(service.get().getSystemService(TelephonyManager.class));
  
  /**
   * Read reflectively; being static, the field can outlive a service instance unless destroy
   * clears it.
   */
  private AudioTrack track() {
    return ReflectionHelpers.getStaticField(MyService.class, "track");
  }
  
  private int start() {
    // Flags 0 and start id 1; each call stands for one button tap.
    service.startCommand(0, 1);
    return track().getPlayState();
  }
  
  private int call(int state) {
    phone.setCallState(state);
    return track().getPlayState();
  }
  
  @After
  public void destroy() {
    // Keeps a playing static track from leaking into the next test.
    service.destroy();
  }
  
  @Test
  public void opensUnderAnActionBarAndTappingTheButtonStartsTheNoise() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    assertTrue(activity.getActionBar().isShowing());
    Button button = activity.findViewById(R.id.button1);
    assertEquals(activity.getString(R.string.toggle_label), button.getText());
    button.performClick();
    Intent started = shadowOf(activity).getNextStartedService();
    assertEquals(MyService.class.getName(), started.getComponent().getClassName());
    // The next start command delivers the intent the button actually sent.
    service.withIntent(started);
    assertEquals(PLAYSTATE_PLAYING, start());
  }
  
  @Test
  public void startPlaysTheRawLoopForever() throws Exception {
    byte[][] written = new byte[1][];
    // A one-element array because the lambda can only capture effectively final locals.
    ShadowAudioTrack.addAudioDataListener((track, data, format) -> written[0] = data);
    start();
    byte[] wav = service.get().getResources().openRawResource(R.raw.brownloop5114652).readAllBytes();
    assertArrayEquals(Arrays.copyOfRange(wav, 44, wav.length), written[0]);
    // A loop count of -1 asks AudioTrack to loop without end.
    assertArrayEquals(new int[] {0, 1278662, -1}, LoopShadow.loop);
  }
  
  @Test
  public void laterStartsPauseResumeOrReplaceTheTrack() {
    start();
    AudioTrack first = track();
    // Second start pauses, third resumes; after an outside stop, a start must build and play a new
    // track.
    assertEquals(PLAYSTATE_PAUSED, start());
    assertEquals(PLAYSTATE_PLAYING, start());
    first.stop();
    assertEquals(PLAYSTATE_PLAYING, start());
    assertNotSame(first, track());
  }
  
  @Test
  public void callsPauseTheNoiseAndIdleResumesOnlyWhatACallPaused() {
    start();
    // Ringing pauses and idle resumes; a manual start during an offhook call is left playing at
    // idle, while a manual pause before ringing stays paused at idle.
    assertEquals(PLAYSTATE_PAUSED, call(CALL_STATE_RINGING));
    assertEquals(PLAYSTATE_PLAYING, call(CALL_STATE_IDLE));
    assertEquals(PLAYSTATE_PAUSED, call(CALL_STATE_OFFHOOK));
    start(); // resumed by hand during the call
    assertEquals(PLAYSTATE_PLAYING, call(CALL_STATE_IDLE));
    start(); // paused by hand before the next call
    call(CALL_STATE_RINGING);
    assertEquals(PLAYSTATE_PAUSED, call(CALL_STATE_IDLE));
  }
  
  @Test
  public void helpShowsTheMessageAndOkClosesIt() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    // Selects the help item as if chosen from the options menu; true comes from
    // onOptionsItemSelected.
    assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_help, 0));
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertEquals(activity.getString(R.string.menu_help_message), shadowOf(dialog).getMessage());
    Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    assertEquals(activity.getString(R.string.ok), ok.getText());
    ok.performClick();
    // Runs the queued dismissal before the showing check.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(dialog.isShowing());
  }
  
  @Test
  public void destroyStopsReleasesAndClearsTheTrackAndStopsListening() {
    start();
    AudioTrack first = track();
    start();
    service.destroy();
    assertEquals(PLAYSTATE_STOPPED, first.getPlayState());
    // Uninitialized shows the track was released, not only stopped.
    assertEquals(STATE_UNINITIALIZED, first.getState());
    assertNull(track());
    // An empty registration map means the service removed its call-state listener.
    assertTrue(((Map<?, ?>) ReflectionHelpers.getField(phone, "phoneStateRegistrations")).isEmpty());
  }
}
