/*
 * Shows a rating prompt in a titleless, transparent window that only its two buttons can close,
 * since back presses and outside taps are disabled. The back button just dismisses; the rate
 * button records rate_complete in the default shared preferences, opens the app's store page, and
 * then dismisses.
 */
package com.quaverio.downloader.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.quaverio.downloader.R;

public class RateDialog extends Dialog{

  SharedPreferences sp;
  SharedPreferences.Editor ed;

  Context mContext;

  public RateDialog(Context c) {
    super(c);

    mContext = c;
    sp = PreferenceManager.getDefaultSharedPreferences(c);
    ed = sp.edit();

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The transparent background lets the inflated layout's own shape show instead of the default
    // dialog frame.
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    LayoutInflater inflater = LayoutInflater.from(mContext);
    RelativeLayout layout = (RelativeLayout) inflater
        .inflate(R.layout.dialog_rate, null);

    RelativeLayout backlayout = (RelativeLayout)layout.findViewById(R.id.layout_back);
    RelativeLayout rate = (RelativeLayout)layout.findViewById(R.id.layout_rate);
    setContentView(layout);
    setCancelable(false);

    backlayout.setOnClickListener(new BackClickListener());
    rate.setOnClickListener(new RateClickListener());
  }

  class BackClickListener implements DialogInterface.OnClickListener, View.OnClickListener{

    @Override
    public void onClick(View v) {
      dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

  }

  class RateClickListener implements DialogInterface.OnClickListener, View.OnClickListener{

    @Override
    public void onClick(View v) {
      // The flag is committed before the launch, so it stays set even when starting the store page
      // fails; any exception is ignored and the dialog still dismisses.
      try{
        ed.putBoolean("rate_complete", true);
        ed.commit();
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.downloader.vidmt2017")));
      }catch(Exception ex){

      }
      dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

  }

}
