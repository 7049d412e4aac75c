/*
 * Holds the news items for the screen, fills itself from RSS or Atom feeds, and picks which item
 * to show next. Imports turn feed entries into NewsObjects and pass each one through
 * addNewsObject. That method drops items older than the day limit and rejects empty or repeated
 * headlines. The channel name, importance and day limit come from setFeedImportParameter, and a
 * successful import resets them to their defaults. getNextNewsObjekt ranks items by how long ago
 * they were displayed and by importance, and it stays on one channel for a countdown before
 * switching. Dirty flags let a refresh remove items that were not seen again.
 */
package infoscreen;

import com.sun.syndication.feed.WireFeed;
import com.sun.syndication.feed.rss.Channel;
import com.sun.syndication.feed.rss.Description;
import com.sun.syndication.feed.rss.Enclosure;
import com.sun.syndication.feed.rss.Item;
import com.sun.syndication.feed.synd.SyndContent;
import com.sun.syndication.feed.synd.SyndEntryImpl;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.WireFeedInput;
import com.sun.syndication.io.WireFeedOutput;
import com.sun.syndication.io.XmlReader;

import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import org.jdom.Element;

// Ein Container für Nachrichtenobjekte

public class NewsContainer implements InternalProgramEventListener {

  private  InternalProgramEventManager eventManager;
  /**
   * Insertion order matters: every selection loop uses a strict greater-than, so when indices tie,
   * the item added earliest wins.
   */
  private  Vector NewsObjectContainer;
  /**
   * These three filter values apply to the next import only, because importFeedFromURLString
   * resets them to "", 3 and 0 once the import succeeds. If an exception occurs first, they keep
   * their values.
   */
  private  String channelFilter_Name;
  private  int channelFilter_Importance;
  private  int channelFilter_Daylimit;
  /**
   * Starts empty, so the first getNextNewsObjekt call changes channel and may choose from every
   * channel with a non-empty name.
   */
  private  String lastChannelName = "";
  /**
   * Counts how many more items the current channel may show before the next call forces a channel
   * change.
   */
  private  int channelCountDown = 0;
  /**
   * Set only after a feed was parsed successfully, and passed as the second argument of addText
   * for each imported description.
   */
  private  String feedUrl;

  public NewsContainer(InternalProgramEventManager ipem) {
    eventManager = ipem;
    // Registering makes this container receive program events, so internalProgramEventHappend can
    // answer data info requests.
    eventManager.register(this);
    NewsObjectContainer = new Vector(50,10);
    setFeedImportParameter("",3,0);
  }


  public int getNumberOfNewsObjects() {
    return NewsObjectContainer.size(); 
  }

  public void addNewsObject(NewsObject newsObject) {
    // Alter der Nachricht ermitteln
    long ageOfNews = new Date().getTime() - newsObject.getDate();
    // Tageslimit in Millisekunden umrechnen (als long, damit große Limits nicht überlaufen)
    long millisecondLimit = channelFilter_Daylimit*1000L*60*60*24;
    // A day limit of 0 turns off the age check. For example, a limit of 2 gives 172,800,000 ms, so
    // news that is exactly two days old or older is only logged. A null or empty headline is
    // rejected, and so is a headline that is already stored.
    if (millisecondLimit <= ageOfNews && channelFilter_Daylimit!=0) {
      System.out.println("- Die Nachricht ist zu alt. "+ageOfNews+">"+millisecondLimit+ " / "+new Date().getTime() + "-" + newsObject.getDate() );    
    }  else if (newsObject.getHeadline()!=null && !newsObject.getHeadline().equals("") && !headlineExits(newsObject.getHeadline())) {
      NewsObjectContainer.add(newsObject);
    }
  }

  // Erzeugt die Impressums-NewsObject
  public void createImpressum(String name, String mail, String post) {
    // Uses the channel name "Impressum" with importance 1. It goes through addNewsObject, so a
    // second call is ignored because the headline "Impressum" already exists.
    NewsObject newsObjekt = new NewsObject("Impressum", name, "Impressum"); // User Informationen in Variablen
    newsObjekt.addText("Die Redaktion des Infoscreens ist zu erreichen unter:<br><br>" 
                     + mail + "<br>oder<br>"
                     + post + "<br><br>"
                     + "Namentlich gekennzeichnete Artikel müssen nicht mit der Meinung der Redaktion übereinstimmen.", "");
    newsObjekt.setImportance(1);
    addNewsObject( newsObjekt );
  }


