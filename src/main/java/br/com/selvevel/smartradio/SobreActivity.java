/*
 * Runs the About screen: it shows the installed app version and offers three actions, opening the
 * website, dialling the phone number, and sending a recommendation e-mail. conectarViews registers
 * the activity as click listener for the three views, and onClick picks the action by view id. The
 * e-mail goes through a system chooser, and a toast is shown when no app can take it.
 */
package br.com.selvevel.smartradio;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

public class SobreActivity extends AppCompatActivity implements View.OnClickListener {
  
  private static final String ANALYTICS_SOBRE = "SobreActivity";
  private static final String ANALYTICS_CONTATO = "Contato Radiofix";
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sobre);
    conectarViews();
  }

  @Override
  public void onClick(View v) {
    Map<String, String> parameters = new HashMap<String, String>();

    int id = v.getId();

    if (id == R.id.site_cadena) {
      parameters.put("Meio", "Website");
      abrirWebsiteCadena();

    } else if (id == R.id.telefone_cadena) {
      parameters.put("Meio", "Telefone");
      ligarCadena();

    } else if (id == R.id.indique) {
      parameters.put("Meio", "Indique");
      construirEmail();

    }
  }

  private void ligarCadena() {
    startActivity(Utilities.getLigarTelefoneIntent("00000000000"));
  }

  private void abrirWebsiteCadena() {
    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://radiofix.example"));
    startActivity(i);
  }

  private void construirEmail() {
    String assunto = "Você conhece a Radiofix?";
    String corpo = "A Radiofix fornece soluções completas em software para emissoras de rádio. Desde aplicativos móveis para iPhone, iPad e Android a sistemas de automação e gerenciamento.\n\nRadiofix Sistemas\nwww.radiofix.example\ncontato@radiofix.example\n(00) 0000-0000\n";
    // The recipient is passed as null, so the user chooses who receives the recommendation.
    Intent intent = Utilities.getEmailIntent(null, assunto, corpo);
    
    try {
      // The chooser lets the user pick any mail-capable app; ActivityNotFoundException is caught
      // so the screen stays open and shows a toast.
      startActivity(Intent.createChooser(intent, "Indique a Radiofix"));
    } catch (ActivityNotFoundException ex) {
      Toast.makeText(SobreActivity.this, "Nenhuma conta de e-mail configurada.", Toast.LENGTH_SHORT).show();          
    }
    
  }

  private void conectarViews() {
    findViewById(R.id.site_cadena).setOnClickListener(this);
    findViewById(R.id.telefone_cadena).setOnClickListener(this);
    findViewById(R.id.indique).setOnClickListener(this);				
    
    try {
      // The version name comes from the package manager for this app's own package, with no extra
      // flags.
      PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
      String versionName = info.versionName;
      String versao = "Versão " + versionName;
      
      TextView appVersion = findViewById(R.id.app_version);
      appVersion.setText(versao);
      
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

}
