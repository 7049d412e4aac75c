package infoscreen;

public class InternalProgramEvent {

	/*
	 * Mit dieser Klasse wird ein Ereignis (Event) beschrieben, das erzeugt
	 * wird, wenn in einem Programmteil etwas geschehen ist, das von einer
	 * anderen Klasse verarbeitet werden soll. Das Event enthält neben einem
	 * Namen auch noch Daten vom allgemeinen Typ String, die als Payload
	 * mitgeschickt werden.
	 */

	private String eventName;
	private String eventData;

	public InternalProgramEvent(String name, String data) {
		this.eventName = name;
		this.eventData = data;
	}

	public String getName() {
		return eventName;
	}

	public String getData() {
		return eventData;
	}

}
