/*
 * Program entry: checks the three command-line arguments and creates the components in a fixed
 * order around one shared event manager, reporting each step on the GUI status button.
 */
package infoscreen;

public class Infoscreen {

	// Die Instanzvariablen
	InternalProgramEventManager eventManager;
	NetworkInterface networkInterface;
	NewsContainer newsContainer;
	NewsSheduler newsSheduler;
	NewsRenderer newsRenderer;
	GuiObjects guiObjects;

	public Infoscreen(String screenname, String modus, String url) {

		System.out.println("Instanz angelegt ... START.");

		// EventManager anlegen
		eventManager = new InternalProgramEventManager(screenname, modus, url);

		// GUI anlegen
		guiObjects = new GuiObjects(eventManager);
		// The GUI is built right after the event manager, so every later step can report its
		// progress through printStatus.
		guiObjects.printStatus("Init GUI");

		// -- Zuerst den NewsContainer --
		guiObjects.printStatus("Init NewsContainer");
		newsContainer = new NewsContainer(eventManager);

		// -- Den NewsRenderer --
		guiObjects.printStatus("Init NewsRenderer");
		newsRenderer = new NewsRenderer(guiObjects, eventManager);

		// -- Den Sheduler --
		guiObjects.printStatus("Init NewsSheduler");
		newsSheduler = new NewsSheduler(newsContainer, newsRenderer,
				eventManager);

		// --- Das Netzwerkinterface ---
		guiObjects.printStatus("Init Networkinterface");
		// Created last because its constructor starts timers whose first task, 10 ms later, uses
		// the news container; in remote mode it also starts the server thread.
		networkInterface = new NetworkInterface(newsContainer, eventManager);

	}

	/**
	 * Hauptmethode.
	 */
	public static void main(String[] args) {

		// Anzahl der Parameter ueberpruefen
		if (args.length == 3) {

			// Expects the ID, the mode and the URL in that order, but only the mode is checked; a
			// wrong mode or a wrong count only prints text and creates nothing.
			if (args[1].equals("standalone") || args[1].equals("remote")) {

				System.out.println("Starting Infoscreen ...");
				new Infoscreen(args[0], args[1], args[2]);

			} else {

				// Fehler
				System.out
				.println("Der zweite Parameter kann nur 'standalone' oder 'remote' lauten. nicht:"
						+ args[1]);

			}

		} else {

			System.out
			.println("3 Parameter werden benoetigt: InfoscreenID Modus URL");
			System.out
			.println(" - InfoscreenID: Der eindeutige Name des Infoscreens (ein Wort)");
			System.out.println(" - Modus: Entweder 'standalone' oder 'remote'");
			System.out
			.println(" - URL: Die WWW-Adresse des NewsFeeds oder des Steuerscripts");
		}

	}

}
