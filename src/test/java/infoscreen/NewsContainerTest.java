/*
 * Tests NewsContainer on its own: which headlines are accepted on add, the dirty-mark cycle of a
 * feed update, the order in which getNextNewsObjekt picks across channels, and the per-channel age
 * limit. JUnit makes a new instance for each test, so every test starts with an empty container.
 */
package infoscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class NewsContainerTest {

	NewsContainer container = new NewsContainer(new InternalProgramEventManager("test",
			"standalone", "x"));

	@Test
	public void leereUndDoppelteUeberschriftenFallenWeg() {
		container.addNewsObject(new NewsObject("", "a", "k"));
		container.addNewsObject(new NewsObject(null, "a", "k"));
		container.addNewsObject(new NewsObject("A", "a", "k"));
		container.addNewsObject(new NewsObject("A", "b", "k"));
		// Empty and null headlines are dropped, and the second "A" is rejected as a duplicate even
		// though its text differs.
		assertEquals(1, container.getNumberOfNewsObjects());
	}

	@Test
	public void aktualisierungEntferntNichtMehrGelieferteNachrichten() {
		container.addNewsObject(new NewsObject("bleibt", "a", "k"));
		container.addNewsObject(new NewsObject("entfaellt", "a", "k"));
		container.setAllDirty();
		// Adding "bleibt" again clears its dirty mark, so deleteAllDirtyNews removes only
		// "entfaellt" and leaves "bleibt" and "neu".
		container.addNewsObject(new NewsObject("bleibt", "a", "k"));
		container.addNewsObject(new NewsObject("neu", "a", "k"));
		container.deleteAllDirtyNews();
		assertEquals(2, container.getNumberOfNewsObjects());
		assertFalse(container.toString().contains("entfaellt"));
	}

	@Test
	public void kanaeleWechselnNachWichtigkeitUndZeit() throws Exception {
		// On an empty container the next pick is null rather than an exception.
		assertNull(container.getNextNewsObjekt());
		String[] namen = { "a1", "a2", "b1" };
		for (int i = 0; i < namen.length; i++) {
			NewsObject news = new NewsObject(namen[i], "x", "Kanal " + namen[i].charAt(0));
			news.setImportance(1);
			container.addNewsObject(news);
		}
		// With equal importance the two channels alternate; channel b holds only b1, so b1
		// repeats, while channel a cycles a1, a2, a1.
		String[] folge = { "a1", "b1", "a2", "b1", "a1" };
		for (int i = 0; i < folge.length; i++) {
			// Picks are spaced apart in time because the choice between channels depends on time.
			Thread.sleep(10);
			assertEquals(folge[i], container.getNextNewsObjekt().getHeadline());
		}
	}

	@Test
	public void leererKanalWirdTrotzZaehlerVerlassen() throws Exception {
		container.addNewsObject(new NewsObject("a1", "x", "Kanal a"));
		container.addNewsObject(new NewsObject("a2", "x", "Kanal a"));
		Thread.sleep(10);
		assertEquals("Kanal a", container.getNextNewsObjekt().getChannelName());
		// Die Aktualisierung nimmt Kanal a alle Nachrichten, bevor sein Zähler abgelaufen ist
		container.setAllDirty();
		container.addNewsObject(new NewsObject("b1", "x", "Kanal b"));
		container.deleteAllDirtyNews();
		Thread.sleep(10);
		// The next pick must move on to channel b instead of staying on the now empty channel a.
		assertEquals("b1", container.getNextNewsObjekt().getHeadline());
	}

	@Test
	public void tageslimitGiltInTagen() {
		// The last argument is the age limit, here 2 days: the news from one hour ago stays, the
		// one from three days ago is dropped on add.
		container.setFeedImportParameter("k", 3, 2);
		NewsObject frisch = new NewsObject("frisch", "a", "k");
		frisch.setDate(new Date().getTime() - 60 * 60 * 1000L);
		NewsObject alt = new NewsObject("alt", "a", "k");
		alt.setDate(new Date().getTime() - 3 * 24 * 60 * 60 * 1000L);
		container.addNewsObject(frisch);
		container.addNewsObject(alt);
		assertEquals(1, container.getNumberOfNewsObjects());
		assertTrue(container.toString().contains("hl:frisch"));
	}
}
