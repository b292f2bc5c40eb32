/*
 * Shows history entries as list rows with a title, a reformatted update date, a description and an
 * image. getView reuses rows: the first time a row is built, its four views are found once and
 * kept in a ViewHolder stored as the row's tag. A recycled row takes the holder back from the tag
 * and only has its data rebound. The image is requested from DrawableManager by a key built from
 * the entry's anime or manga id.
 */
package com.dorviria.mal.anime.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorviria.mal.entity.History;
import com.dorviria.mal.util.DrawableManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.dorviria.mal.R;

import org.w3c.dom.DOMException;

public class HistoryAdapter extends BaseAdapter
{
    private List<History> histories = new ArrayList<History>();
    private LayoutInflater mInflater; 
    private DrawableManager drawableManager;
    private Activity activity;
    
    public HistoryAdapter(List<History> items, Activity act)
    {
        mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        drawableManager = new DrawableManager(act);
        
        this.histories = items;
        this.activity = act;
    }

    public int getCount()
    {
        return histories.size();
    }

    public Object getItem(int position)
    {
        return histories.get(position);
    }
    
    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int location, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;
        
        // A null convertView means no recycled row is available, so a row is inflated and its
        // holder built. Otherwise the holder set as the tag here is read back.
        if (convertView == null)
        {
            holder = new ViewHolder();
            
            convertView = mInflater.inflate(R.layout.dashboard_history_adapter, null);
            
            holder.title = (TextView) convertView.findViewById(R.id.text_title);
            holder.updateDate = (TextView) convertView.findViewById(R.id.text_update_date);
            holder.description = (TextView) convertView.findViewById(R.id.text_description);
            holder.image = (ImageView) convertView.findViewById(R.id.image_anime);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        
        // Update dates arrive as "yyyy-MM-dd HH:mm:ss.SSS" text and are shown with weekday and
        // month names. Both formats use the device's default locale.
        SimpleDateFormat inputDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        SimpleDateFormat outputDate = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");

        String dateFormatted = null;
        // If the date text does not parse, the stack trace is printed and dateFormatted stays
        // null, which the date view is then given.
        try
        {
            dateFormatted = outputDate.format(inputDate.parse(histories.get(location).getUpdateDate()));
        }
        catch (DOMException e)
        {
            e.printStackTrace();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        
        holder.title.setText(histories.get(location).getTitle());
        holder.updateDate.setText(dateFormatted);
        holder.description.setText(histories.get(location).getDescription());
        
        // The key is "anime_" plus the anime id when that id is non-empty, and otherwise "manga_"
        // plus the manga id. For example, anime id "21" gives "anime_21", and an empty anime id
        // with manga id "5" gives "manga_5".
        drawableManager.fetchBitmapOnThread("" + ((histories.get(location).getAnimeId().length() != 0)
            ? "anime_" + histories.get(location).getAnimeId() : "manga_" + histories.get(location).getMangaId()),
            holder.image);

        return convertView;
    }
    
    private class ViewHolder
    {        
        public TextView title;
        
        public TextView updateDate;
        
        public TextView description;
        
        public ImageView image;
    }
}
