/*
 * Song-request entry that shows the same label and icon as the e-mail variant but opens the
 * station's songRequestUrl with an ACTION_VIEW intent.
 */
package br.com.selvevel.smartradio.contato;

import android.content.Context;
import android.content.Intent;

import br.com.selvevel.smartradio.BaseApplication;
import br.com.selvevel.smartradio.LinkExterno;
import br.com.selvevel.smartradio.Utilities;

public class LinkExternoPedidoMusicalWeb extends LinkExterno {
    private static final String ANALYTICS_CONTATO_PEDIDO_MUSICAL = "Contato Pedido Musical";

    public LinkExternoPedidoMusicalWeb()
    {
        texto = "Peça sua música";
        imagem = "contato_pedido_musical";
    }

    @Override
    public Intent getIntent(Context contexto)
    {
        // The URL is read when the intent is built, not when the entry is created.
        return new Intent(Intent.ACTION_VIEW, Utilities.getUriFromString(BaseApplication.emissoraSelecionada.songRequestUrl));
    }
}