  private double getDisplayIndex(long jetztZeit, long maxAlt, long newsAlt, int importance) {
    // zeitIndex is 1 for the item displayed longest ago, where newsAlt equals maxAlt, and falls
    // toward 0 for items displayed just now. For example, with now=1000, maxAlt=0 and newsAlt=500,
    // it is 499/999, about 0.5. With importance 5 the result is 0.7*0.5+0.3*1.0, about 0.65.
    double zeitIndex = (double) (jetztZeit-(newsAlt+1)) / (jetztZeit-(maxAlt+1));
    double wichtigIndex = (importance / 5.0);
    double index = 0.7*zeitIndex + 0.3*wichtigIndex;
    System.out.println("DisplayIndex: " + zeitIndex + " / " + index);
    return index;
  }


  /**
   * Only sets the filter values. They take effect during the next import and are reset after it
   * succeeds.
   */
  public void setFeedImportParameter(String name, int importance, int daylimit) {
    channelFilter_Name = name;
    channelFilter_Importance = importance;
    channelFilter_Daylimit = daylimit;
  }


  /**
   * Returns null only when the container is empty. Once the countdown reaches zero, or the current
   * channel has no items left, the best item from any other channel wins; otherwise the best item
   * of the current channel does.
   */
  public NewsObject getNextNewsObjekt() {
    NewsObject nextNewsObject = null;
    if (NewsObjectContainer.size()>0) {
      System.out.println("################################################");
      String nextChannel = lastChannelName;
      boolean changeChannel=false;
      // A channel change is forced when the countdown has run out or when the last channel has no
      // items left.
      if (channelCountDown == 0 || NewsObjectsFromChannel(lastChannelName) == 0) {
        changeChannel = true;
      }

      double highestIndex = -1;
      long jetztZeit = new Date().getTime();
      long timeRange = getOldestDisplayTime();
      if (changeChannel) {
        Enumeration e = NewsObjectContainer.elements();
        // Suche zuerst in ALLEN und bevorzuge ANDERE Kanäle
        while (e.hasMoreElements()) {
          NewsObject actualNewsObject = (NewsObject) e.nextElement();
          double actualIndex = getDisplayIndex(jetztZeit, timeRange, actualNewsObject.getDisplayTimestamp(), actualNewsObject.getImportance());
          // The first pass skips the last channel entirely, so a forced change prefers any other
          // channel, even over a higher-ranked item of the current one.
          if (actualIndex > highestIndex && !lastChannelName.equals(actualNewsObject.getChannelName())) {
            nextNewsObject = actualNewsObject;
            highestIndex   = actualIndex;
          }
        }  // Ende des Suchdurchlaufes
      }
      // If no other channel offered an item, the selection falls back to the current channel and
      // the change is cancelled.
      if (highestIndex == -1) {
        changeChannel=false;   // es wurde kein Objekt gefunden in dass der Kanal gewechselt werden könnte
      }  
      if (!changeChannel) {
        Enumeration e = NewsObjectContainer.elements();
        // Suche nur im bisherigen Kanal
        while (e.hasMoreElements()) {
          NewsObject actualNewsObject = (NewsObject) e.nextElement();
          double actualIndex = getDisplayIndex(jetztZeit, timeRange, actualNewsObject.getDisplayTimestamp(), actualNewsObject.getImportance());
          if (actualIndex > highestIndex && lastChannelName.equals(actualNewsObject.getChannelName())) {
            nextNewsObject = actualNewsObject;
            highestIndex   = actualIndex;
          }
        }  // Ende des Suchdurchlaufes
      }
      
      // Marks the chosen item as displayed. This changes its display timestamp, which lowers its
      // index in later calls.
      nextNewsObject.setDisplayed();

      // Kanal Wechselzähler setzen
      if (changeChannel) {
        // Importance sets the new channel's run length, capped at twice the channel's item count,
        // or at 1 for a single item. For example, importance 5 with 2 items gives 4. After the
        // decrement below it is 3, so the channel shows 4 items in a row before a change.
        channelCountDown = nextNewsObject.getImportance();
        int anz = NewsObjectsFromChannel(nextNewsObject.getChannelName());
        if ( anz == 1 ) {
          channelCountDown = 1;
        } else if ((anz*2)<channelCountDown) {
          channelCountDown = anz*2;
        }

        // Steht der zuletzt gezeigte Kanal unter seiner Importance? --> Die Displayzeit zurücksetzen, damit er gewinnt.
        anz = NewsObjectsFromChannel(lastChannelName);
        int imp = getChannelImportance(lastChannelName);
        if (anz < imp ) {
          setChannelDisplaytimeBack(lastChannelName, (imp-anz)+1);
        }
      }
      // Updated after the countdown logic so that the code above can still refer to the previous
      // channel.
      lastChannelName = nextNewsObject.getChannelName();
      channelCountDown--;
    }
    return nextNewsObject;
  }


