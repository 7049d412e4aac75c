/*
 * Holds one news item, its headline, author, channel, timestamps and an ordered Vector of
 * components that are shown one after another. Feed text enters through addText:
 * analyseStructureOfText splits it at the first img tag and passes the text before and after back
 * to addText, so further tags are handled by recursion and components stay in reading order. Image
 * tags become absolute addresses and NewsImage entries, and plain text is filtered and cut into
 * NewsText pages. lastScreening holds the last display time.
 */
package infoscreen;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;

public class NewsObject {

/**
 * Filtered text longer than this is cut into pages; 30 percent of it, 120 characters, is the page
 * length at or below which addText fills a page word by word.
 */
private final int maxCharsPerTextpage = 400;
/**
 * addText starts no new page once its pages reach this many characters; the rest of the text is
 * dropped.
 */
private final int maxCharsPerNewsObject = 4000;

	
     private String Headline = "";
     private String Subheadline = "";
     private String Author = "";
     private String Channelname = "";
     private int Importance = 3;
     private boolean dirty = false;
     
     private long Date;
     
     private long lastScreening;
     
     private Vector NewsComponents;
     
     public NewsObject(String headline,String author,String channelname){
     	Headline = headline;
     	Author = author;
     	Channelname = channelname;
     	lastScreening = new Date().getTime();
    	this.Date = new Date().getTime();
     	NewsComponents = new Vector(1,1);
    }
    
    public void setSubheadline(String subheadline){
    
    	Subheadline = subheadline;
    
    }
    
    public void setDate(long date){
    
    	Date = date; //ms seit 01.01.1970
    
    }
    public void setImportance (int imp){
        Importance = imp;
        
    
    }
    public int getImportance(){
    return Importance;
    
    }
    
    public void setDirty(boolean wert){
        dirty = wert;
    
    }
    
    public boolean getDirtyFlag(){
    	return dirty;
    	
    }
    
    
    public int getSize(){
        return NewsComponents.size();
    }
    
    public void addNewsComponent(NewsComponent component){
    	NewsComponents.add(component);    
    }
    
    /**
     * Returns null for an index at or past the end; a negative index makes Vector.get throw.
     */
    public NewsComponent getNewsComponent(int id){
    	
    	NewsComponent result = null;
     	if (id < NewsComponents.size()){
     		result = (NewsComponent)NewsComponents.get(id);
    	}
    	return result;
    }
    
 private String getUrlFromImageTag(String tag,String feedUrl){
 
    int startIndex = tag.indexOf("src=");
    if(startIndex==-1) startIndex = tag.indexOf("SRC=");
	    int endIndex = tag.indexOf(" ",startIndex);
	    if (endIndex==-1) endIndex = tag.indexOf(">",startIndex);
	    // Returns an empty string when no src or no terminator is found, or the address is malformed.
	    // addImage then fails on it and only logs.
	    if (!((startIndex>0)&&(endIndex>0))) return "";	    
	    // Takes the value after src= without its quotes and a closing '/'. Example: <img src="a.png"/>
	    // gives a.png.
	    String imageurl = tag.substring(startIndex+4,endIndex).replaceAll("/$","").replaceAll("^[\"']|[\"']$","");
	    if(!(imageurl.startsWith("http://"))){
	    	 try{
	    	 if(feedUrl.indexOf("infoscreenCom.php")==-1){  
	    	 //normal case: resolved against the feed url
		    	 imageurl = new URL(new URL(feedUrl),imageurl).toString();
		   	 }else{
	    	 //infoscreenCom.php as outer frame: resolved against the url passed in the "url=" parameter
		    	 imageurl = new URL(new URL(feedUrl.substring(feedUrl.indexOf("url=")+4)),imageurl).toString();
	    	 }
	    	 }catch(MalformedURLException e){
	    	 	return "";
	    	 }
	  
	    }
	    
    	 //images of feeds loaded through infoscreenCom.php are loaded through it as well
    	 if(feedUrl.indexOf("infoscreenCom.php")>-1){
    	 	String urlBase=feedUrl.substring(0,feedUrl.indexOf("url=")+4);
	    	imageurl = urlBase+imageurl;
    	 }
    	 
    	
    	
    	return imageurl;
 
 }
    
    
    /**
     * Returns false when there is no img tag or no '>' after it, so addText treats the text as
     * plain. Otherwise it adds the text before the tag, the image and the text after it in that
     * order, and true tells addText nothing is left. If both spellings occur, the lower-case tag
     * is split first and an earlier upper-case one is handled in the recursion on the text before
     * it.
     */
    private boolean analyseStructureOfText(String Text,String feedUrl){
	    
	    //search pictures (marked by html img tag)
	    Text = Text.trim();
	    if ((Text.indexOf("<img ")==-1)&&(Text.indexOf("<IMG ")==-1))return false;
	    
	    int startIndex = Text.indexOf("<img ");
	    if(startIndex==-1) startIndex = Text.indexOf("<IMG ");
	    int endIndex = Text.indexOf(">",startIndex);
	    if(startIndex<endIndex){
	    
	    	if (startIndex>0){
	    		String beforeText = Text.substring(0,startIndex);
	    		if (!(beforeText.trim().equals("")))addText(beforeText,feedUrl);
	    	}
	    	String imageTag = Text.substring(startIndex,endIndex+1);
	    	String imageURL = getUrlFromImageTag(imageTag,feedUrl);
	    	System.out.println("- Bild:"+imageURL);
	    	addImage(imageURL);
	    	if (endIndex<Text.length()-1){
		    	String afterText = Text.substring(endIndex+1);
		    	if (!(afterText.trim().equals("")))addText(afterText,feedUrl);
	    	}
	    	return true;	    	
	    }
	    
	    return false;
    }
    
