/*
 * Stand-in for the two SOAP web services the customer screens call: the EU VAT number check
 * (VIES checkVat, SOAP 1.1) and the Polish company registry (GUS BIR: Zaloguj,
 * DaneSzukajPodmioty, DanePobierzPelnyRaport, Wyloguj, SOAP 1.2). It listens on loopback and
 * answers from soap-services.txt. The registry sign-in is a plain stand-in: any non-empty key
 * gets a session.
 * Start: java standin.SoapServicesStandIn [port]  ->  http://127.0.0.1:port/vies and /gus
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SoapServicesStandIn
{
	private final List<String[]> _vat = new ArrayList<>();
	private final List<String[]> _gus = new ArrayList<>();
	private final Set<String> _sessions = new HashSet<>();
	private HttpServer _server;

	public SoapServicesStandIn() throws IOException
	{
		try (InputStream in = SoapServicesStandIn.class.getResourceAsStream("soap-services.txt");
			 BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				String[] fields = line.split("\\|", -1);
				if (fields[0].equals("vat"))
					_vat.add(fields);
				else if (fields[0].equals("gus"))
					_gus.add(fields);
			}
		}
	}

	public int start(int port) throws IOException
	{
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		_server.createContext("/vies", exchange -> answer(exchange, "text/xml; charset=utf-8", vies(read(exchange))));
		_server.createContext("/gus", exchange -> answer(exchange, "application/soap+xml; charset=utf-8", gus(read(exchange), exchange.getRequestHeaders().getFirst("sid"))));
		_server.start();
		return _server.getAddress().getPort();
	}

	public void stop()
	{
		_server.stop(0);
	}

	private static String read(HttpExchange exchange) throws IOException
	{
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange exchange, String contentType, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(body.contains("Fault>") ? 500 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private static String value(String request, String name)
	{
		Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>([^<]*)</(?:\\w+:)?" + name + ">").matcher(request);
		return m.find() ? m.group(1).trim() : null;
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private String vies(String request)
	{
		String country = value(request, "countryCode");
		String number = value(request, "vatNumber");
		if (country == null || number == null)
			return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault><faultcode>s:Client</faultcode>"
					+ "<faultstring>INVALID_INPUT</faultstring></s:Fault></s:Body></s:Envelope>";
		// A number is valid here only if it appears on a vat line of soap-services.txt, compared
		// with separators stripped from the number, while the real VIES service asks the member
		// state's registry.
		String[] known = null;
		for (String[] v : _vat)
			if (v[1].equalsIgnoreCase(country) && v[2].equals(number.replaceAll("[^0-9A-Za-z]", "")))
				known = v;
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "+01:00";
		return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
				+ "<checkVatResponse xmlns=\"urn:ec.europa.eu:taxud:vies:services:checkVat:types\">"
				+ "<countryCode>" + escape(country) + "</countryCode><vatNumber>" + escape(number) + "</vatNumber>"
				+ "<requestDate>" + date + "</requestDate><valid>" + (known != null) + "</valid>"
				+ "<name>" + (known != null ? escape(known[3]) : "---") + "</name>"
				+ "<address>" + (known != null ? escape(known[4]) : "---") + "</address>"
				+ "</checkVatResponse></s:Body></s:Envelope>";
	}

	private String gus(String request, String sid)
	{
		String method;
		String result;
		if (request.contains("Zaloguj>") || request.contains("Zaloguj "))
		{
			method = "Zaloguj";
			String key = value(request, "pKluczUzytkownika");
			result = "";
			if (key != null && !key.isEmpty())
			{
				result = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
				// Sessions never expire here, while BIR ends a session after a time without calls.
				_sessions.add(result);
			}
		}
		else if (request.contains("DaneSzukajPodmioty"))
		{
			method = "DaneSzukajPodmioty";
			String nip = value(request, "Nip");
			StringBuilder data = new StringBuilder();
			if (sid != null && _sessions.contains(sid))
				for (String[] g : _gus)
					if (g[1].equals(nip))
						data.append("<dane><Regon>").append(g[2]).append("</Regon><Nip>").append(g[1])
								.append("</Nip><StatusNip /><Nazwa>").append(escape(g[5])).append("</Nazwa><Wojewodztwo>").append(g[6])
								.append("</Wojewodztwo><Powiat>").append(g[7]).append("</Powiat><Gmina>").append(g[8])
								.append("</Gmina><Miejscowosc>").append(g[9]).append("</Miejscowosc><KodPocztowy>").append(g[10])
								.append("</KodPocztowy><Ulica>").append(g[11]).append("</Ulica><NrNieruchomosci>").append(g[12])
								.append("</NrNieruchomosci><NrLokalu>").append(g[13]).append("</NrLokalu><Typ>").append(g[3])
								.append("</Typ><SilosID>").append(g[4]).append("</SilosID><DataZakonczeniaDzialalnosci>").append(g[15])
								.append("</DataZakonczeniaDzialalnosci><MiejscowoscPoczty>").append(g[9]).append("</MiejscowoscPoczty></dane>");
			result = data.length() > 0 ? "<root>" + data + "\r\n</root>" : error(sid);
		}
		else if (request.contains("DanePobierzPelnyRaport"))
		{
			method = "DanePobierzPelnyRaport";
			String regon = value(request, "pRegon");
			String report = value(request, "pNazwaRaportu");
			// Any report name other than BIR11OsPrawna gets the fiz_ fields, and only three fields
			// are returned, while BIR's full reports carry many fields and their content depends
			// on the report name.
			String prefix = "BIR11OsPrawna".equals(report) ? "praw_" : "fiz_";
			result = error(sid);
			if (sid != null && _sessions.contains(sid))
				for (String[] g : _gus)
					if (g[2].equals(regon))
						result = "<root><dane><" + prefix + "regon9>" + g[2] + "</" + prefix + "regon9><" + prefix + "nazwa>" + escape(g[5])
								+ "</" + prefix + "nazwa><" + prefix + "dataRozpoczeciaDzialalnosci>" + g[14] + "</" + prefix
								+ "dataRozpoczeciaDzialalnosci></dane></root>";
		}
		else if (request.contains("Wyloguj"))
		{
			method = "Wyloguj";
			_sessions.remove(value(request, "pIdentyfikatorSesji"));
			result = "true";
		}
		else
			return "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body><s:Fault><s:Reason><s:Text>Unknown action</s:Text>"
					+ "</s:Reason></s:Fault></s:Body></s:Envelope>";
		return "--uuid:standin\r\nContent-Type: application/xop+xml;charset=utf-8;type=\"application/soap+xml\"\r\n\r\n"
				+ "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"
				+ "<s:Header><a:Action s:mustUnderstand=\"1\">http://CIS/BIR/PUBL/2014/07/IUslugaBIRzewnPubl/" + method + "Response</a:Action></s:Header>"
				+ "<s:Body><" + method + "Response xmlns=\"http://CIS/BIR/PUBL/2014/07\"><" + method + "Result>" + escape(result)
				+ "</" + method + "Result></" + method + "Response></s:Body></s:Envelope>\r\n--uuid:standin--";
	}

	private static String error(String sid)
	{
		return "<root><dane><ErrorCode>4</ErrorCode><ErrorMessagePl>Nie znaleziono podmiotu dla podanych kryteriów wyszukiwania.</ErrorMessagePl>"
				+ "<ErrorMessageEn>No data found for the specified search criteria.</ErrorMessageEn></dane></root>";
	}

	public static void main(String[] args) throws IOException
	{
		int port = new SoapServicesStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("SOAP services stand-in: http://127.0.0.1:" + port + "/vies and /gus");
	}
}