  /**
   * Counts exact matches of the channel name over the whole container, which takes linear time.
   */
  private int NewsObjectsFromChannel(String channelName) {
    int i = 0;
    Enumeration e = NewsObjectContainer.elements();
    while (e.hasMoreElements()) {
      if (((NewsObject) e.nextElement()).getChannelName().equals(channelName)) {
        i++;
      }
    }
    return i;
  }


  /**
   * Returns the smallest display timestamp. If the container is empty, or every timestamp is later
   * than now, it returns the current time.
   */
  private long getOldestDisplayTime() {
    long i = new Date().getTime();

    Enumeration e = NewsObjectContainer.elements();
    while (e.hasMoreElements()) {
      NewsObject no = (NewsObject) e.nextElement();
      if (no.getDisplayTimestamp() < i) {
        i = no.getDisplayTimestamp();
      }
    }
    return i;
  }


  /**
   * Uses the importance of the first stored item in the channel and defaults to 3 when the channel
   * has no items.
   */
  private int getChannelImportance(String channelName) {
    Enumeration e = NewsObjectContainer.elements();
    NewsObject no;
    while (e.hasMoreElements()) {
      no = (NewsObject) e.nextElement();
      if ( no.getChannelName().equals(channelName) ) {
        return no.getImportance();
      }
    }
    return 3;
  } 


  /**
   * Calls setDiplayedBack with the same count on every item of the channel.
   */
  private void setChannelDisplaytimeBack(String channelName, int halfminutes) {
    Enumeration e = NewsObjectContainer.elements();
    NewsObject no;
    while (e.hasMoreElements()) {
      no = (NewsObject) e.nextElement();
      if ( no.getChannelName().equals(channelName) ) {
        no.setDiplayedBack(halfminutes);
      }
    }
  } 


  /**
   * Calling this before an import and deleteAllDirtyNews after it removes every item whose
   * headline did not come in again. headlineExits clears the flag on re-seen items.
   */
  public void setAllDirty() {
    System.out.println("NewsContainer: All News got Dirtyflag.");
    Enumeration e = NewsObjectContainer.elements();
    while (e.hasMoreElements()) {
      ((NewsObject) e.nextElement()).setDirty(true);
    }
  }

  /**
   * Besides answering the question, this clears the dirty flag on every stored item with the same
   * headline, which makes duplicate checks during an import also mark items as still present.
   */
  public boolean headlineExits(String headline) {
    boolean result = false;
    Enumeration e = NewsObjectContainer.elements();
    NewsObject news;
    while (e.hasMoreElements()) {
      news = (NewsObject) e.nextElement();
      if (news.getHeadline().equals(headline)) {
        result = true;
        news.setDirty(false);
      }
    }
    return result;
  }

  public void deleteAllDirtyNews() {
    System.out.println("NewsContainer: All dirty News is getting deleted.");
    // Über eine Kopie laufen, damit beim Entfernen kein Element übersprungen wird
    Enumeration e = new Vector(NewsObjectContainer).elements();
    NewsObject news;
    while (e.hasMoreElements()) {
      news = (NewsObject) e.nextElement();
	  if (news.getDirtyFlag()) {
        NewsObjectContainer.remove(news);
	  }
    }
  }



