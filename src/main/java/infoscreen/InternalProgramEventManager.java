package infoscreen;

import java.util.Enumeration;
import java.util.Vector;

public class InternalProgramEventManager {

	/*
	 * Dieses Objekt verteilt Ereignis-Events an alle registrierten
	 * Empfangs-Objekte. Es kommt zB. vor, das Programmteile nicht direkt
	 * aufrufen darf, da die Klassen in einer niedrigeren Programmebene liegen.
	 * Mit diesem Mechanismus kann man dann mit den zum Beispiel erzeugten Daten
	 * die Programmebenen 'hochreichen'.
	 * 
	 * Dieses Objekt übermittelt auch die allerersten Programm-Parameter des
	 * Programmstarts an die anderen Objekte.
	 */

	Vector objectContainer;

	String InfoscreenName;
	String Mode;
	String Url;
	boolean ProxyMode;

	public InternalProgramEventManager(String name, String modus, String url) {

		objectContainer = new Vector(6, 2);

		InfoscreenName = name;
		Mode = modus;
		Url = url;
		if (Url.endsWith("/")) {
			Url = Url.substring(0, Url.length() - 1);

		}

		ProxyMode = false;

	}

	public void register(InternalProgramEventListener ipel) {
		objectContainer.add(ipel);
	}

	// #### Spezielle Events: ####

	public void startSheduler() {
		InternalProgramEvent ev = new InternalProgramEvent("startSheduler", "");
		sendEvent(ev);
	}

	public void stopSheduler() {
		InternalProgramEvent ev = new InternalProgramEvent("stopSheduler", "");
		sendEvent(ev);
	}

	public void requestDataInfoUpdate() {
		InternalProgramEvent ev = new InternalProgramEvent(
				"dataInfoUpdateRequest", "");
		sendEvent(ev);
	}

	public void requestNewsflash(String newstext, String Duration) {
		InternalProgramEvent ev = new InternalProgramEvent("newsflash",
				Duration + ":" + newstext);
		sendEvent(ev);
	}

	public void dataInfoUpdate(String data) {
		InternalProgramEvent ev = new InternalProgramEvent("dataInfoUpdate",
				data);
		sendEvent(ev);
	}

	public void requestNewsShowModus() {
		InternalProgramEvent ev = new InternalProgramEvent(
				"requestNewsShowModus", "");
		sendEvent(ev);
	}

	public void fehlerMeldung(String fehlertext) {
		System.out.println(fehlertext);
		InternalProgramEvent ev = new InternalProgramEvent("fehlermeldung",
				fehlertext);
		sendEvent(ev);
	}

	public void infoMeldung(String infotext) {
		System.out.println(infotext);
		InternalProgramEvent ev = new InternalProgramEvent("infomeldung",
				infotext);
		sendEvent(ev);
	}

	// ### Getter-Methoden ###

	public String getInfoscreenName() {
		return InfoscreenName;
	}

	public String getModus() {
		return Mode;
	}

	public String getUrl() {
		return Url;
	}

	public boolean getProxyMode() {
		return ProxyMode;
	}

	public void setProxyMode(boolean flag) {
		ProxyMode = flag;
	}

	public void sendEvent(InternalProgramEvent ev) {

		// Vektor enumarieren
		Enumeration e = objectContainer.elements();
		while (e.hasMoreElements()) {
			// Ein Event an das gecastete Element senden.
			((InternalProgramEventListener) e.nextElement())
			.internalProgramEventHappend(ev);
		}

	}

}
