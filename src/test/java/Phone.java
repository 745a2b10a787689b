import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts SSView once per test JVM in MicroEmulator's headless host, and the stand-in webcam server; presses the MIDlet's commands. */
final class Phone {

	private static SSView midlet;
	private static String port;

	static synchronized SSView midlet() throws Exception {
		if (midlet == null) {
			Headless.main(new String[] {"--appclassloader", "system", "SSView"});
			for (int i = 0; i < 100 && (MIDletBridge.getCurrentMIDlet() == null || screen() == null); i++) {
				Thread.sleep(100);
			}
			midlet = (SSView) MIDletBridge.getCurrentMIDlet();
			settle();
		}
		return midlet;
	}

	/** Starts stubs/WebcamServer.java with user admin, password secret and cameras 0 and 2 on a free loopback port; gives the port. */
	static synchronized String server() throws Exception {
		if (port == null) {
			Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/WebcamServer.java", "0", "admin", "secret", "0", "2")
				.redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			port = line.substring(line.lastIndexOf(':') + 1);
		}
		return port;
	}

	/** Waits until the display has handled all that the MIDlet asked of it. */
	static void settle() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(done::countDown);
		Assert.assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	static Displayable screen() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	/** The current screen, checked to be the one of that title. */
	static Displayable shown(String title) {
		Assert.assertEquals(title, screen().getTitle());
		return screen();
	}

	/** Presses the MIDlet's command held in the field of that name, as a key press does: it must be on the current screen, whose listener gets it. */
	static void press(String command) throws Exception {
		press((Command) field(midlet(), command));
	}

	static void press(Command c) throws Exception {
		Displayable s = screen();
		Assert.assertTrue(c.getLabel() + " is not on " + s.getTitle(), ((Vector<?>) call(s, Displayable.class, "getCommands")).contains(c));
		((CommandListener) call(s, Displayable.class, "getCommandListener")).commandAction(c, s);
		settle();
	}

	/** Goes to the Login form, as Home does. */
	static void home() throws Exception {
		Display.getDisplay(midlet()).setCurrent((Form) field(midlet, "m_IPForm"));
		settle();
	}

	/** Goes to the Login form, types into it and presses Connect. */
	static void login(String host, String port, String user, String password) throws Exception {
		home();
		type((Form) shown("Login"), host, port, user, password);
		press("inputCommand");
	}

	/** Types the values into the form's text fields, from the first on. */
	static void type(Form form, String... values) {
		for (int i = 0; i < values.length; i++) {
			((TextField) form.get(i)).setString(values[i]);
		}
	}

	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Calls a method that takes no argument, whatever its access. */
	static Object call(Object owner, Class<?> type, String name) throws Exception {
		Method m = type.getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(owner);
	}
}
