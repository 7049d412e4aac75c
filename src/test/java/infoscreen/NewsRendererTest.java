/*
 * Checks the display time in milliseconds that NewsRenderer returns for each kind of slide,
 * drawing into real GuiObjects.
 */
package infoscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.ImageIcon;

import org.junit.Test;

public class NewsRendererTest {

	@Test
	public void dauerJeFolienart() {
		InternalProgramEventManager eventManager = new InternalProgramEventManager("test", "standalone", "x");
		GuiObjects gui = new GuiObjects(eventManager);
		NewsRenderer renderer = new NewsRenderer(gui, eventManager);
		NewsObject news = new NewsObject("h", "a", "k");
		news.addText("Kurz.", "");
		// 120 Zeichen, je 50 ms
		news.addText("Zeichen ".repeat(15), "");
		news.addNewsComponent(new NewsImage(new ImageIcon(InfoscreenTest.class.getResource("/bild.gif"))));
		news.addImage("file:/gibt/es/nicht.gif");
		assertEquals(6000, renderer.renderHeadline(news));
		// Even the five-character text "Kurz." gets 5000 ms, while the 120-character text gets 120
		// × 50 = 6000 ms.
		assertEquals(5000, renderer.renderNewsComponent(news, 0));
		assertEquals(6000, renderer.renderNewsComponent(news, 1));
		// A loaded image is shown for 10000 ms; the image that cannot be loaded gets 1000 ms and
		// an error text on the slide.
		assertEquals(10000, renderer.renderNewsComponent(news, 2));
		assertEquals(1000, renderer.renderNewsComponent(news, 3));
		assertTrue(InfoscreenTest.folie(gui).contains("Bild konnte nicht geladen werden."));
		// Index 4 is past the last component and returns only 10 ms.
		assertEquals(10, renderer.renderNewsComponent(news, 4));
		assertEquals(1000, renderer.renderBetweenAnimation());
	}
}
