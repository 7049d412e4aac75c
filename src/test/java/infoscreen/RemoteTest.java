/*
 * Runs one Infoscreen in remote mode against the ControlScript HTTP server, started as a separate
 * Java process on port 8765 with its output written to target/controlscript.log, so tests can
 * check which files were fetched. @BeforeClass waits until that port accepts, builds the screen
 * and records its event messages; the screen stays up for all tests, and the process is killed
 * afterwards. Methods run in name order: befehle, then befehlsport, then fehlerhafteAntworten.
 * frage builds extra screens against a file: folder to test malformed answers.
 */
package infoscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Modus remote: Befehle vom Kontrollscript-Stand-in (stubs/ControlScript.java, als eigener
 * Prozess mit dem Beispielordner) und der Befehlsport 3143.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RemoteTest {

	static final File LOG = new File("target/controlscript.log");
	static Process kontrollscript;
	static Infoscreen screen;
	static Vector meldungen;

	@BeforeClass
	public static void starte() throws Exception {
		// Given a .java file, the java launcher compiles and runs it in one step; stdout and
		// stderr both go to the log.
		kontrollscript = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/ControlScript.java", "8765", "stubs/controlscript").redirectErrorStream(true)
				.redirectOutput(LOG).start();
		// Connects until the server listens, allowing up to 30 s for it to compile and start.
		InfoscreenTest.warte(() -> {
			try {
				new Socket("localhost", 8765).close();
				return true;
			} catch (IOException e) {
				return false;
			}
		}, 30000);
		screen = new Infoscreen("testscreen", "remote", "http://localhost:8765/");
		meldungen = meldungenVon(screen.eventManager);
	}

	// Schreibt die Meldungen eines EventManagers mit
	static Vector meldungenVon(InternalProgramEventManager eventManager) {
		// Keeps the data of every event, which may arrive from other threads, hence a Vector.
		final Vector meldungen = new Vector();
		eventManager.register(new InternalProgramEventListener() {
			public void internalProgramEventHappend(InternalProgramEvent ipe) {
				meldungen.add(ipe.getData());
			}
		});
		return meldungen;
	}

	@AfterClass
	public static void beende() {
		kontrollscript.destroy();
	}

	static String sende(String befehl) throws IOException {
		Socket socket = new Socket("localhost", 3143);
		// Waits 5 s at most, so a silent port fails the test instead of hanging it; readLine
		// returns null if the screen closes without answering.
		socket.setSoTimeout(5000);
		new PrintWriter(socket.getOutputStream(), true).println(befehl);
		String antwort = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
		socket.close();
		return antwort;
	}

	// Ein zweiter Infoscreen, dessen Kontrollscript (file:) immer diese Antwort gibt; liefert seine Meldungen
	static Vector frage(String antwort) throws IOException {
		File ordner = Files.createTempDirectory("kontrollscript").toFile();
		// The folder holds only infoscreenCom.php, so each request of this screen reads the given
		// answer.
		Files.write(new File(ordner, "infoscreenCom.php").toPath(), antwort.getBytes());
		InternalProgramEventManager eventManager = new InternalProgramEventManager("test", "remote",
				ordner.toURI().toString());
		Vector meldungen = meldungenVon(eventManager);
		// Building the NetworkInterface starts the exchange with the folder; only the recorded
		// messages are kept.
		new NetworkInterface(new NewsContainer(eventManager), eventManager);
		return meldungen;
	}

	@Test
	public void befehle() throws Exception {
		final GuiObjects gui = screen.guiObjects;
		InfoscreenTest.warte(() -> gui.mainPanel.getComponent(0) == gui.modus_newsshow, 20000);
		String news = screen.newsContainer.toString();
		assertTrue(news.contains("ch:Impressum hl:Impressum"));
		assertTrue(news.contains("ch:Beispielkanal hl:Neues vom Kontrollscript"));
		assertFalse(screen.eventManager.getProxyMode());
		String log = new String(Files.readAllBytes(LOG.toPath()));
		String getFile = "screenname=testscreen&action=getFile&url=http://localhost:8765/";
		// Each file was requested through getFile under the screen's name.
		assertTrue(log.contains(getFile + "proxytest.txt -> 3 Bytes"));
		assertTrue(log.contains(getFile + "feed.xml -> "));
		assertTrue(log.contains(getFile + "bild.gif -> "));
	}

	@Test
	public void fehlerhafteAntworten() throws Exception {
		// An answer without the expected header is reported as an error quoting its text.
		final Vector fehler = frage("Wartungsarbeiten\n");
		InfoscreenTest.warte(() -> fehler.contains("FEHLER in Daten vom PHP-Script : Wartungsarbeiten"), 5000);
		// Ein zu kurzes Impressum wird übergangen, der nächste Befehl läuft
		final Vector kurz = frage("Infoscreen Befehle:\nSHOW_IMPRESSUMXXtrennerXXnur Name\nREGISTRATIONINFO\n");
		InfoscreenTest.warte(() -> kurz.toString().contains("OK. Der Infoscreen hat sich beim Kontroll-Script registriert."), 5000);
	}

	@Test
	public void befehlsport() throws Exception {
		assertEquals("Hi Controlscript :-)", sende("Hello Infoscreen"));
		// Ein anderer Rechner als der des Kontrollscripts bekommt keine Antwort
		Socket fremd = new Socket(InetAddress.getByName("127.0.0.1"), 3143, InetAddress.getByName("127.0.0.2"), 0);
		new PrintWriter(fremd.getOutputStream(), true).println("Hello Infoscreen");
		assertNull(new BufferedReader(new InputStreamReader(fremd.getInputStream())).readLine());
		fremd.close();
		// Ein Client, der die Verbindung abbricht, beendet den Befehlsport nicht
		Socket abbruch = new Socket("localhost", 3143);
		// A linger time of 0 makes close reset the connection instead of ending it normally.
		abbruch.setSoLinger(true, 0);
		abbruch.close();
		assertEquals("Hi Controlscript :-)", sende("Hello Infoscreen"));
		// Erst wenn die erste Folie steht, damit der Newsflash nicht mit ihr zusammenfällt
		InfoscreenTest.warte(() -> InfoscreenTest.folie(screen.guiObjects).contains("(1/"), 5000);
		// The command is three lines, keyword, number and text; after "done" the flash is already
		// on the current slide.
		assertEquals("done", sende("Newsflash\n1\nEilmeldung aus dem Test"));
		assertTrue(InfoscreenTest.folie(screen.guiObjects).contains("Eilmeldung aus dem Test"));
		// Cleared first so only messages caused by the update command count.
		meldungen.clear();
		assertEquals("done", sende("update Channelmix"));
		InfoscreenTest.warte(() -> meldungen.contains("Lade Befehle vom InfoscreenControlCenter "), 5000);
	}
}
