package com.galrotec.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrotec.RssContant;
import com.galrotec.command.RssImageDownloadCMD;
import com.galrotec.database.Data;
import com.galrotec.database.RssSourceDAO;
import com.galrotec.database.RssSourceData;
import com.galrotec.database.RssSummaryDAO;
import com.galrotec.util.RssUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * One adapter backs both the grid and the list. Rows are the checked sources, oldest submit time
 * first, and grid style adds one trailing cell after them.
 */
public class MainAdapter extends BaseAdapter
{
  final RssHomeActivity activity;
  private LayoutInflater inflater;
  boolean editMode = false;
  List sources = null;

  /**
   * The context argument is not used. Sources are loaded here and RssContant.cacheMap is rebuilt.
   */
  public MainAdapter(RssHomeActivity activity, Context context) {
    this.activity = activity;
    RssSourceDAO.getInstance().init(activity.getApplicationContext(), "rss_source");
    this.sources = RssSourceDAO.getInstance().querySources("check_flag=?", new String[] { "1" }, "submit_million_time asc");

    cacheSourceIds(this.sources);

    this.inflater = LayoutInflater.from(activity.applicationContext);
  }

  /**
   * Rebuilds the global cacheMap as sourceId to sourceId strings. It is cleared even for a null or
   * empty list, so ids of sources no longer checked never remain.
   */
  private void cacheSourceIds(List sourceList)
  {
    if (RssContant.cacheMap == null) {
      RssContant.cacheMap = new HashMap();
    }
    RssContant.cacheMap.clear();
    if ((sourceList != null) && (sourceList.size() > 0))
      for (int i = 0; i < sourceList.size(); i++) {
        Data data = (Data)sourceList.get(i);
        RssContant.cacheMap.put(String.valueOf(data.itemId), String.valueOf(data.itemId));
      }
  }

  public void reloadSources()
  {
    RssSourceDAO.getInstance().init(this.activity.getApplicationContext(), "rss_source");
    this.sources = RssSourceDAO.getInstance().querySources("check_flag=?", new String[] { "1" }, "submit_million_time asc");

    cacheSourceIds(this.sources);

    // List visibility follows the stored style. The grid's visibility is left to the caller.
    if (this.activity.prefs.getBoolean("RSS_VIEW_STYLE_KEY", false))
      this.activity.listView.setVisibility(0);
    else {
      this.activity.listView.setVisibility(8);
    }
    notifyDataSetChanged();
  }

  /**
   * true leaves edit mode and false enters it. The sources are also queried again.
   */
  public void reloadSourcesWithMode(boolean normal) {
    if (normal)
      this.editMode = false;
    else {
      this.editMode = true;
    }
    RssSourceDAO.getInstance().init(this.activity.getApplicationContext(), "rss_source");
    this.sources = RssSourceDAO.getInstance().querySources("check_flag=?", new String[] { "1" }, "submit_million_time asc");

    cacheSourceIds(this.sources);

    if (this.activity.prefs.getBoolean("RSS_VIEW_STYLE_KEY", false))
      this.activity.listView.setVisibility(0);
    else {
      this.activity.listView.setVisibility(8);
    }
    notifyDataSetChanged();
  }

  /**
   * Only switches the mode and redraws, without querying again.
   */
  public void setEditMode(boolean normal) {
    if (normal)
      this.editMode = false;
    else {
      this.editMode = true;
    }
    notifyDataSetChanged();
  }

  /**
   * Grid style counts one trailing cell and list style does not. For example, 3 sources give 4
   * grid cells or 3 rows. A null list counts 1.
   */
  public int getCount() {
    boolean listStyle = this.activity.prefs.getBoolean("RSS_VIEW_STYLE_KEY", false);

    int count = 1;
    if (this.sources != null) {
      if (listStyle) {
        count = this.sources.size();
      }
      else {
        count = this.sources.size() + 1;
      }
    }
    return count;
  }

  public Object getItem(int position)
  {
    // Items are positions, not source data.
    return Integer.valueOf(position);
  }

