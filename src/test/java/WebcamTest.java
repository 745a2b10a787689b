import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Connect, the camera list, the live image and the info pages, against the stand-in webcam server. */
public class WebcamTest {

	@Test
	public void connectChecksTheFormAndLoginThenListsTheCameras() throws Exception {
		String port = Phone.server();
		// An empty port is refused; a wrong password gets the server's error page, shown as "login
		// failed".
		Phone.login("127.0.0.1", "", "admin", "secret");
		assertEquals("Port is empty", ((Alert) Phone.shown("Error")).getString());
		Phone.login("127.0.0.1", port, "admin", "wrong");
		assertEquals("login failed", ((Alert) Phone.shown("Error")).getString());

		Phone.login("127.0.0.1", port, "admin", "secret");
		Form connected = (Form) Phone.shown("Host Connected");
		assertEquals("127.0.0.1", ((TextField) connected.get(0)).getString());
		assertEquals(port, ((TextField) connected.get(1)).getString());
		// These SSView methods take no argument and give the host and port of the login that just
		// succeeded.
		assertEquals("127.0.0.1", Phone.call(Phone.midlet(), SSView.class, "GetRecentlyIP"));
		assertEquals(port, Phone.call(Phone.midlet(), SSView.class, "GetRecentlyPort"));

		Phone.press("ImageViewCommand");
		List cams = (List) Phone.shown("Camera List");
		// Cameras 0 and 2 give the mask 1<<0 | 1<<2 = 5, listed from 1 as cam1 and cam3.
		assertEquals(2, cams.size());
		assertEquals("cam1", cams.getString(0));
		assertEquals("cam3", cams.getString(1));
	}

	@Test
	public void openCameraShowsItsImageZoomedAndTurned() throws Exception {
		Phone.login("http://127.0.0.1", Phone.server(), "admin", "secret");
		Phone.press("ImageViewCommand");
		((List) Phone.shown("Camera List")).setSelectedIndex(1, true);
		Phone.press("OpenCamCmd");
		MVCanvas canvas = (MVCanvas) Phone.screen();
		awaitImage(canvas, 160, 120);
		// The entry listed as cam3 asks for file number 2, which is zero-based, and "_s" asks for
		// the 160x120 frame.
		assertEquals("cam2_s.jpg", Phone.field(canvas, "m_Cam"));
		// At the starting zoom the 160-wide frame is drawn unscaled, so 160 pixels across the
		// middle row are not white.
		assertEquals(160, drawnWidth(canvas));

		Phone.press("image_zoom_in");
		assertEquals(canvas.getWidth(), drawnWidth(canvas));
		Phone.press("image_zoom_out");
		assertEquals(160, drawnWidth(canvas));

		// The frame becomes 120x160 after one rotation and 160x120 after the next; awaitImage
		// polls because frames arrive on the canvas's own thread.
		Phone.press("image_horiz_rotate");
		awaitImage(canvas, 120, 160);
		Phone.press("image_vert_rotate");
		awaitImage(canvas, 160, 120);
		Thread fetcher = (Thread) Phone.field(canvas, "m_t");
		// A single MVCanvas.run frame on the fetcher's stack shows there are no nested run calls.
		assertEquals("frames are fetched in a loop, not by recursion", 1,
			Arrays.stream(fetcher.getStackTrace()).filter(f -> f.getClassName().equals("MVCanvas") && f.getMethodName().equals("run")).count());
		Phone.press("HomeCmd");
		// Waits up to 5 s for the fetcher to end after Home.
		fetcher.join(5000);
		assertFalse("Home stops fetching frames", fetcher.isAlive());
	}

