/*
 * Lists news from an RSS feed downloaded by DownloadAsyncTask, which reports back through
 * onNoticiasDownloaded. onCreateView starts a download when the network is up, or shows a
 * connection message. onResume starts another whenever the network is up and no feed is stored. A
 * stored feed's items become the noticias list and fill a ListViewAdapter. Tapping a row opens
 * that item's link in a Custom Tab tinted with the primary color.
 */
package br.com.selvevel.smartradio.news;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.selvevel.smartradio.MainActivity;
import br.com.selvevel.smartradio.R;
import br.com.selvevel.smartradio.Utilities;

import java.util.List;

import nl.matshofman.saxrssreader.RssFeed;
import nl.matshofman.saxrssreader.RssItem;

public class ListViewFragment extends Fragment implements DownloadAsyncTask.NoticiasListener {

    public ListViewFragment() {}

    TextView mTextView;
    ListView mList;

    ListViewAdapter adapter;

    /**
     * Stays null until a download returns a feed. Any null result also leaves it null, so onResume
     * tries again.
     */
    RssFeed feed;
    /**
     * Row positions map to this list, because the adapter array is built from it in order.
     */
    List<RssItem> noticias;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.news_listview_fragment, container, false);
        mList = rootView.findViewById(R.id.list);
        mTextView = rootView.findViewById(R.id.text);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Surrounding whitespace is trimmed from the link before it is parsed.
                Uri uri = Uri.parse(noticias.get(position).getLink().trim());

                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(null);
                int color = ContextCompat.getColor(getActivity(), R.color.primary);
                builder.setToolbarColor(color);
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(getActivity(), uri);
            }
        });

        // MainActivity.instance serves as the Context for the network check and the adapter, not
        // this fragment's activity.
        if (Utilities.isNetworkAvailable(MainActivity.instance)) {
            new DownloadAsyncTask(this).execute();
        } else {
            mTextView.setText("Verifique sua conexão com a Internet");
        }


        return rootView;
    }

    @Override
    public void onResume() {
        if (Utilities.isNetworkAvailable(MainActivity.instance) && feed == null) {
            mTextView.setText("Carregando notícias...");
            new DownloadAsyncTask(this).execute();
        }

        super.onResume();
    }

    private void mostrarNoticias() {
        // The status text is hidden once there are items to show.
        mTextView.setVisibility(View.GONE);
        adapter = new ListViewAdapter(MainActivity.instance, noticias.toArray(new RssItem[noticias.size()]));
        mList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNoticiasDownloaded(RssFeed feed) {
        // The feed is stored even when null, so that onResume can retry.
        this.feed = feed;

        if (feed == null){
            mTextView.setText("Nenhuma notícia");
        } else {
            this.noticias = feed.getRssItems();
            mostrarNoticias();
        }
    }
}