    private Vector arrayToVector(Object[] array){
    	Vector output = new Vector(10,20);
    	for (int i=0;i<array.length;i++){
    		output.add(i,array[i]);
    	}
    	return output;
    }
    
    /**
     * Example: in "Hi. Diese Nachricht wurde von Pinnwand ..." the marker is at index 4 and
     * substring(0,3) keeps "Hi.", so the character just before the marker goes too.
     */
    private String filterText(String orgText){
   	
       	String output = orgText;
       	output = removeHtmlTags(output);
       	output = convertExtendedCharactersToIsoLatin(output);
       	//remove advertisement
    	int index = output.indexOf("Diese Nachricht wurde von Pinnwand");
    	if (index>0){
    		output = output.substring(0,index-1);
    	}
    	    	
    	return output;
    }
    
    
    //replaces quotes, umlauts and sharp s by html entities
    public static String convertExtendedCharactersToIsoLatin(String input){
    	
   		// Every character not listed, including &, < and >, is copied unchanged, so the tags kept
   		// by removeHtmlTags survive. Example: Grüße becomes Gr&uuml;&szlig;e.
   		StringBuffer buffer = new StringBuffer(input);
   		StringBuffer output = new StringBuffer();
    	
    	for (int i=0; i<buffer.length(); i++){
    		if (buffer.charAt(i) == '\"')
    			output.append("&quot;");
    		else if (buffer.charAt(i) == 'ä')
    			output.append("&auml;");
    		else if (buffer.charAt(i) == 'Ä')
    			output.append("&Auml;");
    		else if (buffer.charAt(i) == 'ü')
    			output.append("&uuml;");
    		else if (buffer.charAt(i) == 'Ü')
    			output.append("&Uuml;");
    		else if (buffer.charAt(i) == 'ö')
    			output.append("&ouml;");
    		else if (buffer.charAt(i) == 'Ö')
    			output.append("&Ouml;");
    		else if (buffer.charAt(i) == 'ß')
    			output.append("&szlig;");
    		else
    			output.append(buffer.charAt(i)); 			
    	}
    	return output.toString();
    }
    
    
    /**
     * Drops everything from '<' to the next '>', and tabs and newlines outside tags; text after an
     * unclosed '<' is lost. At each '>' the two characters before it decide what is put back: <br>
     * for a tag ending in br, and <b> or </b> for one ending in b or i, depending on whether '/'
     * comes right before that letter.
     */
    public static String removeHtmlTags(String ins)
{
	int i; StringBuffer finalStr = new StringBuffer();
	boolean intag = false;
	for (i = 0; i < ins.length(); ++i)
	{
		if (!intag)	{
			if (ins.charAt(i) == '<') intag = true;
			else
			if ((ins.charAt(i) != '	') && (ins.charAt(i) != '\n'))
			finalStr.append(ins.charAt(i));
		}
	    else {
			if (ins.charAt(i) == '>'){
				if ((i > 5) && (ins.charAt(i - 2) == 'b') &&(ins.charAt(i - 1) == 'r'))
					finalStr.append("<br>");
				if ((i > 2) && (ins.charAt(i - 1) == 'b') && (ins.charAt(i - 2) != '/')) //<b
					finalStr.append("<b>");
				if ((i > 4) && (ins.charAt(i - 2) == '/') && (ins.charAt(i - 1) == 'b')) // </b>
					finalStr.append("</b>");
				if ((i > 2) && (ins.charAt(i - 1) == 'i') && (ins.charAt(i - 2) != '/')) // <i
					finalStr.append("<b>");
				if ((i > 4) && (ins.charAt(i - 2) == '/') && (ins.charAt(i - 1) == 'i')) // </i>
					finalStr.append("</b>");
				intag = false;
			}
		}
	}
 return finalStr.toString();
}
    
    
    
  
    
    
    public void addText(String text,String feedurl){
    
    if (analyseStructureOfText(text,feedurl)==false){
    
	    	text = filterText(text);
	    	
	    	if (maxCharsPerTextpage<text.length()){
	    	    	
		        int wholeChars = 0;
		        int minCharsPerTextpage = (int)(maxCharsPerTextpage * 0.3);
		    
		    	// With delimiters returned, each '.' and '?' is a token of its own, so pages keep
		    	// their punctuation and split only after sentence ends.
		    	StringTokenizer phrases = new StringTokenizer(text,".?",true);
		    	
		    	String pageText="";
		    	String restPhrase = "";
		    	String nextPhrase = "";
		    	
		    	while (((phrases.hasMoreElements())||(restPhrase.length()>0))&&(wholeChars<maxCharsPerNewsObject)){
			    	pageText="";
			    	boolean phraseLeft = false;
			    	while(phrases.hasMoreElements()||(restPhrase.length()>0)){
			    		if (restPhrase.length()>0){
			    			nextPhrase = restPhrase;
			    			restPhrase = ""; 
			    		}else{
			    			nextPhrase = (String)phrases.nextElement();    	
			    		}
			    		// The first piece that would bring the page to 400 characters stays in
			    		// nextPhrase and ends the page.
			    		if ((pageText + nextPhrase).length()>=maxCharsPerTextpage){
			    			phraseLeft = true;
			    			break;
			    		}
			    		pageText = pageText + nextPhrase;    	
		    		
			    	}
			    	//only a phrase that did not fit on the page is carried over
			    	if (!phraseLeft) nextPhrase = "";
			     
		    		// A page of at most 120 characters is topped up from that piece word by word,
		    		// spaces kept, until it is 400 or more, and the leftover words carry over; a
		    		// longer page carries the whole piece. Example: a 100-character page before a
		    		// 500-character sentence takes words until it is at least 400 long.
		    		if (pageText.length()<=minCharsPerTextpage){		    		
		    			StringTokenizer words = new StringTokenizer(nextPhrase," ",true);
		    			while((pageText.length()<maxCharsPerTextpage)&&(words.hasMoreElements())){
		    				pageText = pageText + words.nextElement();		    			
		    			}		    		
		    			while(words.hasMoreElements()){
		    				restPhrase = restPhrase + words.nextElement();		    			
		    			}
		    			
		    		}else{
		    			restPhrase = nextPhrase;		    		
		    		}
		    	
		    		
		    		// An empty page ends the method: the remaining text is dropped and the pages
		    		// already added stay.
		    		if (pageText.equals("")){
		    			System.out.println("- Beschreibungstext wird ignoriert.");
		    			return;
		    		}
		    	
		    		NewsText nText = new NewsText(pageText);
		    		this.addNewsComponent(nText);
		    		// Counts only this call's pages, so the 4000 limit holds per call, not per
		    		// news item.
		    		wholeChars += pageText.length();	    
		    	}
				
	    		
	    	}else{
	    		//text short enough
	    		NewsText nText = new NewsText(text);
	    		this.addNewsComponent(nText);
	    	}
    	}	    	
    }
    
    
    
    
    /**
     * Any exception, such as from an empty or malformed address, is caught and only logged, and no
     * component is added; the load status is checked later by NewsRenderer.renderNewsComponent.
     */
    public void addImage(String urlstr){
    	    	        	
    try{       	
    			URL url = new URL (urlstr);	
        		ImageIcon img = new ImageIcon(url);		    			        		
        		NewsImage newsImage = new NewsImage(img);
        		addNewsComponent(newsImage);

    	}catch(Exception e){
            	System.out.println("- Fehler bei Laden des Bildes.");
    	}
    }
    
    public String getHeadline(){    
    	return Headline;
    }
    
    public String getChannelName(){
    	return Channelname;
    }
    
    public String getAuthor(){
    	return Author;
    }
    
    public long getDate(){
    	return Date;
    }
    
    public long getDisplayTimestamp(){
    return lastScreening;
    }
    
    public void setDisplayed(){
    	lastScreening = new Date().getTime();
    }
    
    /**
     * Example: 4 half minutes move the last display time back 120000 ms, two minutes.
     */
    public void setDiplayedBack(int halfminutes){
    	this.lastScreening -=  (halfminutes*30 * 1000);
    }
   
    public String toString(){	
    	java.util.Date screened = new java.util.Date();
    	screened.setTime(lastScreening);
    	String output = "NewsObjekt: lastscreen:"+screened.toGMTString()+" ch:"+Channelname+" hl:"+Headline;
    	return output;
    }
}
