/*
 * Holds the Android Context taken from a Builder, which StatisticsManager reads when it sets up
 * tracking.
 */
package com.heytap.log.nx.obus;

import android.content.Context;

public final class StatisticsContext {

  public final Context context;

  public StatisticsContext(Builder builder) {
    this.context = builder.context;
  }

  public final Context getContext() {
    return context;
  }

  public static final class Builder {

    public Context context;
  }
}