  public long getItemId(int position)
  {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    boolean listStyle = this.activity.prefs.getBoolean("RSS_VIEW_STYLE_KEY", false);
    View itemView;
    // The style decides the layout only when inflating. A recycled view is used as it is.
    if (convertView == null) {
      if (listStyle)
        itemView = this.inflater.inflate(2130903056, null);
      else
        itemView = this.inflater.inflate(2130903063, null);
    }
    else {
      itemView = convertView;
    }
    // Positions past the sources are the trailing grid cell. Both branches set every child's
    // visibility, since a recycled view may have shown the other kind.
    if (position < this.sources.size()) {
      ((ViewGroup)itemView.findViewById(2131427422)).setVisibility(0);
      ((TextView)itemView.findViewById(2131427427)).setVisibility(0);
      ((ImageView)itemView.findViewById(2131427426)).setVisibility(0);
      if (!this.editMode) {
        ((ImageView)itemView.findViewById(2131427424)).setVisibility(8);
        ((TextView)itemView.findViewById(2131427428)).setVisibility(0);
        if (listStyle) {
          ((ViewGroup)itemView.findViewById(2131427423)).setVisibility(8);
        }
        else {
          ((ViewGroup)itemView.findViewById(2131427423)).setVisibility(0);
        }
      }
      else {
        ((ViewGroup)itemView.findViewById(2131427423)).setVisibility(0);
        ((ImageView)itemView.findViewById(2131427424)).setVisibility(0);
        ((TextView)itemView.findViewById(2131427428)).setVisibility(8);
        ((ViewGroup)itemView.findViewById(2131427423)).setOnClickListener(new SourceItemClickListener(this, position));
      }

      if (!listStyle)
      {
        ((TextView)itemView.findViewById(2131427420)).setVisibility(8);
      }

      RssSourceData data = (RssSourceData)RssSourceDAO.getInstance().getSource(((RssSourceData)this.sources.get(position)).itemId);
      int unreadCount = data.localUnreadCount;

      // A stored unread count of 0 or below is recomputed. With no stored resources it takes
      // totalCount, otherwise it counts summaries with unread_flag "0". The result is written back
      // to the data and the database, and the badge hides if it is still 0 or below.
      if (unreadCount <= 0) {
        if (RssSourceDAO.getInstance().countResources(data.itemId) == 0) {
          unreadCount = data.newUnreadCount;
          data.localUnreadCount = data.newUnreadCount;

          RssSourceDAO.getInstance().updateUnreadCounts(data, 0);
        }
        else {
          unreadCount = RssSummaryDAO.getInstance().countBySelection("source_id=? and unread_flag=?", new String[] { Integer.toString(data.itemId), "0" });

          data.localUnreadCount = unreadCount;
          RssSourceDAO.getInstance().updateUnreadCounts(data, 0);
        }
        if (unreadCount <= 0) {
          ((TextView)itemView.findViewById(2131427428)).setVisibility(8);
        }
        else {
          ((TextView)itemView.findViewById(2131427428)).setText(unreadCount <= 99 ? String.valueOf(unreadCount) : "99+");
        }
      }
      else if (unreadCount <= 99) {
        ((TextView)itemView.findViewById(2131427428)).setText(String.valueOf(unreadCount));
      }
      else {
        ((TextView)itemView.findViewById(2131427428)).setText(String.valueOf("99+"));
      }

      if (!listStyle) {
        ((TextView)itemView.findViewById(2131427427)).setText(data.title);

        // 0: no cached image, 1: cached image shown, 2: download requested
        int imageState = 0;
        if ((data.headlineIconUrl != null) && (data.headlineIconUrl.trim().length() > 0))
        {
          // Cached images are named by imageUrl.hashCode() under the storage path. A negative hash
          // gives a name starting with "-".
          File file = new File(RssUtil.getStoragePath() + data.headlineIconUrl.hashCode());

          if (file.exists()) {
            imageState = 1;
            // Decode failures, including Errors such as OutOfMemoryError and a file that does not
            // decode, fall back to the placeholder.
            try {
              Bitmap bitmap = BitmapFactory.decodeFile(RssUtil.getStoragePath() + data.headlineIconUrl.hashCode());
              if (bitmap != null)
                ((ImageView)itemView.findViewById(2131427426)).setImageBitmap(bitmap);
              else
                ((ImageView)itemView.findViewById(2131427426)).setImageResource(2130837610);
            } catch (Exception ex) {
              ((ImageView)itemView.findViewById(2131427426)).setImageResource(2130837610);
            } catch (Error err) {
              ((ImageView)itemView.findViewById(2131427426)).setImageResource(2130837610);
            }

          }
          else
          {
            ((ImageView)itemView.findViewById(2131427426)).setImageResource(2130837610);
          }
        }
        else
        {
          ((ImageView)itemView.findViewById(2131427426)).setImageResource(2130837610);
        }

        // A download is queued only when nothing is cached, the URL is not blank and
        // updateDownloadImageFlag() returns true.
        if ((imageState == 0) && (data.headlineIconUrl != null) && (data.headlineIconUrl.trim().length() > 0)) {
          imageState = 2;
          if (this.activity.updateDownloadImageFlag()) {
            RssImageDownloadCMD.getInstance().setContext(this.activity.applicationContext);
            RssImageDownloadCMD.getInstance().setHandle(this.activity.handle);
            RssImageDownloadCMD.getInstance().setData(data);
            RssImageDownloadCMD.getInstance().setEnabled(false);
            RssImageDownloadCMD.getInstance().setPriority(1);
            RssImageDownloadCMD.getInstance().sendImageRequest();
          }
        }
        // The placeholder stays until a downloaded image is cached.
        if ((imageState == 2) || (imageState == 0)) {
          ((ImageView)itemView.findViewById(2131427426)).setImageResource(2130837610);
        }

        ((TextView)itemView.findViewById(2131427456)).setVisibility(0);
        if ((data.headlineDesp != null) && (data.headlineDesp.trim().length() > 0)) {
          ((TextView)itemView.findViewById(2131427456)).setText(data.headlineDesp);
        }
        else {
          ((TextView)itemView.findViewById(2131427456)).setText("");
        }

      }
      else
      {
        ((TextView)itemView.findViewById(2131427427)).setText(data.title);

        // List style decodes icon bytes stored with the source. Failing that, it shows a
        // placeholder while iconUrl is downloaded.
        if ((data.iconImage != null) && (data.iconImage.length > 0)) {
          try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data.iconImage, 0, data.iconImage.length);
            ((ImageView)itemView.findViewById(2131427426)).setImageBitmap(bitmap);
          } catch (Exception ex) {
            ex.printStackTrace();

            ((ImageView)itemView.findViewById(2131427426)).setImageResource(2130837537);
          } catch (Error err) {
            err.printStackTrace();

            ((ImageView)itemView.findViewById(2131427426)).setImageResource(2130837537);
          }
        }
        else if ((data.iconUrl != null) && (data.iconUrl.trim().length() > 0))
        {
          ((ImageView)itemView.findViewById(2131427426)).setImageResource(2130837537);

          if (this.activity.updateDownloadImageFlag()) {
            RssImageDownloadCMD.getInstance().setContext(this.activity.applicationContext);
            RssImageDownloadCMD.getInstance().setHandle(this.activity.handle);
            RssImageDownloadCMD.getInstance().setData(data);
            RssImageDownloadCMD.getInstance().setEnabled(true);
            RssImageDownloadCMD.getInstance().sendImageRequest();
          }
        }
        else {
          ((ImageView)itemView.findViewById(2131427426)).setImageResource(2130837537);
        }
      }
    } else {
      ((ViewGroup)itemView.findViewById(2131427422)).setVisibility(8);
      ((TextView)itemView.findViewById(2131427427)).setVisibility(8);
      ((ImageView)itemView.findViewById(2131427426)).setVisibility(8);
      // Trailing grid cell: the source views are hidden and only the extra text is shown.
      if (!listStyle) {
        ((TextView)itemView.findViewById(2131427456)).setVisibility(8);
      }
      ((TextView)itemView.findViewById(2131427420)).setVisibility(0);

      ((ImageView)itemView.findViewById(2131427424)).setVisibility(8);
      ((TextView)itemView.findViewById(2131427428)).setVisibility(8);
    }

    return itemView;
  }
}
