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

  public void callMethods(LifecycleOwner lifecycleOwner, Lifecycle.Event event, boolean flag, MethodCallsLogger logger)
  {
    // i records whether a logger was given; with one, each call must first be approved by name.
    int i = 0;
    if (logger != null) {
      i = 1;
    }
    // With the flag set nothing is dispatched, since onMoveToForeground takes no argument list of
    // that kind.
    if (flag) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if ((i == 0) || (logger.approveCall("onMoveToForeground", 1))) {
        this.app.onMoveToForeground();
      }
    }
  }
}
