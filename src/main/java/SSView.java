import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Acts as its own CommandListener, so every screen registered with setCommandListener(this) routes
 * its commands to commandAction below.
 */
public class SSView extends MIDlet implements CommandListener {

	/**
	 * commandAction matches commands by reference, so each is created once in the constructor and
	 * that same instance is added to the screens. exitCommand and ExitCmd are two distinct Exit
	 * commands that are handled identically.
	 */
	private Command exitCommand, inputCommand, ExitCmd, ServerInfoCmd, WebInfoCmd, ImageViewCommand, HomeCmd, ChangeServerCmd,
		OpenCamCmd, ChangeCamCmd, TESTcmd, MyServerCmd, connectCommand;
	/**
	 * These come in pairs on the camera canvas: choosing one removes it and adds its partner, so
	 * only one command of each pair is offered at a time.
	 */
	private Command image_zoom_in, image_zoom_out, image_horiz_rotate, image_vert_rotate;
	private Command LoginServerCmd, AddServerCmd, EditServerCmd, RemoveServerCmd;
	/**
	 * Add and Modify commands of the server editor; the _login variants also log in to the stored
	 * server straight after saving it.
	 */
	private Command edit_addCmd, edit_modifyCmd, edit_add_loginCmd, edit_modify_loginCmd;

	private Display display;
	/**
	 * Last-used host and port, read from the history stores in startApp and used only to prefill
	 * the login fields.
	 */
	private String m_IP, m_Port;
	/**
	 * Set true only by a successful login and false by a failed one; while it is false, OpenCamCmd
	 * only shows the connecting form.
	 */
	private boolean m_bConnection_status;
	/**
	 * Stream and connection of the most recent info request, kept as fields and closed in the
	 * finally blocks of getWebInfo and getServerInfo.
	 */
	DataInputStream m_in;
	HttpConnection  m_hc;
	/**
	 * Body of the last info response, read in full into an array sized from the reported content
	 * length.
	 */
	byte[]          m_data = null;
	int             m_length; // length of the last response body

	private Form m_IPForm, m_ImageForm, m_ServerInfoForm, m_WebCamInfoForm, m_ConnectInfoForm, m_WelcomeForm, m_ActiveForm, m_CamListForm;
	private List m_MyServerList;

	private Form m_EditServerForm, m_AddServerForm;

	private Form m_MsgForm;
	/**
	 * A new canvas is created each time a camera is opened; HomeCmd stops it if one exists.
	 */
	private MVCanvas mvCanvas;
	/**
	 * Camera labels for display, numbered from 1 (cam1, cam2, ...), filled by a successful login
	 * from the camList bit mask; room for 16.
	 */
	private String[] stringCams;
	/**
	 * The same cameras numbered from 0 (cam0, cam1, ...), at the same positions as stringCams;
	 * this label is what OpenCamCmd passes to the canvas.
	 */
	private String[] stringCams1;
	private TextField ip_field;
	private TextField port_field;
	private TextField userName_field;
	private TextField password_field;

	/**
	 * m_CamList is shown to the user. m_CamList1 holds the matching 0-based labels at the same
	 * positions and is never made the current screen; OpenCamCmd only reads from it.
	 */
	private List m_CamList, m_CamList1;

	/**
	 * Number of valid entries in stringCams and stringCams1; it stays unchanged when a login
	 * response carries no camList value.
	 */
	private int m_nCameraCount    = 0;
	/**
	 * Record-enumeration position of the server opened by EditServerCmd; both modify branches use
	 * it to delete the old record.
	 */
	private int m_nEditServerIndex;

	/**
	 * Creates every Command and the camera-label arrays. Screens are built later in startApp, so
	 * no screen field may be used before startApp has run.
	 */
	public SSView(){

		stringCams = new String[16];
		stringCams1 = new String[16];

		display = Display.getDisplay(this);
		connectCommand = new Command("Login", Command.ITEM, 1); 

		MyServerCmd = new Command("My Server", Command.ITEM, 0);
		LoginServerCmd = new Command("Login Server", Command.ITEM, 1);
		AddServerCmd = new Command("Add Server", Command.ITEM, 1);
		EditServerCmd = new Command("Edit Server", Command.ITEM, 1);
		RemoveServerCmd = new Command("Remove Server", Command.ITEM, 1);

		exitCommand = new Command("Exit", Command.EXIT, 2);
		ExitCmd = new Command("Exit", Command.EXIT, 0);
		ServerInfoCmd = new Command("ServerInfo", Command.ITEM, 1);
		WebInfoCmd = new Command("WebInfo", Command.ITEM, 1);

		HomeCmd = new Command("Home", Command.ITEM, 1);

		ChangeServerCmd = new Command("Change host", Command.ITEM, 1);
		ChangeCamCmd = new Command("Change Camera", Command.ITEM, 1);
		ImageViewCommand = new Command("Image View", Command.ITEM, 1);
		OpenCamCmd = new Command("Open Camera", Command.ITEM, 1);
		image_zoom_out = new Command("Zoom Out", Command.ITEM, 1);
		image_zoom_in = new Command("Zoom In", Command.ITEM, 1);
		image_horiz_rotate = new Command("Horizontal", Command.ITEM, 1);
		image_vert_rotate = new Command("Vertical", Command.ITEM, 1);
		edit_addCmd = new Command("Add", Command.ITEM, 1);
		edit_modifyCmd = new Command("Modify", Command.ITEM, 1);

		edit_add_loginCmd = new Command("Add and Login", Command.ITEM, 1);
		edit_modify_loginCmd = new Command("Modify and Login", Command.ITEM, 1);
		TESTcmd = new Command("Test", Command.ITEM, 1);
		mvCanvas = null;
		m_bConnection_status = false;

		m_CamList = null;
		m_CamList1 = null;
		m_MyServerList = null;

	}

