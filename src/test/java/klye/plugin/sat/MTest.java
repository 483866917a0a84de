package klye.plugin.sat;

import klye.plugin.EditorJobs;

/** The jobs, run on this app: its Surefire run puts its test config on the class path. */
public class MTest extends EditorJobs {
}
