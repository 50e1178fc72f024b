/*
 * Rx-style observer with two shared instances: kind 0 hands the value to Function.ignore as an
 * AdsPlugin, while kind 1, or any other kind, commits a SharedPreferences editor.
 */
package com.zalnomex.core;

import android.content.SharedPreferences;

import functional.Observer;

import com.zalnomex.common.Function;
import com.zalnomex.core.ads.AdsPlugin;

// Consumer whose action is chosen by kind.
public final class IgnoreOrCommitConsumer implements Observer {
  public static final IgnoreOrCommitConsumer IGNORE_ADS = new IgnoreOrCommitConsumer(0);
  public static final IgnoreOrCommitConsumer COMMIT_PREFS = new IgnoreOrCommitConsumer(1);
  public final int kind;

  public IgnoreOrCommitConsumer(int kind) {
    this.kind = kind;
  }

  @Override
  public final void accept(Object obj) {
    switch (this.kind) {
      case 0:
        Function.ignore((AdsPlugin) obj);
        return;
      default:
        ((SharedPreferences.Editor) obj).commit();
        return;
    }
  }
}