	/**
	 * Runs each time the platform starts or resumes the MIDlet and rebuilds every screen from
	 * scratch, replacing any earlier list or form content.
	 */
	public void startApp() {

		m_WelcomeForm = new Form("Symbian Smartphone View");
		Image logo = null;
		// A missing or unreadable logo is ignored, and the welcome form then shows only the
		// version text.
		try {
			logo = Image.createImage("/SSView.png");
			m_WelcomeForm.append(logo);
		}catch (Exception e) {
		}
		m_WelcomeForm.append("\nV7.0.4.0\n");
		m_WelcomeForm.addCommand(connectCommand);
		m_WelcomeForm.addCommand(MyServerCmd);
		m_WelcomeForm.addCommand(exitCommand);
		m_WelcomeForm.setCommandListener(this); 

		// IMPLICIT list of saved server names; GetServerListInfo fills it so that its positions
		// match record positions in the "MView_ServerList" store.
		m_MyServerList = new List("My Servers", List.IMPLICIT); 
		m_MyServerList.addCommand(LoginServerCmd);
		m_MyServerList.addCommand(AddServerCmd);
		m_MyServerList.addCommand(EditServerCmd);
		m_MyServerList.addCommand(RemoveServerCmd);
		m_MyServerList.setCommandListener(this); 

		// The Edit and Add forms get their fields and commands only when EditServerCmd or
		// AddServerCmd fills them.
		m_EditServerForm = new Form("Edit Server"); 
		m_EditServerForm.setCommandListener(this);

		m_AddServerForm = new Form("Add Server"); 
		m_AddServerForm.setCommandListener(this);

		// Shown after a successful login; commandAction replaces its items with the connected host
		// and port.
		m_ActiveForm = new Form("Host Connected");
		m_ActiveForm.addCommand(ImageViewCommand);
		m_ActiveForm.addCommand(ServerInfoCmd);
		m_ActiveForm.addCommand(WebInfoCmd);
		m_ActiveForm.setCommandListener(this); 

		m_IPForm = new Form("Login");
		// Recently IP Record
		m_IP = GetRecentlyIP();
		m_Port = GetRecentlyPort();

		ip_field = new TextField("IP Address", m_IP, 256, TextField.URL);

		port_field = new TextField("Port:", m_Port, 10, TextField.NUMERIC);
		userName_field = new TextField("UserName:", "", 20, TextField.ANY);
		password_field = new TextField("Password:", "", 20, TextField.PASSWORD);

		inputCommand = new Command("Connect", Command.OK, 1);

		m_IPForm.addCommand(inputCommand);
		m_IPForm.append(ip_field);
		m_IPForm.append(port_field);
		m_IPForm.append(userName_field);
		m_IPForm.append(password_field);
		m_IPForm.addCommand(MyServerCmd);
		m_IPForm.addCommand(exitCommand);
		m_IPForm.setCommandListener(this); 

		m_ImageForm = new Form("Image View");
		m_ImageForm.addCommand(HomeCmd);
		m_ImageForm.addCommand(exitCommand);

		m_ServerInfoForm = new Form("Server Info");
		m_ServerInfoForm.addCommand(ImageViewCommand);
		m_ServerInfoForm.addCommand(WebInfoCmd);
		m_ServerInfoForm.addCommand(HomeCmd);
		m_ServerInfoForm.addCommand(exitCommand);
		m_ServerInfoForm.setCommandListener(this); 

		m_WebCamInfoForm = new Form("Web Info");
		m_WebCamInfoForm.addCommand(ImageViewCommand);
		m_WebCamInfoForm.addCommand(ServerInfoCmd);
		m_WebCamInfoForm.addCommand(HomeCmd);
		m_WebCamInfoForm.addCommand(exitCommand);
		m_WebCamInfoForm.setCommandListener(this); 

		m_ConnectInfoForm = new Form("Connect Info");
		// Shown while a blocking request runs inside a command handler; it has no commands of its
		// own.
		m_MsgForm = new Form("Connecting...");
		m_MsgForm.append("Connecting...");
		m_MsgForm.setCommandListener(this); 

		display.setCurrent(m_WelcomeForm);

		// Both camera lists start empty. ImageViewCommand or ChangeCamCmd fill them from the
		// arrays that a login produced.
		m_CamList = new List("Camera List", List.IMPLICIT);
		m_CamList.addCommand(OpenCamCmd);
		m_CamList.addCommand(ServerInfoCmd);
		m_CamList.addCommand(WebInfoCmd);
		m_CamList.addCommand(HomeCmd);
		m_CamList.addCommand(ExitCmd);
		m_CamList.setCommandListener(this); 

		// Carries the same commands as m_CamList, but only its strings are ever read.
		m_CamList1 = new List("Camera test", List.IMPLICIT);
		m_CamList1.addCommand(OpenCamCmd);
		m_CamList1.addCommand(ServerInfoCmd);
		m_CamList1.addCommand(WebInfoCmd);
		m_CamList1.addCommand(HomeCmd);
		m_CamList1.addCommand(ExitCmd);
		m_CamList1.setCommandListener(this); 
	}

	public void pauseApp() {
	}
	
	public void destroyApp(boolean unconditional) {
	}
	
	/**
	 * Appends sIP to the "MView_IP" store as the newest record. When the store already holds two
	 * or more records, it is deleted and recreated first, so it holds one or two records; for
	 * example, a third call finds two records, clears them and leaves only the new one. Record ids
	 * in a new store start at 1, so the newest record's id equals the record count, which
	 * GetRecentlyIP relies on.
	 */
	private void AddIPHistory(String sIP){
		RecordStore rs = null;
		try{
			// If opening fails, rs stays null. The next block then throws and its catch swallows
			// the error, so nothing is stored.
			rs = RecordStore.openRecordStore("MView_IP", true);
		} catch (RecordStoreNotFoundException rsnfe){
		} catch (Exception e) {
		}
		try {
			// keep the history short: start a fresh store once it holds more than one entry
			if (rs.getNumRecords() > 1){
				rs.closeRecordStore();
				RecordStore.deleteRecordStore("MView_IP");
				rs = RecordStore.openRecordStore("MView_IP", true);
			}
			rs.addRecord(sIP.getBytes(), 0, sIP.length());
		} catch(Exception e){
		}
		try{
			rs.closeRecordStore();
		} catch (Exception e){
		}
	}

	/**
	 * Same scheme as AddIPHistory applied to the "MView_Port" store, keeping one or two port
	 * strings.
	 */
	private void AddPortHistory(String sPort){
		RecordStore rs = null;
		try{
			rs = RecordStore.openRecordStore("MView_Port", true);
		} catch (RecordStoreNotFoundException rsnfe){
		} catch (Exception e) {
		}
		try {
			// keep the history short: start a fresh store once it holds more than one entry
			if (rs.getNumRecords() > 1){
				rs.closeRecordStore();
				RecordStore.deleteRecordStore("MView_Port");
				rs = RecordStore.openRecordStore("MView_Port", true);
			}
			rs.addRecord(sPort.getBytes(), 0, sPort.length());
		} catch(Exception e){
		}
		try{
			rs.closeRecordStore();
		} catch (Exception e){
		}
	}

	private String GetRecentlyIP(){
		RecordStore rs = null;
		String IP = null;
		try{
			rs = RecordStore.openRecordStore("MView_IP", true);
		} catch (RecordStoreNotFoundException rsnfe){
		} catch (Exception e) {
		}
		try {
			byte[] outData = null;
			if (rs.getNumRecords()==0){
				IP = "http://";
			} else {
				int nIndex = rs.getNumRecords();
				outData = new byte [rs.getRecordSize(nIndex)];
				rs.getRecord(nIndex, outData, 0);
				IP = new String(outData);
			}
		} catch (Exception e) {
		}
		try{
			rs.closeRecordStore();
		} catch (Exception e){
		}
		return IP;
	}

