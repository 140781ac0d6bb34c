/*
 * Shows the main screen, whose one button sends a start command to MyService on every tap, and a
 * help menu entry that opens a message dialog. The activity keeps no playback state, so each tap
 * sends an identical intent.
 */
package com.ixrania.TheNoiseBlocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class MainActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    // A new Intent is built per tap; startService delivers repeated commands to the same running
    // service.
    findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // each start command toggles the noise
        startService(new Intent(MainActivity.this, MyService.class));
      }
    });
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.activity_main, menu);
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Returning true marks the help item as handled; any other id goes to the default handling.
    if (item.getItemId() == R.id.menu_help) {
      new AlertDialog.Builder(this)
          .setMessage(R.string.menu_help_message)
          .setPositiveButton(R.string.ok, null)
          .show();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
