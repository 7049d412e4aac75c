/*
 * Builds a borderless full-screen window and swaps its content among three prepared panels:
 * status, data monitor and news show. The field modus records which panel is showing. All three
 * buttons share one listener, which picks the next mode from modus alone. The class also listens
 * to the event manager. Info and error texts go to printStatus, data monitor replies are appended
 * to the text area, and a news-show request only takes effect from status mode. While the data
 * monitor is showing, a chain of MonitorTask runs on dataMonitorTimer and refreshes it every 10
 * seconds.
 */
package infoscreen;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JWindow;

public class GuiObjects implements ActionListener, InternalProgramEventListener {

	private InternalProgramEventManager eventManager;

	/**
	 * Runs the MonitorTask chain; each entry into data info mode cancels it and replaces it with a
	 * new Timer.
	 */
	private Timer dataMonitorTimer;

	JWindow mainFrame;
	JPanel mainPanel;

	// Elements for Modus_Status
	JPanel modus_status;
	JButton stateWindow;

	// Elements for Modus_Datainfo
	JPanel modus_datainfo;
	JTextArea dataInfoArea;
	JButton statusButton;

	// Elements for Modus_Newsshow
	JPanel modus_newsshow;
	JPanel render_panel; // Enthält das aktuelle Render-Panel
	JButton changeModeButton;

	// Aktueller Modus
	private String modus;

