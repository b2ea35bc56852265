/*
 * Shows one news item in a WebView and lets the user share it. onCreate applies a per-station
 * style when BaseApplication.multiplasEmissoras() is true, then sets up the action bar and the
 * layout. It then copies title, content, description and link from the starting Intent's extras
 * into fields. Those fields feed both the rendered HTML and the share text built in
 * onOptionsItemSelected.
 */
package br.com.selvevel.smartradio.news;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import br.com.selvevel.smartradio.BaseApplication;
import br.com.selvevel.smartradio.R;
import br.com.selvevel.smartradio.Utilities;

public class DetailActivity extends AppCompatActivity {

    WebView mWebView;

    String mTitulo;
    String mConteudo;
    String mDescricao;
    String mLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(BaseApplication.multiplasEmissoras()){
            // The style is applied before setContentView so that the views inflated from the
            // layout pick it up.
            getTheme().applyStyle(Utilities.getResourceIdWithPrefixAndType(this, "style", "style"), true);
        }

        configurarActionBar();
        setContentView(R.layout.news_detail_activity);

        configurarPropriedades();
        configurarViews();
    }

    /**
     * The starting Intent must carry extras, or getString is called on null. A key that is absent
     * just leaves its field null.
     */
    private void configurarPropriedades() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        mTitulo = extras.getString("titulo");
        mConteudo = extras.getString("conteudo");
        mDescricao = extras.getString("descricao");
        mLink = extras.getString("link");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.share) {
            // For a title T and link L, the shared text is "T" in quotes, a blank line, L, a blank
            // line, then "Compartilhada via" with the selected station's name and "Android". T is
            // also passed as the second argument.
            Intent intent = Utilities.getIntentCompartilhamento("\"" + mTitulo + "\"\n\n" + mLink + String.format("\n\nCompartilhada via %s Android", BaseApplication.emissoraSelecionada.name), mTitulo);
            startActivity(Intent.createChooser(intent, "Compartilhar usando"));
        }

        if(id == android.R.id.home){
            onBackPressed();
        }

        // Both handled items still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity, menu);

        return super.onCreateOptionsMenu(menu);
    }

    private void configurarViews() {
        mWebView = findViewById(R.id.conteudo);
        // The title comes first in a size 5 font, followed by the full content, or by the
        // description when no content was passed.
        String conteudo = "<font size=\"5\">" + mTitulo + "</font><br>";

        if(mConteudo != null){
            conteudo += mConteudo;
        }else{
            conteudo += mDescricao;
        }

        // With a null base URL, the HTML is loaded as plain data. The transparent background lets
        // the activity background show behind the black text.
        mWebView.loadDataWithBaseURL(null, "<font color=\"black\">" + conteudo + "</font>", "text/html", "utf-8", null);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
    }

    private void configurarActionBar() {
        // This relies on the theme providing a support action bar, since the result is used
        // without a null check.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(BaseApplication.emissoraSelecionada.name);
        ab.setLogo(Utilities.getResourceIdWithPrefixAndType(this,"ic_launcher", "drawable"));
    }
}
