/*
 * Lists the given MyListItem entries as rows with a square thumbnail, a name and a play icon that
 * hands the item's path to an external viewer. Thumbnail size and sampling come from the default
 * shared preferences, read once in the constructor, and each row's image is requested through
 * ImageLoader together with the type passed in.
 */
package com.quaverio.downloader.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaverio.downloader.R;
import com.quaverio.downloader.data.MyListItem;
import com.quaverio.downloader.image.ImageLoader;

import java.io.File;
import java.util.LinkedList;

public class VideoAdapter extends BaseAdapter{

  private LayoutInflater mInflater;
  Context mContext;
  LinkedList<MyListItem> itemlists;
  int TYPE = 0;
  SharedPreferences sp;
  SharedPreferences.Editor ed;
  int imagesize;

  ImageLoader imageLoader;
  int bmpsample = 4;

  public VideoAdapter(Context c, LinkedList<MyListItem> lists, int type) {
    mContext = c;
    itemlists = lists;
    mInflater = LayoutInflater.from(c);
    sp = PreferenceManager.getDefaultSharedPreferences(c);
    ed = sp.edit();
    TYPE = type;

    // Thumbnails are half the stored screen width, 360 pixels with the default of 720; the value
    // is fixed for the adapter's lifetime.
    imagesize = sp.getInt("width", 720) / 2;

    imageLoader = new ImageLoader(c);
    bmpsample = sp.getInt("bmp", 4);

  }

  public int getCount() {
    return itemlists.size();
  }

  public MyListItem getItem(int position) {
    return itemlists.get(position);
  }

  /**
   * Every row reports id 0, so nothing can tell rows apart by id.
   */
  public long getItemId(int position) {
    return 0;
  }

  public class Holder {
    TextView text;
    ImageView view, play;
  }

  public View getView(final int position, View convertView, ViewGroup parent) {

    Holder holder;
    if(convertView == null){
      holder = new Holder();
      convertView = mInflater.inflate(R.layout.list_file_video, null);
      holder.play = (ImageView)convertView.findViewById(R.id.item_play);
      holder.view = (ImageView)convertView.findViewById(R.id.item_img);
      holder.text = (TextView)convertView.findViewById(R.id.item_name);

      // Square layout params are set only when a row is first inflated, since recycled rows keep
      // them.
      RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(imagesize, imagesize);
      holder.view.setLayoutParams(p1);
      holder.view.setScaleType(ImageView.ScaleType.CENTER_CROP);

      convertView.setTag(holder);
    }else{
      holder = (Holder)convertView.getTag();
    }

    // The listener is replaced on every bind because a recycled row would otherwise still open the
    // item from the position it showed before.
    holder.play.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openFile(itemlists.get(position).getPath());
      }
    });
    holder.text.setText(itemlists.get(position).getName());
    imageLoader.displayImage(holder.view, itemlists.get(position).getPath(), imagesize, bmpsample, TYPE);

    return convertView;
  }

  /**
   * The MIME type is always the one registered for mp4, whatever the file's real extension;
   * NEW_TASK is set because mContext need not be an Activity, and a missing handler ends in a
   * toast instead of a crash.
   */
  private void openFile(String path) {
    MimeTypeMap myMime = MimeTypeMap.getSingleton();
    Intent newIntent = new Intent(Intent.ACTION_VIEW);
    String mimeType = myMime.getMimeTypeFromExtension("mp4");
    newIntent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      mContext.startActivity(newIntent);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(mContext, "Failed...", Toast.LENGTH_LONG).show();
    }
  }
}
