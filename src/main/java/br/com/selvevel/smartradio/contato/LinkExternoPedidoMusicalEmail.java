/*
 * Song-request entry that opens an e-mail draft to the selected station's songRequestEmail, with a
 * fixed subject and a body that asks which song the listener wants.
 */
package br.com.selvevel.smartradio.contato;

import android.content.Context;
import android.content.Intent;

import br.com.selvevel.smartradio.BaseApplication;
import br.com.selvevel.smartradio.LinkExterno;
import br.com.selvevel.smartradio.Utilities;

public class LinkExternoPedidoMusicalEmail extends LinkExterno {
    private static final String ANALYTICS_CONTATO_PEDIDO_MUSICAL = "Contato Pedido Musical";

    public LinkExternoPedidoMusicalEmail()
    {
        texto = "Peça sua música";
        imagem = "contato_pedido_musical";
    }

    @Override
    public Intent getIntent(Context contexto)
    {
        // The body ends with two line breaks, leaving room below the question for the answer.
        return Utilities.getEmailIntent(BaseApplication.emissoraSelecionada.songRequestEmail, "Pedido Musical via Aplicativo", "Qual música você gostaria de ouvir?\n\n");
    }
}
