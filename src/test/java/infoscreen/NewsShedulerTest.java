/*
 * Runs NewsSheduler on a real NewsContainer, but with a renderer subclass that records each slide
 * as a string and returns 10 ms, so the order of slides can be checked quickly. Tests start the
 * scheduler through the event manager, and @After stops its timer so it does not keep running
 * after the test.
 */
package infoscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class NewsShedulerTest {

	// Schreibt die Folien mit, statt sie zu zeigen, und gibt kurze Dauern zurück
	static class MitschreibenderRenderer extends NewsRenderer {
		/**
		 * A Vector, because the scheduler's thread adds entries while the test thread reads them.
		 */
		Vector folien = new Vector();

		MitschreibenderRenderer(InternalProgramEventManager ipem) {
			// No GuiObjects are passed; the overrides below never draw anything.
			super(null, ipem);
		}

		public int renderHeadline(NewsObject news) {
			folien.add("Überschrift " + news.getHeadline());
			return 10;
		}

		public int renderNewsComponent(NewsObject news, int nummer) {
			folien.add("Teil " + nummer);
			return 10;
		}

		public int renderBetweenAnimation() {
			folien.add("Pause");
			return 10;
		}

		/**
		 * Records newsflashes; newsflashOhneZahlWirdVerworfen expects that none arrive.
		 */
		public void rederNewsflash(String text) {
			folien.add("Newsflash " + text);
		}
	}

	InternalProgramEventManager eventManager = new InternalProgramEventManager("test", "standalone", "x");
	NewsContainer container = new NewsContainer(eventManager);
	MitschreibenderRenderer renderer = new MitschreibenderRenderer(eventManager);
	NewsSheduler sheduler = new NewsSheduler(container, renderer, eventManager);

	@After
	public void stoppe() {
		sheduler.stopTimer();
	}

	@Test
	public void ueberschriftTeileUndPauseInDieserFolge() throws Exception {
		NewsObject news = new NewsObject("A", "a", "k");
		news.addText("Seite eins.", "");
		news.addText("Seite zwei.", "");
		container.addNewsObject(news);
		eventManager.startSheduler();
		// One cycle is the headline, each component, the pause, and then the only news again.
		InfoscreenTest.warte(() -> renderer.folien.size() >= 5, 5000);
		assertEquals("[Überschrift A, Teil 0, Teil 1, Pause, Überschrift A]",
				new Vector(renderer.folien).subList(0, 5).toString());
	}

	@Test
	public void newsflashOhneZahlWirdVerworfen() {
		// The second argument must be a number; "bald" is rejected and nothing is shown.
		eventManager.requestNewsflash("Text", "bald");
		assertTrue(renderer.folien.isEmpty());
	}

	@Test
	public void leererContainerMachtShedulerInaktiv() throws Exception {
		// On an empty container the scheduler goes inactive; after a news object is added,
		// starting it again must resume the show.
		eventManager.startSheduler();
		Thread.sleep(200);
		container.addNewsObject(new NewsObject("B", "a", "k"));
		eventManager.startSheduler();
		InfoscreenTest.warte(() -> renderer.folien.contains("Überschrift B"), 3000);
	}
}
