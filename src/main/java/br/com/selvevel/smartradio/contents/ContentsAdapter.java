/*
 * Binds an array of Content to list rows: ArrayAdapter holds the array, and getView turns each
 * item into a new row whose picture SmartImageView fetches from its URL.
 */
package br.com.selvevel.smartradio.contents;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.selvevel.smartradio.R;

import com.loopj.android.image.SmartImageView;

/**
 * A row per content with its name, description and picture.
 */
public class ContentsAdapter extends ArrayAdapter<Content> {
    /**
     * Kept for its layout inflater, which getView needs.
     */
    private final Activity context;

    public ContentsAdapter(Activity context, Content[] contents) {
        super(context, R.layout.fragment_contents_row, contents);
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The recycled view argument is ignored, so every call inflates a new row; attachToRoot is
        // false because the list adds the returned row itself.
        View rowView = context.getLayoutInflater().inflate(R.layout.fragment_contents_row, parent, false);
        Content content = getItem(position);

        ((TextView) rowView.findViewById(R.id.textView)).setText(content.getName());
        ((TextView) rowView.findViewById(R.id.textview_description)).setText(content.getDescription());
        ((SmartImageView) rowView.findViewById(R.id.imageViewCover)).setImageUrl(content.getUrlPicture());
        return rowView;
    }
}