	/**
	 * Port counterpart of GetRecentlyIP: returns "80" for an empty store and null when the store
	 * cannot be read.
	 */
	private String GetRecentlyPort(){
		RecordStore rs = null;
		String Port = null;
		try{
			rs = RecordStore.openRecordStore("MView_Port", true);
		} catch (RecordStoreNotFoundException rsnfe){
		} catch (Exception e) {
		}
		try {
			byte[] outData = null;
			if (rs.getNumRecords()==0){
				Port = "80";
			} else {
				int nIndex = rs.getNumRecords();
				outData = new byte [rs.getRecordSize(nIndex)];
				rs.getRecord(nIndex, outData, 0);
				Port = new String(outData);
			}
		} catch (Exception e) {
		}
		try{
			rs.closeRecordStore();
		} catch (Exception e){
		}
		return Port;
	}

	/**
	 * Fetches the /upload page using the current login fields and appends six labelled lines from
	 * it to m_WebCamInfoForm, which the caller clears first. Each line is found by searching for
	 * its label, starting from the end of the previous line, and is cut at the next newline. The
	 * character just before that newline is dropped and the result is trimmed. A label that is not
	 * found makes substring throw, so none of the six lines is appended and the exception text is
	 * shown instead.
	 */
	public void getWebInfo() {
		int startPoint = 0;
		int endPoint = 0;
		
		String IP = ip_field.getString() + ":" + port_field.getString() + "/upload?id="
		+ userName_field.getString() + "&pwd=" + password_field.getString() + "&send=ok";
		try {
			if (-1 != IP.indexOf("http://")) {
			} else {
				IP = "http://" + IP;
			}
			m_hc = (HttpConnection) Connector.open(IP);
			m_data = null;
			// getLength returns -1 when the response states no length; then nothing is read or
			// appended and the form stays empty.
			m_length = (int) m_hc.getLength();
			if (m_length != -1) {
				m_data = new byte[m_length];
				m_in = new DataInputStream(m_hc.openInputStream());
				m_in.readFully(m_data);
				String content = new String(m_data);
				// Webcam update time
				startPoint = content.indexOf("WebCam Update time=", startPoint);
				endPoint = content.indexOf("\n", startPoint);
				// Example: the line "WebCam Update time=5\r\n" yields "WebCam Update time=5"
				// followed by a single newline.
				String WebCam_UpdateTime_String = content.substring(startPoint, endPoint - 1).trim() + "\n";
				// Startup time
				startPoint = endPoint;
				startPoint = content.indexOf("WebCam Server Startup Time=", startPoint);
				endPoint = content.indexOf("\n", startPoint);
				String WebCam_Startup_Time_String = content.substring(startPoint, endPoint - 1).trim() + "\n";
				// Mpeg4 channel
				startPoint = endPoint;
				startPoint = content.indexOf("Mpeg4 Current Channel(s)=", startPoint);
				endPoint = content.indexOf("\n", startPoint);
				String Mpeg4_Channel_String = content.substring(startPoint, endPoint - 1).trim() + "\n";

				// RPB channel, searched from two characters before the previous line end
				startPoint = endPoint;
				startPoint = content.indexOf("RPB Current Channel(s)=", startPoint - 2);
				endPoint = content.indexOf("\n", startPoint);
				String RPB_Channel_String = content.substring(startPoint, endPoint - 1).trim() + "\n";

				// Audio channel
				startPoint = endPoint;
				startPoint = content.indexOf("Audio Current Channel(s)=", startPoint);
				endPoint = content.indexOf("\n", startPoint);
				String Audio_Channel_String = content.substring(startPoint, endPoint - 1).trim() + "\n";

				// WebCam version
				startPoint = endPoint;
				startPoint = content.indexOf("WebCam Version=", startPoint);
				endPoint = content.indexOf("\n", startPoint);
				String WebCam_Version_String = content.substring(startPoint, endPoint - 1).trim() + "\n";
				
				// Appends happen only after all six values are parsed, so a parse failure leaves
				// no partial output.
				m_WebCamInfoForm.append(WebCam_UpdateTime_String);
				m_WebCamInfoForm.append(WebCam_Startup_Time_String);
				m_WebCamInfoForm.append(Mpeg4_Channel_String);
				m_WebCamInfoForm.append(RPB_Channel_String);
				m_WebCamInfoForm.append(Audio_Channel_String);
				m_WebCamInfoForm.append(WebCam_Version_String);
			}
		} catch (Exception e) {
			// Any failure, whether network or parsing, is reported on the form as the exception
			// text.
			m_WebCamInfoForm.append(e.toString());
		} finally {
			try {
				if (m_in != null) m_in.close();
				if (m_hc != null) m_hc.close();
			} catch (IOException ioe) {
			}
		}
	}
	
	/**
	 * Same flow as getWebInfo, here for five server-status lines. The first value is cut at its
	 * newline but, unlike the others, is not trimmed.
	 */
	public void getServerInfo() {
		int startPoint = 0;
		int endPoint = 0;
		String IP = ip_field.getString() + ":" + port_field.getString() + "/upload?id="
		+ userName_field.getString() + "&pwd=" + password_field.getString() + "&send=ok";
		try {
			if (-1 != IP.indexOf("http://")) {
			} else {
				IP = "http://" + IP;
			}

			m_hc = (HttpConnection) Connector.open(IP);
			// Method and headers are set before getLength, because getLength opens the connection
			// and MIDP rejects request settings after that with IllegalStateException.
			m_hc.setRequestMethod(HttpConnection.GET);
			m_hc.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded");
			m_hc.setRequestProperty ("Connection", "Keep-Alive");

			m_data = null;
			m_length = (int) m_hc.getLength();
			if (m_length != -1) {
				m_data = new byte[m_length];
				m_in = new DataInputStream(m_hc.openInputStream());
				m_in.readFully(m_data);
				String content = new String(m_data);
				// Server update time =
				startPoint = content.indexOf("Server Update time=", startPoint);
				endPoint = content.indexOf("\n", startPoint);
				String Server_Update_String = content.substring(startPoint, endPoint - 1) + "\n";
				// Recycle Log =
				startPoint = endPoint;
				startPoint = content.indexOf("Recycle Log=", startPoint);
				endPoint = content.indexOf("\n", startPoint);
				String Recycle_Log_String = content.substring(startPoint, endPoint - 1).trim() + "\n";
				// Camera On =
				startPoint = endPoint;
				startPoint = content.indexOf("Camera On=", startPoint);
				endPoint = content.indexOf("\n", startPoint);
				String Camera_On_String = content.substring(startPoint, endPoint - 1).trim() + "\n";
				// Camera Off
				startPoint = endPoint;
				// Camera Off is searched from two characters before the previous line end, as the
				// RPB search in getWebInfo is.
				startPoint = content.indexOf("Camera Off=", startPoint - 2);
				endPoint = content.indexOf("\n", startPoint);
				String Camera_Off_String = content.substring(startPoint, endPoint - 1).trim() + "\n";
				// Camera Signal Lost
				startPoint = endPoint;
				startPoint = content.indexOf("Camera Signal Lost=", startPoint);
				endPoint = content.indexOf("\n", startPoint);
				String Camera_Lost_String = content.substring(startPoint, endPoint - 1).trim() + "\n";
				m_ServerInfoForm.append(Server_Update_String);
				m_ServerInfoForm.append(Recycle_Log_String);
				m_ServerInfoForm.append(Camera_On_String);
				m_ServerInfoForm.append(Camera_Off_String);
				m_ServerInfoForm.append(Camera_Lost_String);
			}
		} catch (Exception e) {
			m_ServerInfoForm.append(e.toString());
		} finally {
			try {
				if (m_in != null) m_in.close();
				if (m_hc != null) m_hc.close();
			} catch (IOException ioe) {
			}
		}
	}
	
