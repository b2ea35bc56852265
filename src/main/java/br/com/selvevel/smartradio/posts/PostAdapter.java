/*
 * getView splits on null: a post gets a new post_row filled with its title, author and picture,
 * and a null goes to getAdView with a slot number computed from its position. adsToShow belongs to
 * the caller and caches the ad layouts, so a slot scrolled back into view reuses its loaded
 * banner.
 */
package br.com.selvevel.smartradio.posts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.selvevel.smartradio.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.loopj.android.image.SmartImageView;

import java.util.List;

/**
 * A row per post. A null entry is a native-ad slot: the n-th slot shows the n-th view of
 * adsToShow, made with an AdView for the content's native-ad id the first time it is shown.
 */
public class PostAdapter extends ArrayAdapter<Post> {
    private final PostsActivity activity;
    private final List<LinearLayout> adsToShow;
    private final int adInterval;

    public PostAdapter(PostsActivity activity, List<Post> posts, List<LinearLayout> adsToShow, int adInterval) {
        super(activity, R.layout.post_row, posts);
        this.activity = activity;
        this.adsToShow = adsToShow;
        this.adInterval = adInterval;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Post post = getItem(position);
        if (post == null) {
            // Assumes a null follows every adInterval posts: with adInterval 3, slots sit at
            // positions 3, 7 and 11, which divided by 4 give slots 0, 1 and 2.
            return getAdView(position / (adInterval + 1));
        }

        View rowView = activity.getLayoutInflater().inflate(R.layout.post_row, parent, false);
        ((TextView) rowView.findViewById(R.id.textView)).setText(post.getTitle());
        ((TextView) rowView.findViewById(R.id.textview_author)).setText(post.getAuthor());
        ((SmartImageView) rowView.findViewById(R.id.imageViewCover)).setImageUrl(post.getUrlPicture());
        return rowView;
    }

    private View getAdView(int index) {
        // Grows the cache up to index in order, so a first request for slot 2 also builds slots 0
        // and 1; each new AdView starts loading its ad at once.
        while (adsToShow.size() <= index) {
            AdView adView = new AdView(activity);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(activity.nativeAdId);
            adView.loadAd(new AdRequest.Builder().build());

            LinearLayout layout = new LinearLayout(activity);
            layout.addView(adView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            adsToShow.add(layout);
        }
        // Later calls get the same layout back, so a slot's banner keeps its ad instead of loading
        // another.
        return adsToShow.get(index);
    }
}
