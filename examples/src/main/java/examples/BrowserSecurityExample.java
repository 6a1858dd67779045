package examples;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.security.SSLManager;

/**
 * The browser's part for 010_hotjava: at start it names the handler packages, gives the user a
 * home for the trust store and runs new SSLManager(); then it opens the https: URL given and
 * prints the page. With "serve" it first starts its own TLS server on 127.0.0.1 whose
 * self-made certificate is for localhost, not for the host asked, so the trust dialog and the
 * hostname dialog both come up. The answers given are the labels of the buttons or check boxes
 * a user presses, in order, as the dialogs come up; with a file name ending in .png a
 * screenshot of each dialog is written first (name-1.png, name-2.png ...). The trust store
 * stays in the scratch home (java.io.tmpdir/browser-security/home), so a site trusted "this and
 * future sessions" is not asked about on the next run. The proxy settings https.proxyHost and
 * https.proxyPort are the browser's.
 * Usage: BrowserSecurityExample (https-url | serve) [Basic|Admin] [answer...] [screenshot.png]
 */
public class BrowserSecurityExample {
	public static final File SCRATCH = new File(System.getProperty("java.io.tmpdir"), "browser-security");

	/** the browser's start: handler packages, the user's home, new SSLManager() */
	public static void startBrowser(File home) {
		System.setProperty("java.protocol.handler.pkgs", "sunw.hotjava.protocol");
		System.setProperty("java.content.handler.pkgs", "sunw.hotjava.security.content");
		home.mkdirs();
		System.setProperty("user.home", home.getPath());
		new SSLManager();
	}

	/** a TLS server on 127.0.0.1 serving the page, with a self-made certificate for the name kept in the key store file */
	public static HttpsServer serve(File keyStore, String name, String page) throws Exception {
		char[] pass = "changeit".toCharArray();
		if (!keyStore.exists()) {
			keyStore.getParentFile().mkdirs();
			new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
				"-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname",
				"CN=" + name + ", OU=Examples, O=Example Server, L=Here, ST=There, C=US", "-storetype", "PKCS12",
				"-keystore", keyStore.getPath(), "-storepass", "changeit").inheritIO().start().waitFor();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(KeyStore.getInstance(keyStore, pass), pass);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/", exchange -> {
			byte[] body = page.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/html");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static URL url(HttpsServer server) throws IOException {
		return new URL("https://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/** the page at the URL, as the browser's loader reads it */
	public static String fetch(URL url) throws IOException {
		try (InputStream in = url.openConnection().getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** the showing dialog, if one is up */
	public static Dialog showingDialog() {
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isShowing()) return (Dialog) w;
		return null;
	}

	/**
	 * Plays the user: waits until a dialog holds a button or check box with this label, writes a
	 * screenshot if a file is given, then presses it.
	 */
	public static void answer(String label, File shot) throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				Component c = w instanceof Dialog && w.isShowing() ? find(w, label) : null;
				if (c == null) continue;
				Thread.sleep(700);
				if (shot != null) ImageIO.write(new Robot().createScreenCapture(
					new Rectangle(Toolkit.getDefaultToolkit().getScreenSize())), "png", shot);
				EventQueue.invokeLater(() -> {
					if (c instanceof Checkbox) ((Checkbox) c).setState(true);
					else c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ((Button) c).getActionCommand()));
				});
				return;
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("no dialog with " + label);
	}

	static Component find(Container c, String label) {
		for (Component k : c.getComponents()) {
			if (k instanceof Button && label.equals(((Button) k).getLabel())) return k;
			if (k instanceof Checkbox && label.equals(((Checkbox) k).getLabel())) return k;
			Component inner = k instanceof Container ? find((Container) k, label) : null;
			if (inner != null) return inner;
		}
		return null;
	}

	public static void main(String[] args) throws Exception {
		startBrowser(new File(SCRATCH, "home"));
		int first = 1, last = args.length;
		if (args.length > 1 && (args[1].equalsIgnoreCase("Basic") || args[1].equalsIgnoreCase("Admin")))
			HJBProperties.getHJBProperties("hjbrowser").put("hotjava.securitymode", args[first++]);
		String shots = last > first && args[last - 1].endsWith(".png") ? args[--last] : null;
		HttpsServer server = args[0].equals("serve")
			? serve(new File(SCRATCH, "server.p12"), "localhost", "<html><body>Hello from the local TLS server</body></html>\n") : null;
		URL url = server != null ? url(server) : new URL(args[0]);
		String[] answers = java.util.Arrays.copyOfRange(args, first, last);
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
		try {
			System.out.print(fetch(url));
		} catch (IOException e) {
			System.out.println("page refused: " + e.getMessage());
		}
		if (server != null) server.stop(0);
		System.exit(0);
	}
}