  /**
   * Errors are reported to the event manager and never thrown. FeedException means parsing failed,
   * and any other exception is reported as a reading problem.
   */
  public void importFeedFromURLString(String url) {
    eventManager.infoMeldung("Importiere Nachrichten-Feed / Update NewsData");

    WireFeedInput wireInput = new WireFeedInput();
    WireFeed wireFeed = null;
    XmlReader reader = null;
    try {
      reader = new XmlReader(new URL(url));
      wireFeed = wireInput.build( reader );
      System.out.println( "FeedType:" + wireFeed.getFeedType() );
      System.out.println( "Klassentyp:" + wireFeed.getClass().getName() );
      feedUrl=url;
      // Dispatches on the runtime class name. RSS channels are read directly, Atom feeds are
      // converted, and any other feed type adds nothing.
      if ( wireFeed.getClass().getName().equals("com.sun.syndication.feed.rss.Channel") ) {
        Channel channel = (Channel) wireFeed;
        importRssChannel( channel );
      } else if ( wireFeed.getClass().getName().equals("com.sun.syndication.feed.atom.Feed") ) {
        SyndFeedInput synInput = new SyndFeedInput();
        WireFeedOutput wireOutput = new WireFeedOutput();
        // Converts the Atom feed to a JDOM document and builds a SyndFeed from it, so that
        // importSyndFeed can handle it.
        SyndFeed sfeed = synInput.build( wireOutput.outputJDom( wireFeed ) );
        importSyndFeed( sfeed );
      }
      // Resets the filters to their defaults so that the next import does not inherit this
      // import's channel name, importance or day limit.
      channelFilter_Name = "";
      channelFilter_Daylimit = 0;
      channelFilter_Importance = 3;

    } catch (FeedException fe) {
      eventManager.fehlerMeldung("Probleme beim PARSEN des Feeds.");
    } catch (Exception e) {
      eventManager.fehlerMeldung("Probleme beim LESEN des Feeds.");
    } finally {
      try {
        if (reader != null) reader.close();
      } catch (Exception e) {}
    }
  }


  public void importRssChannel(Channel channel) {
    // An empty filter name means the channel name is taken from the feed's own title.
    String channelName = channelFilter_Name;
    if (channelName.equals("")) {
      channelName = channel.getTitle();
    }
    List newsItems = channel.getItems();
    if ( newsItems != null ){

      ListIterator li1 = newsItems.listIterator();
      while(li1.hasNext()){      
        Item newsItem = (Item) li1.next();
        String titel = newsItem.getTitle();
        System.out.println( "Gefunden: '"+titel+"'" );
        String author = newsItem.getAuthor();
        if (author == null || author.equals("")) {
          author = "Autor unbekannt";
        }

		// News-Objekt erzeugen...
        NewsObject NewsObjekt = new NewsObject(titel, author , channelName);
        NewsObjekt.setImportance(channelFilter_Importance);

        // Den Inhalt (Description) auslesen
        String description = "";
        Description descObj = newsItem.getDescription();
        if (descObj != null) {
          description = descObj.getValue();
        }
        // A description is added only when it is non-empty and differs from the title, which
        // avoids showing the headline twice.
        if (!description.equals("") && !description.equals(titel)) {
          NewsObjekt.addText(description,feedUrl);
        }

        // Das Veröffentlichungsdatum auslesen
        Date pubDate = newsItem.getPubDate();
        // Without a publication date the NewsObject keeps whatever date it was constructed with.
        if (pubDate != null) {
          NewsObjekt.setDate( pubDate.getTime() );
        } else {
          pubDate = new Date();
        }



        // Anhänge (Enclosures) auslesen, Bilder übernehmen
        List enclosures = newsItem.getEnclosures();
        if ( enclosures != null ) {
          ListIterator li2 = enclosures.listIterator();
          while (li2.hasNext()) {
            Enclosure enObj = (Enclosure) li2.next();
            String enTyp = enObj.getType();
            // Only enclosures whose MIME type starts with "image/" and whose URL is non-empty
            // become images. Any other enclosure is only logged.
            if ( enTyp != null && enTyp.startsWith("image/") ) {
              System.out.println( "- Mit BildObjekt: '"+enObj.getUrl()+"'" );
              if ( ! enObj.getUrl().equals("")) {
                NewsObjekt.addImage( enObj.getUrl() );
              }
            } else {
              System.out.println( "- Unbekannter Anhang: '"+enTyp+"'" );
            }
          }
        }
        addNewsObject(NewsObjekt);
      } // Ende der NewsItems-Schleife
    }
  }


