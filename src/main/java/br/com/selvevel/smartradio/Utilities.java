/*
 * Static helpers shared across the radio app: building intents for dialling, sharing, email, the
 * music service and relaunching, checking connectivity, and looking up per-station resources.
 * Several methods read or write the static state in BaseApplication: the selected station
 * (emissoraSelecionada) and the signed-in listener, which getListenerInfo fills from a profile
 * JSON string. The error dialogs end the whole process when confirmed. formatDate turns a Calendar
 * into a relative or spelled-out label, and createMask returns a TextWatcher that keeps only
 * digits and re-applies a CPF, postal-code or date mask on every edit.
 */
package br.com.selvevel.smartradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Utilities {

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; it places no call. NEW_TASK
     * lets the intent be started from a non-Activity context. The number is inserted unchanged
     * after "tel:".
     */
    public static Intent getLigarTelefoneIntent(String telefone) {
        Intent ligarIntent = new Intent(Intent.ACTION_DIAL);
        ligarIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ligarIntent.setData(Uri.parse(String.format("tel:%s", telefone)));
        return ligarIntent;
    }

    /**
     * True only when an active network exists and reports both connected and available; a null
     * context gives false instead of failing.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable());
    }

    /**
     * The preroll path is chosen only when the station asks for it; otherwise an empty preroll
     * string is passed. When the preroll finishes, the listener marks it as seen, starts the main
     * stream with no preroll and no listener, and calls finish() on VideoPlayer.prerollVideo if it
     * is set.
     */
    public static void startVideoStreaming(final Activity activity) {
        String prerollVideo = "";
        if (BaseApplication.emissoraSelecionada.shouldShowVideoPreroll())
            prerollVideo = BaseApplication.emissoraSelecionada.prerollVideo;
        MediaPlayer.OnCompletionListener onVideoCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                BaseApplication.emissoraSelecionada.prerollVideoAppeared = true;
                VideoPlayer.createVideoIntent(BaseApplication.emissoraSelecionada.urlVideo, "", activity, null);
                if (VideoPlayer.prerollVideo != null) {
                    VideoPlayer.prerollVideo.finish();
                }
            }
        };
        VideoPlayer.createVideoIntent(BaseApplication.emissoraSelecionada.urlVideo, prerollVideo, activity, onVideoCompletionListener);
    }


    /**
     * Returns 0 when no station is selected, and getIdentifier also returns 0 for a name it cannot
     * find. With several stations the station id is appended, so "logo" for station 3 looks up
     * "logo_3"; with one station the plain name is used.
     */
    public static int getResourceIdWithPrefixAndType(Context context, String resourceName, String type) {

        if (BaseApplication.emissoraSelecionada == null) return 0;

        int resourceId;

        if (BaseApplication.multiplasEmissoras())
            resourceId = context.getResources().getIdentifier(resourceName + "_" + BaseApplication.emissoraSelecionada.id, type, context.getPackageName());
        else
            resourceId = context.getResources().getIdentifier(resourceName, type, context.getPackageName());

        return resourceId;
    }

    public static Intent getEmailIntent(String email, String subject, String message) {
        // Reuses the share intent, then overrides its type to message/rfc822 so that email apps
        // handle it. EXTRA_EMAIL takes an array of recipients, hence the one-element array.
        Intent sendIntent = getIntentCompartilhamento(message, subject);
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        return sendIntent;
    }

    public static Intent getIntentCompartilhamento(String message, String subject) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        return sendIntent;
    }

    /**
     * Returns true only when a listener exists and is marked logged. Otherwise it shows the login
     * alert as a side effect, so the context must be able to host a dialog.
     */
    public static Boolean checkListenerLogin(Context context) {
        if (BaseApplication.listener != null && BaseApplication.listener.logged) {
            return true;
        } else {
            showNeedLoginAlert(context);
            return false;
        }
    }

    private static void showNeedLoginAlert(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null listener makes the Cancelar button just close the alert.
        builder.setNeutralButton("Cancelar", null);
        builder.setTitle("Conecte-se para acessar esse recurso");
        builder.show();
    }

    /**
     * Fills the shared BaseApplication.listener, and its address, from the profile at
     * data.attributes; both objects must already exist. A missing "data" throws JSONException,
     * which is only printed, leaving everything unchanged. Each absent attribute is stored as ""
     * through checkProfileInfo, and logged becomes true only when attributes are present.
     */
    public static void getListenerInfo(String jsonProfileStringData) {
        try {
            JSONObject dataObject = new JSONObject(jsonProfileStringData).getJSONObject("data");
            JSONObject attributesObject = dataObject.optJSONObject("attributes");
            if (attributesObject != null) {
                BaseApplication.listener.picture = checkProfileInfo(attributesObject.optString("picture"));
                BaseApplication.listener.name = checkProfileInfo(attributesObject.optString("name"));
                BaseApplication.listener.email = checkProfileInfo(attributesObject.optString("email"));
                BaseApplication.listener.cpf = checkProfileInfo(attributesObject.optString("cpf"));
                BaseApplication.listener.rg = checkProfileInfo(attributesObject.optString("rg"));
                BaseApplication.listener.phone = checkProfileInfo(attributesObject.optString("mobile-number"));
                BaseApplication.listener.birthday = checkProfileInfo(attributesObject.optString("birthdate"));
                JSONObject addressObject = attributesObject.optJSONObject("address");
                // The address is optional; without it the previous address fields stay as they
                // were.
                if (addressObject != null) {
                    BaseApplication.listener.address.postalCode = checkProfileInfo(addressObject.optString("postal-code"));
                    BaseApplication.listener.address.state = checkProfileInfo(addressObject.optString("state"));
                    BaseApplication.listener.address.city = checkProfileInfo(addressObject.optString("city"));
                    BaseApplication.listener.address.neighborhood = checkProfileInfo(addressObject.optString("neighborhood"));
                    BaseApplication.listener.address.street = checkProfileInfo(addressObject.optString("street"));
                    BaseApplication.listener.address.number = checkProfileInfo(addressObject.optString("number"));
                    BaseApplication.listener.address.complement = checkProfileInfo(addressObject.optString("complement"));
                }
                // "male" and "female" map to Portuguese labels and any other non-empty value to
                // "Outro"; an empty or absent gender leaves the previous value in place.
                if (attributesObject.optString("gender").equals("male")) {
                    BaseApplication.listener.gender = "Masculino";
                } else if (attributesObject.optString("gender").equals("female")) {
                    BaseApplication.listener.gender = "Feminino";
                } else if (!attributesObject.optString("gender").equals("")) {
                    BaseApplication.listener.gender = "Outro";
                }
                BaseApplication.listener.logged = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Android's optString returns the text "null" for a JSON null, so that text is treated like a
     * null or empty value and becomes "".
     */
    private static String checkProfileInfo(String info) {
        if (isNullOrEmpty(info) || info.equals("null"))
            info = "";
        return info;
    }

    public static void mostrarAlertDialogErroComunicacao(Context context) {
        mostrarAlertDialogBotaoOK(context, "Erro de comunicação", "Verifique sua conexão e tente novamente.");
    }

    public static void mostrarAlertDialogErroNoServidor(Context context) {
        mostrarAlertDialogBotaoOK(context, "Erro no servidor", "Tente novamente mais tarde.");
    }

    /**
     * Not cancelable, so back or an outside touch cannot close it; pressing OK calls
     * System.exit(0) and ends the process. Both error helpers therefore terminate the app.
     */
    private static void mostrarAlertDialogBotaoOK(Context context, String titulo, String mensagem) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(titulo)
                .setMessage(mensagem)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                });
        alert.setCancelable(false);
        alert.create();
        alert.show();
    }

    /**
     * Copies the given intent so its action and extras are kept, then fixes an explicit target:
     * the MusicService class inside this app's own package.
     */
    public static void iniciarServico(Context context, Intent service) {
        String pkg = context.getPackageName();
        ComponentName cn = new ComponentName(pkg, "br.com.selvevel.smartradio.MusicService");
        Intent intentService = new Intent(service);
        intentService.setComponent(cn);
        context.startService(intentService);
    }

    public static Uri getUriFromString(String url) {
        Uri uri;
        if (!url.contains("http://") && !url.contains("https://"))
            uri = Uri.parse("http://" + url);
        else
            uri = Uri.parse(url);
        return uri;
    }

    public static void reloadLauncherActivity(Context context) {
        Intent intent = new Intent(context, LauncherActivity.class);
        // NEW_TASK is needed because the context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * "HOJE" for the current calendar day, "ONTEM" for the previous one, otherwise "DD DE MONTH |
     * HH:MM" with zero padding. For example, the 5th of March at 14:07 gives "05 DE MARÇO |
     * 14:07". Calendar.MONTH is zero-based, which is why case 0 maps to JANEIRO.
     */
    public static String formatDate(Calendar date) {
        String dateFormatted = "";
        if (publishedToday(date)) {
            dateFormatted = "HOJE";
        } else if (publishedYesterday(date)) {
            dateFormatted = "ONTEM";
        } else {
            String monthString = "";
            switch (date.get(Calendar.MONTH)) {
                case 0:
                    monthString = "JANEIRO";
                    break;
                case 1:
                    monthString = "FEVEREIRO";
                    break;
                case 2:
                    monthString = "MARÇO";
                    break;
                case 3:
                    monthString = "ABRIL";
                    break;
                case 4:
                    monthString = "MAIO";
                    break;
                case 5:
                    monthString = "JUNHO";
                    break;
                case 6:
                    monthString = "JULHO";
                    break;
                case 7:
                    monthString = "AGOSTO";
                    break;
                case 8:
                    monthString = "SETEMBRO";
                    break;
                case 9:
                    monthString = "OUTUBRO";
                    break;
                case 10:
                    monthString = "NOVEMBRO";
                    break;
                case 11:
                    monthString = "DEZEMBRO";
                    break;
            }
            String dayString = (date.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "") + date.get(Calendar.DAY_OF_MONTH);
            String hourString = (date.get(Calendar.HOUR_OF_DAY) < 10 ? "0" : "") + date.get(Calendar.HOUR_OF_DAY);
            String minuteString = (date.get(Calendar.MINUTE) < 10 ? "0" : "") + date.get(Calendar.MINUTE);

            dateFormatted = dayString + " DE " + monthString + " | " + hourString + ":" + minuteString;
        }
        return dateFormatted;
    }

    private static Boolean publishedToday(Calendar publishedDate) {
        // Compares only the year, month and day fields, so any time on the same day matches; "now"
        // uses the default time zone.
        Calendar todayDate = Calendar.getInstance();
        todayDate.setTime(new Date());

        return publishedDate.get(Calendar.YEAR) == todayDate.get(Calendar.YEAR)
                && publishedDate.get(Calendar.MONTH) == todayDate.get(Calendar.MONTH)
                && publishedDate.get(Calendar.DAY_OF_MONTH) == todayDate.get(Calendar.DAY_OF_MONTH);
    }

    private static Boolean publishedYesterday(Calendar publishedDate) {
        Calendar yesterdayDate = Calendar.getInstance();
        yesterdayDate.setTime(new Date());
        // add() carries across month and year, so on the 1st of January "yesterday" becomes the
        // 31st of December of the previous year.
        yesterdayDate.add(Calendar.DAY_OF_MONTH, -1);

        return publishedDate.get(Calendar.YEAR) == yesterdayDate.get(Calendar.YEAR)
                && publishedDate.get(Calendar.MONTH) == yesterdayDate.get(Calendar.MONTH)
                && publishedDate.get(Calendar.DAY_OF_MONTH) == yesterdayDate.get(Calendar.DAY_OF_MONTH);
    }

    public static Boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    public static TextWatcher createMask(final EditText editText, final String type) {
        return new TextWatcher() {
            // Last text this watcher set; onTextChanged skips any change equal to it, so the
            // setText below does not re-enter the reformatting endlessly.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals(current)) {
                    String clean = s.toString().replaceAll("[^\\d]", "");
                    String cleanCurrent = current.replaceAll("[^\\d]", "");

                    // The cursor starts after the last digit, and each separator already reached
                    // by the typed digits then moves it one place further.
                    int sel = clean.length();

                    // Same digits as before means a mask character was deleted: step the cursor back
                    if (clean.equals(cleanCurrent)) sel--;

                    // Advance the cursor past each separator the mask inserts
                    switch (type) {
                        case "cpf":
                            // A CPF separator falls after the 3rd, 6th and 9th digits. Example:
                            // typing a fourth digit gives "1234", so sel goes 4 → 5, placing the
                            // cursor after the 4 in "123.4  .   -  ".
                            for (int i = 3; i <= clean.length() && i < 10; i += 3) sel++;
                            clean = setCpfMask(clean);
                            break;
                        case "postalCode":
                            // The postal-code hyphen follows the 5th digit, so the cursor moves
                            // one place once five digits are typed.
                            if (clean.length() >= 5) sel++;
                            clean = setPostalCodeMask(clean);
                            break;
                        case "date":
                            // The date slashes follow the 2nd and 4th digits, so the cursor moves
                            // at most two places.
                            for (int i = 2; i <= clean.length() && i < 5; i += 2) sel++;
                            clean = setDateMask(clean);
                            break;
                    }

                    current = clean;
                    // An unknown type leaves only the digits, with no separators. setText
                    // re-enters onTextChanged, which stops because the text now equals current.
                    editText.setText(current);

                    // sel can drop below 0 after a deletion on empty text, and can pass the end
                    // when padding is trimmed, so it is clamped to 0 and to the text length.
                    if (sel < 0) sel = 0;
                    editText.setSelection(sel < current.length() ? sel : current.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Fewer than 11 digits are right-padded with spaces so every substring is in range, and digits
     * past the 11th are dropped. The result always has the form ddd.ddd.ddd-dd, with spaces in
     * place of missing digits.
     */
    private static String setCpfMask(String cpf) {
        String clean;

        if (cpf.length() < 11) clean = String.format("%-11s", cpf);
        else clean = String.format(Locale.getDefault(), "%s", cpf.substring(0, 11));

        return String.format(Locale.getDefault(), "%s.%s.%s-%s", clean.substring(0, 3), clean.substring(3, 6), clean.substring(6, 9), clean.substring(9, 11));
    }

    /**
     * Under 8 digits, the text is padded with spaces and not checked. With 8 or more digits, the
     * first 8 are read as DDMMYYYY, and only digits arrive here because the watcher strips
     * everything else. Month is clamped to 1..12, year to the last hundred years up to the current
     * one, and day to the real length of that month. For example, day 30 in February of a non-leap
     * year becomes 28.
     */
    private static String setDateMask(String date) {
        Calendar calendar = Calendar.getInstance();
        String clean;

        if (date.length() < 8) clean = String.format("%-8s", date);
        else {
            int validDay = Integer.parseInt(date.substring(0, 2));
            int month = Integer.parseInt(date.substring(2, 4));
            int year = Integer.parseInt(date.substring(4, 8));

            if (month > 12) month = 12;
            else if (month < 1) month = 1;
            // Day 1 first, so that today's day cannot roll the calendar into the next month.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, month - 1);

            if (year < calendar.get(Calendar.YEAR) - 100) year = calendar.get(Calendar.YEAR) - 100;
            else if (year > calendar.get(Calendar.YEAR)) year = calendar.get(Calendar.YEAR);
            // The year is set before getActualMaximum is read, so leap years give February 29
            // days.
            calendar.set(Calendar.YEAR, year);

            if (validDay > calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
                validDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

            clean = String.format(Locale.getDefault(), "%02d%02d%02d", validDay, month, year);
        }
        return String.format("%s/%s/%s", clean.substring(0, 2), clean.substring(2, 4), clean.substring(4, 8));
    }

    /**
     * Pads to 8 with spaces and drops digits past the 8th; "12345678" becomes "12345-678".
     */
    private static String setPostalCodeMask(String postalCode) {
        if (postalCode.length() < 8) postalCode = String.format("%-8s", postalCode);

        return String.format(Locale.getDefault(), "%s-%s", postalCode.substring(0, 5), postalCode.substring(5, 8));
    }
}
