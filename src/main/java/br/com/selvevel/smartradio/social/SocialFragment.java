/*
 * Lists the selected station's social links and runs the one that is tapped. popularLista fills
 * itens with one LinkExterno for each non-empty field of the station, and the view's adapter shows
 * a copy of that list. A tap records the position and calls executar on that item. onDestroyView
 * empties itens and onCreateView rebuilds it, and a permission result for REQUEST_READ_CONTACTS
 * repeats the action of the last tapped item.
 */
package br.com.selvevel.smartradio.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import br.com.selvevel.smartradio.BaseApplication;
import br.com.selvevel.smartradio.LinkExterno;
import br.com.selvevel.smartradio.LinkExternoAdapter;
import br.com.selvevel.smartradio.R;
import br.com.selvevel.smartradio.Utilities;

import java.util.ArrayList;
import java.util.List;

public class SocialFragment extends Fragment {

    public static final int REQUEST_READ_CONTACTS = 1;

    public List<LinkExterno> itens = new ArrayList<>();

    ListView list;
    /**
     * Position of the last tapped row, kept so that the permission callback can run the same item
     * again.
     */
    int selectedItem;

    /**
     * The links are built in the constructor. They reflect the station selected when the
     * fragment is created; onDestroyView empties them, and a new view builds them again.
     */
    public SocialFragment() {
        popularLista();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Refills the list after onDestroyView has cleared it, or after the constructor found no
        // station selected.
        if (itens.isEmpty()) popularLista();
        // Inflate the layout for this fragment
        final View root = inflater.inflate(R.layout.fragment_social, container, false);
        // The adapter gets an array copy, so itens and the adapter hold the same items in the same
        // order until the view is destroyed.
        LinkExternoAdapter adapter = new LinkExternoAdapter(getActivity(), itens.toArray(new LinkExterno[itens.size()]));
        list = root.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                selectedItem = position;
                itens.get(position).executar(getActivity());
            }
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        itens.clear();
        super.onDestroyView();
    }

    private void popularLista() {
        // With no station selected the list stays empty and the screen shows no rows.
        if (BaseApplication.emissoraSelecionada == null) {
            return;
        }

        // Each link is added only when its station field is non-empty, and the order of these
        // checks is the order of the rows.
        if (!Utilities.isNullOrEmpty(BaseApplication.emissoraSelecionada.facebookId)) {
            itens.add(new LinkExternoFacebook());
        }

        if (!Utilities.isNullOrEmpty(BaseApplication.emissoraSelecionada.whatsApp)) {
            itens.add(new LinkExternoWhatsApp());
        }

        if (!Utilities.isNullOrEmpty(BaseApplication.emissoraSelecionada.snapchatUsername)) {
            itens.add(new ExternalLinkSnapchat());
        }

        if (!Utilities.isNullOrEmpty(BaseApplication.emissoraSelecionada.twitterUsername)) {
            itens.add(new LinkExternoTwitter());
        }

        if (!Utilities.isNullOrEmpty(BaseApplication.emissoraSelecionada.instagramUsername)) {
            itens.add(new LinkExternoInstagram());
        }

        if (!Utilities.isNullOrEmpty(BaseApplication.emissoraSelecionada.youtubeUsername)) {
            itens.add(new LinkExternoYoutube());
        }

        if (!Utilities.isNullOrEmpty(BaseApplication.emissoraSelecionada.googlePlusId)) {
            itens.add(new LinkExternoGooglePlus());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == SocialFragment.REQUEST_READ_CONTACTS) {
            itens.get(selectedItem).executar(getActivity());
        }
    }
}