	/**
	 * Dispatches by Command identity. Exit and Login return early; every other command goes
	 * through one if-else chain, so one branch at most runs per call. List.SELECT_COMMAND is
	 * ignored, so selecting a list item does nothing until a menu command is chosen. Several
	 * branches call this method again with inputCommand to log in with the login fields they have
	 * just filled.
	 */
	public void commandAction(Command c, Displayable s) {

		// quit program
		if (c == exitCommand || c == ExitCmd) {
			// notifyDestroyed ends the MIDlet; the platform then does not call destroyApp.
			notifyDestroyed();
			return;
		}
		if(c==connectCommand) {
			display.setCurrent(m_IPForm);
			return;
		}
		if(c==MyServerCmd) {
			// Reloads the server names from the record store so the list reflects any change
			// before it is shown.
			getServerList();
			display.setCurrent(m_MyServerList);
		} else if(c==LoginServerCmd) {
			// getSelectedIndex gives -1 when nothing is selected; the alert text then depends on
			// whether the list is empty.
			int index = m_MyServerList.getSelectedIndex();
			if (index < 0) {
				Alert emptyServerAlert ;
				if(m_MyServerList.size() > 0) {
					emptyServerAlert = new Alert("Error", "Please select a server to login", null, AlertType.ERROR);
					emptyServerAlert.setTimeout(Alert.FOREVER);
					display.setCurrent(emptyServerAlert, m_MyServerList);
				} else {
					emptyServerAlert = new Alert("Error", "Please add a server first", null, AlertType.ERROR);
					emptyServerAlert.setTimeout(Alert.FOREVER);
					display.setCurrent(emptyServerAlert, m_MyServerList);				
				}
			} else {
				// Copies the chosen record into the login fields, then runs the login branch as if
				// Connect had been pressed.
				GetServerListDetail(index);
				commandAction(inputCommand, s);
			}
		} else if(c==AddServerCmd) {
			// Builds a blank Add form each time. The branches below read its fields by position 0
			// to 4 (name, IP, port, user, password), so that order must stay the same.
			String hostNameString = new String("");
			String hostIPString = new String("");
			String hostPortString = new String("80");
			String hostUserNameString = new String("");
			String hostUserPasswordString = new String("");
			
			TextField hostNameText = new TextField("Host Name", hostNameString, 256, TextField.ANY);
			TextField hostIPText = new TextField("Host IP", hostIPString, 256, TextField.URL);
			TextField hostPortText = new TextField("Host Port", hostPortString, 256, TextField.NUMERIC);
			TextField hostUserNameText = new TextField("User Name", hostUserNameString, 50, TextField.ANY);
			TextField hostUserPasswordText = new TextField("User Password", hostUserPasswordString, 50, TextField.PASSWORD);
			
			m_AddServerForm.deleteAll();
			m_AddServerForm.insert(0, hostNameText);
			m_AddServerForm.insert(1, hostIPText);
			m_AddServerForm.insert(2, hostPortText);
			m_AddServerForm.insert(3, hostUserNameText);
			m_AddServerForm.insert(4, hostUserPasswordText);

			// Adding a command that the form already has does nothing, so opening the form again
			// doesn't duplicate its menu.
			m_AddServerForm.addCommand(edit_addCmd);
			m_AddServerForm.addCommand(edit_add_loginCmd);
			m_AddServerForm.addCommand(HomeCmd);
			display.setCurrent(m_AddServerForm);
		} else if(c==edit_addCmd) {
			// Checks run in the order name, IP, port, then uniqueness. The first failure shows its
			// alert over the Add form and nothing is saved.
			if(((TextField)m_AddServerForm.get(0)).getString().length() == 0) {
				Alert HostnameEmptyFailAlert = new Alert("Error", "Host Name can't be empty", null, AlertType.ERROR);
				HostnameEmptyFailAlert.setTimeout(Alert.FOREVER);
				display.setCurrent(HostnameEmptyFailAlert, m_AddServerForm);
			} else if(((TextField)m_AddServerForm.get(1)).getString().length() == 0) {
				Alert ipEmptyFailAlert = new Alert("Error", "IP can't be empty", null, AlertType.ERROR);
				ipEmptyFailAlert.setTimeout(Alert.FOREVER);
				display.setCurrent(ipEmptyFailAlert, m_AddServerForm);
			} else if(((TextField)m_AddServerForm.get(2)).getString().length() == 0) {
				Alert portEmptyFailAlert = new Alert("Error", "Port can't be empty", null, AlertType.ERROR);
				portEmptyFailAlert.setTimeout(Alert.FOREVER);
				display.setCurrent(portEmptyFailAlert, m_AddServerForm);
			} else if(!isServerExisted(((TextField)m_AddServerForm.get(0)).getString())) {
				// The name is checked against m_MyServerList, which is reloaded whenever that list
				// is shown. The record is stored as name|ip|port|user|password, so a '|' inside
				// any field except the password shifts how GetServerListDetail splits it.
				String ServerList = ((TextField)m_AddServerForm.get(0)).getString() + "|" + 
					((TextField)m_AddServerForm.get(1)).getString() + "|" +
					((TextField)m_AddServerForm.get(2)).getString(); 
				ServerList += "|" + ((TextField)m_AddServerForm.get(3)).getString() + "|" +
					((TextField)m_AddServerForm.get(4)).getString(); 
				AddServerListInfo(ServerList);
				GetServerListInfo();
				display.setCurrent(m_MyServerList);
			} else {
				Alert existServerNameAlert = new Alert("Error", "Host has already existed", null, AlertType.ERROR);
				existServerNameAlert.setTimeout(Alert.FOREVER);
				display.setCurrent(existServerNameAlert, m_AddServerForm);
			}
		} else if(c==edit_add_loginCmd) {
			if(((TextField)m_AddServerForm.get(0)).getString().length() == 0) {
				Alert HostnameEmptyFailAlert = new Alert("Error", "Host Name can't be empty", null, AlertType.ERROR);
				HostnameEmptyFailAlert.setTimeout(Alert.FOREVER);
				display.setCurrent(HostnameEmptyFailAlert, m_AddServerForm);
			} else if(((TextField)m_AddServerForm.get(1)).getString().length() == 0) {
				Alert ipEmptyFailAlert = new Alert("Error", "IP can't be empty", null, AlertType.ERROR);
				ipEmptyFailAlert.setTimeout(Alert.FOREVER);
				display.setCurrent(ipEmptyFailAlert, m_AddServerForm);
			} else if(((TextField)m_AddServerForm.get(2)).getString().length() == 0) {
				Alert portEmptyFailAlert = new Alert("Error", "Port can't be empty", null, AlertType.ERROR);
				portEmptyFailAlert.setTimeout(Alert.FOREVER);
				display.setCurrent(portEmptyFailAlert, m_AddServerForm);
			} else if(!isServerExisted(((TextField)m_AddServerForm.get(0)).getString())) {
				String ServerList = ((TextField)m_AddServerForm.get(0)).getString() + "|" + 
					((TextField)m_AddServerForm.get(1)).getString() + "|" +
					((TextField)m_AddServerForm.get(2)).getString(); 
				ServerList += "|" + ((TextField)m_AddServerForm.get(3)).getString() + "|" +
					((TextField)m_AddServerForm.get(4)).getString(); 
				AddServerListInfo(ServerList);
				GetServerListInfo();
				display.setCurrent(m_MyServerList);
				// After the list is reloaded, the new server's position is looked up by name and
				// its fields are copied into the login form before logging in.
				GetServerListDetail(indexOfServer(((TextField)m_AddServerForm.get(0)).getString()));
				commandAction(inputCommand, s);
			} else {
				Alert existServerNameAlert = new Alert("Error", "Host has already existed", null, AlertType.ERROR);
				existServerNameAlert.setTimeout(Alert.FOREVER);
				display.setCurrent(existServerNameAlert, m_AddServerForm);
			}
		} else if(c==EditServerCmd && m_MyServerList.getSelectedIndex() < 0) {
			// Guard branch for Edit with no selection; it is tested before the plain EditServerCmd
			// branch below.
			Alert emptyServerAlert = new Alert("Error", "Please add a server first", null, AlertType.ERROR);
			emptyServerAlert.setTimeout(Alert.FOREVER);
			display.setCurrent(emptyServerAlert, m_MyServerList);
		} else if(c==EditServerCmd) {
			// Loads the selected record into the login fields, overwriting what the user typed
			// there, and prefills the Edit form from them. The position is kept in
			// m_nEditServerIndex for the save step.
			int nIndex = m_MyServerList.getSelectedIndex();
			m_nEditServerIndex = nIndex;
			String hostNameString = m_MyServerList.getString(nIndex);
			GetServerListDetail(nIndex);
						
			TextField hostNameText = new TextField("Host Name", hostNameString, 256, TextField.ANY);
			TextField hostIPText = new TextField("Host IP", ip_field.getString(), 256, TextField.URL);
			TextField hostPortText = new TextField("Host Port", port_field.getString(), 256, TextField.NUMERIC);
			TextField hostUserNameText = new TextField("User Name", userName_field.getString(), 50, TextField.ANY);
			TextField hostUserPasswordText = new TextField("User Password", password_field.getString(), 50, TextField.PASSWORD);
			
			m_EditServerForm.deleteAll();
			m_EditServerForm.insert(0, hostNameText);
			m_EditServerForm.insert(1, hostIPText);
			m_EditServerForm.insert(2, hostPortText);
			m_EditServerForm.insert(3, hostUserNameText);
			m_EditServerForm.insert(4, hostUserPasswordText);
			m_EditServerForm.addCommand(edit_modifyCmd);
			m_EditServerForm.addCommand(edit_modify_loginCmd);
			m_EditServerForm.addCommand(HomeCmd);
			display.setCurrent(m_EditServerForm);
		} else if(c==edit_modifyCmd) { 
			// Saves by deleting the record at m_nEditServerIndex and appending a new one, so the
			// edited server becomes a new record instead of an updated one.
			if(((TextField)m_EditServerForm.get(0)).getString().length() == 0) {
				Alert HostnameEmptyFailAlert = new Alert("Error", "Host Name can't be empty", null, AlertType.ERROR);
				HostnameEmptyFailAlert.setTimeout(Alert.FOREVER);
				display.setCurrent(HostnameEmptyFailAlert, m_EditServerForm);
			} else if(((TextField)m_EditServerForm.get(1)).getString().length() == 0) {
				Alert ipEmptyFailAlert = new Alert("Error", "IP can't be empty", null, AlertType.ERROR);
				ipEmptyFailAlert.setTimeout(Alert.FOREVER);
				display.setCurrent(ipEmptyFailAlert, m_EditServerForm);
			} else if(((TextField)m_EditServerForm.get(2)).getString().length() == 0) {
				Alert portEmptyFailAlert = new Alert("Error", "Port can't be empty", null, AlertType.ERROR);
				portEmptyFailAlert.setTimeout(Alert.FOREVER);
				display.setCurrent(portEmptyFailAlert, m_EditServerForm);
			} else {
				RemoveServerList(m_nEditServerIndex);
				String ServerList = ((TextField)m_EditServerForm.get(0)).getString() + "|" + 
					((TextField)m_EditServerForm.get(1)).getString() + "|" +
					((TextField)m_EditServerForm.get(2)).getString(); 
				ServerList += "|" + ((TextField)m_EditServerForm.get(3)).getString() + "|" +
					((TextField)m_EditServerForm.get(4)).getString(); 
				AddServerListInfo(ServerList);
				GetServerListInfo();
				display.setCurrent(m_MyServerList);
			}
		} else if(c == edit_modify_loginCmd) {
			if(((TextField)m_EditServerForm.get(0)).getString().length() == 0) {
				Alert HostnameEmptyFailAlert = new Alert("Error", "Host Name can't be empty", null, AlertType.ERROR);
				HostnameEmptyFailAlert.setTimeout(Alert.FOREVER);
				display.setCurrent(HostnameEmptyFailAlert, m_EditServerForm);
			} else if(((TextField)m_EditServerForm.get(1)).getString().length() == 0) {
				Alert ipEmptyFailAlert = new Alert("Error", "IP can't be empty", null, AlertType.ERROR);
				ipEmptyFailAlert.setTimeout(Alert.FOREVER);
				display.setCurrent(ipEmptyFailAlert, m_EditServerForm);
			} else if(((TextField)m_EditServerForm.get(2)).getString().length() == 0) {
				Alert portEmptyFailAlert = new Alert("Error", "Port can't be empty", null, AlertType.ERROR);
				portEmptyFailAlert.setTimeout(Alert.FOREVER);
				display.setCurrent(portEmptyFailAlert, m_EditServerForm);
			} else if(!isServerExisted(((TextField)m_EditServerForm.get(0)).getString())
					|| indexOfServer(((TextField)m_EditServerForm.get(0)).getString()) == m_nEditServerIndex) {
				// A name clash is allowed when the only match is the server being edited. For
				// example, editing position 2 while keeping its own name gives indexOfServer == 2,
				// so the check passes.
				RemoveServerList(m_nEditServerIndex);
				String ServerList = ((TextField)m_EditServerForm.get(0)).getString() + "|" + 
					((TextField)m_EditServerForm.get(1)).getString() + "|" +
					((TextField)m_EditServerForm.get(2)).getString(); 
				ServerList += "|" + ((TextField)m_EditServerForm.get(3)).getString() + "|" +
					((TextField)m_EditServerForm.get(4)).getString(); 
				AddServerListInfo(ServerList);
				GetServerListInfo();
				display.setCurrent(m_MyServerList);
				// The position is looked up again by name, because the re-added record may sit at
				// a different position.
				GetServerListDetail(indexOfServer(((TextField)m_EditServerForm.get(0)).getString()));
				commandAction(inputCommand, s);
			} else {
				Alert existServerNameAlert = new Alert("Error", "Host has already existed", null, AlertType.ERROR);
				existServerNameAlert.setTimeout(Alert.FOREVER);
				display.setCurrent(existServerNameAlert, m_EditServerForm);
			}
		} else if(c==RemoveServerCmd) {
			// With no selection the index is -1, which matches no record, so nothing is removed;
			// the list is then reloaded.
			int index = m_MyServerList.getSelectedIndex();
			RemoveServerList(index);
			GetServerListInfo();
		} else if(c==TESTcmd) {
			// Shows a fixed "cam0" entry ahead of the 1-based labels from the login.
			try {
				m_CamList.deleteAll();
				m_CamList.insert(0, "cam0", null);
				for (int i = 0; i < m_nCameraCount; i++) {
					m_CamList.insert(i+1, stringCams[i], null);
				}
				display.setCurrent(m_CamList);
			} catch (Exception e) {
				TextField hostText = new TextField("Error  ", e.toString(), e.toString().length(), TextField.ANY);
				m_ActiveForm.insert(0, hostText);
			}
		} else if (c == inputCommand) { 
			//input listened
			HttpConnection hc = null;
			// Login request: the same host:port prefix as the info requests, but with the
			// /password path. The URL is built before the empty-field checks, and those checks
			// look only at ip_field and port_field.
			String IP = ip_field.getString() + ":" + port_field.getString() + "/password?id="
			+ userName_field.getString() + "&pwd=" + password_field.getString() + "&send=ok";
			if (-1 != IP.indexOf("http://")) {
			} else {
				IP = "http://" + IP;
			}
			if(ip_field.getString().length() == 0) {
				Alert ipEmptyFailAlert = new Alert("Error", "IP is empty", null, AlertType.ERROR);
				ipEmptyFailAlert.setTimeout(Alert.FOREVER);
				display.setCurrent(ipEmptyFailAlert, m_IPForm);
			} else if(port_field.getString().length() == 0) {
				Alert portEmptyFailAlert = new Alert("Error", "Port is empty", null, AlertType.ERROR);
				portEmptyFailAlert.setTimeout(Alert.FOREVER);
				display.setCurrent(portEmptyFailAlert, m_IPForm);
			} else {
				DataInputStream in = null;
				byte[] data = null;
				// The connecting form is shown before the blocking open and read, and every
				// outcome below replaces it.
				display.setCurrent(m_MsgForm);
				try{
					int startPoint = 0;
					hc = (HttpConnection) Connector.open(IP); 
					int length = (int) hc.getLength();
					// A response without a known length is treated as a failed connection.
					if(length == -1) { 
						Alert connectFailAlert = new Alert("Error", "Can't connect to server", null, AlertType.ERROR);
						connectFailAlert.setTimeout(Alert.FOREVER);
						m_bConnection_status = false;
						display.setCurrent(connectFailAlert, m_IPForm);
					} else {
						data = new byte [length];
						in = new DataInputStream(hc.openInputStream());
						in.readFully(data);
						// ***Start parsing camList values
						String content = new String(data);
						// Error
						int errorIndex = content.indexOf("Error", startPoint);
						// Any occurrence of "Error" anywhere in the body means the login was
						// refused.
						if(errorIndex == -1) { 
							// camList value=
							String strCamList = "camList value=\"";
							// When the marker is absent, indexOf gives -1, so camlistIndex is one
							// less than the marker length; the check below rejects that case
							// before the value is used.
							int camlistIndex = content.indexOf(strCamList) + strCamList.length();
							int camlistLastIndex = content.indexOf("\"", camlistIndex);
							
							if (content.indexOf(strCamList) != -1 && camlistLastIndex != -1) {
								// The text between the quotes is parsed as a decimal number.
								String indexString = content.substring(camlistIndex, camlistLastIndex);
								try {
									// camList is a bit mask: bit n set means camera n is available
									String binaryIndex= Integer.toBinaryString(Integer.parseInt(indexString));
									// Bits are read from the least significant upward. Bit b,
									// counted from 0, gives cam(b+1) in camString and cam(b) in
									// camString1. Example: "5" is binary 101, giving cam1 and cam3
									// in camString, cam0 and cam2 in camString1, and a count of 2.
									int camsIndex = 0;
									String[] camString = new String[16];
									String[] camString1 = new String[16];
									for(int i = binaryIndex.length() - 1; i >= 0; i--) {
										if(binaryIndex.charAt(i) == '1') {
											String tmpString = "cam" + Integer.toString(binaryIndex.length() - i);
											camString[camsIndex] = new String (tmpString);
											tmpString = "cam" + Integer.toString(binaryIndex.length() - i - 1);
											camString1[camsIndex] = new String (tmpString);
											camsIndex = camsIndex + 1;
										}
									}
									m_nCameraCount = camsIndex;
									for(int k = 0; k < camsIndex; k++) {
										stringCams[k] = camString[k];
										stringCams1[k] = camString1[k];
									}
								} catch(Exception e){
									m_nCameraCount = 16;
									for (int i =0; i < 16; i++) {
										stringCams[i] = "cam" + String.valueOf(i + 1);
										stringCams1[i] = "cam" + String.valueOf(i);
									}
								}
							}
							// Also reached when no camList value was found; the camera arrays and
							// count then stay as they were.
							m_bConnection_status = true;
							// Each text field's capacity equals the current text length, so it
							// holds exactly the host or port.
							TextField hostText = new TextField("Host : ", ip_field.getString(), ip_field.getString().length(), TextField.URL);
							TextField portText = new TextField("Port : ", port_field.getString(), port_field.getString().length(), TextField.NUMERIC);
							m_ActiveForm.deleteAll();
							m_ActiveForm.insert(0, hostText);
							m_ActiveForm.insert(1, portText);
							display.setCurrent(m_ActiveForm);
							// Only a successful login updates the recent host and port history.
							AddIPHistory(ip_field.getString());
							AddPortHistory(port_field.getString());
						} else {
							m_bConnection_status = false;
							// The login form is made current before the alert, so dismissing the
							// alert returns there.
							display.setCurrent(m_IPForm);
							Alert alert = new Alert("Error", "login failed", null, null);
							alert.setTimeout(Alert.FOREVER);
							display.setCurrent(alert);
						}
					}
				} catch (IOException ioe) { 
					m_bConnection_status = false;
					display.setCurrent(m_IPForm);
					Alert alert = new Alert("Error", "login failed", null, null);
					alert.setTimeout(Alert.FOREVER);
					display.setCurrent(alert);
				}
				// Closes the connection and the stream after any outcome caught above. Only
				// IOException is caught, so any other exception leaves commandAction before this
				// point.
				try{
					if (hc != null) hc.close();
					if (in != null) in.close();
				} catch (IOException ioe) {
					display.setCurrent(m_IPForm);
				}
			}
		} else if (c==HomeCmd) {
			// Stops a running canvas, if one was created, and goes to the login form rather than
			// the welcome form.
			if(mvCanvas != null) {
				mvCanvas.stop();
			}
			display.setCurrent(m_IPForm);
		} else if (c == List.SELECT_COMMAND) {
		} else if (c == OpenCamCmd) {
			// Shows the connecting form first; when not logged in, nothing else happens and that
			// form stays on screen.
			display.setCurrent(m_MsgForm);
			if (m_bConnection_status) {
				// The selection in the visible list indexes the parallel m_CamList1, so choosing
				// "cam3" sends "cam2" to the canvas.
				int nIndex = m_CamList.getSelectedIndex();
				String camIndexString = m_CamList1.getString(nIndex);
				mvCanvas = new MVCanvas();
				if (-1 != ip_field.getString().indexOf("http://")) {
				} else {
					ip_field.setString("http://" + ip_field.getString());
				}
				mvCanvas.SetIPAddress(ip_field.getString());
				mvCanvas.SetCam(camIndexString);
				mvCanvas.SetPort(port_field.getString());
				mvCanvas.addCommand(ExitCmd);
				mvCanvas.addCommand(ChangeCamCmd);
				mvCanvas.addCommand(ServerInfoCmd);
				mvCanvas.addCommand(WebInfoCmd);
				mvCanvas.addCommand(HomeCmd);
				mvCanvas.addCommand(image_zoom_in);
				mvCanvas.addCommand(image_horiz_rotate);
				// Canvas commands go to this separate listener instead of commandAction. Every
				// command except zoom and rotate stops the canvas before acting.
				mvCanvas.setCommandListener (new CommandListener() {
					public void commandAction(Command c, Displayable s) {
						if (c == ChangeCamCmd) {
							mvCanvas.stop();
							// Returns to m_CamList as it was last filled, without rebuilding it.
							display.setCurrent(m_CamList);
						} else if (c == image_zoom_in) {
							mvCanvas.removeCommand(image_zoom_in);
							mvCanvas.addCommand(image_zoom_out);
							mvCanvas.ZoomIn();
						}  else if (c == image_zoom_out) {
							mvCanvas.removeCommand(image_zoom_out);
							mvCanvas.addCommand(image_zoom_in);
							mvCanvas.ZoomOut();
						}  else if (c == image_horiz_rotate) {
							mvCanvas.removeCommand(image_horiz_rotate);
							mvCanvas.addCommand(image_vert_rotate);
							mvCanvas.ImageRotate(true);
						}  else if (c == image_vert_rotate) {
							mvCanvas.removeCommand(image_vert_rotate);
							mvCanvas.addCommand(image_horiz_rotate);
							mvCanvas.ImageRotate(false);
						} else if (c == ExitCmd) {
							mvCanvas.stop();
							notifyDestroyed();
						} else if (c == ServerInfoCmd) {
							mvCanvas.stop();
							display.setCurrent(m_MsgForm);
							m_ServerInfoForm.deleteAll();
							getServerInfo();
							display.setCurrent(m_ServerInfoForm);
						} else if (c == WebInfoCmd) {
							mvCanvas.stop();
							display.setCurrent(m_MsgForm);
							m_WebCamInfoForm.deleteAll();
							getWebInfo();
							display.setCurrent(m_WebCamInfoForm);
						} else if (c==HomeCmd) {
							if(mvCanvas != null) {
								mvCanvas.stop();
							}
							display.setCurrent(m_IPForm);
						}
					}
					
				});
				try{
					// ImageTest runs before start; an exception from either call leaves the canvas
					// off screen and shows an alert instead.
					mvCanvas.ImageTest();
					mvCanvas.start();
					display.setCurrent( mvCanvas );
				} catch(Exception e){
					Alert cameraFail = new Alert("Error", "Can't connect to Camera", null, AlertType.ERROR);
					cameraFail.setTimeout(Alert.FOREVER);
					display.setCurrent(cameraFail);
				}
			}
		} else if (c==ImageViewCommand || c==ChangeCamCmd) {
			try {
				// Both lists are rebuilt together from the arrays, at the same positions, which
				// keeps them aligned for OpenCamCmd. Before any login the count is 0 and both
				// lists end up empty.
				m_CamList.deleteAll();
				for (int i = 0; i < m_nCameraCount; i++) {
					m_CamList.insert(i, stringCams[i], null);
				}
				
				m_CamList1.deleteAll();
				for (int i = 0; i < m_nCameraCount; i++) {
					m_CamList1.insert(i, stringCams1[i], null);
				}
				
				display.setCurrent(m_CamList);
			} catch (Exception e) {
				// Errors while filling the lists are shown as a text field at the top of the
				// connected-host form.
				TextField hostText = new TextField("Error  ", e.toString(), e.toString().length(), TextField.ANY);
				m_ActiveForm.insert(0, hostText);
			}
		} else if (c==ServerInfoCmd) {
			// Clears the form before the synchronous fetch, since getServerInfo only appends to
			// it.
			display.setCurrent(m_MsgForm);
			m_ServerInfoForm.deleteAll();
			getServerInfo();
			display.setCurrent(m_ServerInfoForm);
		} else if (c==WebInfoCmd) {
			display.setCurrent(m_MsgForm);
			m_WebCamInfoForm.deleteAll();
			getWebInfo();
			display.setCurrent(m_WebCamInfoForm);
		}
	}

