/*
 * Loads news into the news container and, in remote mode, executes an order list fetched from the
 * control script. Both modes run a chain of TimerTasks on one Timer, and each task schedules its
 * successor with a delay that depends on the outcome. In remote mode each task either fetches new
 * orders, when instructions is empty, or executes one instruction line. A ServerThread accepts
 * short commands on port 3143 and can restart that chain. The timer tasks and the server thread
 * share timer, instructions and the event manager. The scheduler start/stop, news-show requests
 * and status messages all go out as events.
 */
package infoscreen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class NetworkInterface implements InternalProgramEventListener {

	/*
	 * Diese Klasse empfängt/bearbeitet Newsfeeds und stellt sie für den
	 * NewsContainer bereit. Ausserdem wertet sie Befehle aus, die vom
	 * Kontrollscript übermittelt werden.
	 * 
	 * Sie startet einen Thread, der auf eingehende Befehle und Nachrichten
	 * lauscht.
	 */

	private Timer timer;

	/**
	 * Only created and started in remote mode.
	 */
	private ServerThread server;

	private NetworkUtils networkUtils;

	private NewsContainer newsContainer;

	private InternalProgramEventManager eventManager;

	/**
	 * Lines of the last order fetch; after a valid fetch it is the same Vector object as
	 * instructions, so removing a line from one removes it from both.
	 */
	private Vector orderData;

	/**
	 * Holds the epoch, Date(0), until the first completed news update; its value is reported in
	 * the data monitor.
	 */
	private Date lastNewsUpdate;

	// VECTOR für die Instruktionen.

	private Vector instructions;

	// Konstruktor
	public NetworkInterface(NewsContainer nC, InternalProgramEventManager pM) {

		this.eventManager = pM;
		this.newsContainer = nC;

		// Event-Manager anmelden
		eventManager.register(this);

		networkUtils = new NetworkUtils(eventManager);

		orderData = new Vector(1);

		lastNewsUpdate = new Date(0);

		// A single Timer thread runs every task of the chosen mode in sequence, and each task
		// keeps the chain alive by scheduling the next one.
		timer = new Timer();

		// Ist dieser Infoscreen remote oder standalone?

		if (eventManager.getModus().equals("remote")) {

			// REMOTE SYSTEM
			instructions = new Vector();
			server = new ServerThread(this, "InfoscreenServerThread");
			server.start();

			timer.schedule(new RemoteNetworkTask(this), 10);

		} else {

			// STANDALONE SYSTEM
			timer.schedule(new StandaloneNetworkTask(this), 10);

		}

	}

	public void internalProgramEventHappend(InternalProgramEvent ipe) {

		String event = ipe.getName();

		// Replies within the same synchronous event round, so the GUI appends this text while its
		// own request is still running.
		if (event.equals("dataInfoUpdateRequest")) {
			eventManager
			.dataInfoUpdate("NETWORKINTERFACE: \nLetzte Aktualisierung des Newsbestandes: "
					+ lastNewsUpdate.toGMTString());
		}

	}

	/**
	 * Each run either fetches a new order list or executes exactly one instruction, then schedules
	 * a new task.
	 */
	static class RemoteNetworkTask extends TimerTask {

		final NetworkInterface owner;

		RemoteNetworkTask(NetworkInterface owner) {
			this.owner = owner;
		}

		public void run() {

			// With base B and screen name S this gives B/infoscreenCom.php?screenname=S; the event
			// manager has already removed one trailing slash from the base.
			String URI = owner.eventManager.getUrl() + "/infoscreenCom.php"
			+ "?screenname="
			+ owner.eventManager.getInfoscreenName();

			if (owner.instructions.size() == 0) {

				// ## Die Instruktionen müssen noch geladen werden ##
				owner.eventManager
				.infoMeldung("Lade Befehle vom InfoscreenControlCenter ");

				// Lade Order vom Control-Script
				owner.orderData = owner.networkUtils.getWWWpage(URI
						+ "&action=getOrder");
				// An empty result is treated as no connection and leads to a retry after 30 s.
				if (owner.orderData.size() > 0) { // Hat der Zugriff
					// geklappt?

					// Infoscreen hat Daten vom Control-Script empfangen /
					// uRl scheint zu funktionieren.

					owner.eventManager
					.infoMeldung("Verbindung OK. Befehle werden verarbeitet.");

					// A valid answer starts with the header line "Infoscreen Befehle:", which is
					// removed before the rest becomes the instruction list.
					if (((String) owner.orderData.get(0))
							.equals("Infoscreen Befehle:")) {

						// Ersten String entfernen.
						owner.orderData.removeElementAt(0);

						// Befehl wurde empfangen

						// Befehl enthält vmtl. mehrere Elemente(Zeilen)

						// Instructions in die globale Variable schreiben
						owner.instructions = owner.orderData;

						// Danach den Befehle-Executer-Task starten ...
						owner.timer
						.schedule(new RemoteNetworkTask(owner), 1000);

					} else {

						// Shows the second line when there is one, otherwise the first, and
						// retries the whole fetch after 2 minutes.
						owner.eventManager
						.fehlerMeldung("FEHLER in Daten vom PHP-Script : "
								+ owner.orderData.get(owner.orderData.size() > 1 ? 1 : 0));

						// 2 Min warten später noch starten ...
						owner.timer.schedule(new RemoteNetworkTask(owner),
								1000 * 60 * 2);

					}

				} else {

					owner.eventManager
					.infoMeldung("Keine Verbindung. Erneuter Versuch in 30 Sekunden.");

					// 30 Sek. warten ...
					owner.timer.schedule(new RemoteNetworkTask(owner),
							1000 * 30);
				}

			} else {

				String instructionLine = (String) owner.instructions
				.get(0);
				// Die aktuelle Zeile entfernen
				owner.instructions.removeElementAt(0);

				// Fields are separated by the literal text XXtrennerXX, so
				// "KANAL_PARAMETERXXtrennerXXsportXXtrennerXX3XXtrennerXX7" gives four fields; a
				// command with the wrong field count falls through to the unknown-line branch.
				String[] parameter = instructionLine.split("XXtrennerXX");

				if (parameter != null && parameter[0] != null) {

					String FKT = parameter[0];

					System.out.println("BEFEHL: '" + FKT + "'");

					// ### Befehl AUSWERETEN
					if (FKT.equals("WARTE")) {

						// With more than one news item the next task waits 15 minutes; with zero
						// or one it waits only 2 minutes.
						if (owner.newsContainer.getNumberOfNewsObjects() > 1) {
							owner.eventManager.infoMeldung("Befehl: Warte 15 Minuten");
							owner.timer.schedule(new RemoteNetworkTask(owner),
									1000 * 60 * 15);

						} else {

							owner.eventManager.infoMeldung("Befehl: Warte 2 Minuten");
							// 2 Min warten ...
							owner.timer.schedule(new RemoteNetworkTask(owner),
									1000 * 60 * 2);

						}
					} else if (FKT.equals("REGISTRATIONINFO")) {

						// The control script knows this screen but asks for it to be assigned to a
						// group; the chain continues after 2 minutes.
						owner.eventManager
						.infoMeldung("OK. Der Infoscreen hat sich beim Kontroll-Script registriert. Er muss jetzt unter '"
								+ owner.eventManager.getUrl()
								+ "' einer Gruppe zugeordnet werden.");
						// 2 Min warten ...
						owner.timer.schedule(new RemoteNetworkTask(owner),
								1000 * 60 * 2);

					} else if (FKT.equals("LADE_ALLE_DATEIEN_UEBER_KONTROLSCRIPT")) {

						// Proxy mode makes later LADE_KANAL lines fetch their feed through the
						// control script's getFile action instead of directly.
						owner.eventManager.setProxyMode(true);
						// Sofort nach der Prozedur ...
						owner.timer.schedule(new RemoteNetworkTask(owner), 100);


					} else if (FKT.equals("LADE_ALLE_DATEIEN_DIREKT_AUS_DEM_NETZ")) {

						owner.eventManager.setProxyMode(false);
						// Sofort nach der Prozedur ...
						owner.timer.schedule(new RemoteNetworkTask(owner), 100);

					} else if (FKT.equals("TEST_PROXY")) {

						Vector dats = owner.networkUtils.getWWWpage(URI +
								"&action=getFile&url=" + owner.eventManager.getUrl() 
								+ "/proxytest.txt" );

						// The test passes only when the first returned line is exactly "OK", and
						// an empty result fails it. The line has already been taken off
						// instructions, so after the 5 s pause the chain moves on to the next
						// instruction instead of repeating the test.
						if (dats.size() == 0 || !((String) dats.get(0)).equals("OK")) {

							owner.eventManager.infoMeldung("Bitte überprüfen Sie die Proxyeinstellungen für diesen Screen im Control-Script.");  

							// DATEN AUSGEBEN
							Enumeration e = dats.elements();
							while ( e.hasMoreElements() ) {
								System.out.println( e.nextElement() ); 
							}

							// 5 Sek warten
							owner.timer.schedule(new RemoteNetworkTask(owner),
									1000 * 5);
							
							return;
							
						}else{
							
							System.out.println("Proxytest: ERFOLGREICH!");
							// Sofort nach der Prozedur ...
							owner.timer.schedule(new RemoteNetworkTask(owner), 100);
							
						}

					} else if (FKT.equals("NEWSDATAUPDATE_START")) {

						// Opens the bracket that NEWSDATAUPDATE_ENDE closes: the scheduler stops
						// and every stored item is marked dirty before the order's channel lines
						// run.
						owner.eventManager.stopSheduler();

						owner.eventManager.infoMeldung("Empfange neue NewsDaten.");
						owner.newsContainer.setAllDirty();

						// Sofort nach der Prozedur ...
						owner.timer.schedule(new RemoteNetworkTask(owner), 500);

					} else if (FKT.equals("SHOW_IMPRESSUM") && parameter.length >= 4) {

						String IName = parameter[1];

						String IAddress = parameter[2];

						String IPost = parameter[3];

						System.out.println(IName + "/" + IAddress + "/" + IPost);

						owner.newsContainer.createImpressum(IName, IAddress,
								IPost);

						owner.timer.schedule(new RemoteNetworkTask(owner), 200);

					} else if (FKT.equals("KANAL_PARAMETER") && parameter.length == 4) {

						String channel_name = parameter[1];
						// Both fields must be decimal integers; a non-numeric field throws
						// NumberFormatException.
						int importance = new Integer(parameter[2]).intValue();
						int daylimit = new Integer(parameter[3]).intValue();
						owner.newsContainer.setFeedImportParameter(
								channel_name, importance, daylimit);
						owner.timer.schedule(new RemoteNetworkTask(owner), 200);

					} else if (FKT.equals("LADE_KANAL") && parameter.length == 2) {

						String channel_url = parameter[1];

						// In proxy mode the feed address is appended unencoded to the control
						// script's getFile request.
						if (owner.eventManager.getProxyMode()) { 
							channel_url = URI + "&action=getFile&url=" + channel_url;
						}

						System.out
						.println("Lade Feed mit der Adresse: '" + channel_url + "'");
						owner.newsContainer.importFeedFromURLString(channel_url);
						owner.timer.schedule(new RemoteNetworkTask(owner), 200);

					} else if (FKT.equals("NEWSDATAUPDATE_ENDE")) {

						// Deletes the items still dirty since NEWSDATAUPDATE_START; the scheduler
						// and news show mode are requested only when at least one item remains.
						owner.newsContainer.deleteAllDirtyNews();

						// Newsupdatezeitpunkt speichern
						owner.lastNewsUpdate = new Date();

						if (owner.newsContainer.getNumberOfNewsObjects() > 0) {

							owner.eventManager.startSheduler();

							// Modus switch Aufruf des GUIObjects
							owner.eventManager.requestNewsShowModus();

						} else {

							owner.eventManager
							.infoMeldung("Keine Nachrichten erhalten.");

						}

						// Nächsten Befehl bzw. neue Befehle nach 5 Sek
						owner.timer.schedule(new RemoteNetworkTask(owner),
								1000 * 5);

					} else {

						// Unknown command names and known commands with the wrong field count are
						// both skipped here.
						System.out
						.println("Hinweis: Befehlszeile unbekannt: "
								+ instructionLine);

						// 1 Sek später nächsten Befehl laden
						owner.timer.schedule(new RemoteNetworkTask(owner),
								1000);

					}

				} else {

					System.out
					.println("Hinweis: Befehlszeile ungültig");
					// 1 Sek später nächsten Befehl laden
					owner.timer.schedule(this, 1000 );

				}

			}

		}
	}

	static class StandaloneNetworkTask extends TimerTask {
		final NetworkInterface owner;

		StandaloneNetworkTask(NetworkInterface owner) {
			this.owner = owner;
		}

		/**
		 * In standalone mode the configured URL is the feed itself. Each run marks everything
		 * dirty, imports the feed and deletes whatever is still dirty. It then starts the
		 * scheduler and requests news show mode whether or not news arrived, and repeats after 15
		 * minutes.
		 */
		public void run() {
			owner.eventManager.infoMeldung("Verbinde mit "
					+ owner.eventManager.getUrl());

			// Laden der Daten ...
			owner.newsContainer.setAllDirty();
			owner.newsContainer
			.importFeedFromURLString(owner.eventManager.getUrl());
			owner.newsContainer.deleteAllDirtyNews();

			owner.eventManager.startSheduler();


			owner.lastNewsUpdate = new Date();

			// Anfordern des NewsShowObjectes durch das GUI
			owner.eventManager.requestNewsShowModus();

			// Keine weiteren Aktivitäten nun für 15 Minuten
			owner.timer.schedule(new StandaloneNetworkTask(owner), 1000 * 60 * 15);

		}
	}

	// Neue Threadklasse fuer den ServerThread

	public static class ServerThread extends Thread {

		final NetworkInterface owner;

		public ServerThread(NetworkInterface owner, String name) {
			super(name);
			this.owner = owner;
		}

		public void run() {

			System.out.println("Der SERVERTHREAD wurde gestartet.");

			ServerSocket server;

			try {
				// The port is fixed; if binding or a later accept fails, the outer catch reports
				// the port message and the thread ends, while the timer chain keeps running.
				server = new ServerSocket(3143);

				Socket client = null;

				while (true) {

					PrintWriter out = null;
					BufferedReader in = null;

					client = server.accept();

					try {

						// Befehle werden nur vom Rechner des Kontrollscripts angenommen
						if (!Arrays.asList(InetAddress.getAllByName(new URL(owner.eventManager.getUrl()).getHost()))
								.contains(client.getInetAddress())) {
							System.out.println("Serverthread Verbindung abgelehnt --- "
									+ client.getRemoteSocketAddress());
							continue;
						}

						/* Initialisieren der Ein- und Ausgabeobjekte */
						out = new PrintWriter(client.getOutputStream(), true);
						in = new BufferedReader(new InputStreamReader(
								client.getInputStream()));

						System.out
						.println("Serverthread Verbindung eingegangen --- "
								+ client.getRemoteSocketAddress());

						// The first line names the command; only "Newsflash" reads two more lines,
						// duration then text, which requestNewsflash joins as duration:text.
						// Unknown commands get no reply before the socket closes.
						String line = in.readLine();

						System.out.println("Empfangen: '" + line + "'");

						// Liveness check: the control script gets a fixed greeting back.
						if ("Hello Infoscreen".equals(line)) {

							// PING PRÜFEN..
							// OK, nun antworten ...

							String ausgabe = "Hi Controlscript :-)";
							out.println(ausgabe);
							System.out.println("Gesendet: '" + ausgabe + "'");

						} else if ("update Channelmix".equals(line)) {

							// ---- ALGORYTHM CHANNELMIX ----
							// Beende den bisherigen Timer, um sofort mit der
							// aktuellen Newsmix-Konfiguration zu arbeiten
						
							owner.timer.cancel();
							// A cancelled Timer cannot be reused, so a new one takes its place;
							// with instructions empty, the first new task fetches a fresh order
							// list.
							owner.timer = new Timer();
							// Noch offene Befehle verwerfen, damit die Befehle sofort neu geladen werden
							owner.instructions.clear();

							owner.timer.schedule(new RemoteNetworkTask(owner), 10);

							// Danach die Bestätigung zurückschicken ...
							String ausgabe = "done";
							out.println(ausgabe);
							System.out.println("Gesendet: '" + ausgabe + "'");

						} else if ("Newsflash".equals(line)) {

							// Eventmanager veranlassen ...
							String DAUER = in.readLine();
							System.out.println("Parameter DAUER: '" + DAUER
									+ "'");
							String TEXT = in.readLine();
							System.out.println("Parameter TEXT: '" + TEXT + "'");

							// Beginne den Newsflash sofort

							owner.eventManager.requestNewsflash(TEXT, DAUER);

							// Danach die Bestätigung zurückschicken ...
							String ausgabe = "done";
							out.println(ausgabe);
							System.out.println("Gesendet: '" + ausgabe + "'");

						} else {
							out.flush();
						}

					} catch (IOException ioe) {
						System.out.println("Serverthread Verbindung abgebrochen --- " + ioe);
					} finally {
						client.close();
					}

					System.out
					.println("Serverthread Verbindung beendet ---");

				}

			} catch (IOException ioe) {
				owner.eventManager
				.fehlerMeldung("@Serverthread : Der Port 3143 scheint besetzt zu sein.");
			}
		}

	}

}
