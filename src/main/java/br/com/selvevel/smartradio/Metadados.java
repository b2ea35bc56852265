/*
 * Keeps the now-playing values in static fields shared by the whole process. preencher overwrites
 * all seven from one metadata object and emptyFields resets them, so callers can read or trim the
 * fields without null checks.
 */
package br.com.selvevel.smartradio;

import org.json.JSONObject;

/**
 * What the station is playing now, as its metadata URL last told. The fields are never null.
 */
public class Metadados {
    public static String locutor = "";
    public static String programa = "";
    public static String proximoPrograma = "";
    public static String artista = "";
    public static String musica = "";
    public static String urlFoto = "";
    public static String urlAlbum = "";

    public static void emptyFields() {
        locutor = programa = proximoPrograma = artista = musica = urlFoto = urlAlbum = "";
    }

    public static boolean noSongInfo() {
        // Whitespace counts as no song: "  " trims to "" and gives true.
        return musica.trim().isEmpty();
    }

    static void preencher(JSONObject json) {
        locutor = texto(json, "announcer");
        programa = texto(json, "program");
        proximoPrograma = texto(json, "next-program");
        artista = texto(json, "artist");
        musica = texto(json, "song");
        urlFoto = texto(json, "announcer-picture-url");
        urlAlbum = texto(json, "album-art-url");
    }

    private static String texto(JSONObject json, String key) {
        // Missing or JSON null keys become ""; other values become their text, so a number 5 reads
        // as "5".
        return json.isNull(key) ? "" : json.optString(key);
    }
}
