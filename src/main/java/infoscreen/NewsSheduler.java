/*
 * Steps the news show forward with a java.util.Timer that holds one pending ShedulerTask at a
 * time: each task renders a stage through NewsRenderer and schedules the next task after the
 * duration it returns. stateOfNewsObject records the stage: after NO_NEWSOBJECT or
 * END_OF_NEWSOBJECT the next item comes from NewsContainer and its headline is shown (HEADLINE),
 * then component indexes 0, 1 and on follow, and the between animation sets END_OF_NEWSOBJECT.
 * Events start and stop the show, pause it for a newsflash or ask for a status report.
 */
package infoscreen;

import java.util.Timer;
import java.util.TimerTask;

public class NewsSheduler implements InternalProgramEventListener{
	
	private Timer timer;
	private boolean timeraktiv;
	private NewsObject actualNewsObject;
	private int stateOfNewsObject;
	
	final int NO_NEWSOBJECT = -3;
	final int END_OF_NEWSOBJECT = -2;
	final int HEADLINE = -1;

	
	private NewsContainer newsContainer;
	private NewsRenderer newsRenderer;
	private InternalProgramEventManager eventManager;
	
	public NewsSheduler(NewsContainer con,NewsRenderer ren,InternalProgramEventManager ipem){
		
		eventManager = ipem;
		newsContainer = con;
		newsRenderer = ren;	
		eventManager.register(this);	
		actualNewsObject = null;
	
		stateOfNewsObject = NO_NEWSOBJECT;
		timeraktiv = false;
		
	}
	
	    
	/**
	 * A new Timer is made on each start because a cancelled Timer takes no more tasks; the first
	 * task runs after 10 ms, and a start while active is ignored.
	 */
	public void startTimer(){
		if (!timeraktiv){
			eventManager.infoMeldung("Sheduler ist aktiv");
			timeraktiv = true;
			timer = new Timer();
			timer.schedule(new ShedulerTask(this),10);
		}
	}
	
	public void stopTimer(){
		if (timeraktiv){
			timeraktiv = false;
			timer.cancel();
			eventManager.infoMeldung("Sheduler ist inaktiv");
		}
	}
	
	/**
	 * Drops the pending task and runs the next one after Dauer ms, carrying on from the current
	 * stage; it does nothing while inactive.
	 */
	public void pauseTimer(int Dauer){
		if (timeraktiv){
			timeraktiv = false;
			timer.cancel();
			timer = new Timer();
			timer.schedule(new ShedulerTask(this),Dauer);
			timeraktiv = true;
			eventManager.infoMeldung("Sheduler pausiert");
		}
	}
	
	static class ShedulerTask extends TimerTask{
		final NewsSheduler outer;
		
		ShedulerTask(NewsSheduler sheduler){
			outer = sheduler;			
		}
		
		public void run() {
			if (outer.timeraktiv){
				//actual news is finished (animation running)
				if ((outer.stateOfNewsObject == outer.NO_NEWSOBJECT)||(outer.stateOfNewsObject == outer.END_OF_NEWSOBJECT)){
					outer.actualNewsObject = outer.newsContainer.getNextNewsObjekt();          
					// With an empty container no further task is scheduled and the timer stops, so
					// the next startTimer starts the show again.
					if (outer.actualNewsObject!=null){
						outer.stateOfNewsObject = outer.HEADLINE;					
						outer.eventManager.infoMeldung("Scheduling next News: "+ outer.actualNewsObject.getHeadline());
						int Duration = outer.newsRenderer.renderHeadline(outer.actualNewsObject);
						outer.timer.schedule(new ShedulerTask(outer),Duration);
					}else{outer.eventManager.infoMeldung("Keine News im Newscontainer. Scheduler inaktiv.");outer.stopTimer();}
				}else{					
					// Example with 2 components: from HEADLINE (-1) the state goes to 0, then 1,
					// then 2 < 2 fails and the between animation follows; an item with no
					// components goes straight from its headline to the animation.
					if (outer.stateOfNewsObject+1 < outer.actualNewsObject.getSize()){
						int Duration =outer.newsRenderer.renderNewsComponent(outer.actualNewsObject,++outer.stateOfNewsObject);
						outer.timer.schedule(new ShedulerTask(outer),Duration);
					}
					else{
						outer.stateOfNewsObject = outer.END_OF_NEWSOBJECT;					
						int Duration = outer.newsRenderer.renderBetweenAnimation();
						outer.timer.schedule(new ShedulerTask(outer),Duration);
					}										
				}	
			}
		}
	}
	
	public void internalProgramEventHappend(InternalProgramEvent ipe)
    {        
        String eventName = ipe.getName();
        
        if (eventName.equals("startSheduler")) {
        	startTimer();
        } else if (eventName.equals("stopSheduler")) {
	        stopTimer();
	    } else    
        if (eventName.equals("newsflash")) {    
	        // The data reads minutes:text. Example: 5:Alarm pauses the show 300000 ms and shows
	        // Alarm; a non-numeric minutes part is caught before anything is paused or shown.
	        String DauerStr = ipe.getData().substring(0, ipe.getData().indexOf(":"));
	        String NewsStr = ipe.getData().substring(ipe.getData().indexOf(":")+1);
	        Integer Dauer;	

	        try{
	        	Dauer = new Integer(DauerStr);    		
	    		pauseTimer(Dauer.intValue()*60*1000);
	    		newsRenderer.rederNewsflash(NewsStr);
	    	}catch(Exception e){
	    		System.out.println("Newsflash abgebrochen");
	    	}    
    	}else    	
       if (eventName.equals("dataInfoUpdateRequest"))
      {
         String report = "NEWSSHEDULER: \n";
         if (timeraktiv)
            report += "Timer ist aktiv \n";
         else report += "Timer ist inaktiv \n";
         
         if (actualNewsObject == null)
            report += "Aktuelle Nachricht: -keine- ";
         else report += "Aktuelle Nachricht: "+ actualNewsObject.getHeadline();
         
         //Status of Newsobject
         if (stateOfNewsObject == END_OF_NEWSOBJECT)
            report += " \nAktuelles Untersegment: Zwischenanimation zum nächsten NewsObjekt";
        else if (stateOfNewsObject == HEADLINE)
            report += " \nAktuelles Untersegment: Überschriftstafel";
        else if (stateOfNewsObject >= 0)
            report += " \nAktuelles Untersegment: "+ (stateOfNewsObject+1) 
                   + "/" + actualNewsObject.getSize();         
            
         eventManager.dataInfoUpdate(report);    
      } 
    }
    
}
