// Stand-in for the ads library's banner size: only the size the apps ask for.
package com.google.android.gms.ads;

public final class AdSize {
  public static final AdSize SMART_BANNER = new AdSize();

  private AdSize() {
  }
}