	/**
	 * Public entry point that reloads m_MyServerList from the record store.
	 */
	public void getServerList() {
		GetServerListInfo();
	}

	/**
	 * Appends one server record to "MView_ServerList", sized by its encoded byte length. If the
	 * store can't be opened, nothing is written and no error is reported.
	 */
	public void AddServerListInfo(String serverListInfo) {
		RecordStore rs = null;
		try{
			rs = RecordStore.openRecordStore("MView_ServerList", true);
		} catch (RecordStoreNotFoundException rsnfe){
		} catch (Exception e) {
		}
		try {	
			rs.addRecord(serverListInfo.getBytes(), 0, serverListInfo.getBytes().length);
		} catch(Exception e){
		}
		try{
			rs.closeRecordStore();
		} catch (Exception e){
		}
	}

	/**
	 * Copies the server at enumeration position nServerIndex into the login fields. Positions are
	 * counted the same way GetServerListInfo fills the list, so a list index selects the matching
	 * record. A position past the end leaves the fields unchanged.
	 */
	public void GetServerListDetail(int nServerIndex) {
		RecordStore rs = null;
		RecordEnumeration re = null;
		try{
			rs = RecordStore.openRecordStore("MView_ServerList", true);
			re = rs.enumerateRecords(null, null, false);
		} catch (RecordStoreNotFoundException rsnfe){
		} catch (Exception e) {
		}
		try {
			byte[] outData = null;
			if (rs.getNumRecords()==0){
			} else {
				int recordIndex = 0;
				int id = 0;
				while (re.hasNextElement()) {
					id = re.nextRecordId();
					if (recordIndex == nServerIndex) {
						int index = 0;
						outData = new byte [rs.getRecordSize(id)];
						rs.getRecord(id, outData, 0);
						String tmpString = new String(outData);
						
						// record layout: name|ip|port|user|password
						String serverName = tmpString.substring(0, tmpString.indexOf('|', index));
						// Fields are split at successive '|' characters. For "n|h|8080|u|p", index
						// moves through 0, 2, 4, 9 and 11, giving n, h, 8080, u and p. The
						// password takes the rest of the record, so it may itself contain '|'.
						index = index + serverName.length() + 1;
						String serverIP = tmpString.substring(index, tmpString.indexOf('|', index));
						index = index + serverIP.length() + 1;
						String serverPort = tmpString.substring(index, tmpString.indexOf('|', index));
						index = index + serverPort.length() + 1;
						String serverUserName = tmpString.substring(index, tmpString.indexOf('|', index));
						index = index + serverUserName.length() + 1;
						String serverPasswd = tmpString.substring(index, tmpString.length());
						// The four fields are set only after every part has parsed, so a malformed
						// record changes none of them.
						ip_field.setString(serverIP);
						port_field.setString(serverPort);
						userName_field.setString(serverUserName);
						password_field.setString(serverPasswd);
						break;
					} else {
						recordIndex++;
					}
				}
			}
		} catch (Exception e) {
			e.toString();
		}
		try{
			rs.closeRecordStore();
		} catch (Exception e){
		}
	}

