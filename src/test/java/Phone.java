import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts SSView once per test JVM in MicroEmulator's headless host, and presses its commands. */
final class Phone {

	private static SSView midlet;

	static synchronized SSView midlet() throws Exception {
		if (midlet == null) {
			Headless.main(new String[] {"--appclassloader", "system", "SSView"});
			for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == null; i++) {
				Thread.sleep(100);
			}
			midlet = (SSView) MIDletBridge.getCurrentMIDlet();
			shown("Symbian Smartphone View");
		}
		return midlet;
	}

	static Displayable screen() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	/** Waits for the screen of that title to be shown, and gives it. */
	static Displayable shown(String title) throws Exception {
		for (int i = 0; i < 100 && (screen() == null || !title.equals(screen().getTitle())); i++) {
			Thread.sleep(50);
		}
		if (!title.equals(screen().getTitle())) {
			throw new AssertionError("expected screen " + title + " but was " + screen().getTitle());
		}
		return screen();
	}

	/** Presses the MIDlet's command held in the field of that name on the current screen. */
	static void press(String command) throws Exception {
		midlet().commandAction((Command) field(command), screen());
	}

	static Object field(String name) throws Exception {
		Field f = SSView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(midlet());
	}
}
