/*
 * Contact-list entry labelled as a call to the station, whose intent comes from
 * Utilities.getLigarTelefoneIntent with the selected station's telephone.
 */
package br.com.selvevel.smartradio.contato;

import android.content.Context;
import android.content.Intent;

import br.com.selvevel.smartradio.BaseApplication;
import br.com.selvevel.smartradio.LinkExterno;
import br.com.selvevel.smartradio.Utilities;

public class LinkExternoTelefone extends LinkExterno {
    private static final String ANALYTICS_CONTATO_TELEFONE = "Contato Telefone";

    public LinkExternoTelefone()
    {
        texto = "Ligue para nós";
        imagem = "contato_telefone";
    }

    @Override
    public Intent getIntent(Context contexto)
    {
        // The number is read when the intent is built, so it follows the station selected at tap
        // time.
        return Utilities.getLigarTelefoneIntent(BaseApplication.emissoraSelecionada.telephone);
    }
}
