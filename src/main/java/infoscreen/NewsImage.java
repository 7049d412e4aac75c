/*
 * Wraps an ImageIcon as a news component whose getType reports "Image", and the icon can be read
 * and replaced.
 */
package infoscreen;

import javax.swing.ImageIcon;

public class NewsImage extends NewsComponent {

 // Bild Nachrichtenbestandteil
 
  private ImageIcon image;
 
  public NewsImage(ImageIcon img) {
    image = img;
  }

  // liefert den Typ zurück
  public String getType() {
    return "Image";
  }

  public ImageIcon getImage() {
    return image;
  }

  public void setImage(ImageIcon img) {
    image = img;
  }
}
