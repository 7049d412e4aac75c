/*
 * Builds the Swing panel for each stage of a news item's show, hands it to
 * GuiObjects.setNewsShowPanel and returns how long the stage should stay, in milliseconds, for
 * NewsSheduler to wait. buildNewsSlide gives the frame of channel, page counter, author and GMT
 * date around a middle cell that holds the headline, a text page or an image. One JEditorPane,
 * renderPanel, is refilled for headlines, text pages and plain messages, so each of those calls
 * replaces what it showed before. Events from the manager are received but ignored.
 */
package infoscreen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import info.clearthought.layout.TableLayout;

public class NewsRenderer implements InternalProgramEventListener{
 

	private GuiObjects guiObjects;
	
	private InternalProgramEventManager eventManager;
	 
	
	/**
	 * Shared by every HTML stage; adding it to a new panel takes it out of the previous one, as a
	 * Swing component has one parent.
	 */
	private JEditorPane renderPanel;
		
	public NewsRenderer(GuiObjects guiRef, InternalProgramEventManager ipem){
	
		
		eventManager = ipem;
		guiObjects = guiRef;
		eventManager.register(this);
		renderPanel = new JEditorPane();
		renderPanel.setEditable(false);
		renderPanel.setContentType("text/html; charset=iso-8859-1");
	}
	
	 
/**
 * Shown as page 1 of the counter and held for 6000 ms; the headline is put into the HTML as it is.
 */
public int renderHeadline(NewsObject newsObject){
	     JPanel newsSlide = buildNewsSlide(newsObject,1);
    	
    	String headline = newsObject.getHeadline();
	
	    renderPanel.setText("<html><body bgcolor='#000000' text='#FFCCCC' link='#FF99FF' vlink='#FF99FF' alink='#FFFFFF'><br>"+
	    					"<center><b><font size='30' face='Avalon,Wide Latin'>"+headline+"</b></font><br>"+
	                        "</center></body></html>");
	     
	    renderPanel.setContentType("text/html; charset=iso-8859-1");
	    
	    renderPanel.setOpaque(true);
	    renderPanel.setBackground(Color.black);
	    
	    // TableLayout constraint: columns 1 to 2 of row 1, the filling middle row, centred both
	    // ways.
	    newsSlide.add(renderPanel,"1,1,2,1,C,C");
	   
	  newsSlide.setPreferredSize(new Dimension(guiObjects.getScreenWidth(),guiObjects.getScreenHeight()-3));
	      
		guiObjects.setNewsShowPanel(newsSlide);
			     
		 
	  return 6000;
     	
}     

/**
 * number is the page shown in the counter, and the total is the component count plus one for the
 * headline page. Example: with 3 components, component index 1 is shown as (3/4).
 */
private JPanel buildNewsSlide(NewsObject newsObject,int number){
    
    String channel = newsObject.getChannelName();
	String author = newsObject.getAuthor();
	
	long date = newsObject.getDate();
	int NewsPages = newsObject.getSize()+1;
	JPanel newsSlide = new JPanel();
	newsSlide.setForeground(new Color(0,0,0,50));
	
	    // Columns: 20 px margin, filling area, 400 px, 20 px margin; rows: 80 px header, filling
	    // middle, 50 px footer. Channel and author go left in column 1, counter and date right in
	    // column 2.
	    double layout1[][] = {{20, TableLayout.FILL, 400, 20} //Columns
                	      ,{80, TableLayout.FILL, 50}};    
	newsSlide.setLayout(new TableLayout(layout1));
	
	JLabel chan = new JLabel(channel);
	chan.setFont(new Font("Latin",Font.BOLD,25));
	chan.setOpaque(true);
	chan.setBackground(Color.black);
	chan.setForeground(new Color(1.0f,1.0f,1.0f));
	newsSlide.add(chan,"1,0,L,C");
	
	JLabel ind = new JLabel("("+number+"/"+NewsPages+")");
	ind.setFont(new Font("Latin",Font.BOLD,25));
	ind.setOpaque(true);
	ind.setBackground(Color.black);
	ind.setForeground(new Color(1.0f,1.0f,1.0f));
	newsSlide.add(ind,"2,0,R,C");

	
	JLabel aut = new JLabel(author);
	aut.setFont(new Font("Latin",Font.BOLD,20));
	aut.setOpaque(true);
	aut.setBackground(Color.black);
	aut.setForeground(new Color(1.0f,1.0f,1.0f));
	newsSlide.add(aut,"1,2,L,C");
	
	Date dateObject = new Date(date);
	JLabel dat = new JLabel(dateObject.toGMTString().trim());
	dat.setFont(new Font("Latin",Font.BOLD,20));
	dat.setOpaque(true);
	dat.setBackground(Color.black);
	dat.setForeground(new Color(1.0f,1.0f,1.0f));
	newsSlide.add(dat,"2,2,R,C");

	    
    return newsSlide;	        
}


public void rederNewsflash(String newsText){
	
	outputSimpleText(newsText);
}

/**
 * Chooses by getType. A missing component or an image still loading returns 10 ms without changing
 * the screen, and since NewsSheduler has already moved its index on, that image is skipped rather
 * than retried. A failed image or an unknown type shows a message for 1000 ms.
 */
public int renderNewsComponent(NewsObject newsObject,int numberOfComponent){

	NewsComponent actualComponent = newsObject.getNewsComponent(numberOfComponent);
	
	int Duration = 10;
	
	
	if (actualComponent!=null){
		
			if (actualComponent.getType().equals("Text")){			
				Duration = renderNewsTextObject(newsObject,(NewsText)actualComponent,numberOfComponent);			
		}else
			if (actualComponent.getType().equals("Image")){					
				NewsImage newsImage = (NewsImage)actualComponent;            	
				if(newsImage.getImage().getImageLoadStatus()==java.awt.MediaTracker.COMPLETE){		       		
					Duration = renderNewsImageObject(newsObject,newsImage,numberOfComponent);
				}else{				
					if ((newsImage.getImage().getImageLoadStatus()==java.awt.MediaTracker.ERRORED)||(newsImage.getImage().getImageLoadStatus()==java.awt.MediaTracker.ABORTED)){
						outputSimpleText("Bild konnte nicht geladen werden.");  
	               		Duration = 1000;
	       			}			       			
				}		   		
			
		}else {
			Duration = 1000;
			outputSimpleText("Unbekannter Newscomponent-Typ");
		}	
	}
    return Duration;

}	
   		
/**
 * The text gets 50 ms per character, at least 5000 ms. Example: 300 characters stay 15000 ms, 60
 * characters 5000 ms; entities and tags from filtering count as characters.
 */
private int renderNewsTextObject(NewsObject newsSource,NewsText newsText,int numberOfComponent){
	
		JPanel newsSlide=buildNewsSlide(newsSource,numberOfComponent+2);
    	String text = newsText.getText();
		
		renderPanel.setText("<html><body bgcolor='#000000' text='#FFCCCC' link='#FF99FF' vlink='#FF99FF' alink='#FFFFFF'><br>"+
    											"<center><b><font size='30' face='Avalon,Wide Latin'>"+text+"</b></font><br>"+
		                                "</center></body></html>");
     
     renderPanel.setContentType("text/html; charset=iso-8859-1");
     
     renderPanel.setOpaque(true);
     renderPanel.setBackground(Color.black);


     newsSlide.add(renderPanel,"1,1,2,1,C,C");
    
    newsSlide.setPreferredSize(new Dimension(guiObjects.getScreenWidth(),guiObjects.getScreenHeight()-3));
          
     guiObjects.setNewsShowPanel(newsSlide);
     
     int Duration = text.length() * 50;
	
	 if (Duration<5000) Duration = 5000;
	 
	 return Duration;
}

/**
 * The image is placed unscaled in a centred label and held for 10 seconds.
 */
private int renderNewsImageObject(NewsObject newsSource,NewsImage newsImage,int numberOfComponent){

			JPanel newsSlide=buildNewsSlide(newsSource,numberOfComponent+2);   				
			
			ImageIcon image = newsImage.getImage();
			JLabel imLabel = new JLabel(image, SwingConstants.CENTER);
    		newsSlide.add(imLabel,"1,1,2,1,C,C");
       
       
       	    newsSlide.setPreferredSize(new Dimension(guiObjects.getScreenWidth(),guiObjects.getScreenHeight()-3));
      
		guiObjects.setNewsShowPanel(newsSlide);
       
        return 10 * 1000;  	                         

}  
   
	
	/**
	 * Shows text without the slide frame: renderPanel alone, sized to the screen, in a fresh
	 * panel, in white and a smaller font. It returns no duration.
	 */
	private void outputSimpleText(String text){
	
		JPanel headlinePanel = new JPanel();
		headlinePanel.setForeground(new Color(0,0,0,50));
	
	    renderPanel.setText("<html><body bgcolor='#000000' text='#FFFFFF' link='#FF99FF' vlink='#FF99FF' alink='#FFFFFF'><br>"+
	    					"<center><b><font size='20' face='Avalon,Wide Latin'>"+text+"</b></font><br>"+
	                        "</center></body></html>");
	     
	    renderPanel.setContentType("text/html; charset=iso-8859-1");
	    
	    renderPanel.setPreferredSize(new Dimension(guiObjects.getScreenWidth(),guiObjects.getScreenHeight()-3));
	    headlinePanel.add(renderPanel);
	    
		guiObjects.setNewsShowPanel(headlinePanel);
		
	}
	
	/**
	 * Puts a blank screen-sized label on screen for 1000 ms between news items.
	 */
	public int renderBetweenAnimation(){
	
	JPanel headlinePanel = new JPanel();
	headlinePanel.setForeground(new Color(0,0,0,50));
	
	new ImageIcon("Butterfly.gif");
 	
 	JLabel l1 = new JLabel();
 	l1.setForeground(new Color(100,0,0,20));
 	
   	l1.setPreferredSize(new Dimension(guiObjects.getScreenWidth(),guiObjects.getScreenHeight()-3));
 	
   	headlinePanel.add(l1);
	
	guiObjects.setNewsShowPanel(headlinePanel);

	return 1 * 1000;	
	
	}
    
  public void internalProgramEventHappend(InternalProgramEvent ipe){
    }
    
  
}
