/*
 * Backs a list of anime search results, where each row shows an Anime's title, a shortened
 * synopsis, type, episode count and member score. The row's image comes from DrawableManager,
 * which is given the anime's image URL. getCount, getItem and getView all index the one list
 * handed to the constructor by position.
 */
package com.dorviria.mal.anime.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorviria.mal.entity.Anime;
import com.dorviria.mal.util.DrawableManager;

import java.util.ArrayList;
import java.util.List;

import net.dorviria.mal.R;

public class AnimeResultAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;

    /**
     * The constructor replaces this with the caller's list without copying it, so changes the
     * caller makes to that list show up here.
     */
    private List<Anime> animes = new ArrayList<Anime>();
    
    private DrawableManager drawableManager;

    public AnimeResultAdapter(Context context, List<Anime> animes)
    {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.animes = animes;
        
        drawableManager = new DrawableManager(context);
    }

    public int getCount()
    {
        return animes.size();
    }

    public Object getItem(int location)
    {
        return animes.get(location);
    }

    public long getItemId(int location)
    {
        // The position doubles as the id, so an id only stays the same while the list order does.
        return location;
    }

    public View getView(int location, View arg1, ViewGroup viewgroup)
    {
        ViewHolder viewHolder = new ViewHolder();

        // Every call inflates a new row, arg1 is not read, and this holder lives only for the
        // call.
        View convertView = mInflater.inflate(R.layout.anime_result_adapter, null);

        viewHolder.title = (TextView) convertView.findViewById(R.id.text_title);
        viewHolder.synopsis = (TextView) convertView.findViewById(R.id.text_synopsis);
        viewHolder.type = (TextView) convertView.findViewById(R.id.text_type);
        viewHolder.episode = (TextView) convertView.findViewById(R.id.text_episode);
        viewHolder.score = (TextView) convertView.findViewById(R.id.text_score);
        viewHolder.image = (ImageView) convertView.findViewById(R.id.image_anime);
        
        viewHolder.title.setText(animes.get(location).getTitle());
        // Synopses over 94 characters are cut to their first 94 plus " ...", so a 120-character
        // synopsis shows characters 0 to 93 and then the ellipsis. Html.fromHtml then renders any
        // markup in the text.
        if (animes.get(location).getSynopsis().length() > 94)
            viewHolder.synopsis.setText(Html.fromHtml((animes.get(location).getSynopsis().substring(0, 94) + " ...")));
        else
            viewHolder.synopsis.setText(Html.fromHtml(animes.get(location).getSynopsis()));
        viewHolder.type.setText("Type : " + animes.get(location).getType());
        viewHolder.episode.setText("Eps : " + animes.get(location).getEpisode());
        viewHolder.score.setText("Score : " + animes.get(location).getMemberScore());

        drawableManager.fetchDrawableOnThread(animes.get(location).getImageUrl(), viewHolder.image);

        // The tag holds the Anime at this position, so code given the row can get the item back
        // with getTag().
        convertView.setTag(animes.get(location));

        return convertView;
    }
    
    private class ViewHolder
    {
        public TextView title;
        
        public TextView synopsis;
        
        public TextView type;
        
        public TextView episode;
        
        public TextView score;
        
        public ImageView image;
    }
}
