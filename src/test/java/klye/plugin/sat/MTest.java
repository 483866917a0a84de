package klye.plugin.sat;

import android.content.Context;

import klye.plugin.EditorJobs;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MTest extends EditorJobs {
  @Override protected void err(Throwable e) {
    M.err(e);
  }
  @Override protected void noti(Context c, String text) {
    M.noti(c, text, null, false);
  }
  @Override protected void msg(Context c, int id) {
    M.msg(c, id);
  }
}
