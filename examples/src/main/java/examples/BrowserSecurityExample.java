package examples;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.cert.X509Certificate;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import sunw.hotjava.applet.PrefsPanel;
import sunw.hotjava.bean.CurrentDocument;
import sunw.hotjava.doc.Formatter;
import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.security.CertificateTrust;
import sunw.hotjava.security.Certificates;
import sunw.hotjava.security.CertifyingAuthorityCertificates;
import sunw.hotjava.security.SSLCipher;
import sunw.hotjava.security.SSLManager;
import sunw.hotjava.security.SSLTrustDecider;
import sunw.hotjava.security.SSLTrustMgr;
import sunw.hotjava.security.SecurityMonitorListener;
import sunw.hotjava.security.SoftwarePublisherCertificates;
import sunw.hotjava.security.SpecialCases;
import sunw.hotjava.security.TrustManager;
import sunw.hotjava.security.Warnings;
import sunw.hotjava.security.WebSiteCertificates;
import sunw.hotjava.security.WebSites;
import sunw.hotjava.tags.AREA;
import sunw.hotjava.ui.EnterKeyListener;

/**
 * The browser's part for 010_hotjava. At start it names the handler packages, gives the user a
 * home for the trust store and runs new SSLManager(); then it does one job:
 * <ul>
 * <li>an https: URL, or "serve": opens it and prints the page. "serve" first starts its own TLS
 * server on 127.0.0.1 whose self-made certificate is for localhost, not for the host asked, so
 * the trust dialog and the hostname dialog both come up.
 * <li>"ca": fetches a certifying authority's certificate from its own HTTP server
 * (application/x-x509-ca-cert) through getContent(), and prints the trust the CA then has.
 * <li>"page": loads a page from its TLS server, fires the browser bean's page events on a
 * SecurityMonitorListener and presses the security button; then the same for an http: page.
 * <li>"code": asks the trust decider about code signed by two self-made publishers, then
 * prints which of them are trusted for software.
 * <li>"prefs": the preferences window with the security pages (OK applies them, Cancel resets
 * them, closing stops them), then prints the sites and the certificates' trust.
 * <li>"tags": formats, paints and walks a small document with the four tags.
 * </ul>
 * The answers are what a user does, in order, on the window on top: the label of a button or
 * check box to press, "type:text" for its text field, "pick:item" for an item of its list or
 * chooser; with a file name ending in .png a screenshot is written before each (name-1.png ...).
 * The trust store stays in java.io.tmpdir/browser-security/home, so a choice made "for this and
 * future sessions" holds on the next run.
 * Usage: BrowserSecurityExample (https-url|serve|ca|page|code|prefs|tags) [Basic|Admin] [answer...] [screenshot.png]
 */
public class BrowserSecurityExample {
	public static final File SCRATCH = new File(System.getProperty("java.io.tmpdir"), "browser-security");
	static final char[] PASS = "changeit".toCharArray();

	/** the browser's start: handler packages, the user's home, new SSLManager() */
	public static void startBrowser(File home) {
		System.setProperty("java.protocol.handler.pkgs", "sunw.hotjava.protocol");
		System.setProperty("java.content.handler.pkgs", "sunw.hotjava.security.content");
		home.mkdirs();
		System.setProperty("user.home", home.getPath());
		new SSLManager();
	}

