/*
 * Builds the text for sharing what the station is playing from values set through the setters.
 * Artist and song, when both are non-blank and differ, are used first, then program with an
 * optional presenter, and otherwise only the station name with an exclamation mark. The hashtag
 * and a new line with the station website are always appended.
 */
package br.com.selvevel.smartradio;

public class SharingMessageBuilder {
  private String artista, musica, programa, locutor, nomeEmissora, websiteEmissora;

  public void setArtista(String artista) {
    this.artista = artista;
  }

  public void setMusica(String musica) {
    this.musica = musica;
  }

  public void setPrograma(String programa) {
    this.programa = programa;
  }

  public void setLocutor(String locutor) {
    this.locutor = locutor;
  }

  public void setNomeEmissora(String nomeEmissora) {
    this.nomeEmissora = nomeEmissora;
  }

  public void setWebsiteEmissora(String websiteEmissora) {
    this.websiteEmissora = websiteEmissora;
  }

  public String generalMessage() {
    Boolean useExclamation = true;

    String basicMessage = String.format("Curtindo a %s no meu Android", nomeEmissora);
    String complementoMensagem = "";

    // Example: nomeEmissora "Rádio X", artista "A", musica "B" gives "Curtindo a Rádio X no meu
    // Android: A, B. #curtoradio" plus the website line; equal artist and song fall through to the
    // program branch.
    if ((artista != null && artista.trim().length() > 0) && (musica != null && musica.trim().length() > 0) && !(artista.equals(musica))) {
      basicMessage = basicMessage +  String.format(": %s, %s.", artista.trim(), musica.trim());
      useExclamation = false;

    } else if (programa != null && programa.trim().length() > 0) {
      basicMessage =  basicMessage + String.format(": %s", programa.trim());

      if (locutor != null && locutor.trim().length() > 0) {
        basicMessage = basicMessage + String.format(" com %s", locutor.trim());
      }

      basicMessage = basicMessage + ".";
      useExclamation = false;
    }

    // Only a message with neither artist and song nor program ends in "!", e.g. "Curtindo a Rádio
    // X no meu Android! #curtoradio".
    if (useExclamation) {
      basicMessage = basicMessage + "!";
    }

    basicMessage = basicMessage + " #curtoradio";
    complementoMensagem = String.format("\n%s", websiteEmissora);

    return basicMessage + complementoMensagem;
  }

}
