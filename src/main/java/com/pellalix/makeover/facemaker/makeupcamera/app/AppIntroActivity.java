/*
 * Four-slide onboarding screen built on the AppIntro library, which MainActivity starts until the
 * appIntroKey preference is true. onCreate calls finish when that flag is already stored. It then
 * adds privacy, photo, crop and save/share slides that share colors, fonts and a gradient
 * background, and configures fade paging and button colors. The Done and Skip handlers write the
 * flag and close the screen.
 */
package com.pellalix.makeover.facemaker.makeupcamera.app;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;
import com.github.appintro.AppIntroFragment;
import com.github.appintro.AppIntroPageTransformerType;
import com.pellalix.makeover.facemaker.makeupcamera.R;

import app.makeup.util.PreferencesHelper;
import app.makeup.util.EyeShadowUtils;

public class AppIntroActivity extends AppIntro
{
  public PreferencesHelper prefs;
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    // The helper is created before the check and kept in the field, because both button handlers
    // write the same key through it.
    this.prefs = new PreferencesHelper(this);
    // finish only schedules the close, so the slide setup below still runs for this instance.
    if (this.prefs.getBoolean(EyeShadowUtils.appIntroKey)) {
      finish();
    }
    // Arguments in order: title, description, image, background color, title color, description
    // color, title font, description font, background drawable.
    addSlide(AppIntroFragment.createInstance(
      getResources().getString(R.string.txt_privacy_title), 
      getResources().getString(R.string.txt_privacy_detail), 
      R.drawable.icon_privacy_large, 
      R.color.background, 
      R.color.colorPrimary, 
      R.color.primary_text,
      R.font.opensans_semibold,
      R.font.opensans_regular,
      R.drawable.background_gradient));

    addSlide(AppIntroFragment.createInstance(
      getResources().getString(R.string.txt_take_photo_title), 
      getResources().getString(R.string.txt_take_photo_detail), 
      R.drawable.icon_photo_large, 
      R.color.background, 
      R.color.colorPrimary, 
      R.color.primary_text,
      R.font.opensans_semibold,
      R.font.opensans_regular,
      R.drawable.background_gradient));

    addSlide(AppIntroFragment.createInstance(
      getResources().getString(R.string.txt_crop_title), 
      getResources().getString(R.string.txt_crop_detail), 
      R.drawable.icon_crop_large, 
      R.color.background, 
      R.color.colorPrimary, 
      R.color.primary_text,
      R.font.opensans_semibold,
      R.font.opensans_regular,
      R.drawable.background_gradient));

    addSlide(AppIntroFragment.createInstance(
      getResources().getString(R.string.txt_save_share_title), 
      getResources().getString(R.string.txt_save_share_detail), 
      R.drawable.icon_share_save, 
      R.color.background, 
      R.color.colorPrimary, 
      R.color.primary_text,
      R.font.opensans_semibold,
      R.font.opensans_regular,
      R.drawable.background_gradient));
   
    setTransformer(AppIntroPageTransformerType.Fade.INSTANCE);
    // A factor of 2 makes each page swipe animate twice as long as the default.
    setScrollDurationFactor(2);
    // The background color blends from one slide's color to the next during a swipe.
    setColorTransitionsEnabled(true);
    setSkipButtonEnabled(true);
    // With system back locked, the back key does not leave the intro; the user leaves through Done
    // or Skip.
    setSystemBackButtonLocked(true);
    setColorDoneText(getResources().getColor(R.color.colorPrimary));
    setColorSkipButton(getResources().getColor(R.color.colorPrimary));
    setSeparatorColor(getResources().getColor(R.color.colorPrimary));
    // The current page's dot uses colorPrimary and the other dots use whiteGray.
    setIndicatorColor(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.whiteGray));
  }

  protected void onDonePressed(Fragment currentFragment)
  {
    super.onDonePressed(currentFragment);
    // Done and Skip both store the flag, so the intro does not appear again on the next
    // MainActivity start.
    this.prefs.putBoolean(EyeShadowUtils.appIntroKey, true);
    finish();
  }

  protected void onSkipPressed(Fragment currentFragment)
  {
    super.onSkipPressed(currentFragment);
    this.prefs.putBoolean(EyeShadowUtils.appIntroKey, true);
    finish();
  }
}
