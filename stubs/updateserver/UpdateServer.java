/*
 * Stand-in for the pattern update server, which can't be had here. It serves one folder over HTTPS on
 * 127.0.0.1 (e.g. updatelist.txt, updateptn.db and its zipped updateptn.pzz), answering HEAD and GET
 * with 200 and a Content-Length for each file that exists and 404 otherwise. Its certificate is made
 * at start with the JDK's keytool (subject alternative name ip:127.0.0.1); whoever connects trusts it
 * explicitly through getCertificate().
 *
 * Run alone: java stubs/updateserver/UpdateServer.java <folder> [port]
 */
package updateserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer {
	private static final char[] PASSWORD = "stubpass".toCharArray();

	private final HttpsServer server;
	private final X509Certificate certificate;

	public UpdateServer(final File folder, int port) throws Exception {
		File dir = Files.createTempDirectory("update-server").toFile();
		File keystore = new File(dir, "server.p12");
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
				"-keystore", keystore.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
				.redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		if (p.waitFor() != 0)
			throw new IOException("keytool failed");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, PASSWORD);
		}
		certificate = (X509Certificate) ks.getCertificate("server");
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
			boolean found = file.isFile() && file.getPath().startsWith(folder.getCanonicalPath());
			boolean head = "HEAD".equals(exchange.getRequestMethod());
			if (!found) {
				exchange.sendResponseHeaders(404, -1);
			} else if (head) {
				exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
				exchange.sendResponseHeaders(200, -1);
			} else {
				exchange.sendResponseHeaders(200, file.length());
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file.toPath(), out);
				}
			}
			exchange.close();
		});
		server.start();
	}

	/** The address of a file in the served folder. */
	public String url(String name) {
		return "https://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		UpdateServer s = new UpdateServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8443);
		File pem = new File("update-server-cert.pem");
		Files.writeString(pem.toPath(), "-----BEGIN CERTIFICATE-----\n"
				+ java.util.Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(s.getCertificate().getEncoded())
				+ "\n-----END CERTIFICATE-----\n");
		System.out.println("serving " + args[0] + " at " + s.url("") + " (certificate: " + pem.getAbsolutePath() + ")");
	}
}
