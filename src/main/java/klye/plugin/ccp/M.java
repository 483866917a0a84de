/*
 * Runs a one-screen text scratchpad whose text, text size and background color are kept in the
 * activity's private preferences across pause and resume. A seek bar and a row of color buttons
 * write the shared size and color fields, and the lifecycle methods save and restore them. The
 * options menu shares the text or a rendered image of it, searches it, clears it, copies or pastes
 * it, and opens a web page. The static helpers build view and mailto intents and post a
 * notification plus a toast. err uses the static instance set in onCreate to offer an emailed
 * stack trace.
 */
package klye.plugin.ccp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;

public class M extends Activity implements TextWatcher {
  /**
   * Set in onCreate and read by err, which needs its application context; it stays null until an
   * activity has been created.
   */
  static M instance;
  EditText editText;
  private TextView statusText;
  private SeekBar sizeBar;
  /**
   * Seven opaque ARGB backgrounds; each child of the color-button row takes the entry at its own
   * index, so the row may hold at most seven children.
   */
  int[] colors =
    {0xFFFFFFFF, 0xFFFFE0EF, 0xFFFFEEDD, 0xFFFFFFDD, 0xFFDDFFEE, 0xFFDDEFFF,
    0xFFEFDFFF};
  /**
   * size is the seek bar progress from 0 to 100, not the text size itself; it becomes sp through
   * size * 80 / 100 + 5.
   */
  private int size = 15, color = colors[2];
  @Override protected void onDestroy() {
    mAdView.destroy();
    super.onDestroy();
  }
  @Override protected void onResume() {
    super.onResume();
    mAdView.resume();
    // Restoring only into an empty editor keeps text still held in memory from being overwritten
    // by the saved copy; size and color are also restored only in this case.
    if (editText.length() == 0) {
      SharedPreferences pref = getPreferences(MODE_PRIVATE);
      String restoredText = pref.getString("text", null);
      if (restoredText != null) {
        int length = restoredText.length();
        editText.setText(restoredText);
        editText.setSelection(length, length);
      }
      // When nothing is saved yet, the current field value serves as the default.
      color = pref.getInt("co", color);
      size = pref.getInt("sz", size);
      // Integer math: the default 15 gives 1200 / 100 + 5 = 17 sp, progress 100 gives 85, and 0
      // gives 5.
      editText.setTextSize(size * 80 / 100 + 5);
      sizeBar.setProgress(size);
      applyBackgroundColor();
    }
  }
  private void applyBackgroundColor() {
    editText.setBackgroundColor(color);
  }
  @Override protected void onPause() {
    super.onPause();
    mAdView.pause();
    // Writes the three values under the keys onResume reads; commit writes synchronously, so they
    // are stored before this method returns.
    SharedPreferences.Editor edit = getPreferences(MODE_PRIVATE).edit();
    edit.putInt("co", color);
    edit.putInt("sz", size);
    edit.putString("text", editText.getText().toString());
    edit.commit();
  }
  private AdView mAdView;
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu, menu);
    return true;
  }
  public static Intent wp(String url) {
    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return i;
  }
  public static Intent homePage() {
    return wp("http://app-home.example/1/1.html");
  }
  /**
   * The chooser offers any app that accepts plain text through ACTION_SEND.
   */
  public void ActionShare() {
    Intent intent = new Intent(Intent.ACTION_SEND, null);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, editText.getText().toString());
    startActivity(Intent.createChooser(intent, "Share"));
  }
  /**
   * The text travels as SearchManager.QUERY, and the chooser lists activities that handle
   * ACTION_SEARCH.
   */
  private void ActionSearch() {
    Intent intent = new Intent(Intent.ACTION_SEARCH, null);
    intent.putExtra(SearchManager.QUERY, editText.getText().toString());
    startActivity(Intent.createChooser(intent, "Search"));
  }
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // A throwable from any action is printed, and the item then falls through to the superclass
    // handler.
    try {
      switch (item.getItemId()) {
      case R.id.sat:
        ActionShare();
        return true;
      case R.id.sai:
        shareAsImage();
        return true;
      case R.id.search:
        ActionSearch();
        return true;
      case R.id.web:
        startActivity(homePage());
        return true;
      case R.id.delete:
        editText.getText().clear();
        return true;
      case R.id.cp:
        copy();
        return true;
      case R.id.paste:
        paste();
        return true;
      default:
        break;
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return super.onOptionsItemSelected(item);
  }
  /**
   * Draws the editor as it currently looks, background and visible text, into a bitmap of its size
   * and writes it to txt.png in the cache directory. The image is then shared through a content
   * URI under the package's own authority rather than a file path.
   */
  private void shareAsImage() {
    try {
      final File cacheDir = getCacheDir();
      File f = new File(cacheDir, "txt.png");
      f.setReadable(true, false);
      // If the editor has not been laid out, its width or height is zero and createBitmap throws;
      // the catch below prints the error.
      final Bitmap bmp =
        Bitmap.createBitmap(editText.getWidth(), editText.getHeight(),
          Bitmap.Config.ARGB_8888);
      editText.draw(new Canvas(bmp));
      FileOutputStream s = new FileOutputStream(f);
      // PNG is lossless, so the quality argument 90 is ignored.
      bmp.compress(Bitmap.CompressFormat.PNG, 90, s);
      s.flush();
      s.close();
      final Uri contentUri = Uri
        .parse("content://klye.plugin.ccp/txt.png");
      Intent sharingIntent = new Intent(Intent.ACTION_SEND);
      sharingIntent.setType("image/*");
      sharingIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
      startActivity(Intent.createChooser(sharingIntent,
        getString(R.string.sai)));
    } catch (final Throwable e) {
      e.printStackTrace();
    }
  }
  private void paste() {
    // gets an instance of the Android clipboard manager
    ClipboardManager clipboard =
      (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    // gets the text data from the clipboard
    String s = clipboard.getText().toString();
    // Replaces the whole editor text instead of inserting at the cursor.
    editText.setText(s);
  }
  private void copy() {
    // gets an instance of the Android clipboard manager
    ClipboardManager clipboard =
      (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    clipboard.setText(editText.getText().toString());
  }
  @Override public void onCreate(Bundle savedInstanceState) {
    // Stored first so that err has an activity to use as early as possible.
    instance = this;
    // setTheme must come before super.onCreate and setContentView to take effect.
    setTheme(android.R.style.Theme_Holo_Light);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.m);
    SeekBar.OnSeekBarChangeListener osb = new SeekBar.OnSeekBarChangeListener() {
      @Override public void onStopTrackingTouch(SeekBar seekBar) {
      }
      @Override public void onStartTrackingTouch(SeekBar seekBar) {
      }
      // Writes the shared size field on every change, so onPause saves the latest bar position.
      @Override public void onProgressChanged(SeekBar seekBar, int progress,
        boolean wasTouched) {
        size = progress;
        editText.setTextSize(size * 80 / 100 + 5);
      }
    };
    statusText = findViewById(R.id.T2);
    editText = findViewById(R.id.T1);
    editText.addTextChangedListener(this);
    editText.setGravity(Gravity.TOP);
    editText.setTypeface(Typeface.createFromAsset(getAssets(), "1.ttf"));
    sizeBar = findViewById(R.id.sz);
    sizeBar.setOnSeekBarChangeListener(osb);
    // A maximum of 100 bounds size to the range 0 to 100.
    sizeBar.setMax(100);
    LinearLayout bp = findViewById(R.id.bp);
    for (int j = 0, length = bp.getChildCount(); j < length; j++) {
      setColorButton(bp.getChildAt(j), colors[j]);
    }
    DisplayMetrics dm = getResources().getDisplayMetrics();
    // The row is a seventh of the shorter screen side tall; a 1080 by 1920 pixel screen gives 154
    // pixels.
    bp.getLayoutParams().height =
      Math.min(dm.widthPixels, dm.heightPixels) / 7;
    // ### begin advertisement ###
    // Create the adView.
    mAdView = new AdView(this);
    mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    // The banner's pause, resume and destroy calls are forwarded from this activity's lifecycle
    // methods.
    mAdView.setAdSize(AdSize.SMART_BANNER);
    RelativeLayout layout = findViewById(R.id.m);
    // Add the adView
    RelativeLayout.LayoutParams params =
      new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    layout.addView(mAdView, params);
    // Initiate a generic request to load it with an advertisement.
    AdRequest adRequest = new AdRequest.Builder().build();
    mAdView.loadAd(adRequest);
    // ### end advertisement ###
    try {
      // Serves only as an installed-package check: NameNotFoundException is thrown when the
      // package is absent, and the status line then asks the user to install it.
      createPackageContext("kl.ime.oh", 0);
    } catch (PackageManager.NameNotFoundException e) {
      statusText.setText("Please install Multiling O Keyboard");
    }
  }
  @Override public void afterTextChanged(Editable s) {
  }
  @Override public void beforeTextChanged(CharSequence s, int start, int count,
    int after) {
  }
  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Mirrors the editor text into the status line on every change, which replaces the install
    // message once any text is entered or restored.
    statusText.setText(s);
  }
  private View.OnClickListener cl = new View.OnClickListener() {
    @Override public void onClick(View v) {
      // Reads back the color that setColorButton stored, so the drawing-cache background color
      // acts as a tag linking each button to its color.
      color = v.getDrawingCacheBackgroundColor();
      applyBackgroundColor();
    }
  };
  private void setColorButton(View button, int buttonColor) {
    button.setOnClickListener(cl);
    button.setBackgroundColor(buttonColor);
    button.setDrawingCacheBackgroundColor(buttonColor);
  }
  /**
   * Posts a notification and a toast; tapping the notification opens an email draft that holds the
   * message, device details and the full stack trace. instance must be non-null, so this is only
   * usable after onCreate has run.
   */
  public static void err(Throwable e) {
    String st = Log.getStackTraceString(e);
    String version = "";
    M context = instance;
    e.printStackTrace();
    noti(context, "Error! Please let the developer know about this issue. msg="
        + e.getMessage(),
      em(
        e.getMessage(),
        "1. What did you do when the error occurred?\n[...]\n\n2. Can the error be reproduced, or was is a one-time occurrence?\n[...]\n\n3. How seriuos is this bug?\n[Very seriuos / Not serious, I can still use it]\n-------\n\n\n\n"
            + context.getApplicationContext().getPackageName() + "\n" + Build.VERSION.RELEASE + "\n"
            + Build.MODEL + "\n" + Build.MANUFACTURER + "\n" + Build.ID + "\n" + version + "\n" + st
      ), true);
  }
  /**
   * Uri.encode with no allowed characters percent-escapes every reserved character, so newlines or
   * an ampersand in the body cannot break the mailto query.
   */
  public static Intent em(String subj, String body) {
    return wp("mailto:bugs@support.example?subject=[OKeyboard Bug] "
      + Uri.encode(subj, null) + "&body=" + Uri.encode(body, null));
  }
  /**
   * If posting the notification throws, the toast is shown instead so the message is not lost;
   * when msg is true and posting succeeds, both appear.
   */
  static void noti(Context context, String m, Intent i, boolean msg) {
    try {
      showNotification(context, m, i);
      if (msg) msg(context, m);
    } catch (Throwable e2) {
      msg(context, m);
    }
  }
  public static void msg(Context context, int id) {
    Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
  }
  public static void msg(Context context, String s) {
    Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
  }
  private static void showNotification(Context context,
    CharSequence contentText, Intent notificationIntent) {
    NotificationManager notificationManager =
      (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
    // A null text cancels the notification with id 1 instead of posting one.
    if (contentText == null) {
      notificationManager.cancel(1);
    } else {
      int icon = R.drawable.icon;
      CharSequence contentTitle = context.getString(R.string.app_name);
      long when = System.currentTimeMillis();
      Notification notification = new Notification(icon, contentText, when);
      Context appContext = context.getApplicationContext();
      PendingIntent contentIntent =
        PendingIntent.getActivity(context, 0, notificationIntent, 0);
      // Auto-cancel removes the notification once it is tapped.
      notification.flags |= Notification.FLAG_AUTO_CANCEL;
      notification.setLatestEventInfo(appContext, contentTitle, contentText,
        contentIntent);
      // The fixed id 1 makes each new notification replace the previous one.
      notificationManager.notify(1, notification);
    }
  }
}
