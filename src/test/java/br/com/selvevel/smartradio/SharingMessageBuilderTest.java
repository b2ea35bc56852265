/*
 * Checks which middle part SharingMessageBuilder.generalMessage chooses for the share text;
 * mensagem fixes the station name and website, so only that part and its punctuation change.
 */
package br.com.selvevel.smartradio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SharingMessageBuilderTest {

    static String mensagem(String artista, String musica, String programa, String locutor) {
        SharingMessageBuilder builder = new SharingMessageBuilder();
        builder.setArtista(artista);
        builder.setMusica(musica);
        builder.setPrograma(programa);
        builder.setLocutor(locutor);
        builder.setNomeEmissora("Rádio X");
        builder.setWebsiteEmissora("radiox.example");
        return builder.generalMessage();
    }

    @Test
    public void musicaProgramaOuExclamacao() {
        // The artist is trimmed, then joined to the song with a comma.
        assertEquals("Curtindo a Rádio X no meu Android: A, B. #curtoradio\nradiox.example", mensagem(" A ", "B", "P", "L"));
        // When artist and song are equal, the program and announcer are used instead.
        assertEquals("Curtindo a Rádio X no meu Android: P com L. #curtoradio\nradiox.example", mensagem("A", "A", "P", "L"));
        // A blank song falls back to the program, and an empty announcer leaves the program alone.
        assertEquals("Curtindo a Rádio X no meu Android: P. #curtoradio\nradiox.example", mensagem("A", " ", "P", ""));
        // With no song and a blank program, the text ends in an exclamation mark.
        assertEquals("Curtindo a Rádio X no meu Android! #curtoradio\nradiox.example", mensagem(null, null, " ", "L"));
    }
}
