/*
 * Runs the live-radio screen: station background and logo, a play/stop button, an optional video
 * button, a banner, and, when the selected station has metadata, labels for presenter, program,
 * artist and song. Radio playback is driven by intents sent to MusicService through
 * Utilities.iniciarServico. The fragment learns of changes from actionAtualizarUI local
 * broadcasts, which redraw the button and metadata. State is shared through static fields:
 * BaseApplication.emissoraSelecionada for station settings and banner data, Metadados for
 * now-playing text, and MusicService.getState() for playback. configurarViews must run before
 * anything that touches the label fields, because those fields are only assigned when the station
 * has metadata.
 */
package br.com.selvevel.smartradio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.selvevel.smartradio.api.APIServiceBuilder;
import br.com.selvevel.smartradio.posts.PostDetailActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;
import com.loopj.android.image.SmartImageView;
import com.squareup.picasso.Picasso;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class  NoarFragment extends Fragment implements View.OnClickListener {
  
	private static final String ANALYTICS_PLAY_STOP_BUTTON = "Botão Play Stop";

	SmartImageView mLogo;
  LinearLayout mMasterLayout;
  SmartImageView mFotoLocutor;
  
  TextView mLabelLocutor;
  TextView mLabelPrograma;
  TextView mLabelArtista;
  TextView mLabelMusica;
  
  Button mPlayStopButton;
  Button mVideoButton;
  BroadcastReceiver mReceiver;
  /**
   * Set only when the video button interrupts live audio, so onResume restarts the stream when the
   * user comes back, and a stream that was already stopped stays stopped.
   */
  boolean shouldPlayAfterVideo = false;
  View mView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_noar, container, false);
		
		configurarViews();
		Metadados.emptyFields();
    registrarReceiverParaNotificacoesDoServico();
    
    // Opening the screen starts the stream only from the Stopped state; any other state is left as
    // it is.
    if (MusicService.getState() == MusicService.State.Stopped) {
      play();
    }
    
    // Only a service that is already playing gets an immediate redraw here; otherwise the view
    // waits for an actionAtualizarUI broadcast.
    if (MusicService.getState() == MusicService.State.Playing) {
      atualizarUI();
    }
    
    return mView;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    
    if (id == R.id.playstopbutton) {
      // A running podcast player is stopped first, so the podcast and the radio stream do not play
      // together.
      if (PostDetailActivity.podcastIsActive()) {
        PostDetailActivity.podcastPlayer.stop();
      }
      togglePlayback();
      // Reads the state as it is right after the toggle intent is sent; the broadcast from the
      // service redraws the button again once playback actually changes.
      atualizarBotaoPlayStop();
      
    } else if (id == R.id.video_streaming) {
      if (MusicService.getState() == MusicService.State.Playing) {
        shouldPlayAfterVideo = true;
      }
      
      stop();
      Utilities.startVideoStreaming(getActivity());
      
    }
  }

  @Override
  public void onResume() {
    // The flag is cleared before play(), so a later resume does not restart the stream a second
    // time.
    if (shouldPlayAfterVideo) {
      shouldPlayAfterVideo = false;
      play();
    }
    
    super.onResume();
  }
  
  private void stop() {
    Intent i = new Intent(MusicService.actionStop); 
    Utilities.iniciarServico(getActivity(), i);
  }
  
  /**
   * configurarMetadados must come before limparCampos, which writes to the label fields it
   * assigns; configurarBotoes sets mVideoButton, which mostrarBotaoVideo uses later.
   */
  private void configurarViews() {
    configurarFundo();
    configurarLogo();
    configurarBotoes();
    configurarMetadados();
    getBanner();
    limparCampos();
  }
  
  /**
   * A custom banner image takes priority over an AdMob unit. With neither, the container is
   * hidden. With no station selected, or the fragment detached before the answer came, the
   * container stays as getBanner left it (GONE).
   */
  private void configurarBanner() {
    if (BaseApplication.emissoraSelecionada == null || getContext() == null) { return; }
    
    if (!Utilities.isNullOrEmpty(BaseApplication.emissoraSelecionada.bannerImage)) {
      carregarBanner();
    
    } else if (!Utilities.isNullOrEmpty(BaseApplication.emissoraSelecionada.admobBanner)) {
      // The AdMob view fills the banner container and is only added when no custom banner image is
      // set.
      AdView adView = new AdView(requireContext());
      adView.setAdSize(AdSize.BANNER);
      adView.setAdUnitId(BaseApplication.emissoraSelecionada.admobBanner);
      
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
      LinearLayout bannerLayout = mView.findViewById(R.id.banner);
      bannerLayout.addView(adView, layoutParams);

      adView.loadAd(new AdRequest.Builder().build());
      
      bannerLayout.setVisibility(View.VISIBLE);
      
    } else {
      mView.findViewById(R.id.banner).setVisibility(View.GONE);
    }
    
    
  }
  
  private void getBanner() {
    // Hidden until the monetization answer decides which banner, if any, to show.
    mView.findViewById(R.id.banner).setVisibility(View.GONE);
    // With no stored token an empty string is sent.
    String userToken = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("userToken", "");

    MonetizationService service = APIServiceBuilder.createService(MonetizationService.class);
    
    Call<JsonObject> call = service.getMonetization("banner", userToken);
    
    call.enqueue(new Callback<JsonObject>() {
      
      @Override
      public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if (response.isSuccessful() && response.body() != null) {
          JsonObject jsonObject = response.body();
          try {
            // The Gson object is turned into org.json to read data.id and data.attributes; a
            // missing "data" or "attributes" key throws, and the catch leaves the station's
            // earlier banner fields unchanged.
            JSONObject object = new JSONObject(jsonObject.toString());
            JSONObject banner = object.getJSONObject("data");

            JSONObject attributes = banner.getJSONObject("attributes");
            BaseApplication.emissoraSelecionada.bannerId = banner.optString("id");
            BaseApplication.emissoraSelecionada.bannerImage = attributes.optString("image");
            BaseApplication.emissoraSelecionada.bannerUrl = attributes.optString("url");
            
            
          } catch (Exception e) {
            
          }
        }
  
        // Runs on every HTTP response, so an unsuccessful status falls back to whatever banner
        // fields the station already holds.
        configurarBanner();
      }
  
      @Override
      public void onFailure(Call<JsonObject> call, Throwable t) {
        // A network failure takes the same fallback as an unsuccessful response.
        configurarBanner();
      }
    });
  }
  
  private void carregarBanner() {
    if (BaseApplication.emissoraSelecionada == null) { return; }
    
    
    final View banner = mView.findViewById(R.id.banner);
    // The container is made visible before the download; the image view is only added to it when
    // Picasso succeeds, so a failed download leaves the container shown but empty.
    banner.setVisibility(View.VISIBLE);
    final ImageView bannerImageView = new ImageView(getActivity());
  
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    bannerImageView.setLayoutParams(params);
    bannerImageView.setScaleType(ImageView.ScaleType.FIT_END);
  
  
    bannerImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With no target URL the tap is ignored and nothing is reported to the service.
        if (Utilities.isNullOrEmpty(BaseApplication.emissoraSelecionada.bannerUrl))
        { return; }
  
        if (getActivity() == null) { return; }
  
        openUrl();
      }
    });
    
    com.squareup.picasso.Callback downloadCallback = new com.squareup.picasso.Callback() {
      @Override
      public void onSuccess() {
        LinearLayout bannerLayout = mView.findViewById(R.id.banner);
        bannerLayout.addView(bannerImageView);
      }
    
      @Override
      public void onError() {
      
      }
    };
    
    Picasso.with(getActivity()).load(BaseApplication.emissoraSelecionada.bannerImage).into(bannerImageView, downloadCallback);
  }
  
  /**
   * The click is reported to the monetization service first. The browser opens only once the call
   * gets an HTTP response, whatever its status. If the network fails, or the fragment was
   * detached meanwhile, nothing opens.
   */
  private void openUrl() {
    if (BaseApplication.emissoraSelecionada == null) { return; }
  
    String userToken = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("userToken", "");
  
    String bannerId = BaseApplication.emissoraSelecionada.bannerId;
    
    MonetizationService service = APIServiceBuilder.createService(MonetizationService.class);
  
    Call<ResponseBody> call = service.getMonetizationUrl(bannerId, userToken);
  
    call.enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // The response can arrive after the fragment has been detached, when there is no activity
        // to start the browser from.
        if (getActivity() == null) { return; }
        Intent i = new Intent(Intent.ACTION_VIEW, Utilities.getUriFromString(BaseApplication.emissoraSelecionada.bannerUrl));
        getActivity().startActivity(i);
      }
    
      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
      
      }
    });
  
    
  }
  
  private void configurarMetadados() {
    if (BaseApplication.emissoraSelecionada == null) { return; }
    
    // Without metadata the whole block is hidden and the label fields stay null; limparCampos and
    // atualizarMetadados check hasMetadata before touching them.
    if (!BaseApplication.emissoraSelecionada.hasMetadata) {
      View metadadosLayout = mView.findViewById(R.id.metadados_layout);
      metadadosLayout.setVisibility(View.GONE);
      
    } else {
      mFotoLocutor = mView.findViewById(R.id.fotolocutor);
      
      mLabelLocutor = mView.findViewById(R.id.label_locutor);
      // The selected state is what lets a marquee-ellipsized TextView scroll its text.
      mLabelLocutor.setSelected(true);
      
      mLabelPrograma = mView.findViewById(R.id.label_programa);
      mLabelPrograma.setSelected(true);
      
      mLabelArtista = mView.findViewById(R.id.label_artista);
      mLabelArtista.setSelected(true);
      
      mLabelMusica = mView.findViewById(R.id.label_musica);
      mLabelMusica.setSelected(true);
    }
  }
  
  private void configurarLogo() {
    mLogo = mView.findViewById(R.id.logo);
    
    // The default "logo" drawable is set before the station check, so it appears even when no
    // station is selected.
    mLogo.setImageResource(Utilities.getResourceIdWithPrefixAndType(getActivity(), "logo", "drawable"));
    if (BaseApplication.emissoraSelecionada == null) { return; }
    
    if (!BaseApplication.emissoraSelecionada.hasMetadata) {
      // Without metadata the logo takes over the space of the hidden metadata block.
      configurarDimensoesLogoBasico();
    }
  }
  
  private void configurarDimensoesLogoBasico() {
    configurarAlturaLogoBasico();
    configurarLarguraLogoBasico();
    configurarPesoLogoBasico();
  }
  
  private void configurarAlturaLogoBasico() {
    mLogo.getLayoutParams().height = (int)getResources().getDimension(R.dimen.logo_height_basico);
  }
  
  private void configurarLarguraLogoBasico() {
    mLogo.getLayoutParams().width = (int)getResources().getDimension(R.dimen.logo_width_basico);
  }
  
  private void configurarPesoLogoBasico() {
    // Height 0 plus a weight lets the parent LinearLayout size this row; the weight is the sum of
    // both rows, e.g. 2 and 3 give 5, so the logo row claims the metadata block's share too.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,
        getResources().getInteger(R.integer.logo_weight) +
        getResources().getInteger(R.integer.metadados_layout_weight)
    );
    
    // Requires the logo's direct parent to be a RelativeLayout inside a LinearLayout.
    RelativeLayout pai = (RelativeLayout)mLogo.getParent();
    pai.setLayoutParams(layoutParams);
  }
  
  private void configurarFundo() {
    mMasterLayout = mView.findViewById(R.id.masterLayout);
    mMasterLayout.setBackgroundResource(Utilities.getResourceIdWithPrefixAndType(getActivity(), "fundo", "drawable"));
  }

  private void configurarBotoes() {
    mVideoButton = mView.findViewById(R.id.video_streaming);
    mVideoButton.setOnClickListener(this);

    mPlayStopButton = mView.findViewById(R.id.playstopbutton);
    mPlayStopButton.setOnClickListener(this);
    atualizarBotaoPlayStop();
  }
  
  public void limparCampos() {
    if (BaseApplication.emissoraSelecionada == null) { return; }
    
    // The label fields exist only for stations with metadata.
    if (BaseApplication.emissoraSelecionada.hasMetadata) {
      mFotoLocutor.setImageBitmap(null);
      mLabelLocutor.setText("");
      mLabelPrograma.setText("");
      mLabelArtista.setText("");
      mLabelMusica.setText("");
    }
  }
  
  /** Without metadata there are no labels to show the warning in. */
  private void mostrarAvisoConexaoRequerida() {
    limparCampos();
    // mLabelMusica is null when no station is selected or the station has no metadata.
    if (mLabelMusica == null) { return; }
    mLabelMusica.setText(R.string.verifique_conexao_internet);
    mLabelArtista.setText(R.string.erro_rede);
  }

  private void play() {
    // With no activity or no network the service is not contacted, and the warning is shown
    // instead.
    if (getActivity() == null || !Utilities.isNetworkAvailable(getActivity())) {
      mostrarAvisoConexaoRequerida();
    
    } else {
      Intent i = new Intent(MusicService.actionPlay);
      Utilities.iniciarServico(getActivity(), i);
    }
  }

  private void atualizarUI() {
    // Skipped while the fragment has no view; the video button check below still runs.
    if (getView() != null) {
      atualizarBotaoPlayStop();
      atualizarMetadados();
	  }
    
    if (BaseApplication.emissoraSelecionada == null) { return; }
    
    // The video button is only ever made visible here, never hidden again.
    if (!Utilities.isNullOrEmpty(BaseApplication.emissoraSelecionada.urlVideo)) {
      mostrarBotaoVideo();
    }
  }

  private void mostrarBotaoVideo() {
    mVideoButton.setVisibility(View.VISIBLE);
  }

  private void atualizarBotaoPlayStop() {
    if (BaseApplication.emissoraSelecionada == null) { return; }
    
    if (BaseApplication.emissoraSelecionada.corBotaoPlayStop == null) {
      // The default colour is also written back to the station, so later calls find it set.
      BaseApplication.emissoraSelecionada.corBotaoPlayStop = "branco";
    }
    
    Activity activity = getActivity();
    Resources resources = activity.getResources();
    String currentCor = BaseApplication.emissoraSelecionada.corBotaoPlayStop;
    String packageName = activity.getPackageName();

    if (MusicService.getState() == MusicService.State.Playing) {
      // The drawable is found by name, e.g. "pause_branco" or "play_branco"; getIdentifier returns
      // 0 for an unknown name, and a background resource of 0 clears the background.
      mPlayStopButton.setBackgroundResource(resources.getIdentifier("pause_" + currentCor, "drawable", packageName));
    } else {
      mPlayStopButton.setBackgroundResource(resources.getIdentifier("play_" + currentCor, "drawable", packageName));
    }
  }

  protected void atualizarMetadados() {
    if (BaseApplication.emissoraSelecionada == null) { return; }
    if (BaseApplication.emissoraSelecionada.hasMetadata) {
      mFotoLocutor.setImageUrl(Metadados.urlFoto);
      mLabelLocutor.setText(Metadados.locutor);
      mLabelPrograma.setText(Metadados.programa);
      // The next program takes the artist and song slots only when both are empty, e.g. artista ""
      // and musica "" with proximoPrograma "Jornal" shows "Próximo Programa" over "Jornal".
      if (Metadados.proximoPrograma.length() > 0 && musicaEArtistaVazios()) {
        mLabelArtista.setText("Próximo Programa");
        mLabelMusica.setText(Metadados.proximoPrograma);    

      } else {
        mLabelArtista.setText(Metadados.artista);
        mLabelMusica.setText(Metadados.musica);        
      }
      
      // Album art replaces the logo; an empty URL puts the default logo drawable back.
      if (Metadados.urlAlbum.length() > 0) {
        mLogo.setImageUrl(Metadados.urlAlbum);
        
      } else {
        mLogo.setImageResource(Utilities.getResourceIdWithPrefixAndType(getActivity(), "logo", "drawable"));
      }
    }
  }
  
  private Boolean musicaEArtistaVazios() {
    return Metadados.artista.length() <= 0 && Metadados.musica.length() <= 0;     
  }
  
  /**
   * LocalBroadcastManager keeps these notifications inside the app process. Each actionAtualizarUI
   * triggers a full atualizarUI. The receiver lives as long as the view: onDestroyView
   * unregisters it.
   */
  private void registrarReceiverParaNotificacoesDoServico() {
	  LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
	  IntentFilter filter = new IntentFilter();
	  filter.addAction(MusicService.actionAtualizarUI);
    
	  broadcastManager.registerReceiver(mReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(MusicService.actionAtualizarUI)) {
          atualizarUI();
        }
		  }
	  }, filter);
  }

  @Override
  public void onDestroyView() {
    LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mReceiver);
    super.onDestroyView();
  }

  private void togglePlayback() {
    Intent i = new Intent(MusicService.actionTogglePlayback);
    Utilities.iniciarServico(getActivity(), i);
  }

}
