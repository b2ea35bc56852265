/*
 * Binds an array of Promotion to rows of the same fragment_contents_row layout that contents use.
 * ArrayAdapter holds the array, and getView fills in the name, the description and the cover
 * image, which SmartImageView loads from its URL.
 */
package br.com.selvevel.smartradio.promotions;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.selvevel.smartradio.R;

import com.loopj.android.image.SmartImageView;

/**
 * A row per promotion with its name, description and cover image.
 */
public class PromotionsAdapter extends ArrayAdapter<Promotion> {
    private final Activity context;
    private PromotionsFragment promotionsFragment;

    public PromotionsAdapter(Activity context, Promotion[] promotions) {
        super(context, R.layout.fragment_contents_row, promotions);
        this.context = context;
    }

    /**
     * Only stores the fragment reference for this adapter.
     */
    public void setPromotionsFragment(PromotionsFragment promotionsFragment) {
        this.promotionsFragment = promotionsFragment;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Ignores the recycled view and inflates a new row on each call, without attaching it,
        // since the list adds the returned row itself.
        View rowView = context.getLayoutInflater().inflate(R.layout.fragment_contents_row, parent, false);
        Promotion promotion = getItem(position);

        ((TextView) rowView.findViewById(R.id.textView)).setText(promotion.getName());
        ((TextView) rowView.findViewById(R.id.textview_description)).setText(promotion.getDescription());
        ((SmartImageView) rowView.findViewById(R.id.imageViewCover)).setImageUrl(promotion.getCoverImageUrl());
        return rowView;
    }
}
