/*
 * Feeds Home's grid and list from the rss_source rows whose check_flag is 1, oldest
 * submit_million_time first. The RSS_VIEW_STYLE_KEY preference is read on every count and bind, so
 * both follow the current style. Each load or reload queries the DAO and rebuilds
 * RssContant.cacheMap. getView reads each source again, recomputes and stores an unread count of 0
 * or below, and queues missing pictures through the shared RssImageDownloadCMD with the activity's
 * handle. Edit mode swaps unread badges for delete marks and gives each row's delete area a
 * SourceItemClickListener.
 */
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
  /**
   * true while Home is in edit mode: rows show a delete mark and hide the unread badge.
   */
  boolean editMode = false;
  /**
   * The last query's result. getView casts its entries to RssSourceData and Data, and positions at
   * or past its size are the trailing cell.
   */
  List sources = null;

  /**
   * The context argument is not used. Sources are loaded here and RssContant.cacheMap is rebuilt.
   */
  public MainAdapter(RssHomeActivity activity, Context context) {
    this.activity = activity;
    // The DAO singleton is initialised with rss_source before every query, here and in both reload
    // methods.
    RssSourceDAO.getInstance().init(activity.getApplicationContext(), "rss_source");
    this.sources = RssSourceDAO.getInstance().querySources("check_flag=?", new String[] { "1" }, "submit_million_time asc");

    cacheSourceIds(this.sources);

    // Inflation uses the activity's applicationContext field rather than the activity itself.
    this.inflater = LayoutInflater.from(activity.applicationContext);
  }

  /**
   * Rebuilds the global cacheMap as sourceId to sourceId strings. It is cleared even for a null or
   * empty list, so ids of sources no longer checked never remain.
   */
  private void cacheSourceIds(List sourceList)
  {
    // Recreated if it was ever set to null, since clear() below needs an instance.
    if (RssContant.cacheMap == null) {
      RssContant.cacheMap = new HashMap();
    }
    RssContant.cacheMap.clear();
    if ((sourceList != null) && (sourceList.size() > 0))
      for (int i = 0; i < sourceList.size(); i++) {
        Data data = (Data)sourceList.get(i);
        // Key and value are both the id as text, so the map acts as a set; a repeated id just
        // overwrites its entry.
        RssContant.cacheMap.put(String.valueOf(data.itemId), String.valueOf(data.itemId));
      }
  }

  /**
   * Re-queries and rebuilds cacheMap, then redraws; editMode is left as it was.
   */
  public void reloadSources()
  {
    RssSourceDAO.getInstance().init(this.activity.getApplicationContext(), "rss_source");
    this.sources = RssSourceDAO.getInstance().querySources("check_flag=?", new String[] { "1" }, "submit_million_time asc");

    cacheSourceIds(this.sources);

    // List visibility follows the stored style. The grid's visibility is left to the caller.
    if (this.activity.prefs.getBoolean("RSS_VIEW_STYLE_KEY", false))
      this.activity.listView.setVisibility(View.VISIBLE);
    else {
      this.activity.listView.setVisibility(View.GONE);
    }
    // The redraw comes after the new list is in place, so getCount and getView see it.
    notifyDataSetChanged();
  }

  /**
   * true leaves edit mode and false enters it. The sources are also queried again.
   */
  public void reloadSourcesWithMode(boolean normal) {
    // Sets the mode first and then runs the same steps as reloadSources(), so one redraw shows
    // both.
    if (normal)
      this.editMode = false;
    else {
      this.editMode = true;
    }
    RssSourceDAO.getInstance().init(this.activity.getApplicationContext(), "rss_source");
    this.sources = RssSourceDAO.getInstance().querySources("check_flag=?", new String[] { "1" }, "submit_million_time asc");

    cacheSourceIds(this.sources);

    if (this.activity.prefs.getBoolean("RSS_VIEW_STYLE_KEY", false))
      this.activity.listView.setVisibility(View.VISIBLE);
    else {
      this.activity.listView.setVisibility(View.GONE);
    }
    notifyDataSetChanged();
  }

  /**
   * Only switches the mode and redraws, without querying again.
   */
  public void setNormalMode(boolean normal) {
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
    // Read on every call, so a style change applies on the next layout pass without a reload.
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
    // The style is read again on each bind. It must agree with getCount, which decides whether the
    // trailing position exists.
    boolean listStyle = this.activity.prefs.getBoolean("RSS_VIEW_STYLE_KEY", false);
    View itemView;
    // The style decides the layout only when inflating. A recycled view is used as it is.
    if (convertView == null) {
      if (listStyle)
        itemView = this.inflater.inflate(R.layout.home_list_item, null);
      else
        itemView = this.inflater.inflate(R.layout.home_grid_item, null);
    }
    else {
      itemView = convertView;
    }
    // Positions past the sources are the trailing grid cell. Both branches set every child's
    // visibility, since a recycled view may have shown the other kind.
    if (position < this.sources.size()) {
      ((ViewGroup)itemView.findViewById(R.id.cell_body)).setVisibility(View.VISIBLE);
      ((TextView)itemView.findViewById(R.id.cell_title)).setVisibility(View.VISIBLE);
      ((ImageView)itemView.findViewById(R.id.cell_image)).setVisibility(View.VISIBLE);
      // Normal mode shows the unread badge; grid keeps the delete area visible while list hides
      // it. Edit mode shows the area and the mark, hides the badge, and gives the area a new
      // SourceItemClickListener carrying this position.
      if (!this.editMode) {
        ((ImageView)itemView.findViewById(R.id.cell_delete_mark)).setVisibility(View.GONE);
        ((TextView)itemView.findViewById(R.id.cell_unread)).setVisibility(View.VISIBLE);
        if (listStyle) {
          ((ViewGroup)itemView.findViewById(R.id.cell_delete_area)).setVisibility(View.GONE);
        }
        else {
          ((ViewGroup)itemView.findViewById(R.id.cell_delete_area)).setVisibility(View.VISIBLE);
        }
      }
      else {
        ((ViewGroup)itemView.findViewById(R.id.cell_delete_area)).setVisibility(View.VISIBLE);
        ((ImageView)itemView.findViewById(R.id.cell_delete_mark)).setVisibility(View.VISIBLE);
        ((TextView)itemView.findViewById(R.id.cell_unread)).setVisibility(View.GONE);
        ((ViewGroup)itemView.findViewById(R.id.cell_delete_area)).setOnClickListener(new SourceItemClickListener(this, position));
      }

      // On source cells the grid hides its add text. List rows never show the trailing cell, so
      // list style leaves that text alone.
      if (!listStyle)
      {
        ((TextView)itemView.findViewById(R.id.cell_add_text)).setVisibility(View.GONE);
      }

      // The source is read again from the DAO by itemId instead of taken from the list, so counts
      // and URLs reflect the database now.
      RssSourceData data = (RssSourceData)RssSourceDAO.getInstance().getSource(((RssSourceData)this.sources.get(position)).itemId);
      // A positive stored count is shown as it is, capped at "99+" above 99; e.g. 42 shows "42"
      // and 150 shows "99+".
      int unreadCount = data.localUnreadCount;

      // A stored unread count of 0 or below is recomputed. With no stored resources it takes
      // totalCount, otherwise it counts summaries with unread_flag "0". The result is written back
      // to the data and the database, and the badge hides if it is still 0 or below.
      if (unreadCount <= 0) {
        // With no stored resources, newUnreadCount is copied into localUnreadCount and saved.
        if (RssSourceDAO.getInstance().countResources(data.itemId) == 0) {
          unreadCount = data.newUnreadCount;
          data.localUnreadCount = data.newUnreadCount;

          RssSourceDAO.getInstance().updateUnreadCounts(data, 0);
        }
        else {
          // Otherwise unread summaries are counted. E.g. a stored 0 with 3 rows flagged "0" saves
          // 3 and shows "3", while 120 such rows show "99+".
          unreadCount = RssSummaryDAO.getInstance().countBySelection("source_id=? and unread_flag=?", new String[] { Integer.toString(data.itemId), "0" });

          data.localUnreadCount = unreadCount;
          RssSourceDAO.getInstance().updateUnreadCounts(data, 0);
        }
        // The badge is not made visible here: normal mode already did that above, and in edit mode
        // it stays hidden.
        if (unreadCount <= 0) {
          ((TextView)itemView.findViewById(R.id.cell_unread)).setVisibility(View.GONE);
        }
        else {
          ((TextView)itemView.findViewById(R.id.cell_unread)).setText(unreadCount <= 99 ? String.valueOf(unreadCount) : "99+");
        }
      }
      else if (unreadCount <= 99) {
        ((TextView)itemView.findViewById(R.id.cell_unread)).setText(String.valueOf(unreadCount));
      }
      else {
        ((TextView)itemView.findViewById(R.id.cell_unread)).setText(String.valueOf("99+"));
      }

      // Grid cells show the title, headline picture and description; list rows show the title and
      // icon.
      if (!listStyle) {
        ((TextView)itemView.findViewById(R.id.cell_title)).setText(data.title);

        // 0: no cached image, 1: cached image shown, 2: download requested
        int imageState = 0;
        // A cache file is looked for only when the headline URL is not blank.
        if ((data.headlineIconUrl != null) && (data.headlineIconUrl.trim().length() > 0))
        {
          // Cached images are named by imageUrl.hashCode() under the storage path. A negative hash
          // gives a name starting with "-".
          File file = new File(RssUtil.getStoragePath() + data.headlineIconUrl.hashCode());

          // State 1 is set before decoding, so even a failed decode keeps the cell out of the
          // download request below.
          if (file.exists()) {
            imageState = 1;
            // Decode failures, including Errors such as OutOfMemoryError and a file that does not
            // decode, fall back to the placeholder.
            try {
              Bitmap bitmap = BitmapFactory.decodeFile(RssUtil.getStoragePath() + data.headlineIconUrl.hashCode());
              if (bitmap != null)
                ((ImageView)itemView.findViewById(R.id.cell_image)).setImageBitmap(bitmap);
              else
                ((ImageView)itemView.findViewById(R.id.cell_image)).setImageResource(R.drawable.home_grid_img_default);
            } catch (Exception ex) {
              ((ImageView)itemView.findViewById(R.id.cell_image)).setImageResource(R.drawable.home_grid_img_default);
            } catch (Error err) {
              ((ImageView)itemView.findViewById(R.id.cell_image)).setImageResource(R.drawable.home_grid_img_default);
            }

          }
          else
          {
            ((ImageView)itemView.findViewById(R.id.cell_image)).setImageResource(R.drawable.home_grid_img_default);
          }
        }
        else
        {
          ((ImageView)itemView.findViewById(R.id.cell_image)).setImageResource(R.drawable.home_grid_img_default);
        }

        // A download is queued only when nothing is cached, the URL is not blank and
        // updateDownloadImageFlag() returns true.
        if ((imageState == 0) && (data.headlineIconUrl != null) && (data.headlineIconUrl.trim().length() > 0)) {
          // State 2 is set even when pictures are off, so the placeholder below is applied either
          // way.
          imageState = 2;
          // updateDownloadImageFlag() also refreshes RssContant.downloadImages. It returns false
          // when pictures are off, or when they are Wi-Fi only and there is no Wi-Fi.
          if (this.activity.updateDownloadImageFlag()) {
            // The command is one shared instance configured by setters before sendImageRequest(),
            // so every setter must run first. Each bind overwrites the previous row's settings.
            RssImageDownloadCMD.getInstance().setContext(this.activity.applicationContext);
            RssImageDownloadCMD.getInstance().setHandle(this.activity.handle);
            RssImageDownloadCMD.getInstance().setData(data);
            // Grid cells ask with cacheOnly false and notify level 1. The list path below passes
            // true and sets no level, so it keeps whatever the instance last held.
            RssImageDownloadCMD.getInstance().setCacheOnly(false);
            RssImageDownloadCMD.getInstance().setNotifyLevel(1);
            RssImageDownloadCMD.getInstance().sendImageRequest();
          }
        }
        // The placeholder stays until a downloaded image is cached.
        if ((imageState == 2) || (imageState == 0)) {
          ((ImageView)itemView.findViewById(R.id.cell_image)).setImageResource(R.drawable.home_grid_img_default);
        }

        ((TextView)itemView.findViewById(R.id.cell_desc)).setVisibility(View.VISIBLE);
        // A blank description is set to "" so a recycled cell doesn't keep another source's text.
        if ((data.headlineDesp != null) && (data.headlineDesp.trim().length() > 0)) {
          ((TextView)itemView.findViewById(R.id.cell_desc)).setText(data.headlineDesp);
        }
        else {
          ((TextView)itemView.findViewById(R.id.cell_desc)).setText("");
        }

      }
      else
      {
        ((TextView)itemView.findViewById(R.id.cell_title)).setText(data.title);

        // List style decodes icon bytes stored with the source. Failing that, it shows a
        // placeholder while iconUrl is downloaded.
        if ((data.iconImage != null) && (data.iconImage.length > 0)) {
          // Exceptions and Errors such as OutOfMemoryError are both caught here and fall back to
          // the list placeholder.
          try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data.iconImage, 0, data.iconImage.length);
            ((ImageView)itemView.findViewById(R.id.cell_image)).setImageBitmap(bitmap);
          } catch (Exception ex) {
            ex.printStackTrace();

            ((ImageView)itemView.findViewById(R.id.cell_image)).setImageResource(R.drawable.home_list_icon_default);
          } catch (Error err) {
            err.printStackTrace();

            ((ImageView)itemView.findViewById(R.id.cell_image)).setImageResource(R.drawable.home_list_icon_default);
          }
        }
        else if ((data.iconUrl != null) && (data.iconUrl.trim().length() > 0))
        {
          ((ImageView)itemView.findViewById(R.id.cell_image)).setImageResource(R.drawable.home_list_icon_default);

          // The placeholder is set first, whether or not the download is allowed.
          if (this.activity.updateDownloadImageFlag()) {
            RssImageDownloadCMD.getInstance().setContext(this.activity.applicationContext);
            RssImageDownloadCMD.getInstance().setHandle(this.activity.handle);
            RssImageDownloadCMD.getInstance().setData(data);
            RssImageDownloadCMD.getInstance().setCacheOnly(true);
            RssImageDownloadCMD.getInstance().sendImageRequest();
          }
        }
        else {
          ((ImageView)itemView.findViewById(R.id.cell_image)).setImageResource(R.drawable.home_list_icon_default);
        }
      }
    } else {
      ((ViewGroup)itemView.findViewById(R.id.cell_body)).setVisibility(View.GONE);
      ((TextView)itemView.findViewById(R.id.cell_title)).setVisibility(View.GONE);
      ((ImageView)itemView.findViewById(R.id.cell_image)).setVisibility(View.GONE);
      // Trailing grid cell: the source views are hidden and only the extra text is shown.
      if (!listStyle) {
        ((TextView)itemView.findViewById(R.id.cell_desc)).setVisibility(View.GONE);
      }
      ((TextView)itemView.findViewById(R.id.cell_add_text)).setVisibility(View.VISIBLE);

      ((ImageView)itemView.findViewById(R.id.cell_delete_mark)).setVisibility(View.GONE);
      ((TextView)itemView.findViewById(R.id.cell_unread)).setVisibility(View.GONE);
    }

    return itemView;
  }
}
