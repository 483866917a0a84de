/*
 * A shared Robolectric suite that launches whichever activity the class path's manifest marks as
 * launcher and checks its editor, its colour buttons and text-size slider, the state it keeps
 * across a restart, its menu jobs and its error reporting. Views, menu items, strings and
 * drawables are looked up by resource name at run time, so the same tests fit any app whose
 * resources use these names. Static helpers of the activity are reached by reflection. Each test
 * calls start first, since every helper reads the fields it fills.
 */
package klye.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The jobs of both apps' M, run through the app whose test config is on the class path. */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorJobs {
  /**
   * Kept so that a test can drive the lifecycle itself, as the restart test does with pause, stop,
   * destroy and resume.
   */
  private ActivityController<? extends Activity> controller;
  private Activity m;
  private EditText editor;

  /** Starts the activity that the app's manifest names as its launcher. */
  private void start() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // The launcher class is read from the package manager's launch intent, so no app's activity
    // class is named in this file.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> cls =
      Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    // setup() takes the activity through creation to a resumed, visible state, so its views are
    // laid out before any test looks at them.
    controller = Robolectric.buildActivity(cls, launch).setup();
    m = controller.get();
    editor = (EditText) view("T1");
  }
  /** Calls a static method of M, the class that the manifest launches. */
  private void call(String name, Class<?>[] types, Object... args) throws Exception {
    // getDeclaredMethod sees only methods declared on the launched class itself, not inherited
    // ones; the null target in invoke works because the methods called are static.
    Method method = m.getClass().getDeclaredMethod(name, types);
    method.setAccessible(true);
    method.invoke(null, args);
  }
  private int res(String name, String type) {
    // getIdentifier returns 0 when the name is unknown, so a misspelt name shows up as a null view
    // or a failed lookup further on.
    return m.getResources().getIdentifier(name, type, m.getPackageName());
  }
  private View view(String name) {
    return m.findViewById(res(name, "id"));
  }
  private void menu(String name) {
    shadowOf(m).clickMenuItem(res(name, "id"));
  }
  private String status() {
    return ((TextView) view("T2")).getText().toString();
  }
  private int background(View v) {
    // Throws ClassCastException if the background is not a plain colour.
    return ((ColorDrawable) v.getBackground()).getColor();
  }
  private float sp(int size) {
    // getTextSize reports pixels, so expected sp sizes are turned into pixels with the same
    // display metrics before comparing.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
      m.getResources().getDisplayMetrics());
  }
  private Intent chosen(String action) {
    // getNextStartedActivity removes the intent from the queue, so each started activity can be
    // checked only once this way.
    Intent chooser = shadowOf(m).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(action, inner.getAction());
    return inner;
  }

  @Test public void startShowsTheEditorAndAsksForTheKeyboard() throws Exception {
    start();
    ViewGroup bp = (ViewGroup) view("bp");
    assertEquals(7, bp.getChildCount());
    DisplayMetrics dm = m.getResources().getDisplayMetrics();
    // The row height is the shorter screen side divided by seven, in integer division: a 480 by
    // 800 screen gives 68.
    assertEquals(Math.min(dm.widthPixels, dm.heightPixels) / 7, bp.getLayoutParams().height);
    assertTrue(view("sz") instanceof SeekBar);
    assertEquals(0xFFFFEEDD, background(editor));
    assertEquals(sp(17), editor.getTextSize(), 0.01);
    assertTrue(status().contains("install"));
  }

  @Test public void startWithTheKeyboardLeavesTheStatusLine() throws Exception {
    PackageInfo keyboard = new PackageInfo();
    // Installing a package under this name is enough for the status line to stay empty.
    keyboard.packageName = "kl.ime.oh";
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(keyboard);
    start();
    assertEquals("", status());
  }

  @Test public void typingIsMirroredInTheStatusLine() throws Exception {
    start();
    editor.getText().append("typed");
    assertEquals("typed", status());
  }

  @Test public void sliderSetsTheTextSize() throws Exception {
    start();
    ((SeekBar) view("sz")).setProgress(50);
    // The two slider points tested, 50 giving 45 sp here and 30 giving 29 sp below, both fit a
    // size of 5 plus 0.8 times the progress.
    assertEquals(sp(45), editor.getTextSize(), 0.01);
  }

  @Test public void eachColourButtonColoursTheEditor() throws Exception {
    start();
    ViewGroup bp = (ViewGroup) view("bp");
    for (int j = 0; j < bp.getChildCount(); j++) {
      bp.getChildAt(j).performClick();
      assertEquals(background(bp.getChildAt(j)), background(editor));
    }
    // Without this check, the loop would also pass if every button had the same colour.
    assertNotEquals(background(bp.getChildAt(0)), background(bp.getChildAt(6)));
  }

  @Test public void workSurvivesPauseAndANewActivity() throws Exception {
    start();
    editor.setText("kept work");
    ((ViewGroup) view("bp")).getChildAt(4).performClick();
    ((SeekBar) view("sz")).setProgress(30);
    // Destroying and starting anew proves that text, colour and size are stored, not just held by
    // the old activity.
    controller.pause().stop().destroy();
    start();
    assertEquals("kept work", editor.getText().toString());
    // 9 is the length of "kept work", so the cursor is expected at the end of the restored text.
    assertEquals(9, editor.getSelectionStart());
    assertEquals(0xFFDDFFEE, background(editor));
    assertEquals(30, ((SeekBar) view("sz")).getProgress());
    assertEquals(sp(29), editor.getTextSize(), 0.01);
    // Text changed while paused must survive resume, so resuming must not overwrite the editor
    // with older stored text.
    controller.pause();
    editor.setText("newer");
    controller.resume();
    assertEquals("newer", editor.getText().toString());
  }

  @Test public void shareAsText() throws Exception {
    start();
    editor.setText("to share");
    menu("sat");
    Intent send = chosen(Intent.ACTION_SEND);
    assertEquals("text/plain", send.getType());
    assertEquals("to share", send.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test public void shareAsImageServesThePng() throws Exception {
    start();
    editor.setText("picture");
    menu("sai");
    // peekNextStartedActivity leaves the chooser in the queue, so chosen below can still take it.
    Intent chooser = shadowOf(m).peekNextStartedActivity();
    assertEquals(m.getString(res("sai", "string")), chooser.getStringExtra(Intent.EXTRA_TITLE));
    Intent send = chosen(Intent.ACTION_SEND);
    assertEquals("image/*", send.getType());
    Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
    // The URI's authority is the app's package name, and the image is served under the file name
    // txt.png.
    assertEquals("content://" + m.getPackageName() + "/txt.png", uri.toString());
    assertEquals("image/png", m.getContentResolver().getType(uri));
    try (InputStream in = m.getContentResolver().openInputStream(uri)) {
      Bitmap png = BitmapFactory.decodeStream(in);
      // Without this check, a zero-width editor and an empty image would still pass the size
      // comparisons.
      assertTrue(editor.getWidth() > 0);
      assertEquals(editor.getWidth(), png.getWidth());
      assertEquals(editor.getHeight(), png.getHeight());
    }
  }

  @Test public void searchTheText() throws Exception {
    start();
    editor.setText("query text");
    menu("search");
    assertEquals("query text", chosen(Intent.ACTION_SEARCH).getStringExtra("query"));
  }

  @Test public void webOpensTheHomePageInANewTask() throws Exception {
    start();
    menu("web");
    Intent view = shadowOf(m).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertTrue(view.getData().getHost().endsWith("app-home.example"));
    assertEquals("/1/1.html", view.getData().getPath());
    assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }

  @Test public void deleteClearsTheEditor() throws Exception {
    start();
    editor.setText("gone");
    menu("delete");
    assertEquals("", editor.getText().toString());
  }

  @Test public void copyFillsTheClipboard() throws Exception {
    start();
    editor.setText("copied");
    menu("cp");
    ClipboardManager cm = (ClipboardManager) m.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("copied", cm.getText().toString());
  }

  @Test public void pasteReplacesTheTextUnlessTheClipboardIsEmpty() throws Exception {
    start();
    editor.setText("before");
    menu("paste");
    assertEquals("before", editor.getText().toString());
    ((ClipboardManager) m.getSystemService(Context.CLIPBOARD_SERVICE)).setText("pasted");
    menu("paste");
    assertEquals("pasted", editor.getText().toString());
  }

  @Test public void errorPostsANotificationAndAToast() throws Exception {
    start();
    call("err", new Class<?>[] {Throwable.class}, new RuntimeException("boom"));
    NotificationManager nm = (NotificationManager) m.getSystemService(Context.NOTIFICATION_SERVICE);
    // The error notification is posted under id 1.
    Notification n = shadowOf(nm).getNotification(1);
    assertEquals(m.getApplicationInfo().loadLabel(m.getPackageManager()).toString(),
      n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("msg=boom"));
    assertEquals(res("icon", "drawable"), n.icon);
    assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    Intent mail = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals("mailto", mail.getData().getScheme());
    assertTrue(mail.getData().getSchemeSpecificPart().contains("Bug] boom&body="));
    assertTrue(ShadowToast.getTextOfLatestToast().endsWith("msg=boom"));
    // Called with no text, no intent and false, the helper is expected to clear notification 1, as
    // the next assertion checks.
    call("noti", new Class<?>[] {Context.class, String.class, Intent.class, boolean.class},
      m, null, null, false);
    assertNull(shadowOf(nm).getNotification(1));
    // Shows a toast from a string resource id; "Share as image" is the text expected for the sai
    // string.
    call("msg", new Class<?>[] {Context.class, int.class}, m, res("sai", "string"));
    assertEquals("Share as image", ShadowToast.getTextOfLatestToast());
  }

  @Test public void theScreenHoldsTheAdBanner() throws Exception {
    start();
    ViewGroup screen = (ViewGroup) view("m");
    boolean banner = false;
    for (int j = 0; j < screen.getChildCount(); j++) {
      // The or-assignment sets banner once any child is an AdView, wherever it sits among the
      // screen's children.
      banner |= screen.getChildAt(j) instanceof AdView;
    }
    assertTrue(banner);
  }
}
