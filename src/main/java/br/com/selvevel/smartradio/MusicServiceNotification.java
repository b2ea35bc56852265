/*
 * Builds and posts the ongoing notification that MusicService runs in the foreground with. On
 * Android O and later it first creates a low-importance channel. Its custom view has play/pause
 * and close buttons that send toggle and stop intents back to MusicService, and tapping the body
 * opens MainActivity. The constructor builds and posts at once; update rebuilds the view with a
 * state-dependent icon and re-posts under the same id, and kill cancels it.
 */
package br.com.selvevel.smartradio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

public class MusicServiceNotification extends Notification {

    private final Context mContext;
    private final NotificationManager mNotificationManager;

    /**
     * The one id used by notify, cancel and MusicService's startForeground, so all of them act on
     * the same notification.
     */
    int mNotificationId = 1;
    Notification mNotification;

    public MusicServiceNotification(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        configurarNotificacao();
        post();
    }

    private void post() {
        mNotificationManager.notify(mNotificationId, mNotification);
    }

    private void configurarNotificacao() {
        Notification.Builder notificationBuilder;
        // Android O and later need a channel; IMPORTANCE_LOW keeps it silent, and creating an
        // existing channel again leaves the user's settings for it unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "audio_controller_01";
            CharSequence name = "Controle do Áudio";
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.setDescription("Controlar o áudio do aplicativo em background");
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(false);

            mNotificationManager.createNotificationChannel(channel);

            notificationBuilder = new Notification.Builder(mContext, id);
        } else {
            notificationBuilder = new Notification.Builder(mContext);
        }

        // Needs BaseApplication.emissoraSelecionada to be non-null for the title. Ongoing and
        // non-auto-cancel keep it from being swiped or cleared by a tap.
        notificationBuilder
                .setContentIntent(criarIntentParaNotificacao())
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(BaseApplication.emissoraSelecionada.name)
                .setAutoCancel(false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setTicker("Conectando...")
                .setWhen(0);

        mNotification = notificationBuilder.build();

        adicionarContentView();
    }

    private void adicionarContentView() {
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
                R.layout.notification_contentview);

        // One Intent is reused and setAction changes it in place. Both PendingIntents use request
        // code 0 but differ by action, so they stay separate. The action names must already be set
        // by definirNomesActions.
        Intent intent = new Intent(mContext, MusicService.class);

        PendingIntent pendingIntent;
        pendingIntent = PendingIntent.getService(mContext, 0,
                intent.setAction(MusicService.actionTogglePlayback),
                PendingIntent.FLAG_IMMUTABLE);
        contentView.setOnClickPendingIntent(R.id.notification_button_playpause, pendingIntent);

        pendingIntent = PendingIntent.getService(mContext, 0,
                intent.setAction(MusicService.actionStop),
                PendingIntent.FLAG_IMMUTABLE);
        contentView.setOnClickPendingIntent(R.id.notification_button_close, pendingIntent);

        contentView.setInt(R.id.notification_thumbnail,
                "setImageResource",
                Utilities.getResourceIdWithPrefixAndType(mContext,
                        "ic_notification_logo", "drawable"));

        contentView.setTextViewText(R.id.title, BaseApplication.emissoraSelecionada.name);

        // The view is put on the built Notification's contentView field directly.
        mNotification.contentView = contentView;
    }

    private PendingIntent criarIntentParaNotificacao() {
        Intent contentIntent = new Intent(mContext, MainActivity.class);
        final int requestCode = 0;
        // FLAG_UPDATE_CURRENT keeps a single PendingIntent for request code 0 and updates it in
        // place.
        return PendingIntent.getActivity(mContext, requestCode, contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void kill() {
        mNotificationManager.cancel(mNotificationId);
    }

    /**
     * Fills a new RemoteViews, so the actions of earlier updates do not pile up, and re-posts under
     * the same id. The button shows pause while Playing and play otherwise.
     */
    protected void update(MusicService.State state, String subTitle) {
        adicionarContentView();
        mNotification.contentView.setTextViewText(R.id.title, BaseApplication.emissoraSelecionada.name);

        mNotification.contentView.setInt(R.id.notification_thumbnail,
                "setImageResource",
                Utilities.getResourceIdWithPrefixAndType(mContext,
                        "ic_notification_logo", "drawable"));

        // The caller's subtitle: song title, station slogan or podcast title.
        mNotification.contentView.setTextViewText(R.id.subtitle, subTitle);

        if (state == MusicService.State.Playing) {
            mNotification.contentView.setInt(R.id.notification_button_playpause,
                    "setImageResource",
                    R.drawable.ic_notification_pause);
        } else {
            mNotification.contentView.setInt(R.id.notification_button_playpause,
                    "setImageResource",
                    R.drawable.ic_notification_play);
        }

        post();
    }
}