	/**
	 * Rebuilds m_MyServerList from the store, one name per record in enumeration order; the name
	 * is the text before the first '|'. The list is cleared first, so on a store error it ends up
	 * empty or partly filled.
	 */
	public void GetServerListInfo() {
		RecordStore rs = null;
		RecordEnumeration re = null;
		
		m_MyServerList.deleteAll();

		try{
			rs = RecordStore.openRecordStore("MView_ServerList", true);
			re = rs.enumerateRecords(null, null, false);
		} catch (RecordStoreNotFoundException rsnfe){
		} catch (Exception e) {
		}
		try {
			byte[] outData = null;
			m_MyServerList.deleteAll();
			if (rs.getNumRecords()==0){
			} else {
				int nlistIndex = 0;
				while (re.hasNextElement()) {
					int id = re.nextRecordId();
					outData = new byte [rs.getRecordSize(id)];
					rs.getRecord(id, outData, 0);
					String tmpString = new String(outData);
					String serverName = tmpString.substring(0, tmpString.indexOf('|'));
					m_MyServerList.insert(nlistIndex, serverName, null);	
					nlistIndex++;
				}
			}
		} catch (Exception e) {
		}
		try{
			rs.closeRecordStore();
		} catch (Exception e){
		}
	}

	/**
	 * Deletes the record at enumeration position nIndex, counted the same way as in
	 * GetServerListInfo; -1 or an out-of-range position deletes nothing.
	 */
	public void RemoveServerList(int nIndex) {
		RecordEnumeration re = null;
		RecordStore rs = null;
		try{
			rs = RecordStore.openRecordStore("MView_ServerList", true);
			re = rs.enumerateRecords(null, null, false);
			int elementIndex = 0;
			boolean bFinish = false;
			while (re.hasNextElement() && bFinish == false) {
				int id = re.nextRecordId();
				if (elementIndex == nIndex) {
					rs.deleteRecord(id);
					bFinish = true;
				} else {
					elementIndex++;
				}
			}
		} catch (RecordStoreNotFoundException rsnfe){
		} catch (Exception e) {
		}
		try{
			// The enumeration is released before the store is closed.
			re.destroy();
			rs.closeRecordStore();
		} catch (Exception e){
		}
	}

	/**
	 * True when some name currently shown in m_MyServerList matches exactly.
	 */
	public boolean isServerExisted(String ServerName) {
		return indexOfServer(ServerName) != -1;
	}

	/**
	 * Linear, case-sensitive search of the displayed names that returns the first matching
	 * position or -1. It reflects the store only as of the last GetServerListInfo call.
	 */
	public int indexOfServer(String ServerName) {
		int count = m_MyServerList.size();
		for(int i = 0; i < count; i++) {
			if (0 == ServerName.compareTo(m_MyServerList.getString(i))) {
				return i;
			}
		}
		return -1;
	}
}
