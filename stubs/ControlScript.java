/*
 * Stand-in fuer das Kontrollscript (infoscreenCom.php auf einem Webserver), das im echten Betrieb
 * viele Infoscreens steuert. Es wird nicht nachgebaut: dieser kleine Server liefert nur das, was
 * der Infoscreen im Modus 'remote' abruft.
 *
 * Start ohne Build: java stubs/ControlScript.java PORT ORDNER
 *
 *  /infoscreenCom.php?...&action=getOrder   -> Inhalt von ORDNER/orders.txt
 *  /infoscreenCom.php?...&action=getFile&url=U -> die Bytes, die von der URL U gelesen werden
 *  jeder andere Pfad                          -> die Datei dieses Namens in ORDNER, sonst 404
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class ControlScript {

	public static void main(String[] args) throws Exception {

		final File ordner = new File(args[1]);

		HttpServer server = HttpServer.create(new InetSocketAddress("localhost",
				Integer.parseInt(args[0])), 0);
		// Ein getFile kann eine Datei von diesem Server selbst holen, daher mehrere Threads
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.createContext("/", (HttpExchange ex) -> {
			String pfad = ex.getRequestURI().getPath();
			// Die Parameter zählen nur beim Kontrollscript selbst
			String query = pfad.equals("/infoscreenCom.php")
					? String.valueOf(ex.getRequestURI().getRawQuery()) : "";
			byte[] daten = null;
			try {
				if (query.contains("action=getFile")) {
					InputStream in = new URL(query.substring(query.indexOf("url=") + 4))
							.openStream();
					daten = in.readAllBytes();
					in.close();
				} else {
					File datei = new File(ordner, query.contains("action=getOrder")
							? "orders.txt" : pfad);
					if (datei.isFile()) {
						daten = Files.readAllBytes(datei.toPath());
					}
				}
			} catch (Exception e) {
				System.out.println("Fehler bei " + ex.getRequestURI() + ": " + e);
			}
			System.out.println(ex.getRequestURI() + " -> "
					+ (daten == null ? "404" : daten.length + " Bytes"));
			if (daten == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.sendResponseHeaders(200, daten.length);
				OutputStream out = ex.getResponseBody();
				out.write(daten);
				out.close();
			}
			ex.close();
		});
		server.start();
		System.out.println("Kontrollscript-Stand-in auf http://localhost:" + args[0] + "/");
	}
}
