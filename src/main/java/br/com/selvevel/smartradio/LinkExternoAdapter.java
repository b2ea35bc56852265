/*
 * Extends ArrayAdapter, whose getView is replaced here, so each row's text and icon come from the
 * LinkExterno at that position; the icon's resource id is looked up through Utilities from the
 * imagem name, under the "drawable" type.
 */
package br.com.selvevel.smartradio;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A row per link, with the icon named by its imagem and its text.
 */
public class LinkExternoAdapter extends ArrayAdapter<LinkExterno> {
    /**
     * Kept as an Activity rather than a plain Context, since getView inflates rows with its
     * getLayoutInflater.
     */
    private final Activity context;

    public LinkExternoAdapter(Activity context, LinkExterno[] itens) {
        super(context, R.layout.link_externo_row, itens);
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated on every call, and the passed-in view is never reused.
        View rowView = context.getLayoutInflater().inflate(R.layout.link_externo_row, parent, false);
        LinkExterno item = getItem(position);

        ((TextView) rowView.findViewById(R.id.texto)).setText(item.texto);
        ((ImageView) rowView.findViewById(R.id.imagem)).setImageResource(
                Utilities.getResourceIdWithPrefixAndType(context, item.imagem, "drawable"));
        return rowView;
    }
}
