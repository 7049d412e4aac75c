/*
 * Tests how NewsObject.addText turns raw feed text into components: long text becomes pages cut at
 * sentence marks, img tags become NewsImage parts with addresses resolved against the feed URL,
 * and characters are turned into HTML entities with tags and a fixed trailer removed. typen and
 * text are helpers that other test classes reuse.
 */
package infoscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewsObjectTest {

	/**
	 * Lists the component types separated by spaces, e.g. "Text Image Text ".
	 */
	static String typen(NewsObject news) {
		String typen = "";
		for (int i = 0; i < news.getSize(); i++) {
			typen += news.getNewsComponent(i).getType() + " ";
		}
		return typen;
	}

	static String text(NewsObject news, int i) {
		return ((NewsText) news.getNewsComponent(i)).getText();
	}

	@Test
	public void langerTextWirdAnSatzzeichenGeteiltUndGekappt() {
		String text = "";
		// Each sentence pair is 42 to 44 characters, about 6490 in total, while only 4000 to 4400
		// characters may remain after capping.
		for (int i = 0; i < 150; i++) {
			text += "Satz " + i + " endet mit einem Punkt. Und dieser? ";
		}
		NewsObject news = new NewsObject("h", "a", "k");
		news.addText(text, "");
		int zeichen = 0;
		for (int i = 0; i < news.getSize(); i++) {
			String seite = text(news, i);
			assertTrue(seite.length() < 400);
			// Pages must be consecutive slices of the input, and each cut must fall at a '.' or
			// '?' at the end of one page or the start of the next.
			assertTrue(text.startsWith(seite, zeichen));
			zeichen += seite.length();
			char ende = text.charAt(zeichen - 1), weiter = text.charAt(zeichen);
			assertTrue(ende == '.' || ende == '?' || weiter == '.' || weiter == '?');
		}
		assertTrue(zeichen >= 4000 && zeichen < 4400);
	}

	@Test
	public void bildTagTeiltTextUndWirdAufgeloest() {
		NewsObject news = new NewsObject("h", "a", "k");
		// The relative path replaces the file name of the feed URL, and the text on both sides
		// keeps its spaces.
		news.addText("Vorher. <img src=\"bilder/a.gif\" alt=\"\"> Nachher.", "file:/kanal/feed.xml");
		assertEquals("Text Image Text ", typen(news));
		assertEquals("Vorher. ", text(news, 0));
		assertEquals("file:/kanal/bilder/a.gif",
				((NewsImage) news.getNewsComponent(1)).getImage().getDescription());
		assertEquals(" Nachher.", text(news, 2));

		String proxy = "http://localhost:1/infoscreenCom.php?screenname=s&action=getFile&url=";
		news = new NewsObject("h", "a", "k");
		// Only the address after url= is resolved; the proxy prefix stays in front.
		news.addText("<img src=\"a.gif\">", proxy + "http://localhost:1/kanal/feed.xml");
		assertEquals(proxy + "http://localhost:1/kanal/a.gif",
				((NewsImage) news.getNewsComponent(0)).getImage().getDescription());

		// https-Adressen bleiben, Pfade ab der Wurzel gelten auf dem Server des Feeds
		news = new NewsObject("h", "a", "k");
		news.addText("<img src=\"https://localhost:1/b.gif\"><img src=\"/c.gif\">", "http://localhost:1/kanal/feed.xml");
		assertEquals("https://localhost:1/b.gif", ((NewsImage) news.getNewsComponent(0)).getImage().getDescription());
		assertEquals("http://localhost:1/c.gif", ((NewsImage) news.getNewsComponent(1)).getImage().getDescription());
	}

	@Test
	public void textWirdGefiltert() {
		NewsObject news = new NewsObject("h", "a", "k");
		news.addText("<p>Grüße aus Köln, \"Äpfel\"</p> Diese Nachricht wurde von Pinnwand verschickt.", "");
		// Umlauts, ß and quotes become entities, the p tags go, and the trailing sentence about
		// the Pinnwand is removed together with the space before it.
		assertEquals("Gr&uuml;&szlig;e aus K&ouml;ln, &quot;&Auml;pfel&quot;", text(news, 0));
	}
}
