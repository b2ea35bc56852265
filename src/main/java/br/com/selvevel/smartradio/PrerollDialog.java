/*
 * Shows a full-screen preroll image for the selected station before the radio screen. The
 * constructor sets the layout, wires the views and starts the image download, but show() is only
 * called from the download success callback, so a failed download never displays the dialog. After
 * prerollMinimumTime seconds the dialog either closes itself or enables its close button,
 * depending on prerollCloseAutomatically. Tapping the image reports the click to the monetization
 * service and then opens prerollUrl. All settings are read from
 * BaseApplication.emissoraSelecionada, and dismiss records the appearance and notifies the
 * PrerollListener.
 */
package br.com.selvevel.smartradio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import br.com.selvevel.smartradio.api.APIServiceBuilder;

import com.squareup.picasso.Picasso;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class PrerollDialog extends Dialog {
  private Context mContext;
  private ImageView prerollImageView;
  private ImageButton prerollCloseButton;
  private PrerollListener mListener;

  public PrerollDialog(Context context, final PrerollDialog.PrerollListener listener) {
    super(context, android.R.style.Theme_Black_NoTitleBar);
    mContext = context;
    mListener = listener;
    // The layout must be set before configurarViews, whose findViewById calls depend on it.
    setContentView(R.layout.preroll_dialog);
    
    configurarViews();
    downloadImage(context);
  }

  private void configurarViews() {
    prerollCloseButton = findViewById(R.id.preroll_closebutton);
    prerollCloseButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // When an audio preroll is playing, closing also hands the service over to the live
        // stream.
        if (BaseApplication.emissoraSelecionada.shouldPlayAudioPreroll()) {
          stopPrerollAudioAndPlayStreaming();
        }
        
        dismiss();
      }
    });
    
    // Kept disabled until the minimum display time has passed.
    prerollCloseButton.setEnabled(false);

    prerollImageView = findViewById(R.id.preroll_imageview);
    prerollImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With no link configured, tapping the image does nothing.
        if (Utilities.isNullOrEmpty(BaseApplication.emissoraSelecionada.prerollUrl))
        { return; }

        openUrl();
      }
    });
    
  }

  private void openUrl() {
    String userToken = PreferenceManager.getDefaultSharedPreferences(mContext).getString("userToken", "");

    String prerollId = BaseApplication.emissoraSelecionada.prerollId;
    
    MonetizationService service = APIServiceBuilder.createService(MonetizationService.class);

    Call<ResponseBody> call = service.getMonetizationUrl(prerollId, userToken);

    call.enqueue(new retrofit2.Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // The link opens on any HTTP response, whatever its status, and the dialog then closes; on
        // a network failure the dialog stays open and nothing opens.
        Intent i = new Intent(Intent.ACTION_VIEW, Utilities.getUriFromString(BaseApplication.emissoraSelecionada.prerollUrl));
        mContext.startActivity(i);

        dismiss();
        
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {

      }
    });


  }

  private void stopPrerollAudioAndPlayStreaming() {
    Intent i;
    i = new Intent(MusicService.actionTogglePlayback);
    Utilities.iniciarServico(mContext, i);
    
    // prerollPlayed is set between the two intents, before actionPlay is sent to the service.
    BaseApplication.emissoraSelecionada.prerollPlayed = true;
    
    i = new Intent(MusicService.actionPlay);
    Utilities.iniciarServico(mContext, i);    
  }
  
  private void downloadImage(Context context) {
    
    com.squareup.picasso.Callback downloadCallback = new com.squareup.picasso.Callback() {
      @Override
      public void onSuccess() {
        // After the minimum display time, either close the dialog or allow the user to close it
        Handler handler = new Handler(Looper.getMainLooper()) {
          @Override
          public void handleMessage(Message inputMessage) {
            super.handleMessage(inputMessage);

            if (BaseApplication.emissoraSelecionada.prerollCloseAutomatically) {
              dismiss();

            } else {
              prerollCloseButton.setEnabled(true);

            }
          }
        };

        // The dialog only becomes visible once the image has loaded.
        show();

        // The setting is in seconds, so 5 becomes a 5000 ms delay; the message carries no data
        // because handleMessage ignores it.
        int delay = BaseApplication.emissoraSelecionada.prerollMinimumTime * 1000;
        handler.sendMessageDelayed(new Message(), delay);
      }

      @Override
      public void onError() {

      }
    };
    
    Picasso.with(context).load(BaseApplication.emissoraSelecionada.prerollImage).into(prerollImageView, downloadCallback);

  }

  /**
   * Called after every dismiss, so the caller can continue once the preroll is gone.
   */
  public interface PrerollListener {
    public void onPrerollDismissed();
  }

  /**
   * Every way of closing the dialog marks prerollAppeared, including the automatic close and the
   * close after opening the link, and tells the listener, when there is one.
   */
  @Override
  public void dismiss() {
    BaseApplication.emissoraSelecionada.prerollAppeared = true;

    super.dismiss();
    if (mListener != null) mListener.onPrerollDismissed();
  }

}
