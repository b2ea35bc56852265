/*
 * Lists contact actions for the currently selected station and runs the one the user taps.
 * popularLista adds one LinkExterno per non-empty contact field of
 * BaseApplication.emissoraSelecionada, in the fixed order phone, website, song-request e-mail,
 * song-request web page, contact e-mail. The constructor and onCreateView fill itens and
 * onDestroyView empties it, so each new view shows the station selected at that moment.
 */
package br.com.selvevel.smartradio.contato;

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

public class ContatoFragment extends Fragment {

    /**
     * Positions in the list view map one-to-one onto this list, so its order is the display order.
     */
    public List<LinkExterno> itens = new ArrayList<>();
    ListView list;


    /**
     * The list is built here, so it reflects the station selected when the fragment is created;
     * onDestroyView empties it, and a new view builds it again.
     */
    public ContatoFragment() {
        popularLista();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The constructor has usually filled itens already; refilling only when it is empty keeps
        // the first view from listing each action twice.
        if (itens.isEmpty()) popularLista();
        View rootView = inflater.inflate(
                R.layout.fragment_social, container, false);

        // The adapter gets an array copy, so it does not see later changes to itens.
        LinkExternoAdapter adapter = new LinkExternoAdapter(getActivity(), itens.toArray(new LinkExterno[itens.size()]));
        list  = rootView.findViewById(R.id.list);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                itens.get(position).executar(getActivity());
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        itens.clear();
        super.onDestroyView();
    }

    private void popularLista(){

        // With no station selected the list stays empty and the view shows no entries.
        if(BaseApplication.emissoraSelecionada == null) return;

        if(!Utilities.isNullOrEmpty(BaseApplication.emissoraSelecionada.telephone))
            itens.add(new LinkExternoTelefone());

        if(!Utilities.isNullOrEmpty(BaseApplication.emissoraSelecionada.website))
            itens.add(new LinkExternoWebsite());

        if(!Utilities.isNullOrEmpty(BaseApplication.emissoraSelecionada.songRequestEmail))
            itens.add(new LinkExternoPedidoMusicalEmail());

        if(!Utilities.isNullOrEmpty(BaseApplication.emissoraSelecionada.songRequestUrl))
            itens.add(new LinkExternoPedidoMusicalWeb());

        if(!Utilities.isNullOrEmpty(BaseApplication.emissoraSelecionada.contactEmail))
            itens.add(new LinkExternoEmail());
    }

}
