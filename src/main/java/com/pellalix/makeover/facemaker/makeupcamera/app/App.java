/*
 * Application subclass that, at process start, initializes the Google Mobile Ads, AppLovin and
 * Audience Network SDKs and registers itself for activity and process lifecycle callbacks. It ends
 * setup by creating one AppOpenAdManager, which activities reach through the public field or
 * through showAdIfAvailable. The manager holds a single app-open ad together with the time it
 * loaded. loadAd fills that slot, showAdIfAvailable shows the ad and clears it, and the
 * full-screen callbacks reset the showing flag and report the end through AdFlowCallback. Because
 * appOpenAdManager is assigned as the last step of onCreate, any use of it before then finds null.
 */
package com.pellalix.makeover.facemaker.makeupcamera.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;
import androidx.multidex.MultiDex;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.pellalix.makeover.facemaker.makeupcamera.R;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class App
  extends Application
  implements Application.ActivityLifecycleCallbacks, LifecycleObserver
{
  /**
   * Last activity started while no app-open ad was showing; it is written only in
   * onActivityStarted.
   */
  private Activity currentActivity;
  /**
   * Shared by all activities of the process. MainActivity reads its hasShownAd flag to decide
   * whether to show its own interstitial.
   */
  public AppOpenAdManager appOpenAdManager;

  private static void onAppLovinInitialized(AppLovinSdkConfiguration configuration) {}

  /**
   * Writes one debug line for each mediation adapter in the initialization result, giving its
   * description and latency.
   */
  private static void logAdapterStatuses(InitializationStatus status)
  {
    Map<String, AdapterStatus> map = status.getAdapterStatusMap();
    for (String adapterStr : map.keySet())
    {
      AdapterStatus adapterStatus = map.get(adapterStr);
      Log.d("Ads->adapter", String.format("Adapter name: %s, Description: %s, Latency: %d", adapterStr, adapterStatus.getDescription(), adapterStatus.getLatency()));
    }
  }

  /**
   * The callback's onFinished runs when the ad is dismissed, when it fails to show, or when no ad
   * is available. It does not run when an ad is already showing.
   */
  public void showAdIfAvailable(Activity activity, AdFlowCallback callback)
  {
    this.appOpenAdManager.showAdIfAvailable(activity, callback);
  }

  protected void attachBaseContext(Context base)
  {
    super.attachBaseContext(base);
    // MultiDex.install has to run here, before any class from a secondary dex file is loaded.
    MultiDex.install(this);
  }
  
  public Context getApplicationContext() {
	return super.getApplicationContext();  
  }
  
  /**
   * Keeps at most one loaded app-open ad. isLoadingAd prevents overlapping loads and isShowingAd
   * prevents a second show. hasShownAd becomes true on the first dismissal and stays true for the
   * life of the process.
   */
  public class AppOpenAdManager
  {
    private AppOpenAd appOpenAd = null;
    private boolean isLoadingAd = false;
    public boolean isShowingAd = false;
    public boolean hasShownAd = false;

    private long loadTime = 0L;
    private String adUnitId;

    public AppOpenAdManager(App app)
    {
      // The ad unit ID is read once, at construction, from the admob_openad string resource.
      this.adUnitId = app.getResources().getString(R.string.admob_openad);
    }

    private boolean isAdAvailable()
    {
      // An ad is available only if one is held and it loaded less than 4 hours ago. A stale ad
      // stays in the field but counts as unavailable, which lets loadAd replace it.
      return this.appOpenAd != null && isLoadedWithinHours(4L);
    }

    private void showAdIfAvailable(final Activity activity, final AdFlowCallback callback)
    {
      // This early return does not invoke the callback, so the caller gets no onFinished from this
      // call.
      if (this.isShowingAd)
      {
        Log.d("AppOpenAdManager", "The app open ad is already showing.");
        return;
      }

      if (!isAdAvailable())
      {
        Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
        // With nothing to show, the caller's flow continues at once.
        callback.onFinished();
        return;
      }

      Log.d("AppOpenAdManager", "Will show ad.");

      // The callback is attached before show so that dismissal and failure events reach it.
      this.appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback()
      {
        public void onAdDismissedFullScreenContent()
        {
          // Clearing the ad means the same ad is never shown twice. isAdAvailable stays false
          // until a later load succeeds.
          App.AppOpenAdManager.this.appOpenAd = null;
          App.AppOpenAdManager.this.isShowingAd = false;
          App.AppOpenAdManager.this.hasShownAd = true;

          Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.");
          callback.onFinished();
        }

        public void onAdFailedToShowFullScreenContent(AdError adError)
        {
          // A failed show clears the ad without setting hasShownAd, then starts a new load using
          // the activity as context.
          App.AppOpenAdManager.this.appOpenAd = null;
          App.AppOpenAdManager.this.isShowingAd = false;

          Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
          callback.onFinished();

          App.AppOpenAdManager.this.loadAd(activity);
        }

        public void onAdShowedFullScreenContent()
        {
          Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.");
        }
      });

      // The flag is set before show, so a second call made while the ad is opening returns early.
      this.isShowingAd = true;
      this.appOpenAd.show(activity);
    }

    // True while the loaded ad is younger than the given number of hours
    private boolean isLoadedWithinHours(long hours)
    {
      // Compares the ad's age in milliseconds with hours * 3,600,000. For example, an ad loaded
      // 3.5 hours ago gives 12,600,000, which is below 14,400,000 for 4 hours. While loadTime is
      // still 0, the age equals the whole epoch time, so the result is false.
      return new Date().getTime() - this.loadTime < hours * 3600000L;
    }

    public void loadAd(Context context)
    {
      // Skips the load when one is already in flight or a fresh ad is held. Both load callbacks
      // reset isLoadingAd, so a later call can retry.
      if ((!this.isLoadingAd) && (!isAdAvailable()))
      {
        this.isLoadingAd = true;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(context, this.adUnitId, request, 1, new AppOpenAd.AppOpenAdLoadCallback()
        {
          public void onAdLoaded(AppOpenAd ad)
          {
            App.AppOpenAdManager.this.appOpenAd = ad;
            App.AppOpenAdManager.this.isLoadingAd = false;
            // loadTime is stamped only on success, so the 4-hour window starts when the ad
            // arrived.
            App.AppOpenAdManager.this.loadTime = new Date().getTime();

            Log.d("AppOpenAdManager", "onAdLoaded.");
          }

          public void onAdFailedToLoad(LoadAdError loadAdError)
          {
            App.AppOpenAdManager.this.isLoadingAd = false;
            Log.d("AppOpenAdManager", "onAdFailedToLoad: " + loadAdError.getMessage());
          }
        });
      }
    }
  }

  /**
   * Runs in this order: SafeDK hook, super, activity callbacks, ad SDK setup, VM policy, process
   * observer, then the manager.
   */
  public void onCreate()
  {
	Logger.d("SafeDK|SafeDK: App> Lcom/pellalix/makeover/facemaker/makeupcamera/app/App;->onCreate()V");
	DexBridge.appClassOnCreateBefore(this);
    super.onCreate();
    registerActivityLifecycleCallbacks(this);

    // Initialization is asynchronous; adapter statuses are logged only when it completes.
    com.google.android.gms.ads.MobileAds.initialize(this, initializationStatus ->  {
    	logAdapterStatuses(initializationStatus);
    });

    //TEST DEVICES FOR ADMOB

    List<String> testDevice = Arrays.asList(
            "11C1F000623FD44DFF1EDD58F43EC689",
            "5FECF6B64A82A5B3DF8C5C8DB4C095C6",
            "3BDD44B2C05D09896E53AB98895E15D8");


    // Requests from the listed device IDs are served test ads.
    RequestConfiguration requestConf =
            new RequestConfiguration.Builder().setTestDeviceIds(testDevice).build();
    MobileAds.setRequestConfiguration(requestConf);

    // The mediation provider is set on the instance before initializeSdk runs.
    AppLovinSdk.getInstance(this).setMediationProvider("max");
    AppLovinSdk.initializeSdk(this, configuration -> {
    	onAppLovinInitialized(configuration);
    });

    AudienceNetworkAds.initialize(this);

    // This builder enables no detections, so the installed VM policy checks nothing.
    StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
    StrictMode.setVmPolicy(vmPolicy);

    // Process-wide ON_START events reach onMoveToForeground through the generated lifecycle
    // adapter.
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

    this.appOpenAdManager = new AppOpenAdManager(this);
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  protected void onMoveToForeground()
  {
  }

  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
  public void onActivityDestroyed(Activity activity) {}
  public void onActivityPaused(Activity activity) {}
  public void onActivityResumed(Activity activity) {}
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
  public void onActivityStarted(Activity activity)
  {
    // An activity started while an app-open ad is showing is not recorded, so currentActivity
    // keeps the previous one.
    if (!this.appOpenAdManager.isShowingAd)
      this.currentActivity = activity;
  }
  public void onActivityStopped(Activity activity) {}

  /**
   * Signals that the app-open flow is over, whether the ad was dismissed, failed to show, or was
   * not available.
   */
  public interface AdFlowCallback
  {
    void onFinished();
  }
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }
}
