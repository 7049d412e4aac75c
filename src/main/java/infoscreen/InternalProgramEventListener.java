package infoscreen;

interface InternalProgramEventListener {

	/*
	 * Objekte, die an der Verarbeitung von Events interessiert sind melden sich
	 * beim EventManager an, um die Nachrichten über diesen Weg zu erhalten.
	 */

	public void internalProgramEventHappend(InternalProgramEvent ipe);

}
