import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;

/** My Server: the saved servers in the record store, and logging into them, against the stand-in webcam server. */
public class ServersTest {

	private String port;

	/**
	 * Runs before every test; Phone.server and Phone.midlet start the server and the MIDlet only
	 * on their first call in the JVM.
	 */
	@Before
	public void noServerSaved() throws Exception {
		port = Phone.server();
		Phone.midlet();
		try {
			// A first run has no store yet, so RecordStoreNotFoundException means the wanted state
			// already holds and is ignored.
			RecordStore.deleteRecordStore("MView_ServerList");
		} catch (RecordStoreNotFoundException e) {
		}
		openMyServers();
	}

	/**
	 * Going through the Login form first lets this reach My Servers from whatever screen a test
	 * left open.
	 */
	private static void openMyServers() throws Exception {
		Phone.home();
		Phone.press("MyServerCmd");
	}

	/**
	 * Uses the index that the MIDlet itself reports for the name, so the test does not depend on
	 * the order of the list.
	 */
	private static void select(String name) throws Exception {
		myServers().setSelectedIndex(Phone.midlet().indexOfServer(name), true);
	}

	/**
	 * Checking the title first means a wrong screen fails with a clear message rather than a
	 * ClassCastException.
	 */
	private static List myServers() {
		return (List) Phone.shown("My Servers");
	}

	/** Adds a server from My Servers with the form's command of that name. */
	private static void add(String command, String... values) throws Exception {
		Phone.press("AddServerCmd");
		Phone.type((Form) Phone.shown("Add Server"), values);
		Phone.press(command);
	}

	/** Presses the command on the empty list of My Servers, which asks for a server first. */
	private static void pressWithNoServer(String command) throws Exception {
		Phone.press(command);
		assertEquals("Please add a server first", ((Alert) Phone.shown("Error")).getString());
		Phone.press(Alert.DISMISS_COMMAND);
	}

	private static String host() {
		return ((TextField) ((Form) Phone.shown("Host Connected")).get(0)).getString();
	}

	@Test
	public void addSavesAndListsAServerWithANewName() throws Exception {
		add("edit_addCmd", "", "http://127.0.0.1", port, "admin", "secret");
		// The empty name is rejected, and the form keeps the other fields, so typing only the name
		// and retrying is enough.
		assertEquals("Host Name can't be empty", ((Alert) Phone.shown("Error")).getString());
		Phone.press(Alert.DISMISS_COMMAND);
		Phone.type((Form) Phone.shown("Add Server"), "a");
		Phone.press("edit_addCmd");
		assertEquals(1, myServers().size());
		assertEquals("a", myServers().getString(0));

		// The same name is refused even with a host written differently; leaving and reopening My
		// Servers shows nothing was saved.
		add("edit_addCmd", "a", "127.0.0.1", port, "admin", "secret");
		assertEquals("Host has already existed", ((Alert) Phone.shown("Error")).getString());
		Phone.press(Alert.DISMISS_COMMAND);
		Phone.press("HomeCmd");
		Phone.press("MyServerCmd");
		assertEquals(1, myServers().size());
	}

	@Test
	public void addAndLoginLogsIntoTheServerJustAdded() throws Exception {
		add("edit_addCmd", "a", "127.0.0.1", port, "admin", "secret");
		add("edit_add_loginCmd", "b", "http://127.0.0.1", port, "admin", "secret");
		assertEquals("http://127.0.0.1", host());
	}

	@Test
	public void editThenModifyOrModifyAndLogin() throws Exception {
		pressWithNoServer("EditServerCmd");

		add("edit_addCmd", "a", "127.0.0.1", port, "admin", "secret");
		// Port "1" is saved so that the Edit Server form can be checked to load the stored values.
		add("edit_addCmd", "b", "127.0.0.1", "1", "admin", "secret");
		select("b");
		Phone.press("EditServerCmd");
		Form edit = (Form) Phone.shown("Edit Server");
		assertEquals("1", ((TextField) edit.get(2)).getString());
		Phone.type(edit, "c", "http://127.0.0.1", port, "user", "pass");
		Phone.press("edit_modifyCmd");
		// There are still two entries and "b" is gone, so modify replaces the entry rather than
		// adding one.
		assertEquals(2, myServers().size());
		assertEquals(-1, Phone.midlet().indexOfServer("b"));

		select("c");
		Phone.press("EditServerCmd");
		edit = (Form) Phone.shown("Edit Server");
		assertEquals(port, ((TextField) edit.get(2)).getString());
		assertEquals("user", ((TextField) edit.get(3)).getString());
		assertEquals("pass", ((TextField) edit.get(4)).getString());
		// Renaming to the existing "a" is refused by the login variant too.
		Phone.type(edit, "a");
		Phone.press("edit_modify_loginCmd");
		assertEquals("Host has already existed", ((Alert) Phone.shown("Error")).getString());
		Phone.press(Alert.DISMISS_COMMAND);

		Phone.type((Form) Phone.shown("Edit Server"), "c", "http://127.0.0.1", port, "admin", "secret");
		Phone.press("edit_modify_loginCmd");
		assertEquals("http://127.0.0.1", host());
		// Reopening the list after the login shows the modify saved one entry, not a second.
		openMyServers();
		assertEquals(2, myServers().size());
	}

	@Test
	public void removeDeletesTheSelectedServer() throws Exception {
		add("edit_addCmd", "a", "127.0.0.1", port, "admin", "secret");
		add("edit_addCmd", "b", "http://127.0.0.1", port, "admin", "secret");
		select("a");
		Phone.press("RemoveServerCmd");
		assertEquals(1, myServers().size());
		assertEquals("b", myServers().getString(0));
		// The store holds one record, so the removal reached storage and not only the list.
		RecordStore servers = RecordStore.openRecordStore("MView_ServerList", false);
		assertEquals(1, servers.getNumRecords());
		servers.closeRecordStore();
	}

	@Test
	public void loginServerLogsIntoTheSelectedServer() throws Exception {
		pressWithNoServer("LoginServerCmd");

		add("edit_addCmd", "a", "127.0.0.1", port, "admin", "secret");
		add("edit_addCmd", "b", "http://127.0.0.1", port, "admin", "secret");
		select("a");
		Phone.press("LoginServerCmd");
		assertEquals("127.0.0.1", host());
	}
}
