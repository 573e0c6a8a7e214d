package com.pellalix.makeover.facemaker.makeupcamera.app;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class App_LifecycleAdapter
  implements GeneratedAdapter
{
  final App app;
  
  App_LifecycleAdapter(App app)
  {
    this.app = app;
  }

  public void callMethods(LifecycleOwner lifecycleOwner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger)
  {
    // With a logger, each call must first be approved by name.
    boolean hasLogger = logger != null;
    // The ON_ANY pass calls nothing: onMoveToForeground observes ON_START only.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || (logger.approveCall("onMoveToForeground", 1))) {
        this.app.onMoveToForeground();
      }
    }
  }
}
