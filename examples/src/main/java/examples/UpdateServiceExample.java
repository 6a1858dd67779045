package examples;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import com.sun.cmf.CMF;
import com.sun.net.httpserver.HttpServer;
import javaos.javax.system.database.Entry;
import sun.javaos.UpdateService.UpdateService;
import sun.javaos.managers.PlatformManager;

/**
 * The host's part for 001_com's update service: a plain HTTP update server on 127.0.0.1 serving
 * a directory, with the manifest of its files (made with the project's own CMF) under
 * .../boot/<platform>.cmf; the enrolled user's business card (update URL, or - for none, and the
 * update policy); createInstance as the service framework calls it, then the service
 * constructed as the boot code does. The local storage root is the setting update.root.
 * Usage: UpdateServiceExample serverDir [url|server|-] [query|always|never]
 * (server: the URL of the example's own server)
 */
public class UpdateServiceExample {
	/** serves dir, and the manifest of its files for any request ending in /boot/<platform>.cmf */
	public static HttpServer serve(Path dir) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String manifestPath = "/boot/" + PlatformManager.getProm().getPlatformID() + CMF.CMF_EXTENSION;
		server.createContext("/", x -> {
			String path = x.getRequestURI().getPath();
			byte[] body = null;
			try {
				if (path.endsWith(manifestPath)) body = manifest(dir);
				else if (Files.isRegularFile(dir.resolve(path.substring(1)))) body = Files.readAllBytes(dir.resolve(path.substring(1)));
			} catch (Exception e) {
				body = null;
			}
			x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream o = x.getResponseBody()) {
				if (body != null) o.write(body);
			}
		});
		server.start();
		return server;
	}

	static byte[] manifest(Path dir) throws Exception {
		Vector names = new Vector();
		try (var files = Files.walk(dir)) {
			files.filter(Files::isRegularFile).forEach(f -> names.addElement(dir.relativize(f).toString().replace(File.separatorChar, '/')));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new CMF(names, dir.toString(), true).CreateManifest(out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		HttpServer server = serve(Path.of(args[0]));
		String url = args.length > 1 ? args[1] : "server";
		if (url.equals("server")) url = "http://127.0.0.1:" + server.getAddress().getPort();
		Entry card = new Entry("UpdateService");
		if (!url.equals("-")) card.addProperty("updateURL", url);
		card.addProperty("updateValue", args.length > 2 ? args[2] : "query");
		UpdateService.createInstance(card, "UpdateService", null, null, null);
		System.out.println("local storage " + System.getProperty("update.root", "/") + ", update server " + url);
		try {
			new UpdateService();
		} finally {
			server.stop(0);
		}
		System.out.println("no update needed or none found");
		System.exit(0);
	}
}
