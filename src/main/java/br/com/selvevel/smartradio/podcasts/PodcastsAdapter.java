/*
 * Turns an array of Podcast into list rows showing the name, the description and a cover image.
 * SmartImageView loads the image from the podcast's picture URL. Each call inflates a fresh row
 * and reads the podcast at that position from the array that is also given to the superclass.
 */
package br.com.selvevel.smartradio.podcasts;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.selvevel.smartradio.R;

import com.loopj.android.image.SmartImageView;

public class PodcastsAdapter extends ArrayAdapter<Podcast>
{
    private final Activity context;
    /**
     * getView indexes this array directly, so it must hold one entry per row.
     */
    private final Podcast[] podcasts;

    public PodcastsAdapter(Activity context, Podcast[] podcasts) {
        super(context, R.layout.fragment_contents_row, podcasts);
        this.context = context;
        this.podcasts = podcasts;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.fragment_contents_row, null,true);

        TextView title = rowView.findViewById(R.id.textView);
        title.setText(podcasts[position].getName());

        TextView description = rowView.findViewById(R.id.textview_description);
        description.setText(podcasts[position].getDescription());

        SmartImageView cover = rowView.findViewById(R.id.imageViewCover);
        cover.setImageUrl( podcasts[position].getUrlPicture() );

        return rowView;
    }
}