	/** a key store with a self-made key and certificate for the name, made by keytool the first time */
	public static KeyStore keyStore(File file, String name, String... extra) throws Exception {
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			List<String> cmd = new Vector<>(List.of(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-alias", "key", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname",
				"CN=" + name + ", OU=Examples, O=Example, L=Here, ST=There, C=US", "-storetype", "PKCS12", "-keystore",
				file.getPath(), "-storepass", "changeit"));
			cmd.addAll(Arrays.asList(extra));
			new ProcessBuilder(cmd).inheritIO().start().waitFor();
		}
		return KeyStore.getInstance(file, PASS);
	}

	public static X509Certificate certificate(KeyStore keyStore) throws Exception {
		return X509Certificate.getInstance(keyStore.getCertificate("key").getEncoded());
	}

	/** a TLS server on 127.0.0.1 serving the page, with the certificate of the key store */
	public static HttpsServer serve(KeyStore keyStore, String page) throws Exception {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(keyStore, PASS);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		serve(server, "/", "text/html", page.getBytes("UTF-8"));
		server.start();
		return server;
	}

	public static void serve(HttpServer server, String path, String type, byte[] body) {
		server.createContext(path, exchange -> {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
	}

	/** an HTTP server on 127.0.0.1 serving a page, the certifying authority's certificate and a damaged one */
	public static HttpServer serveHttp(X509Certificate ca) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serve(server, "/", "text/html", "<html><body>plain page</body></html>".getBytes());
		serve(server, "/ca.crt", "application/x-x509-ca-cert", ca.getEncoded());
		serve(server, "/bad.crt", "application/x-x509-ca-cert", "not a certificate".getBytes());
		server.start();
		return server;
	}

	public static URL url(HttpServer server, String scheme) throws IOException {
		return new URL(scheme + "://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/** the page at the URL, as the browser's loader reads it */
	public static String fetch(URL url) throws IOException {
		try (InputStream in = url.openConnection().getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** the dialog on top, if one is up */
	public static Dialog showingDialog() {
		Window[] all = Window.getWindows();
		for (int i = all.length - 1; i >= 0; i--)
			if (all[i] instanceof Dialog && all[i].isShowing()) return (Dialog) all[i];
		return null;
	}

	/**
	 * Plays the user: waits until a window on the screen (the newest first) holds what the
	 * answer names, writes a screenshot if a file is given, then does it.
	 */
	public static void answer(String answer, File shot) throws Exception {
		Thread.sleep(500); // what the answer before did takes effect first
		for (int i = 0; i < 300; i++, Thread.sleep(100)) {
			Window[] all = Window.getWindows();
			for (int w = all.length - 1; w >= 0; w--) {
				Component c = all[w].isShowing() ? find(all[w], answer) : null;
				if (c == null) continue;
				Thread.sleep(700);
				if (shot != null) ImageIO.write(new Robot().createScreenCapture(
					new Rectangle(Toolkit.getDefaultToolkit().getScreenSize())), "png", shot);
				EventQueue.invokeLater(() -> act(c, answer));
				return;
			}
		}
		throw new IllegalStateException("nothing on the screen for " + answer);
	}

	static void act(Component c, String answer) {
		String item = answer.substring(answer.indexOf(':') + 1);
		if (c instanceof TextField) ((TextField) c).setText(item);
		else if (c instanceof java.awt.List) ((java.awt.List) c).select(Arrays.asList(((java.awt.List) c).getItems()).indexOf(item));
		else if (c instanceof Choice) {
			((Choice) c).select(item);
			c.dispatchEvent(new ItemEvent((Choice) c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
		} else if (c instanceof Checkbox) {
			Checkbox b = (Checkbox) c;
			b.setState(b.getCheckboxGroup() != null || !b.getState());
			b.dispatchEvent(new ItemEvent(b, ItemEvent.ITEM_STATE_CHANGED, b.getLabel(),
				b.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
		} else c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ((Button) c).getActionCommand()));
	}

	static Component find(Container c, String answer) {
		String item = answer.substring(answer.indexOf(':') + 1);
		for (Component k : c.getComponents()) {
			if (!k.isShowing()) continue;
			if (answer.startsWith("type:") && k instanceof TextField && k.isEnabled()
				|| answer.startsWith("pick:") && (k instanceof java.awt.List
					&& Arrays.asList(((java.awt.List) k).getItems()).contains(item)
					|| k instanceof Choice && k.isEnabled() && items((Choice) k).contains(item))
				|| k instanceof Button && answer.equals(((Button) k).getLabel())
				|| k instanceof Checkbox && answer.equals(((Checkbox) k).getLabel())) return k;
			Component inner = k instanceof Container ? find((Container) k, answer) : null;
			if (inner != null) return inner;
		}
		return null;
	}

	static List<String> items(Choice c) {
		List<String> items = new Vector<>();
		for (int i = 0; i < c.getItemCount(); i++)
			items.add(c.getItem(i));
		return items;
	}

	/**
	 * The browser's preferences window with the security pages, made as the browser makes them
	 * (each with the window's key listener): a button per page, OK applies every page, Cancel
	 * resets those that can, closing the window stops them all.
	 */
	public static Frame preferences() {
		Frame f = new Frame("Preferences");
		Panel pages = new Panel(new CardLayout()), index = new Panel(new GridLayout(0, 1)), buttons = new Panel();
		Vector<PrefsPanel> panels = new Vector<>();
		Runnable ok = () -> panels.forEach(PrefsPanel::apply);
		EnterKeyListener enter = new EnterKeyListener(e -> ok.run());
		String[] names = { "Certificates", "Certifying Authorities", "Web Site Certificates", "Software Publishers",
			"Web Sites", "Special Cases", "Warnings", "Ciphers" };
		PrefsPanel[] made = { new Certificates(enter), new CertifyingAuthorityCertificates(enter),
			new WebSiteCertificates(enter), new SoftwarePublisherCertificates(enter), new WebSites(enter),
			new SpecialCases(enter), new Warnings(enter), new SSLCipher(enter) };
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			panels.add(made[i]);
			pages.add((Component) made[i], name);
			Button b = new Button(name);
			b.addActionListener(e -> ((CardLayout) pages.getLayout()).show(pages, name));
			index.add(b);
		}
		Button okButton = new Button("OK"), cancel = new Button("Cancel");
		okButton.addActionListener(e -> ok.run());
		cancel.addActionListener(e -> panels.forEach(p -> {
			try {
				p.getClass().getMethod("reset").invoke(p);
			} catch (ReflectiveOperationException none) {
			}
		}));
		buttons.add(okButton);
		buttons.add(cancel);
		f.add(index, BorderLayout.WEST);
		f.add(pages, BorderLayout.CENTER);
		f.add(buttons, BorderLayout.SOUTH);
		f.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				panels.forEach(PrefsPanel::stop);
				f.dispose();
			}
		});
		f.setSize(760, 560);
		f.setVisible(true);
		return f;
	}

	/** the security button's pressing, with the page events the browser bean fires first */
	public static void pageSecurity(URL url) {
		SecurityMonitorListener monitor = new SecurityMonitorListener();
		monitor.propertyChange(new PropertyChangeEvent(url, "currentDocument", null, new CurrentDocument(url)));
		if (url.getProtocol().equals("https")) monitor.propertyChange(new PropertyChangeEvent(url, "secureConnection", null, url));
		monitor.actionPerformed(new ActionEvent(url, ActionEvent.ACTION_PERFORMED, "security"));
	}

	public static void main(String[] args) throws Exception {
		startBrowser(new File(SCRATCH, "home"));
		int first = 1, last = args.length;
		if (args.length > 1 && (args[1].equalsIgnoreCase("Basic") || args[1].equalsIgnoreCase("Admin")))
			HJBProperties.getHJBProperties("hjbrowser").put("hotjava.securitymode", args[first++]);
		String shots = last > first && args[last - 1].endsWith(".png") ? args[--last] : null;
		String[] answers = Arrays.copyOfRange(args, first, last);
		Thread user = new Thread(() -> {
			try {
				for (int i = 0; i < answers.length; i++)
					answer(answers[i], shots == null ? null : new File(shots.replaceAll("\\.png$", "-" + (i + 1) + ".png")));
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		});
		user.setDaemon(true);
		user.start();
		String page = "<html><body>Hello from the local TLS server</body></html>\n";
		SSLTrustMgr trust = (SSLTrustMgr) TrustManager.getTrustManager();
		switch (args[0]) {
		case "ca": {
			X509Certificate ca = certificate(keyStore(new File(SCRATCH, "ca.p12"), "Example CA", "-ext", "bc:c"));
			HttpServer http = serveHttp(ca);
			System.out.println(new URL(url(http, "http"), "ca.crt").getContent());
			CertificateTrust t = trust.getTrustForCert(ca);
			System.out.println(t == null ? "the CA is not trusted" : "the CA's trust: type " + t.getType() + ", mode " + t.getMode());
			http.stop(0);
			break;
		}
		case "page": {
			HttpsServer https = serve(keyStore(new File(SCRATCH, "server.p12"), "localhost"), page);
			HttpServer http = serveHttp(certificate(keyStore(new File(SCRATCH, "ca.p12"), "Example CA", "-ext", "bc:c")));
			System.out.print(fetch(url(https, "https")));
			pageSecurity(url(https, "https"));
			pageSecurity(url(http, "http"));
			https.stop(0);
			http.stop(0);
			break;
		}
		case "code": {
			X509Certificate a = certificate(keyStore(new File(SCRATCH, "publisher-a.p12"), "Publisher A"));
			X509Certificate b = certificate(keyStore(new File(SCRATCH, "publisher-b.p12"), "Publisher B"));
			System.out.println("run the code: " + new SSLTrustDecider().isTrustedFor(new X509Certificate[][] { { a }, { b } },
				"code", new Date()));
			System.out.println("Publisher A trusted for software: " + trust.isTrustedForSoftware(a));
			System.out.println("Publisher B trusted for software: " + trust.isTrustedForSoftware(b));
			break;
		}
		case "prefs":
			Frame f = preferences();
			user.join();
			Thread.sleep(1000);
			for (CertificateTrust t : trust.getSessionSites())
				System.out.println("site " + t.getName() + ": mode " + t.getMode());
			for (CertificateTrust t : trust.getSessionCerts())
				if (t.getType() != 1) System.out.println("certificate " + t.getName() + ": type " + t.getType() + ", mode " + t.getMode());
			f.dispose();
			break;
		case "tags": {
			Formatter doc = new Formatter("<p>before</p><animate>an animation</animate><noframes>no frames</noframes>"
				+ "<nohotjava>not for this browser</nohotjava><map name=m><area href=a.html coords=0,0,9,9></map><p>after</p>");
			System.out.println("laid out: " + doc.format());
			System.out.println("painted: " + doc.paintItems(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB).getGraphics()));
			doc.visit((AREA area) -> {
				System.out.println("image map area " + area.getAttributes().get("href"));
				return true;
			});
			break;
		}
		default: {
			HttpsServer server = args[0].equals("serve") ? serve(keyStore(new File(SCRATCH, "server.p12"), "localhost"), page) : null;
			try {
				System.out.print(fetch(server != null ? url(server, "https") : new URL(args[0])));
			} catch (IOException e) {
				System.out.println("page refused: " + e.getMessage());
			}
			if (server != null) server.stop(0);
		}
		}
		System.exit(0);
	}
}
