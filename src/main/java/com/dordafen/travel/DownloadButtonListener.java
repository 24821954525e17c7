package com.dordafen.travel;

import android.os.Bundle;
import android.view.View;

import com.dordafen.travel.amsterdam.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;

public final class DownloadButtonListener implements View.OnClickListener {
   public final DownloadActivity activity;

   @Override
   public void onClick(View view) {
      this.activity.watchVideoButton.setVisibility(View.GONE);
      this.activity.watchText.setVisibility(View.GONE);

      // Buyers of ad removal download at once, with no ad.
      if(MyApplication.prefs.getBoolean("removeadspurchased", false)) {
         this.activity.startDownload();
         return;
      }

      // While a rewardedAd is set, further taps are ignored, so only one ad request runs at a
      // time.
      if (this.activity.rewardedAd != null) {
         return;
      }

      this.activity.watchVideoButton.setVisibility(View.GONE);
      this.activity.watchText.setVisibility(View.GONE);
      this.activity.progressText.setText(R.string.loading_video);
      this.activity.progressBar.setIndeterminate(true);
      
      this.activity.progressText.setVisibility(View.VISIBLE);
      this.activity.progressBar.setVisibility(View.VISIBLE);
      // Shows the loading state before the ad request. cancelButton lets the user leave it.
      this.activity.cancelButton.setVisibility(View.VISIBLE);

      AdRequest adRequest = new AdRequest.Builder().build();
      // A declined consent (GDPR 999) asks for non-personalized ads here too, as the other ad requests do.
      if (MyApplication.prefs.getInt("GDPR", 1) == 999) {
         Bundle extras = new Bundle();
         extras.putString("npa", "1");
         adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
      }
      String string = MyApplication.rewardId;
      // The rewarded ad is requested only when a reward id is configured.
      if (string != null && string.length() > 0) {
      DownloadAdCallback downloadAdCallback = new DownloadAdCallback(this.activity, this.activity);
      RewardedAd.load(this.activity, string, adRequest, downloadAdCallback);
      } else {
         // Without one the download starts, as after an ad that fails to load.
         this.activity.resetState();
         this.activity.startDownload();
      }
   }

   public DownloadButtonListener(DownloadActivity activity) {
      this.activity = activity;
   }
}
