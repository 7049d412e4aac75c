/*
 * Drives a whole Infoscreen in standalone mode: each test builds one against a classpath feed or a
 * local socket that never answers, then polls its GuiObjects with warte until the expected panel,
 * slide text or button label appears. folie flattens the components of render_panel into one
 * '|'-separated string, so slide content and slide timing can be compared with plain string
 * checks. klicke presses buttons on the Swing event thread. The timing test depends on the
 * durations that NewsRenderer returns and measures them with wall-clock time.
 */
package infoscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.Date;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Start, Standalone-Feed, Folienschau und Bildschirme: je ein kurzer Test durch Infoscreen und
 * die von ihm verbundenen Klassen.
 */
public class InfoscreenTest {

	/**
	 * Later image addresses are built from this URL by replacing feed.xml with bild.gif, so both
	 * resources must sit in the same classpath folder.
	 */
	static final String FEED = InfoscreenTest.class.getResource("/feed.xml").toString();

	/**
	 * Checks the condition before sleeping, so a condition that is already true returns at once;
	 * otherwise it polls every 20 ms and fails the test once the deadline has passed.
	 */
	static void warte(BooleanSupplier bedingung, long ms) throws InterruptedException {
		long ende = System.currentTimeMillis() + ms;
		while (!bedingung.getAsBoolean()) {
			assertTrue("Zeitüberschreitung", System.currentTimeMillis() < ende);
			Thread.sleep(20);
		}
	}

	// Die Texte der aktuellen Folie: Labels und HTML-Bereich (Umbrüche als Leerzeichen), durch '|' getrennt
	static String folie(GuiObjects gui) {
		String text = "";
		Component[] teile = gui.render_panel.getComponents();
		for (int i = 0; i < teile.length; i++) {
			if (teile[i] instanceof JLabel)
				text += ((JLabel) teile[i]).getText() + "|";
			if (teile[i] instanceof JEditorPane)
				text += ((JEditorPane) teile[i]).getText().replaceAll("\\s+", " ") + "|";
		}
		return text;
	}

	// Ein Klick im Event-Thread, damit kein Mausereignis des Fensters dazwischenkommt
	static void klicke(JButton knopf) throws Exception {
		// invokeAndWait blocks until doClick has run, so assertions right after a click already
		// see the panel it switched to.
		SwingUtilities.invokeAndWait(knopf::doClick);
	}

	@Test
	public void startUndArgumente() throws Exception {
		PrintStream alt = System.out;
		ByteArrayOutputStream ausgabe = new ByteArrayOutputStream();
		// Usage messages go to System.out, which is captured here and restored in finally even if
		// main throws.
		System.setOut(new PrintStream(ausgabe));
		try {
			// One argument produces the parameter-count message, and the unknown mode "lokal" in
			// the next call produces "nicht:lokal".
			Infoscreen.main(new String[] { "test" });
			Infoscreen.main(new String[] { "test", "lokal", "x" });
		} finally {
			System.setOut(alt);
		}
		assertTrue(ausgabe.toString().contains("3 Parameter werden benoetigt"));
		assertTrue(ausgabe.toString().contains("nicht:lokal"));

		// Ein Server, der nie antwortet: der Start bleibt auf dem Statusbildschirm
		ServerSocket stumm = new ServerSocket(0);
		// Port 0 picks a free port; the OS queues the connection, but nothing ever reads it, so
		// the feed import never finishes.
		final GuiObjects gui = new Infoscreen("test", "standalone", "http://localhost:"
				+ stumm.getLocalPort() + "/feed.xml").guiObjects;
		warte(() -> gui.stateWindow.getText().startsWith("Importiere Nachrichten-Feed"), 5000);
		assertTrue(gui.mainFrame.isVisible());
		assertEquals(Toolkit.getDefaultToolkit().getScreenSize(), gui.mainFrame.getSize());
		// The status screen is the only check that the start has not yet moved on to the news
		// show.
		assertSame(gui.modus_status, gui.mainPanel.getComponent(0));
		stumm.close();
	}

