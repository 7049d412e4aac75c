/*
 * Text page of a news item: holds one string and reports type "Text", which NewsRenderer checks
 * before casting to NewsText.
 */
package infoscreen;

public class NewsText extends NewsComponent {
        
        private String Text;
        
        public NewsText(String text){
        	Text = text;         
        }
        
        public String getType(){
           return "Text";
        }
        
        public String getText(){
        	return Text;
        }  
        
        public void setText(String text){
        	Text = text;
        }
}
