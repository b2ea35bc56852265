/*
 * Turns an array of RssItem into list rows showing the title, the formatted publication date and a
 * cover image. The image URL is the first src= value found in the item's description. The content
 * is searched only when the description gives no match. Each call inflates a new row and fills it
 * from the item at that position.
 */
package br.com.selvevel.smartradio.news;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.selvevel.smartradio.R;
import br.com.selvevel.smartradio.Utilities;

import com.loopj.android.image.SmartImageView;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.matshofman.saxrssreader.RssItem;

public class ListViewAdapter extends ArrayAdapter<RssItem>
{
    private final Activity context;
    /**
     * The same array is handed to the superclass, so position indexes both alike.
     */
    private final RssItem[] news;

    public ListViewAdapter(Activity context, RssItem[] news) {
        super(context, R.layout.news_listview_row, news);
        this.context = context;
        this.news = news;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.news_listview_row, null,true);
        RssItem item = this.news[position];

        TextView title = rowView.findViewById(R.id.textView);
        title.setText(item.getTitle());
        SmartImageView cover = rowView.findViewById(R.id.imageViewCover);

        TextView pubTime = rowView.findViewById(R.id.textview_pubdate);

        Calendar calendar = Calendar.getInstance();
        // Without a publication date, the date view keeps whatever text the layout gives it.
        if (item.getPubDate() != null) {
            calendar.setTime(item.getPubDate());
            pubTime.setText(Utilities.formatDate(calendar));
        }

        String text = item.getDescription();

        boolean found = false;
        // The quote is optional and group 2 is the value, up to a quote, space or ">". For
        // src = "a.jpg", group 2 is a.jpg.
        String pattern = "src\\s*=\\s*([\"'])?([^\"'\\s>]*)";

        Pattern p = Pattern.compile( pattern );
        // A Matcher cannot be built on null, so a missing description is searched as empty.
        Matcher m = p.matcher( text == null ? "" : text );

        // Only the first match is used. For <img src='x.png'>, group 2 is x.png. An empty value
        // such as src="" still counts as found, so the content is then not searched.
        if( m.find() ) {
            String newPhoto = m.group(2);
            cover.setImageUrl( newPhoto );
            found = true;
        }

        // The content is tried only when the description had no src= at all.
        if (!found && item.getContent() != null) {
            m = p.matcher( item.getContent() );

            if( m.find() ) {
                String newPhoto = m.group(2);
                cover.setImageUrl( newPhoto );
            }
        }

        return rowView;
    }
}