  /**
   * Handles entries from the converted Atom feed. An error outside the inner try stops processing
   * the remaining entries, but items already added stay in the container.
   */
  public void importSyndFeed(SyndFeed rssFeed) {
  try {
    String channelName;
    if (channelFilter_Name.equals("")) {
      channelName = rssFeed.getTitle();
    } else {
      channelName = channelFilter_Name;
    }

    List newsItems = rssFeed.getEntries();

    ListIterator li = newsItems.listIterator();
    String author;
    String headline;

    while( li.hasNext() ){        
        SyndEntryImpl item = (SyndEntryImpl)li.next();

        headline = item.getTitle();
        System.out.println( "Gefunden: '"+headline+"'" );

        author = item.getAuthor();
        if (author==null || author.equals("")) {
          author = "Autor unbekannt";
        }  
        NewsObject NewsObjekt = new NewsObject(headline,author,channelName);



        // Holt den Content bzw. die Description aus den Artikelbestandteilen heraus.
        try {
          String descriptionStr = "";
          List contents = item.getContents();
          if (contents != null && contents.size() > 0) {
            ListIterator list = contents.listIterator();
            while (list.hasNext()) {
              SyndContent content = (SyndContent) list.next();
              // When there are several content parts, the value of the last SyndContentImpl wins.
              // The description is only used as a fallback when no content value was found.
              if (content.getClass().getName().equals("com.sun.syndication.feed.synd.SyndContentImpl")) {
                descriptionStr = content.getValue();
              } else {
                System.out.println("Unbekanntes ItemContent:'"+content.getClass().getName()+"'");
              }
            }
          }
          // Keine Description bisher? Dann schaue ob eine im Original enthalten ist
          if (descriptionStr.equals("")) {
            SyndContent description = item.getDescription();
            if (description != null) {
              descriptionStr = description.getValue();
            }
          }

          // Falls eine Description vorhanden und diese Nicht mit der Headline identisch ist, diese hinzufügen
          if (descriptionStr.length() > 0 && !descriptionStr.equals(headline)) {
            NewsObjekt.addText(descriptionStr, feedUrl);
          }


          Date datum = item.getPublishedDate();
          if (datum != null) {
            NewsObjekt.setDate( datum.getTime());
          }
        } catch (Exception e) {
          // A failure while reading content or the date still lets the item be added, with its
          // importance set, just without those parts.
          System.out.println( "-- Fehler bei der Contentauswertung --");
        }
       
        NewsObjekt.setImportance(channelFilter_Importance);

        addNewsObject(NewsObjekt);
    } // Ende der NewsItems-Schleife
    } catch (Exception e) {
        eventManager.fehlerMeldung("FEHLER NewsContainer@importFeed :: Fehler bei Bearbeitung des Feeds.");
    }
  }




  /**
   * Numbers the items from 1 in their insertion order, one per line. Each item is shown by its own
   * toString.
   */
  public String toString() {
    String output = "NEWSCONTAINER:";
    NewsObject news;
    int i=1;
    Enumeration e = NewsObjectContainer.elements();
    while (e.hasMoreElements()) {
      news = (NewsObject) e.nextElement();
      output = output + "\n " + i + "::" + news;
      i++;
    }
    return output;
  }


  /**
   * Only the "dataInfoUpdateRequest" event is answered, by sending this container's text listing
   * back to the event manager. All other events are ignored.
   */
  public void internalProgramEventHappend(InternalProgramEvent ipe) {
    String eventName = ipe.getName();
       if (eventName.equals("dataInfoUpdateRequest")) {
       eventManager.dataInfoUpdate(toString());
    }
  }


  /**
   * Collects the direct children of base whose name matches exactly and does not search deeper
   * levels.
   */
  private Vector getAllChildrensWithName(Element base, String name) {
    Vector result = new Vector(1,5);
    List Elements = base.getChildren();
    for (int i=0;i<Elements.size();i++) {
      Element element = (Element) Elements.get(i);
      if (element.getName().equals(name)) {
        result.add(element);
      }
    }
    return result;
  }


  /**
   * When several children match, the normalized text of the last one is returned. It returns ""
   * when none matches.
   */
  private String getTextFromChild(Element base, String name) {
    String result = "";
    List Elements = base.getChildren();
    for (int i=0;i<Elements.size();i++) {
      Element element = (Element) Elements.get(i);
      if (element.getName().equals(name)) {
        result = element.getTextNormalize();
      }
    }
    return result;
  }

}