	@Test
	public void serverInfoAndWebInfoShowTheServersState() throws Exception {
		// a server whose first info page comes with no Content-Length, the next one without the lines asked for
		HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The counter is an array so that the handler lambda can change it.
		int[] pages = {0};
		odd.createContext("/", x -> {
			boolean login = x.getRequestURI().getPath().equals("/password");
			byte[] body = (login ? "camList value=\"1\"" : "Server Update time=1\r\n").getBytes();
			// A length of 0 makes HttpServer send the first info page chunked with no
			// Content-Length; later pages and every login reply carry their length.
			x.sendResponseHeaders(200, login || pages[0]++ > 0 ? body.length : 0);
			x.getResponseBody().write(body);
			x.close();
		});
		odd.start();
		// Only the titles are checked, showing that the MIDlet still reaches both info screens on
		// these replies.
		Phone.login("127.0.0.1", String.valueOf(odd.getAddress().getPort()), "admin", "secret");
		Phone.shown("Host Connected");
		Phone.press("ServerInfoCmd");
		Phone.shown("Server Info");
		Phone.press("WebInfoCmd");
		Phone.shown("Web Info");
		odd.stop(0);

		Phone.login("http://127.0.0.1", Phone.server(), "admin", "secret");
		Phone.press("ServerInfoCmd");
		Form server = (Form) Phone.shown("Server Info");
		// Each CRLF line of the info page ends up as one item ending in "\n"; the time follows the
		// server's yyyy/MM/dd HH:mm:ss format.
		assertTrue(text(server, 0).matches("Server Update time=\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\n"));
		assertEquals("Recycle Log=0\n", text(server, 1));
		assertEquals("Camera On=1,3\n", text(server, 2));
		// Cameras 1 to 16, except 1 and 3, are off.
		assertEquals("Camera Off=2,4,5,6,7,8,9,10,11,12,13,14,15,16\n", text(server, 3));
		assertEquals("Camera Signal Lost=\n", text(server, 4));

		Phone.press("WebInfoCmd");
		Form web = (Form) Phone.shown("Web Info");
		assertTrue(text(web, 0).matches("WebCam Update time=\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\n"));
		assertTrue(text(web, 1).matches("WebCam Server Startup Time=\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\n"));
		assertEquals("Mpeg4 Current Channel(s)=0\n", text(web, 2));
		assertEquals("RPB Current Channel(s)=0\n", text(web, 3));
		assertEquals("Audio Current Channel(s)=0\n", text(web, 4));
		assertEquals("WebCam Version=stand-in 1.0\n", text(web, 5));
	}

	private static String text(Form form, int item) {
		return ((StringItem) form.get(item)).getText();
	}

	/** Waits for the canvas's live image to have that size. */
	private static void awaitImage(MVCanvas canvas, int width, int height) throws Exception {
		// Tries 100 times, 50 ms apart, for about 5 s, keeping the last image for the failure
		// message.
		Image image = null;
		for (int i = 0; i < 100; i++) {
			image = (Image) Phone.field(canvas, "m_image");
			if (image != null && image.getWidth() == width && image.getHeight() == height) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + width + "x" + height + " image, but " + (image == null ? "none" : image.getWidth() + "x" + image.getHeight()));
	}

	/** Paints the canvas and counts the pixels across its middle that are not the white background. */
	private static int drawnWidth(MVCanvas canvas) throws Exception {
		// Paints into an off-screen image of the canvas's size; paint is called by reflection
		// because it is not public.
		Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
		Method paint = MVCanvas.class.getDeclaredMethod("paint", Graphics.class);
		paint.setAccessible(true);
		paint.invoke(canvas, screen.getGraphics());
		int[] row = new int[canvas.getWidth()];
		screen.getRGB(row, 0, row.length, 0, canvas.getHeight() / 2, row.length, 1);
		int drawn = 0;
		for (int pixel : row) {
			// The alpha bits are masked off, so only the colour is compared with white; the
			// server's dark frame counts as drawn.
			if ((pixel & 0xFFFFFF) != 0xFFFFFF) {
				drawn++;
			}
		}
		return drawn;
	}
}
