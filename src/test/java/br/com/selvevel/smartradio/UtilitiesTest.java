/*
 * Checks how Utilities.formatDate labels a Calendar: "HOJE" for today, "ONTEM" for yesterday, and
 * otherwise the day, the month name in capitals and the time.
 */
package br.com.selvevel.smartradio;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class UtilitiesTest {

    /**
     * With ano 0 the current moment is kept; otherwise that date and time are set first, with a
     * 0-based month. dias days are then subtracted.
     */
    static String data(int dias, int ano, int mes, int dia, int hora, int minuto) {
        Calendar calendar = Calendar.getInstance();
        if (ano > 0) calendar.set(ano, mes, dia, hora, minuto);
        calendar.add(Calendar.DAY_OF_MONTH, -dias);
        return Utilities.formatDate(calendar);
    }

    @Test
    public void formatDateHojeOntemOuDataCompleta() {
        assertEquals("HOJE", data(0, 0, 0, 0, 0, 0));
        assertEquals("ONTEM", data(1, 0, 0, 0, 0, 0));
        // Day and minute are padded to two digits: 5 March at 9:07 gives "05 DE MARÇO | 09:07".
        assertEquals("05 DE MARÇO | 09:07", data(0, 2020, Calendar.MARCH, 5, 9, 7));
        assertEquals("31 DE DEZEMBRO | 23:59", data(0, 2019, Calendar.DECEMBER, 31, 23, 59));
    }
}