	@Test
	public void standaloneFeed() throws Exception {
		final Infoscreen screen = new Infoscreen("test", "standalone", FEED);
		// The news show replaces the status screen only after the import is done, so waiting for
		// it also waits for the feed.
		warte(() -> screen.guiObjects.mainPanel.getComponent(0) == screen.guiObjects.modus_newsshow, 10000);
		assertEquals(2, screen.newsContainer.getNumberOfNewsObjects());

		// Die Nachrichten selbst, aus einem zweiten Container am selben EventManager
		NewsContainer container = new NewsContainer(screen.eventManager);
		container.importFeedFromURLString(FEED);
		Thread.sleep(20);
		NewsObject erste = container.getNextNewsObjekt();
		NewsObject zweite = container.getNextNewsObjekt();
		assertEquals("Erste Nachricht", erste.getHeadline());
		assertEquals("Testkanal", erste.getChannelName());
		assertEquals("redaktion@example.org (Anna)", erste.getAuthor());
		// toGMTString formats in GMT, so the check does not depend on the machine's time zone.
		assertEquals("7 Dec 2026 10:00:00 GMT", new Date(erste.getDate()).toGMTString());
		// The second feed item has no author, so the fallback text is used.
		assertEquals("Autor unbekannt", zweite.getAuthor());
		assertEquals("Text Image Text Image ", NewsObjectTest.typen(erste));
		NewsImage bild = (NewsImage) erste.getNewsComponent(1);
		// The image address is resolved relative to the feed's own location.
		assertEquals(FEED.replace("feed.xml", "bild.gif"), bild.getImage().getDescription());
		// Both images report COMPLETE, so they are already loaded when the news object is handed
		// out.
		assertEquals(MediaTracker.COMPLETE, bild.getImage().getImageLoadStatus());
		assertEquals(MediaTracker.COMPLETE, ((NewsImage) erste.getNewsComponent(3)).getImage()
				.getImageLoadStatus());
	}

	@Test
	public void slideShow() throws Exception {
		final GuiObjects gui = new Infoscreen("test", "standalone",
				InfoscreenTest.class.getResource("/atom.xml").toString()).guiObjects;
		warte(() -> folie(gui).contains("(1/2)"), 10000);
		long ueberschrift = System.currentTimeMillis();
		// The headline slide shows channel, position, author and date as labels, in this order.
		assertTrue(folie(gui).startsWith("Atomkanal|(1/2)|Bernd|7 Dec 2026 10:00:00 GMT|"));
		assertTrue(folie(gui).contains("Atom-Nachricht"));
		warte(() -> folie(gui).contains("(2/2)"), 8000);
		long seite = System.currentTimeMillis();
		assertTrue(folie(gui).contains("Inhalt der Atom-Nachricht."));
		// A slide whose only text is empty is the pause between two news objects.
		warte(() -> folie(gui).equals("|"), 8000);
		long leer = System.currentTimeMillis();
		warte(() -> folie(gui).contains("(1/2)"), 3000);
		// Expected: headline 6000 ms, text page 5000 ms, pause 1000 ms, with 700 ms tolerance for
		// the 20 ms polling and timer jitter.
		assertEquals(6000, seite - ueberschrift, 700);
		assertEquals(5000, leer - seite, 700);
		assertEquals(1000, System.currentTimeMillis() - leer, 700);
	}

	@Test
	public void bildschirme() throws Exception {
		ServerSocket stumm = new ServerSocket(0);
		final GuiObjects gui = new Infoscreen("test", "standalone", "http://localhost:"
				+ stumm.getLocalPort() + "/feed.xml").guiObjects;
		// The state window is a button; a click opens the data monitor even while the import is
		// still hanging.
		klicke(gui.stateWindow);
		assertSame(gui.modus_datainfo, gui.mainPanel.getComponent(0));
		String bericht = gui.dataInfoArea.getText();
		assertTrue(bericht.startsWith("############ DATAMONITOR vom "));
		assertTrue(bericht.contains("NEWSCONTAINER:"));
		// No news has been imported, so the scheduler's timer has not started.
		assertTrue(bericht.contains("NEWSSHEDULER: \nTimer ist inaktiv"));
		assertTrue(bericht.contains("NETWORKINTERFACE: \nLetzte Aktualisierung des Newsbestandes"));
		warte(() -> gui.statusButton.getText().equals("Datamonitor update"), 12000);
		klicke(gui.statusButton);
		// After the wait, the status button leads back to the news show, and changeModeButton
		// switches back to the monitor.
		assertSame(gui.modus_newsshow, gui.mainPanel.getComponent(0));
		klicke(gui.changeModeButton);
		assertSame(gui.modus_datainfo, gui.mainPanel.getComponent(0));
		stumm.close();
	}
}
