/*
 * Shows a full-window list that browses the file system from the external storage root, listing
 * subfolders plus files whose names contain .pdf or .xps. Each navigation goes through
 * invokePathChanged, which stores the current path and rebuilds the adapter from
 * onlyDirectoryFiles; a tap opens a folder or steps up, while selecting a file reports its path to
 * the OnFolderSelectedListener. Because the step-up row is left out at the start folder, browsing
 * never climbs above it.
 */
package com.quaverio.downloader.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaverio.downloader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class FolderBrowserDialog extends Dialog implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

  /**
   * 'n' makes the comparator sort by name, descending, ignoring case.
   */
  final char option = 'n';
  /**
   * Computed once per process in the static block; it is both the first folder shown and the limit
   * for the step-up row.
   */
  private static final String INIT_PATH;

  private ListView mList;
  static
  {
    INIT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
  }

  private String mCurrentPath;
  OnFolderSelectedListener mOnFolderSelectedListener;

  Context mContext;

  public interface OnFolderSelectedListener
  {
    void onFolderSelected(String path);
  }

  /**
   * Does nothing when no listener was set, which is the case for dialogs built directly rather
   * than through show.
   */
  void invokeOnFolderSelectedListener(String path)
  {
    if(mOnFolderSelectedListener != null)
      mOnFolderSelectedListener.onFolderSelected(path);
  }

  /**
   * Builds, wires and shows a dialog in one call; the listener is set after construction, which
   * works because selections only arrive from later user taps.
   */
  public static FolderBrowserDialog show(Context context, OnFolderSelectedListener listener)
  {
    FolderBrowserDialog dialog = new FolderBrowserDialog(context);
    dialog.mOnFolderSelectedListener = listener;
    if(!dialog.isShowing())
      dialog.show();
    return dialog;
  }

  public FolderBrowserDialog(Context context)
  {
    super(context);
    mContext = context;
    initialization();
  }

  FolderBrowserDialog(Context context, int theme)
  {
    super(context, theme);
    initialization();
  }

  FolderBrowserDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
  {
    super(context, cancelable, cancelListener);
    initialization();
  }

  /**
   * Runs at the end of every constructor; comp and option are already set here because field
   * initializers run right after super returns. requestWindowFeature has to come before
   * setContentView, or Android throws.
   */
  private void initialization()
  {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    mList = new ListView(getContext());
    mList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    mList.setOnItemClickListener(this);
    mList.setOnItemLongClickListener(this);
    setContentView(mList);
    invokePathChanged(INIT_PATH);
  }

  /**
   * mCurrentPath must be updated before filtering, since onlyDirectoryFiles compares it to
   * INIT_PATH to decide whether to add the step-up row.
   */
  void invokePathChanged(String path)
  {
    mCurrentPath = path;
    File[] files = new File(path).listFiles();
    mList.setAdapter(new FolderBrowserAdapter(getContext(), onlyDirectoryFiles(files)));
  }

  /**
   * Sorts by comp (names descending), skips names starting with a dot, and inserts each folder at
   * index 0, which turns folders back to ascending order ahead of matching files that stay
   * descending. For example folders a, b, c and files x.pdf, y.pdf come out as a, b, c, y.pdf,
   * x.pdf. The name match is a substring test, so report.pdf.txt also passes.
   */
  File[] onlyDirectoryFiles(File[] files)
  {
    ArrayList<File> generic = new ArrayList<File>();
    // unreadable directories list as null
    if(files == null)
      files = new File[0];
    Arrays.sort(files, comp);
    for(File file : files){
      if(!file.getName().substring(0, 1).equals(".")){
        if(file.isDirectory()){
          generic.add(0, file);
        }else{
          if(file.getName().toLowerCase().indexOf(".pdf") != -1
              || file.getName().toLowerCase().indexOf(".xps") != -1){
            Log.v("folderbrowser file name",file.getName());
            generic.add(file);
          }
        }
      }
    }
    // A null entry at the top becomes the ..Upper row; it is only added below the start folder.
    if(!INIT_PATH.equals(mCurrentPath))
      generic.add(0, null);
    return generic.toArray(new File[generic.size()]);
  }


  /**
   * Only the 'n' branch can run since option is final; the size and time branches order by
   * File.length or lastModified, descending for upper-case letters and ascending for lower-case.
   */
  Comparator<Object> comp = new Comparator<Object>() {
    public int compare(Object file1, Object file2) {
      switch(option)
      {
          // name desc order
        case 'N':
          String name1 = ((File)file1).getName().toLowerCase();
          String name2 = ((File)file2).getName().toLowerCase();
          return name2.compareTo(name1);

          // name desc order
        case 'n':
          String name3 = ((File)file1).getName().toLowerCase();
          String name4 = ((File)file2).getName().toLowerCase();
          return name4.compareTo(name3);

          // size desc order
        case 'L':
          long size1 = ((File)file1).length();
          long size2 = ((File)file2).length();
          if((size1 - size2) > 0)
          {
            return -1;
          } else
          if((size1 - size2) == 0)
          {
            return 0;
          } else
          if((size1 - size2) < 0)
          {
            return 1;
          }
          break;
          // size asc order
        case 'l':
          long size3 = ((File)file1).length();
          long size4 = ((File)file2).length();
          if((size3 - size4) > 0)
          {
            return 1;
          } else
          if((size3 - size4) == 0)
          {
            return 0;
          } else
          if((size3 - size4) < 0)
          {
            return -1;
          }
          break;
          // time desc order
        case 'T':
          long time1 = ((File)file1).lastModified();
          long time2 = ((File)file2).lastModified();
          if((time1 - time2) > 0)
          {
            return -1;
          } else
          if((time1 - time2) == 0)
          {
            return 0;
          } else
          if((time1 - time2) < 0)
          {
            return 1;
          }
          break;
          // time asc order
        case 't':
          long time3 = ((File)file1).lastModified();
          long time4 = ((File)file2).lastModified();
          if((time3 - time4) > 0)
          {
            return 1;
          } else
          if((time3 - time4) == 0)
          {
            return 0;
          } else
          if((time3 - time4) < 0)
          {
            return -1;
          }
          break;
      }
      return 0;
    }

    public boolean equals(Object object) {
      return false;
    };

  };

  /**
   * Sorts the list in place and returns it; two files or two folders are ordered by lower-cased
   * name, ascending.
   */
  public ArrayList<File> sort(ArrayList<File> lists){
    Collections.sort(lists, new Comparator<File>() {
      @Override
      public int compare(File lhs, File rhs) {
        if(lhs.isFile()){
          if(rhs.isDirectory())
            return 0;
        }else{
          if(rhs.isFile())
            return 1;
        }

        String first = lhs.getName().toLowerCase();
        String second = rhs.getName().toLowerCase();

        return first.compareTo(second);
      }
    });

    for(int index=0;index<lists.size();index++){

    }
    return lists;
  }

  /**
   * The null row moves to the parent of the current path, a folder opens in place, and a file is
   * reported to the listener while the dialog stays open.
   */
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    File file = (File)mList.getAdapter().getItem(position);
    if(file == null)
    {
      invokePathChanged((new File(mCurrentPath)).getParent());
    } else
    if(file.isDirectory())
    {
      invokePathChanged(file.getPath());
    } else
    {
      invokeOnFolderSelectedListener(file.getPath());
    }
  }

  /**
   * Any real row, file or folder, is reported and the dialog is cancelled, so a long press is how
   * a folder itself gets chosen; on the step-up row nothing happens.
   */
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
  {
    File file = (File)mList.getAdapter().getItem(position);
    if(file != null)
    {
      invokeOnFolderSelectedListener(file.getPath());
      cancel();
    }
    // Returning true consumes the long press, so the normal click does not run after it.
    return true;
  }

  /**
   * Holds the filtered array as given; a null element is drawn as the step-up row.
   */
  private static class FolderBrowserAdapter extends BaseAdapter{
    private class Wrapper{
      ImageView arrow;
      ImageView icon;
      TextView tv;
    }

    private Context mContext;
    private File[] mFiles;


    public int getCount()
    {
      return mFiles.length;
    }

    public File getItem(int position)
    {
      return mFiles[position];
    }

    public long getItemId(int position)
    {
      return position;
    }

    public View getView(int position, View view, ViewGroup parent)
    {
      Wrapper wrapper;
      // Rows are recycled, so every branch below sets both the icon and the arrow's visibility to
      // avoid showing a previous row's state.
      if(view == null)
      {
        view = LayoutInflater.from(mContext).inflate(R.layout.folder_list_item, null);
        view.setBackgroundColor(Color.WHITE);
        wrapper = new Wrapper();
        wrapper.tv = (TextView)view.findViewById(R.id.textViewPage);
        wrapper.icon = (ImageView)view.findViewById(R.id.imageView1);
        wrapper.arrow = (ImageView)view.findViewById(R.id.imageView2);
        view.setTag(wrapper);
      } else
      {
        wrapper = (Wrapper)view.getTag();
      }
      File file = getItem(position);
      if(file == null)
      {
        wrapper.tv.setText("..Upper");
        wrapper.icon.setImageResource(R.drawable.icon_upload_folder_upper);
        // The arrow marks only rows that can be opened.
        wrapper.arrow.setVisibility(View.INVISIBLE);
      } else
      {
        wrapper.tv.setText(file.getName());
        if(file.isFile())
        {
          wrapper.icon.setImageResource(R.drawable.icon_upload_file);
          wrapper.arrow.setVisibility(View.INVISIBLE);
        } else
        {
          wrapper.icon.setImageResource(R.drawable.icon_upload_folder);
          wrapper.arrow.setVisibility(View.VISIBLE);
        }
      }
      return view;
    }


    FolderBrowserAdapter(Context context, File[] files)
    {
      mContext = context;
      mFiles = files;
    }
  }

}
