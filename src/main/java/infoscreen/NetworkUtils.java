/*
 * Downloads a web page as a list of text lines, with line terminators removed, and sends any
 * failure to the shared event manager as an error message instead of throwing.
 */
package infoscreen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

// Hilfsfunktionen für das Netzwerk

public class NetworkUtils {
    
    private  InternalProgramEventManager eventManager;
    
    /* Constructor */
    public NetworkUtils(InternalProgramEventManager ipem) {
      eventManager = ipem;
    }
    
    /**
     * Returns a Vector with one String per line. After an error it returns the lines read up to
     * that point, which may be none, and never null.
     */
    public Vector getWWWpage(String url) {
      Vector output = new Vector(60,20);
      BufferedReader in = null;
      try {
        URL spiegelURL = new URL(url);
        in = new BufferedReader(new InputStreamReader(spiegelURL.openStream()));
        String s;
        while ((s = in.readLine()) != null) {
          output.add(s);
        }
        return output;
      } catch(MalformedURLException e) {
        eventManager.fehlerMeldung("FEHLER: NetworkUtil@getWWWpage ::  Die Serveradresse ist fehlerhaft.");
      } catch(IOException e) {
        eventManager.fehlerMeldung("FEHLER: NetworkUtil@getWWWpage ::  Es kann keine Verbindung zum Server aufgebaut werden.");
      } finally {
        // Closing in finally releases the stream on both the success path and the error paths.
        try {
          if (in != null) in.close();
        } catch (IOException e) {}
      }
      return output;
    }

}
