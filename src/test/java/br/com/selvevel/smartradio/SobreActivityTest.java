/*
 * Starts SobreActivity with Robolectric and checks its version label. It then clicks three views
 * in turn and reads the intent each one started: a dial, a web page, and a chooser that wraps an
 * email.
 */
package br.com.selvevel.smartradio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SobreActivityTest {

    @Test
    public void mostraVersaoEIniciaOsTresIntents() {
        SobreActivity activity = Robolectric.setupActivity(SobreActivity.class);
        assertEquals("Versão 1.0", ((TextView) activity.findViewById(R.id.app_version)).getText().toString());

        activity.findViewById(R.id.telefone_cadena).performClick();
        // getNextStartedActivity consumes the intent, so each click's intent must be read before
        // the next click.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:00000000000", intent.getDataString());

        activity.findViewById(R.id.site_cadena).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://radiofix.example", intent.getDataString());

        activity.findViewById(R.id.indique).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        assertEquals("Indique a Radiofix", intent.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the email intent in EXTRA_INTENT, and message/rfc822 limits the
        // choices to email apps.
        Intent email = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("Você conhece a Radiofix?", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
