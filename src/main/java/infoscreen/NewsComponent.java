package infoscreen;

public class NewsComponent {

 // Ein Basisbestandteil einer Nachricht
 
 public NewsComponent() {}

  // liefert den Typ zurück
 public String getType() {
   // Base tag; subclasses override this to name their kind of component.
   return "undefiniert";
 }
}
