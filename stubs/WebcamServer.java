// Stand-in for the webcam/DVR server that SSView logs into (the real server can't be had here).
// It serves only what the MIDlet asks for: the login page, the info page and the cameras' JPEG frames, which it draws.
// Start: java stubs/WebcamServer.java PORT USER PASSWORD CAMERA...  (cameras numbered from 0; PORT 0 takes a free port)
// It listens on 127.0.0.1 only.

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WebcamServer {

	static final int CAMERAS = 16; // as many as the MIDlet lists
	static final Pattern FRAME = Pattern.compile("/cam(\\d{1,2})_([sr])\\.jpg");
	static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	final String user, password;
	final int camMask;
	final Date started = new Date();

	WebcamServer(String user, String password, int camMask) {
		this.user = user;
		this.password = password;
		this.camMask = camMask;
	}

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		int mask = 0;
		for (int i = 3; i < args.length; i++) {
			mask |= 1 << Integer.parseInt(args[i]);
		}
		WebcamServer webcam = new WebcamServer(args[1], args[2], mask);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", webcam::handle);
		server.start();
		System.out.println("listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Matcher frame = FRAME.matcher(path);
		int cam = frame.matches() ? Integer.parseInt(frame.group(1)) : -1;
		if (path.equals("/password")) {
			send(exchange, 200, "text/html", (loggedIn(exchange)
				? "<html><body><input type=hidden name=camList value=\"" + camMask + "\"></body></html>"
				: "<html><body>Error: wrong user name or password</body></html>").getBytes());
		} else if (path.equals("/upload")) {
			send(exchange, 200, "text/plain", (loggedIn(exchange) ? info() : "Error: wrong user name or password").getBytes());
		} else if (on(cam)) {
			send(exchange, 200, "image/jpeg", frame(cam, frame.group(2).equals("r")));
		} else {
			send(exchange, 404, "text/plain", "Not found".getBytes());
		}
	}

	/** Whether the server was started with that camera. */
	boolean on(int cam) {
		return cam >= 0 && cam < CAMERAS && (camMask >> cam & 1) == 1;
	}

	boolean loggedIn(HttpExchange exchange) {
		String query = "&" + exchange.getRequestURI().getQuery() + "&";
		return query.contains("&id=" + user + "&") && query.contains("&pwd=" + password + "&");
	}

	/** The server's state, one line a value, in the order the MIDlet reads them. */
	String info() {
		StringBuilder on = new StringBuilder(), off = new StringBuilder();
		for (int cam = 0; cam < CAMERAS; cam++) {
			StringBuilder list = on(cam) ? on : off;
			list.append(list.length() == 0 ? "" : ",").append(cam + 1); // numbered as the MIDlet lists them
		}
		String now = time(new Date());
		return "Server Update time=" + now + "\r\n"
			+ "Recycle Log=0\r\n" // it records nothing, so nothing is recycled
			+ "Camera On=" + on + "\r\n"
			+ "Camera Off=" + off + "\r\n"
			+ "Camera Signal Lost=\r\n"
			+ "WebCam Update time=" + now + "\r\n"
			+ "WebCam Server Startup Time=" + time(started) + "\r\n"
			+ "Mpeg4 Current Channel(s)=0\r\n" // it streams only JPEG frames
			+ "RPB Current Channel(s)=0\r\n"
			+ "Audio Current Channel(s)=0\r\n"
			+ "WebCam Version=stand-in 1.0\r\n";
	}

	/** A 160x120 frame with the camera's name and the time; turned a quarter turn to 120x160 when asked. */
	static byte[] frame(int cam, boolean turned) throws IOException {
		BufferedImage image = new BufferedImage(turned ? 120 : 160, turned ? 160 : 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		if (turned) {
			g.translate(120, 0);
			g.rotate(Math.PI / 2);
		}
		g.setColor(new Color(0x204060));
		g.fillRect(0, 0, 160, 120);
		g.setColor(Color.WHITE);
		g.drawString("cam" + (cam + 1), 8, 20); // named as the MIDlet lists it
		g.drawString(time(new Date()), 8, 110);
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		return jpeg.toByteArray();
	}

	static synchronized String time(Date date) {
		return TIME.format(date);
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
