/*
 * Checks that SSView starts on a welcome form whose last item shows its version, and that
 * connectCommand then opens Login with the default address and port.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class StartTest {

	@Test
	public void showsWelcomeThenLoginWithDefaults() throws Exception {
		Phone.midlet();
		Form welcome = (Form) Phone.shown("Symbian Smartphone View");
		assertTrue(((StringItem) welcome.get(welcome.size() - 1)).getText().contains("V7.0.4.0"));

		// press fails unless connectCommand is on the welcome screen, and returns only after the
		// display has settled.
		Phone.press("connectCommand");
		Form login = (Form) Phone.shown("Login");
		assertEquals("http://", ((TextField) login.get(0)).getString());
		assertEquals("80", ((TextField) login.get(1)).getString());
	}
}
