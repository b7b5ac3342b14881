/*
 * Feeds a ListView with one row per entry of the shared DownManager.linkedList, reading that
 * static list on every count, item and view call, so a refresh() after the download code changes
 * it is enough to redraw. Each row shows the item's name, its size converted to KB, MB or GB by
 * sizeConverter, a progress bar and a status label chosen from the item's numeric status.
 */
package com.quaverio.downloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaverio.downloader.R;
import com.quaverio.downloader.download.DownItem;
import com.quaverio.downloader.download.DownManager;

import java.util.LinkedList;

public class DownloadAdapter extends BaseAdapter{
  private LayoutInflater mInflater;
  Context mContext;
  private DownManager mDownManager;

  public DownloadAdapter(Context context, LinkedList<DownItem> list) {
    mContext = context;
    mInflater = LayoutInflater.from(context);
  }

  /**
   * Must run on the UI thread after DownManager.linkedList changes, since the adapter keeps no
   * list of its own to update.
   */
  public void refresh() {
    notifyDataSetChanged();
  }
  public int getCount() {
    return DownManager.linkedList.size();
  }
  public Object getItem(int position) {
    return DownManager.linkedList.get(position);
  }
  public long getItemId(int position) {
    return position;
  }

  public static class ViewHolder {
    public TextView name, size, percent;
    public ImageView iv, ivRight;
    public ProgressBar prg;
  }
  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag only when
    // no old row is passed in.
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.list_download, null);
      holder = new ViewHolder();

      holder.iv = (ImageView) convertView.findViewById(R.id.iv);
      holder.ivRight = (ImageView) convertView.findViewById(R.id.iv_right);
      holder.name = (TextView) convertView.findViewById(R.id.txt_name);
      holder.size = (TextView) convertView.findViewById(R.id.txt_size);
      holder.percent = (TextView) convertView.findViewById(R.id.txt_percent);
      holder.prg = (ProgressBar) convertView.findViewById(R.id.prg);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    DownItem item;

    try {
      item = DownManager.linkedList.get(position);
    }
    catch (Exception e) {
      // list changed underneath us: show a placeholder row instead
      item = new DownItem();
      item.setName("Now downloading..");
      item.setStatus(3);
    }

    holder.name.setText(item.getName());
    // Status 0 shows READY with an empty bar, 1 and 3 show a full bar with COMPLETE or
    // DOWNLOADING, and 2 shows the real progress; any other status leaves the recycled row's old
    // bar and label in place.
    switch(item.getStatus()){

      case 0:
        holder.prg.setProgress(0);
        holder.size.setText(sizeConverter(String.valueOf(item.getSize())));
        holder.percent.setText("READY");
        break;
      case 1:
        holder.size.setText(sizeConverter(String.valueOf(item.getSize())));
        holder.prg.setProgress(100);
        holder.percent.setText("COMPLETE");
        break;
      case 2:
        int percent = item.getProgress();
        // Values above 101 are reset to 0 for the bar; for example progress 42 shows 42/100, while
        // progress 100 shows COMPLETE.
        if(percent > 101){
          percent = 0;
        }
        holder.prg.setProgress(percent);
        holder.size.setText(sizeConverter(String.valueOf(item.getSize())));
        if(item.getProgress() !=100){
          holder.percent.setText(percent+"/100");
        }else{
          holder.percent.setText("COMPLETE");
        }
        break;
      case 3:
        holder.size.setText(sizeConverter(String.valueOf(item.getSize())));
        holder.prg.setProgress(100);
        holder.percent.setText("DOWNLOADING");
        break;
    }
    return convertView;
  }
  /**
   * Parses the byte count as a float and picks the unit by thresholds of 1024 squared and cubed:
   * 512000 gives 500KB with no decimals, 5242880 gives 5.00MB. A non-numeric string makes
   * parseFloat throw NumberFormatException, and String.format uses the default locale, so the
   * decimal separator can differ.
   */
  public String sizeConverter(String size) {
    Float orgsize = Float.parseFloat(size);
    String str = "";
    if (orgsize < 1024 * 1024) {// KB
      str = String.valueOf(orgsize / 1024.f) + "KB";
      str = String.format("%.0fKB", orgsize / 1024.f);
    } else if (orgsize < 1024 * 1024 * 1024) {// MB
      str = String.valueOf(orgsize / 1024 / 1024) + "MB";
      str = String.format("%.2fMB", orgsize / 1024 / 1024);
    } else {// gb
      str = String.valueOf(orgsize / 1024 / 1024 / 1024) + "GB";
      str = String.format("%.2fGB", orgsize / 1024 / 1024 / 1024);
    }
    return str;
  }
}