	public GuiObjects(InternalProgramEventManager pm) {

		// EventManager angeben
		this.eventManager = pm;
		eventManager.register(this);

		// #### Erstelle Hauptfenster und Hauptpanel ####

		mainFrame = new JWindow();

		mainFrame.setVisible(true);
		mainFrame.show();

		mainPanel = (JPanel) mainFrame.getContentPane();
		mainPanel.setForeground(new Color(0, 0, 0, 50));

		// #### Erstelle Modus_Status ####

		modus_status = new JPanel();

		stateWindow = new JButton("Init");
		// On a 1920x1080 screen the button becomes 1910x1070, nearly filling the status panel.
		stateWindow.setPreferredSize(new Dimension(getScreenWidth() - 10,
				getScreenHeight() - 10));
		stateWindow.addActionListener(this);
		modus_status.add(stateWindow);

		modus_status.setPreferredSize(new Dimension(getScreenWidth(),
				getScreenHeight()));

		// #### Erstelle Modus_Newsshow ####
		// Das Render-Panel wird im Verlauf der Programmlaufzeit durch andere
		// Renderer ersetzt
		modus_newsshow = new JPanel();
		modus_newsshow.setOpaque(true);
		modus_newsshow.setBackground(Color.black);
		modus_newsshow.setForeground(new Color(0, 0, 0, 50));

		// Dieses Panel enthält den NewsShow-Renderer
		render_panel = new JPanel();
		render_panel
		.add(new JButton("... warte auf Daten vom NewsRenderer ..."));
		// Two pixels narrower and 12 shorter than the screen, which leaves room for the 4-pixel
		// bar below; setNewsShowPanel gives each replacement panel the same size.
		render_panel.setPreferredSize(new Dimension(getScreenWidth() - 2,
				getScreenHeight() - 12));

		// Schwarzer Balken
		changeModeButton = new JButton("");
		changeModeButton.setOpaque(true);
		changeModeButton.setBackground(Color.black);
		changeModeButton.setForeground(Color.black);
		changeModeButton.addActionListener(this);
		changeModeButton.setPreferredSize(new Dimension(getScreenWidth() - 2,
				4));

		// This panel keeps JPanel's default FlowLayout, so the children are placed in the order
		// they are added: render panel first, then the bar.
		modus_newsshow.add(render_panel, BorderLayout.PAGE_START);
		modus_newsshow.add(changeModeButton, BorderLayout.PAGE_START);

		modus_newsshow.setPreferredSize(new Dimension(getScreenWidth(),
				getScreenHeight()));

		// ##### Erstelle Modus_Datainfo ####

		modus_datainfo = new JPanel();

		dataInfoArea = new JTextArea("dataInfoArea");
		dataInfoArea.setLineWrap(true);
		// 95 % of the height, e.g. 1026 of 1080 pixels, leaves space for the status button
		// beneath.
		dataInfoArea.setPreferredSize(new Dimension(getScreenWidth() - 10,
				(int) (getScreenHeight() * 0.95)));

		statusButton = new JButton("Press to change back.");
		statusButton.addActionListener(this);

		modus_datainfo.add(dataInfoArea, BorderLayout.PAGE_START);
		modus_datainfo.add(statusButton, BorderLayout.PAGE_END);
		modus_datainfo.setPreferredSize(new Dimension(getScreenWidth(),
				getScreenHeight()));

		dataMonitorTimer = new Timer();

		// The window starts in status mode, so the progress texts sent through printStatus during
		// start-up are visible.
		setSatusMode();

		// ### Mauszeiger setzen und in die linke obere Ecke verschieben

		try {

			// Set a crosshair cursor
			mainPanel.getTopLevelAncestor().setCursor(
					Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

			// Move the cursor to the top left corner of the primary screen, on
			// systems where this is possible
			Robot r = new Robot();
			// Creating a Robot can throw, for example AWTException or SecurityException; any
			// exception here only produces an info message and the window stays up.
			r.mouseMove(0, 0);

		} catch (Exception e) {

			eventManager
			.infoMeldung("FEHLER GuiObjects@Konstruktor: Der Mauszeiger konnte nicht verschoben werden.");

		}

	}

	public void setSatusMode() {

		modus = "status";

		// Panel neu aufbauen
		mainPanel.removeAll();
		// The JWindow content pane uses BorderLayout, so removeAll followed by add replaces the
		// previous mode's panel; pack then setSize forces the window back to full screen size.
		mainPanel.add(modus_status, BorderLayout.CENTER);
		mainPanel.repaint();
		mainFrame.pack();
		mainFrame.setSize(getScreenWidth(), getScreenHeight());

	}

	public void setDataInfoMode() {

		modus = "datainfo";

		// Panel neu aufbauen
		mainPanel.removeAll();
		mainPanel.add(modus_datainfo);
		mainPanel.repaint();
		// Resets the text and starts the event round in which listeners' replies are appended, so
		// the area is filled before the window is packed.
		updateDataInfoArea();

		mainFrame.pack();
		mainFrame.setSize(getScreenWidth(), getScreenHeight());

		// Starte Timer für die periodische Aktualisierung; eine ältere Kette wird beendet
		dataMonitorTimer.cancel();
		dataMonitorTimer = new Timer();
		dataMonitorTimer.schedule(new MonitorTask(this), 10000);

	}

	static class MonitorTask extends TimerTask {
		final GuiObjects owner;

		MonitorTask(GuiObjects owner) {
			this.owner = owner;
		}

		/**
		 * Runs on the Timer thread, refreshes the monitor and re-arms itself for another 10 s only
		 * while modus is still "datainfo", so leaving the mode ends the chain after at most one
		 * more refresh.
		 */
		public void run() {
			owner.printStatus("Datamonitor update");

			owner.updateDataInfoArea();

			// refresh , only if this mode is active
			if (owner.modus.equals("datainfo")) {
				owner.dataMonitorTimer
				.schedule(new MonitorTask(owner), 10000);
			}

		}

	}

	/**
	 * Writes to both the status-mode button and the data-info-mode button, so a message stays
	 * visible in either of those modes.
	 */
	public void printStatus(String text) {
		stateWindow.setText(text);
		stateWindow.repaint();
		statusButton.setText(text);
		statusButton.repaint();
	}

	public void updateDataInfoArea() {

		Date now = new Date();
		dataInfoArea.setText("############ DATAMONITOR vom "
				+ now.toGMTString());
		eventManager.requestDataInfoUpdate();

	}

	public void setNewsShowMode() {
		modus = "newsshow";

		// Panel neu aufbauen
		mainPanel.removeAll();
		mainPanel.setOpaque(true);
		mainPanel.add(modus_newsshow, BorderLayout.CENTER);

		mainPanel.repaint();
		mainFrame.pack();
		mainFrame.setSize(getScreenWidth(), getScreenHeight());

	}

	public void setNewsShowPanel(JPanel panel) {

		// Swaps in a new renderer panel and rebuilds modus_newsshow with it above the bar; the
		// window is re-packed even when news show mode is not current.
		render_panel = panel;
		render_panel.setOpaque(true);
		render_panel.setBackground(Color.black);
		render_panel.setPreferredSize(new Dimension(getScreenWidth() - 2,
				getScreenHeight() - 12));

		modus_newsshow.removeAll();
		modus_newsshow.add(render_panel, BorderLayout.PAGE_START);
		modus_newsshow.add(changeModeButton, BorderLayout.PAGE_START);

		mainPanel.setOpaque(true);
		mainPanel.setBackground(Color.black);

		mainPanel.repaint();

		mainFrame.pack();
		mainFrame.setSize(getScreenWidth(), getScreenHeight());

	}

	/**
	 * The event source is not checked: status goes to datainfo, datainfo to newsshow, and newsshow
	 * back to datainfo, so clicks never return to status mode.
	 */
	public void actionPerformed(ActionEvent ae) {

		System.out.println("Changing GUI Mode");

		if (modus.equals("status")) {

			setDataInfoMode();

		} else if (modus.equals("datainfo")) {

			setNewsShowMode();

		} else if (modus.equals("newsshow")) {

			setDataInfoMode();

		}

	}

	public void internalProgramEventHappend(InternalProgramEvent ipe) {
		String eventName = ipe.getName();

		if (eventName.equals("fehlermeldung")) {
			printStatus(ipe.getData());

		} else if (eventName.equals("infomeldung")) {
			printStatus(ipe.getData());

		} else if (eventName.equals("dataInfoUpdate")) {
			dataInfoArea.append("\n\n" + ipe.getData());

		} else if (eventName.equals("requestNewsShowModus")) {

			// A news-show request is ignored once the user has switched to data info or news show
			// mode.
			if (modus.equals("status")) {
				// Wechsel in den NewsShow-Modus.
				setNewsShowMode();
			}

		}

	}

	public int getScreenHeight() {

		// A throwaway Applet supplies the default Toolkit; the primary screen size in pixels is
		// read again on every call, and all panel sizes above derive from it.
		Applet applet = new Applet();

		Toolkit tk = applet.getToolkit();
		Dimension dim = tk.getScreenSize();
		return (int) (dim.getHeight());

	}

	public int getScreenWidth() {

		Applet applet = new Applet();

		Toolkit tk = applet.getToolkit();
		Dimension dim = tk.getScreenSize();
		return (int) (dim.getWidth());

	}

}
