/*
 * Shared static state and helpers for a Swing applet client that loads SNMP MIB modules and talks
 * to servlets on its server. init copies applet parameters into colours, fonts, time zone, date
 * format, help mappings and panel lists, and many other methods then read those static fields.
 * Configuration files are fetched relative to the applet's document base, usually one level up
 * under conf/ or users/<name>/. Messages reach the user through option-pane dialogs, reused error
 * and info windows or the main panel's status label, and windows are placed by a cascade that
 * tracks open windows in a shared list. Dates travel as millisecond strings and range filters use
 * a "<between> a and b" form. init must run before methods that read applet parameters or the
 * document base, and setScreenSize must run before centerWindow.
 */
package com.adventnet.nms.util;

import com.adventnet.nms.client.ValidateCredentials;
import com.adventnet.nms.map.common.MapIconDataReader;
import com.adventnet.nms.mapui.ListIcon;
import com.adventnet.nms.mapui.MapSymbolComponent;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.startclient.ClientConnectionException;
import com.adventnet.nms.startclient.MainPanel;
import com.adventnet.nms.startclient.NmsExternalFrame;
import com.adventnet.nms.startclient.NmsMainApplet;
import com.adventnet.nms.startclient.NmsMainFrame;
import com.adventnet.nms.startclient.NmsPanel;
import com.adventnet.security.AuthUtil;
import com.adventnet.security.authentication.AuthenticationException;
import com.adventnet.security.crypto.CryptoGraphAPI;
import com.adventnet.snmp.mibs.MibOperations;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

import org.w3c.dom.Node;

/**
 *			
 * The class NmsClientUtil holds all the shared variables and the necessary methods
 * for the WebNMS client.
 */

public class NmsClientUtil extends CommonUtil
{
	/**
	 * When true, GetString resolves text through NmsUtil instead of the client-side resource
	 * lookups.
	 */
	public static boolean serverSide = false;
	/**
	 * Copied from the LANGUAGE and COUNTRY applet parameters by init, but only when both
	 * parameters are present.
	 */
	public static String language="";
	public static String country="";

	/**
	 * Guards the one-time half of init: parameters read before the check are re-read on every init
	 * call, and the rest only on the first call.
	 */
	static boolean initialized = false;
	/**
	 * Class name of the help handler, filled from the HELP_INVOKER element by readHelp and
	 * instantiated by init right after it.
	 */
	public static String invokerClass = null;
	public static String userName="";
	/**
	 * Comma-separated group list of the user; getAllGroupsOfUser splits it and verifyPassword
	 * compares it with "Admin".
	 */
	public static String mode="";
	public static String passwordKey="";
	private static String passwordString=null; // Encrypted password of the user
	public static String handle = "";
	/**
	 * Server session id, set from the challenge reply or a SessionId line in authenticateUser and
	 * appended to the invalidate-session URL by closeWebSession.
	 */
	public static String sessionId = null;
	static XMLDataReader xmlDataReader;
	static Class helpForm;

	/**
	 * Server-supplied epoch milliseconds for 1 Jan 1998 as a decimal string; adjustDate compares
	 * it with the locally computed value.
	 */
	public static String jan1_98;
	/**
	 * Milliseconds added by correctTimeInLong to shift a server time to local; stays zero until
	 * adjustDate runs with a non-empty jan1_98.
	 */
	static long dateDiff;

	private static TimeZone timeZone = null;
	public static String preferredTimeZone;
	public static String timeZonePreference=null;
	private static String beTimeZoneId="";
	private static String feTimeZoneId="";
	public static String showFirstPage=null;
	/**
	 * Raw offset in milliseconds that adjustDate applies to the calendar's time zone before
	 * computing the local 1 Jan 1998.
	 */
	public static int offset=0;

	/**
	 * Keys into statusTextVsColor and statusTextVsFGColor; showStatusOnLabel beeps only when given
	 * the ERROR_COLOR key.
	 */
	public static String ERROR_COLOR = "error" ;
	public static String INFORMATION_COLOR = "info" ;
	public static String BROADCAST_COLOR = "broadcast" ;

	/**
	 * Raw "r-g-b" strings from the applet parameters of the same names; init overwrites them and
	 * leaves null when a parameter is absent.
	 */
	public static String ERROR_FGCOLOR = "" ;
	public static String INFORMATION_FGCOLOR = "" ;
	public static String BROADCAST_FGCOLOR = "" ;

	public static String CHOICE_FOR_BROADCAST = "";

	public static boolean DEBUG = false ;
	/**
	 * Chooses between a fresh dialog per message (true) and one reused window that accumulates
	 * messages (false) in out and err.
	 */
	public static boolean SINGLE_ENTRY = true ;
	public static String USER_NAME = "" ;
	private static HelpUserClassInterface helpObj = null ;

	public static String KEY = "";
	public static String AIM_ROOT = "." ;

	public static String panelBeingViewed = "";

	static boolean notAccepted = true ;
	static boolean licenseClosed = false ;

	// For Debugging purpose only
	static ErrorDialog debugWin = null ;
	// General Error Exceptions
	static ErrorDialog errorWin = null ;
	static InfoDialog  infoWin = null ;

	public static String MIBDIR;
	/**
	 * Names of MIB modules already loaded; init seeds it with an empty string so addMIBModule
	 * treats an empty name as loaded.
	 */
	public static Vector mibFiles = new Vector();

	public static boolean forStandAlone = false;

	static String lineSep = "\n";

	public static Applet applet=null;

	public static boolean jdk2 = true;

	public static SeverityInfo            severityInfo         = null; 
	public static MapIconDataReader       mapIconDataReader    = null;

	/**
	 * Set by init for the application-client variant of the client type parameter; getImage then
	 * prefers local image files and printOnConsole also writes to defaultErrStream.
	 */
	private static boolean isApplicationClient = false;
	private static String  docBase             = null;

	public static int countOfNmsPanels=0;

	private static Color    treeForegroundColor = null;
	private static Color    treeBackgroundColor = null;
	private static String   treeBackgroundImage = null;

	/**
	 * Background and foreground colours per status key, filled by init from parameters or from
	 * light grey and white defaults.
	 */
	private static Hashtable statusTextVsColor = new Hashtable(3) ;
	private static Hashtable statusTextVsFGColor = new Hashtable(3) ;

	public static ListIcon listIcon = null;

	/**
	 * Windows placed by centerWindow, in opening order; the last one anchors the cascade and
	 * MyWindowAdapter removes closed ones.
	 */
	private static Vector componentVect = new Vector(10);

	/**
	 * Error stream captured when the class loads and again in init for application clients;
	 * printOnConsole writes to it.
	 */
	static private PrintStream defaultErrStream = System.err;	

	public static final int LEFT_OF_LABEL = 0;
	public static final int RIGHT_OF_LABEL = 1;

	private static Color loadingTreeColor=null;

	private static boolean quickClient = false;

	private static Color defaultBackground = null;
	private static Color comboboxDisabledBackground = null ;
	private static Color comboboxDisabledForeground = null ;
	private static Color textfieldInactiveBackground = null ;

	private static ResourceBundle resourceBundle=null;

	private static ValidateCredentials validator = null;

	/**
	 * Cached maximum password length; -1 means the parameter has not been read yet.
	 */
	private static int pwdMax = -1;

	/**
	 * Cached minimum password length; stays -1 while PASSWD_MIN_LENGTH is absent, so the parameter
	 * is re-read on every call.
	 */
	private static int pwdMin = -1;
	/**
	 * Last reply line from the change-password servlet, or "failure" after an exception; returned
	 * by changeTheGivenPassword.
	 */
	private static String changePwdStatus;

	public static MibOperations	mibOps = null;

	/**
	 * Set only by setScreenSize; centerWindow and getLocation need both before they can place a
	 * window.
	 */
	static  Point screenCenter;
	static  Dimension screenSize;

	/**
	 * Help key to help URL pairs loaded by readHelp.
	 */
	private static Hashtable help = new Hashtable();
	/**
	 * Panel entries from NmsPanels.conf: XML nodes when the file is XML, otherwise trimmed text
	 * lines.
	 */
	public static Vector nmsPanelList      = new Vector();
	private static Vector childlessComponents	   = null;

	public static Cursor wait_cursor = new Cursor(Cursor.WAIT_CURSOR);
	public static Cursor normal_cursor = new Cursor(Cursor.DEFAULT_CURSOR);
	public static Cursor hand_cursor = new Cursor(Cursor.HAND_CURSOR);

	public static JButton stop_button = null;
	public static NmsWaitDialog waitdialog=null; 

	/**
	 * Makes getFont load every font from the applet parameters once, on its first call.
	 */
	private static boolean   firstTimeforFonts = true;
	private static Font      defaultFont=null;
	private static Font      menuFont=null;
	private static Font      dialogFont=null;
	private static Font      treeFont=null;
	private static Font      mapFont=null;
	private static Font tableHeaderFont=null;

	private static String imageType=null;
	/**
	 * Image icon cache keyed by whatever getImageIcon received, a String or a URL, so one image
	 * fetched both ways is stored twice.
	 */
	private static Hashtable hstImageIcon = new Hashtable(100);
        /**
         * Instances kept by invokeClass between calls, keyed by class name.
         */
        private static Hashtable interfaceTable = new Hashtable(1);
	/**
	 * Shared by the recursive cloneMenu calls: disable forces cloned menus off, and firsttime lets
	 * the first disabled menu found switch disable on.
	 */
	private static boolean disable = false, firsttime = true ;
	private static String clientType = null;

	private static String  STR_WEBSTART_PROTOCOL = null;
	/**
	 * Protocol cached by getProtocolName on its first call; nothing in this class resets it
	 * afterwards.
	 */
	private static String strRetProtocolName = null;

	/**
	 * Root of the WebClientUrls.xml tree, loaded once by getWebURLParams; left null when loading
	 * fails, so the next call tries again.
	 */
	private static  XMLNode xmlRootnodeURL =null;

	/**
	 * Start mark set by start and read by stop(String).
	 */
	public static long time;

	/**
	 * Toolbar button size cached by getButtonDimension.
	 */
	private static Dimension dimension;
	public static boolean debugMode = false;
	public static String [] enabledCipherSuitesinSSL = null;

	/**
	 * Copies the applet parameters into the shared fields. User name, password, locale, status
	 * colours, MIB directory and time zone are taken on every call; panels, help, tree colours,
	 * list icons, date format and debug mode only on the first. The applet reference is stored
	 * early because the config readers called from here fetch files relative to its document base.
	 */
	public static synchronized void init(Applet newApplet)
	{
		if ((newApplet.getParameter("USER_NAME")) != null) {
			userName = newApplet.getParameter("USER_NAME");
		}

		// Stored in the form getUserPassword expects, which URL-decodes it and decrypts it through
		// AuthUtil on demand.
		passwordString = newApplet.getParameter("PASSWORD");

		Locale locale = null;
		if((newApplet.getParameter("LANGUAGE")!=null)&&(newApplet.getParameter("COUNTRY")!=null))
		{
			locale = new Locale(newApplet.getParameter("LANGUAGE"), newApplet.getParameter("COUNTRY"));
			language  =newApplet.getParameter("LANGUAGE");
			country   = newApplet.getParameter("COUNTRY");
		}
		// Passes the locale on as RESOURCE_LOCALE, only for the main applet class and only when
		// both LANGUAGE and COUNTRY were given.
		if(newApplet instanceof NmsMainApplet && locale != null)
		{
			((NmsMainApplet)newApplet).setParameter("RESOURCE_LOCALE",locale.toString());
		}

		// Seeds the loaded-MIB list so an empty module name counts as already loaded; each init
		// call appends another empty entry.
		mibFiles.addElement("");
		applet = newApplet ;
		// Kept as a string so getImage can test whether an image URL lies under the document base.
		docBase = applet.getDocumentBase().toString();

		String clientType = applet.getParameter("WebNMSClient");
		if(clientType != null && clientType.equals("ApplicationClient"))
		{
			isApplicationClient = true;
			defaultErrStream = System.err;
		}

		// The path is the document base plus "../conf/", so a base ending in "/client/" points at
		// "/client/../conf/SeverityInfo.conf".
		createSeverityInfo( applet.getDocumentBase() + "../conf/SeverityInfo.conf" );

		readMapIconData(); 

		String error_color = newApplet.getParameter("ERROR_COLOR");

		// A missing colour parameter gives light grey (223,223,223); a malformed value turns into
		// green through getColorFromRGBValue.
		if ( error_color != null )
		{
			 statusTextVsColor.put(ERROR_COLOR, getColorFromRGBValue(error_color));
		}
		else
		{
			 statusTextVsColor.put(ERROR_COLOR, new Color(223, 223, 223));
		}

		String information_color = newApplet.getParameter("INFORMATION_COLOR");

		if ( information_color != null )
		{
		    statusTextVsColor.put(INFORMATION_COLOR, getColorFromRGBValue(information_color));
		}
		else
		{
		    statusTextVsColor.put(INFORMATION_COLOR, new Color(223, 223, 223));
		}

		String broadcast_color = newApplet.getParameter("BROADCAST_COLOR");

		if ( broadcast_color != null )
		{
		    statusTextVsColor.put(BROADCAST_COLOR, getColorFromRGBValue(broadcast_color));
		}
		else
		{
		    statusTextVsColor.put(BROADCAST_COLOR, new Color(223, 223, 223));
		}

		String default_background = newApplet.getParameter("DEFAULT_BACKGROUND");

		if ( default_background != null )
		{
			defaultBackground = getColorFromRGBValue(default_background);
		}

		// An absent foreground parameter leaves the public field null and puts white into the
		// foreground table.
		ERROR_FGCOLOR = newApplet.getParameter("ERROR_FGCOLOR");

		if ( ERROR_FGCOLOR != null )
		{
		    statusTextVsFGColor.put(ERROR_COLOR, getColorFromRGBValue(ERROR_FGCOLOR));
		}
		else
		{
		    statusTextVsFGColor.put(ERROR_COLOR, Color.white);
		}

		INFORMATION_FGCOLOR = newApplet.getParameter("INFORMATION_FGCOLOR");

		if ( INFORMATION_FGCOLOR != null )
		{
		    statusTextVsFGColor.put(INFORMATION_COLOR, getColorFromRGBValue(INFORMATION_FGCOLOR));
		}
		else
		{
		    statusTextVsFGColor.put(INFORMATION_COLOR, Color.white);
		}

		BROADCAST_FGCOLOR = newApplet.getParameter("BROADCAST_FGCOLOR");

		if ( BROADCAST_FGCOLOR != null )
		{
		    statusTextVsFGColor.put(BROADCAST_COLOR, getColorFromRGBValue(BROADCAST_FGCOLOR));
		}
		else
		{
		    statusTextVsFGColor.put(BROADCAST_COLOR, Color.white);
		}

		String combobox_disabledBackground = newApplet.getParameter("COMBOBOX_DISABLED_BACKGROUND");

		if ( combobox_disabledBackground != null )
		{
			comboboxDisabledBackground = getColorFromRGBValue(combobox_disabledBackground);
		}

		String combobox_disabledForeground = newApplet.getParameter("COMBOBOX_DISABLED_FOREGROUND");

		if ( combobox_disabledForeground != null )
		{
			comboboxDisabledForeground = getColorFromRGBValue(combobox_disabledForeground);
		}

		String textfield_inactiveBackground = newApplet.getParameter("TEXTFIELD_INACTIVE_BACKGROUND");

		if ( textfield_inactiveBackground != null )
		{
			textfieldInactiveBackground = getColorFromRGBValue(textfield_inactiveBackground);
		}

		if ( (newApplet.getParameter("CHOICE_FOR_BROADCAST")) != null ) 
			 CHOICE_FOR_BROADCAST	 = newApplet.getParameter("CHOICE_FOR_BROADCAST");

		if ((newApplet.getParameter("MIBS_DIR")) != null)	 {
			 // A trailing slash is added so addMIBModule can append a bare module name, e.g.
			 // "mibs" and "RFC1213-MIB" give "mibs/RFC1213-MIB".
			 MIBDIR=newApplet.getParameter("MIBS_DIR").trim()+"/";
		}

		//get timeZone preference from client parameters
		beTimeZoneId = newApplet.getParameter("BE_TIMEZONE_ID");
		feTimeZoneId = newApplet.getParameter("FE_TIMEZONE_ID");
		timeZonePreference = newApplet.getParameter("TIMEZONE_PREFERENCE");
		// An empty TIMEZONE_PREFERENCE selects the BE_TIMEZONE_ID zone; a null or any other value
		// uses the JVM default zone. TimeZone.getTimeZone returns GMT for an id it does not
		// recognise.
		try
		{
			if("".equalsIgnoreCase(timeZonePreference)){
				timeZone = TimeZone.getTimeZone(beTimeZoneId);
				preferredTimeZone=beTimeZoneId;
			}
			else if("".equalsIgnoreCase(timeZonePreference)){
				timeZone = TimeZone.getTimeZone(feTimeZoneId);
				preferredTimeZone = feTimeZoneId;
			}
			else{
				timeZone=TimeZone.getDefault();  
				preferredTimeZone = timeZone.getID();
			}
		}
		catch(NumberFormatException ex)
		{
			System.err.println(GetString("Exception in converting the timeZone parameter in NmsClientUtil"));
		}

		// Everything below runs only on the first call.
		if( initialized ) {
			return;
		}

		initialized = true;

		try {
			// Needs userName, set above, to locate the per-user panel file.
			readNmsPanels();
		}
		catch(IOException e) {
			System.err.println(GetString("Error in reading NmsPanels.conf"));
		}

		// readHelp must come before the instantiation below because it sets invokerClass; a null
		// or failing class name falls back to HelpUserClassImpl.
		readHelp();

		try {
			helpForm = Class.forName(invokerClass);
			helpObj = (HelpUserClassInterface)helpForm.newInstance();
		}
		catch(Exception e){
			System.out.println(GetString("Unable to instantiate")+invokerClass);
			helpObj = new HelpUserClassImpl();
		}

		// jdk2 is true whenever the version string contains "1.2" anywhere, e.g. "1.2.2".
		if(System.getProperty("java.version").indexOf("1.2")!=-1)
			jdk2 = true;
		else
			jdk2 = false;

		String qclient = newApplet.getParameter("QUICK_CLIENT");

		if(qclient != null){
			if(qclient.equalsIgnoreCase("true")){
				quickClient = true;
			}
		}

		// Tree colours use the "r-g-b" form; a malformed value falls back to blue for foreground
		// and white for background in parseAndGiveTheColor.
		if ( (newApplet.getParameter("TREE_FOREGROUND_COLOR")) != null ) {
			treeForegroundColor	 = parseAndGiveTheColor( newApplet.getParameter("TREE_FOREGROUND_COLOR") ,1);
		}
		else{
			treeForegroundColor = new Color(0, 0, 255); // Default is Blue
		}

		String ltfgColor = newApplet.getParameter("LOADING_TREE_FGCOLOR");

		if(ltfgColor != null){
			loadingTreeColor = parseAndGiveTheColor(ltfgColor,1);
		}else{
			loadingTreeColor = new Color(100, 100, 255);
		}

		if ( (newApplet.getParameter("TREE_BACKGROUND_COLOR")) != null ) {
			 treeBackgroundColor = parseAndGiveTheColor( newApplet.getParameter("TREE_BACKGROUND_COLOR") ,2);
		}
		else{
			treeBackgroundColor = new Color(255, 255, 255);
		}

		treeBackgroundImage = newApplet.getParameter("TREE_BACKGROUND_IMAGE");

		// Reads conf/listIcon.data synchronously; an unreadable file hands ListIcon an empty
		// string.
		createListIcon();

		// Replaces the shared NmsFormatter only when DATE_FORMAT is set and valid.
		setTheDateFormat();

		showFirstPage = newApplet.getParameter("SHOW_FIRST_PAGE");

		String debugParam = newApplet.getParameter("DEBUG_MODE");

		// Any value other than exactly "true" leaves debugMode as it was.
		if( (debugParam!=null) && (debugParam.equals("true")) )
			debugMode=true;
	}

	private static void createListIcon()
	{
		String tempData = getSyncFile("conf/listIcon.data") ;
		listIcon = new ListIcon(tempData);
	}

	/**
	 * Fetches a file under the document base's parent and returns its text with each line ending
	 * in "\n", e.g. lines "a" and "b" give "a\nb\n". An unopenable URL returns an empty string; a
	 * read failure midway keeps the lines read so far.
	 */
	private static String getSyncFile(String filename)
	{
	    String fileText   = "";
	    try
	    {
		    InputStream is = (new URL((applet.getDocumentBase())+"../" +filename)).openStream();
		    if(is != null)
		    {
			    BufferedReader br = new BufferedReader(new InputStreamReader(is)) ;
			    StringBuffer fileReader = new StringBuffer();
			    try{
				    while(true)
				    {
					    String ln = br.readLine();
					    if ( ln == null ) break;
					    fileReader.append( ln + "\n" ) ;
				    }
			    }
			    catch(Exception e)
			    {
				    System.err.println(NmsUtil.GetString("Cannot read file") + filename) ;
			    }
			    fileText = fileReader.toString();
		    }
	    }
	    catch(Exception e)
	    {
		    System.err.println(GetString("Exception in reading file: ") + filename + '\n' + e );
	    }
	    return fileText;
	}

	// Computes the difference between the local Jan 1, 1998 and the given one
	static void adjustDate(){

		// A missing or empty server value leaves dateDiff as it was; otherwise jan1_98 must be a
		// decimal long or parseLong throws NumberFormatException.
		if ( jan1_98 == null || jan1_98.equals("") ) return;

		Calendar cal = Calendar.getInstance();

		// Month 0 is January in Calendar, so this is local midnight at the start of 1998.
		cal.set(1998, 0, 1, 0, 0, 0);

		cal.getTimeZone().setRawOffset(offset);

		Date aJan1_98 = cal.getTime();

		long actualJan1_98 = (Long.parseLong(jan1_98));

		// dateDiff is local minus server: if the local value is 5000 ms larger,
		// correctTimeInLong(1000) returns 6000.
		if(!(jan1_98.equals("")))
			dateDiff = aJan1_98.getTime() - actualJan1_98;
	}

	/**
	 * Returns the given time unchanged until adjustDate has set dateDiff.
	 */
	public static long correctTimeInLong(long givenTime){
		return (givenTime+dateDiff);
	}

	/**
	 * Returns the PASSWORD parameter URL-decoded and decrypted through AuthUtil, or null when none
	 * was given; changePassword may replace the stored value.
	 */
	public static String getUserPassword(){
		if(passwordString!=null) return AuthUtil.decryptString(URLDecoder.decode(passwordString),"");
		else return null;
	}

	//	 Reads the date given in Long with TimeZone defaults and returns the String
	public static String formatDate(long date) {
		// Uses the shared NmsFormatter together with the UI time zone.
		return formatDate(date,null);
	}
	/**
	 * Displays the date in the long format with the following given
	 * format in the locale <b>locale</b>. Refer to {@link SimpleDateFormat}
	 * and {@link java.util.Locale} for more details.
	*/
    public static String formatDate(long date,String format,Locale locale)
    {
		// A null format selects the shared NmsFormatter; otherwise a new SimpleDateFormat is
		// built, with the locale when one is given.
		Date dateToBeFormatted = new Date(date);
		if(dateToBeFormatted==null) {
			return (GetString("Invalid Date"));
		}
		DateFormat nmsFormatter=null;

		if(format==null){
			nmsFormatter = NmsFormatter;
		}
		else if(locale!=null)
			nmsFormatter =  new SimpleDateFormat(format,locale);
		else nmsFormatter = new SimpleDateFormat(format);

		// Setting the zone on the shared NmsFormatter changes it for every later caller too; a
		// null timeZone keeps the formatter's own zone.
		if(timeZone!=null){
			nmsFormatter.setTimeZone(timeZone);
		}
		return (nmsFormatter.format(dateToBeFormatted));
    }

    /**
	 * Displays the date in the long format with the following given
	 * format in default locale.
    */
    public static String formatDate(long date,String format)
    {
		return formatDate(date, format,null);
    }
    /**
	 * <P>Gets the Date based on the date string
	 * given and based on the NmsFormatter.</P>
	 * @param date The string to be converted to Date.
	 * @throws ParseException when the date is not formatted.
	 * @return Date of the string.
	 */
	public static Date parseDate(String date) throws ParseException
	{
		// Parses with the shared formatter, so the text must match DATE_FORMAT or the default
		// pattern, or ParseException propagates.
		DateFormat nmsFormatter = NmsFormatter;	

		if(timeZone!=null){
			nmsFormatter.setTimeZone(timeZone);
		}
		return (nmsFormatter.parse(date));
	}

	/**
	 * <P>Gets the Date based on the date string
	 * given and based on the given format, or the NmsFormatter if none.</P>
	 * @param date The string to be converted to Date.
	 * @param format The date format pattern.
	 * @throws ParseException when the date is not formatted.
	 * @return Date of the string.
	 */
	public static Date parseDate(String date,String format) throws ParseException
	{
		Locale locale=null;
		// Requires init to have set applet; the locale is used only when both LANGUAGE and COUNTRY
		// parameters exist.
		if((applet.getParameter("LANGUAGE")!=null)&&(applet.getParameter("COUNTRY")!=null))
		{
			locale = new Locale(applet.getParameter("LANGUAGE"), applet.getParameter("COUNTRY"));
		}
		DateFormat nmsFormatter = null;
		if(format==null)  nmsFormatter=NmsFormatter;
		else if(locale!=null)
		{
			nmsFormatter= new SimpleDateFormat(format,locale);
		}
		else{
			nmsFormatter= new SimpleDateFormat(format);
		}
		if(timeZone!=null){
			nmsFormatter.setTimeZone(timeZone);
		}
		return (nmsFormatter.parse(date));
	}

	public static synchronized void dbg(String msg)
	{
		if ( !DEBUG) return;
		 System.err.println( msg);
	}

	public static synchronized void out(String msg){
		out((JFrame) null, msg);		
	}

	// Displays the information Message	
	public static synchronized void out(JFrame parent, String msg)
	{
		// With SINGLE_ENTRY a new status dialog opens per message; otherwise one InfoDialog is
		// created lazily and each message is added to it before it is centred and shown.
		if (SINGLE_ENTRY) {
			if (parent == null) {
				parent = getParentFrame();
			}
			showInfo(parent, msg);
		}
		else {
			if ( infoWin == null ) infoWin = new InfoDialog();
			infoWin.add(msg);
			centerWindow(infoWin.statusWin);
			infoWin.statusWin.setVisible(true);
		}
	}

	public static synchronized void err(String msg){
		err((JFrame) null, msg);		
	}

	// Shows an error Message
	public static synchronized void err(JFrame parent, String msg)
	{
		// Same split as out, but for errors; the shared ErrorDialog keeps earlier messages
		// alongside the new one.
		if (SINGLE_ENTRY) {
			if (parent == null) {
				parent = getParentFrame();
			}
			showError(parent, msg);
		}
		else {
			if ( errorWin == null ) errorWin = new ErrorDialog();
			errorWin.add(msg);
			centerWindow(errorWin);
			errorWin.setVisible(true);
		}
	}

	public static Vector getMibFiles(){ return mibFiles; }
	public static String getMIBDIR(){ return MIBDIR; }

	public static MibOperations getMibOperations(){ return mibOps;}
	public static String getAIM_ROOT(){ return AIM_ROOT; }

	public static void setAIM_ROOT(String s){ AIM_ROOT = s;}

	public static boolean getDEBUG(){ return DEBUG; }
	public static void setDEBUG(boolean debug) { DEBUG =debug; }

	// Show the Error Message
	public static synchronized void showError(String msg){
		showError((JFrame) null, msg);			
	}

	// Show the Error Message associated with JOptionPane
	public static synchronized void showError(JFrame parent, String msg){
		// Without an applet the message only goes to stderr. The dialog is non-modal, so the
		// caller continues at once.
		if (applet == null) {
			System.err.println(msg);
			return;
		}
		// The first title part is looked up twice: the translation of the key is itself
		// translated.
		String title = GetString(GetString("AdventNet"))+" "+GetString("Error Message");
		if (parent == null) {
			parent = getParentFrame();
		}
		JOptionPane pane = new JOptionPane(msg,JOptionPane.ERROR_MESSAGE);
		JDialog dialog = pane.createDialog(parent, title);
		dialog.setModal(false);       
		dialog.setVisible(true); 
	}

	public static synchronized void showStatusOnLabel(String str){
		showStatusOnLabel(str, INFORMATION_COLOR);
	}

	public static synchronized void showStatusOnLabel(String str , String colorKey )
	{
		try
		{
			// Only the error key beeps. An unknown key yields null colours from both tables, and a
			// missing main panel throws a NullPointerException that the catch below reports.
			if (colorKey.equals(ERROR_COLOR)) {
				Toolkit.getDefaultToolkit ().beep ();
			}
			Color color = (Color)statusTextVsColor.get(colorKey);

			Color FGcolor = (Color)statusTextVsFGColor.get(colorKey);

			getMainPanel().setTheStatusText(GetString(str),color, FGcolor);

		}
		catch(Exception e )
		{
	      		System.err.println("Exception occurred while setting the text on status label");
	      		e.printStackTrace();
		}

	}

	public static synchronized void showStatusOnLabel(String str , Color myColor , Color myFGColor )
	{
		try{

			getMainPanel().setTheStatusText(GetString(str),myColor, myFGColor);
		}
		catch(Exception e ){
	      		System.err.println("Exception occurred while setting the text on status label");
	      		e.printStackTrace();
		}
	}

	/**
	 * Both status-bar methods require an existing main panel; unlike the status-label methods,
	 * they do not catch the failure.
	 */
	public static void addComponentToStatusBar(JComponent component,int constraint,int orient){
		getMainPanel().addComponentToStatusBar(component,constraint,orient);
	}

	public static boolean removeComponentFromStatusBar(int constraint){
		return getMainPanel().removeComponentFromStatusBar(constraint);
	}
	// Show the information Message
	public static synchronized void showInfo(String msg){
		showInfo((JFrame)null, msg);
	}

	// Show the information Message
	public static synchronized void showInfo(JFrame parent, String msg)
	{
		// Builds a new 400x200 ErrorDialog titled as a status message for each call; the message
		// is translated before display.
		if (parent == null) {
			parent = getParentFrame();
		}
		ErrorDialog infoWin = new ErrorDialog(parent);
		infoWin.setTitle(GetString("AdventNet")+" "+GetString("Status Message"));
		infoWin.setSize(400,200);
		infoWin.add(GetString(msg));
		centerWindow(infoWin);
		infoWin.setVisible(true);
	}

	public static synchronized void addMIBModule(String s){

		// Null names and names already in mibFiles are ignored, so each module loads once; a name
		// is recorded only after loadMibModule succeeds, so a failed load can be retried. Requires
		// mibOps and MIBDIR, and failures are shown through err.
		if (s == null) {
			return;
		}

		try {
			if(mibFiles.contains(s)) return;
			System.err.println(GetString("Loading MIB file: ")+s+" \n");
			mibOps.loadMibModule((new String((NmsClientUtil.MIBDIR)+s)));
			System.err.println(GetString("Done with ")+s);
			mibFiles.addElement(s);
		}
		catch(Exception e){
			err((JFrame)null, e.toString());
		}
	}

	public static void showHelp(String location) {
		// A leading "../" is removed once, e.g. "../help/a b.html" becomes "help/a%20b.html" after
		// encode.
		if (location.startsWith("../")) {
			location = location.substring(3);
		}
		location = encode(location);
		if(helpObj!=null) helpObj.showHelpURL(null,location);
	}

	/**
	 * Passes the panel name as the help context; spaces in the URL are encoded.
	 */
	public static void showHelp(String parentPanel , String helpURL) {
		helpURL = encode(helpURL);
		if(helpObj!=null) helpObj.showHelpURL(parentPanel,helpURL);
	}

	/**
	 * Looks the URL up in the table loaded by readHelp; an unknown key passes null to the handler,
	 * since encode returns null unchanged.
	 */
	public static void showHelpBasedOnKey(String helpKey){
		String helpURL = getHelpURL(helpKey);
		helpURL = encode(helpURL);
		if(helpObj!=null) helpObj.showHelpURL(helpKey,helpURL);
	}

	/**
	 * Opens the path relative to the document base in a new browser window ("_blank") through the
	 * applet context, using the component's enclosing applet when found and the shared applet
	 * otherwise.
	 */
	public static void showURLInNW(Component component,String path){
		path = encode(path);
		Applet browser = getAppletParent(component);
		try {
			if (browser == null) {
				browser = applet;
			}
			// Reached only when neither an enclosing applet nor the shared one exists.
			if(applet==null && browser==null){
				err((JFrame)null,GetString("Show Document Error. Cannot get Applet.Doc:")+path);
				return;
			}
			URL url = new URL(browser.getDocumentBase(),path);
			browser.getAppletContext().showDocument(url,"_blank");
		}
		catch(MalformedURLException me) {
			System.err.println(GetString("Cannot open new document:")+me);
		}
	}

	/**
	 * Replaces each space with %20 and leaves other characters alone; x grows by two per
	 * replacement so the loop still reaches the end of the lengthened buffer. Example: "a b c"
	 * becomes "a%20b%20c".
	 */
	static private String encode (String url)
	{
		if (url != null) {
			int x = url.length();
			StringBuffer buf = new StringBuffer(url);
			for (int i = 0; i < x; i++) {
				if (buf.charAt(i) == 0x20) {
					buf.replace(i, (i+1), "%20");
					x += 2;
				}
			}
			url = buf.toString();
		}
		return url;
	}

	/**
	 * Same as showURLInNW but targets the browser frame named "Main Page".
	 */
	public static void showURLInMainPage(Component component,String path){
		try{
			path = encode(path);
			Applet browser = getAppletParent(component);
			if (browser == null) {
				browser = applet;
			}
			if(applet==null && browser==null){
				err((JFrame)null,GetString("Show Document Error. Cannot get Applet.Doc:")+path);
				return;
			}
			URL url = new URL(browser.getDocumentBase(),path);
			browser.getAppletContext().showDocument(url,"Main Page");
		}
		catch(MalformedURLException me) {
			System.err.println(GetString("Cannot open new document:")+me);
		}
	}

	/**
	 * A null component returns null; otherwise at most twenty parent links above the direct parent
	 * are followed before giving up with null.
	 */
	public static Applet getAppletParent(Component component){
		if((component == null) || (component instanceof Applet)){
			return (Applet)component;
		}
		else{
			Container c = component.getParent();
			int i = 0 ;
			while(!(c instanceof Applet) && (i++ < 20) && (c != null)){
				c = c.getParent() ;
			}
			if(c instanceof Applet){
				return (Applet)c;
			}
			else return null;
		}
	}
	
	/**
	 * Must run before centerWindow; the centre uses integer halves, e.g. 1024x768 gives (512,384).
	 */
	public static void setScreenSize( Dimension screenSize ){
		screenCenter = new Point(screenSize.width/2, screenSize.height/2);
		NmsClientUtil.screenSize = screenSize;
	}

	public static Dimension getScreenSize(){
		return screenSize;
	}
	
	/**
	 * The first tracked window is centred. Later ones go 20 pixels right and down from the most
	 * recently tracked window when they share its width or height and still fit on screen,
	 * otherwise they are centred. The component's window is tracked either way, when it has one.
	 */
	public static void centerWindow(Component component )
	{
		if ( component == null) return;	
		if ( componentVect.size() == 0 )
		{
			addListener(component);
			component.setLocation(getLocation(component));
			return;
		}
		Dimension d = getScreenSize();

		int screenHeight = d.height;
		int screenWidth=d.width;

		int componentWidth=component.getWidth();
		int componentHeight=component.getHeight();

		Component lastComponent = (Component)componentVect.lastElement();

		Point locPoint = lastComponent.getLocation();

		// Cascade below the last opened window
		locPoint.translate(20,20);
		addListener(component);
		// Example: last window at (100,100) sized 400x300, new window 400x200 on a 1024x768
		// screen: widths match and (120,120) plus 400x200 fits, so it is placed at (120,120).
		if ((componentHeight == lastComponent.getHeight() || componentWidth == lastComponent.getWidth() ) && ((locPoint.x + componentWidth <= screenWidth) && (locPoint.y + componentHeight <= screenHeight)) )
		{
			component.setLocation(locPoint);
		}
		else
		{
			component.setLocation(getLocation(component));
		}
	
	}

	/**
	 * Centres on screenCenter with a 50 pixel upward shift, clamped at zero. For a 400x200 window
	 * and centre (512,384): x = 512-200 = 312, y = 384-100-50 = 234.
	 */
	private static Point getLocation(Component component)
	{
		int xPos = 0, yPos = 0;
		
		try
		{
			xPos = screenCenter.x-(component.getSize().width)/2;
			yPos = screenCenter.y-(component.getSize().height)/2 - 50; //Decrease 50 to take the parent
									 //component's menubar and toolbar into account
			if(xPos < 0)
				xPos = 0;	
			if(yPos < 0)
				yPos = 0;
		}
		catch(Exception e) //componens like 'BannerDialog' have width & height only when 
		{		   //they are visible now. so doing the 'get' here would throw NPEx
			// When the size or screenCenter is unavailable, a component named BannerDialog gets a
			// fixed point; any other keeps the coordinates set before the failure, usually (0,0).
			if(component.getName().equals("BannerDialog"))
				return new Point(310, 210);
		}
		return new Point(xPos,yPos);
	}

	/**
	 * Non-window components are tracked through their enclosing window, and one without a window
	 * is not tracked. Each call appends and registers a new adapter, even for a window already in
	 * the list.
	 */
	private static void addListener(Component component )
	{
		Window window = null;
		if( component instanceof Window )
			window = (Window)component;
		else
		{	
			window = SwingUtilities.windowForComponent(component);
			if ( window == null ) return;
		}
		window.addWindowListener(new MyWindowAdapter());
		componentVect.addElement(window);
	}

	/**
	 * Null input returns null. On the server side NmsUtil translates; with no applet yet the login
	 * bundle is tried and the key itself returned when the bundle is missing, lacks the key or
	 * maps it to an empty string; otherwise PureClientUtils translates.
	 */
	public static String GetString(String aString) 
	{
		String rs = null;
		if ( aString != null )
		{
			if(serverSide)
			{
				rs = NmsUtil.GetString(aString);
			}
			else
			{
				if(applet==null)
				{
					try
					{
					 
						resourceBundle = loginInfoResourceBundle();
						rs=resourceBundle.getString(aString);
						if(!rs.equals("")) return rs;
					   else return aString;
						
					}
					catch(MissingResourceException de)
					{
					   return aString;
					}
					catch(NullPointerException e)
					{
					   return aString;
					}
				}
				rs = PureClientUtils.GetString(aString);
			}
		}
		return rs ;
	}

	/**
	 * Translates first, then marks the mnemonic with shortcut using the upper-case character.
	 */
	public static String GetString(String aString, char c)
	{
		char upc = Character.toUpperCase(c);
		return shortcut(GetString(aString),upc);
	}

	/**
	 * Leaves the text alone when c is not a letter or digit, or already occurs in it in either
	 * case. Otherwise inserts "(c)" before trailing dots and spaces: shortcut("Open...", 'X')
	 * gives "Open(X)...". validateMenuText strips such a marker again.
	 */
	public static String shortcut(String target, char c)
	{
		int idx;
		
		if (!Character.isLetterOrDigit(c)) {
			return target;
		}

		if ((idx = target.indexOf(Character.toUpperCase(c))) != -1) {
			return target;
		}
	
		if ((idx = target.indexOf(Character.toLowerCase(c))) != -1) {
			return target;
		}

		String suffix = "";
		for (;;) {
			if (target.endsWith(".")) {
				suffix += ".";
			}
			else if (target.endsWith(" ")) {
				suffix += " ";
			}
			else {
				break;
			}
			// Trailing dots and spaces are removed one at a time and collected in suffix.
			target = target.substring(0, target.length()-1);
		}
		target += "(" + c + ")" + suffix;
		return target;
	}

	/**
	 * An absent or empty DATE_FORMAT keeps the existing NmsFormatter and only prints a hint. An
	 * invalid pattern makes SimpleDateFormat throw IllegalArgumentException, which resets the
	 * formatter to "MMM dd,yyyy hh:mm:ss a". Requires applet to be set.
	 */
	private static void setTheDateFormat(){

		String dateFormat = applet.getParameter("DATE_FORMAT");

		if( (dateFormat==null) || (dateFormat.equals("")) )  {
			System.err.println(GetString("You can avail yourself of the DATE_FORMAT variable present in WebNMS/conf/clientparameters.conf file to specify the format of dates. ") );
			System.err.println(GetString(" Using the default format : MMM dd,yyyy hh:mm:ss a ") );
			return;
		}

		// The new formatter is tried once on the current date before it is relied on elsewhere.
		try{
			NmsFormatter = (new SimpleDateFormat(dateFormat));
			(NmsFormatter).format(new java.util.Date());
		}
		catch( IllegalArgumentException iex ){
			NmsFormatter = (new SimpleDateFormat("MMM dd,yyyy hh:mm:ss a"));
			System.err.println(GetString(" DATE_FORMAT specified is unacceptable. ") );
			System.err.println(GetString(" Using the format : MMM dd,yyyy hh:mm:ss a ") );
		}
	}

	/**
	 * Parses conf/help.conf as XML. A HELP_INVOKER element supplies invokerClass through its
	 * ClassName attribute; every other element's child elements add key/value attribute pairs to
	 * the help table, a later duplicate key replacing an earlier one. Any failure is printed and
	 * keeps the entries read so far.
	 */
	public static void readHelp() {

		String helpFile = applet.getDocumentBase() + "../conf/help.conf";
		
		try{
			xmlDataReader = new XMLDataReader(helpFile);
			Vector xmlNodes = xmlDataReader.getRootChildNodes(false);
			for ( int x = 0 ; x<xmlNodes.size() ; x++ ){
				if(((XMLNode)xmlNodes.elementAt(x)).getNodeType() == Node.ELEMENT_NODE) {
					if ( ((XMLNode)xmlNodes.elementAt(x)).getNodeName().equals ("HELP_INVOKER") ) {
						invokerClass = (String) ((XMLNode)xmlNodes.elementAt(x)).getAttribute("ClassName");
					}
					else{
						 Vector child = ((XMLNode)xmlNodes.elementAt(x)).getChildNodes();
						 for ( int y = 0 ; y < child.size(); y++ ){
							if(((XMLNode)child.elementAt(y)).getNodeType() == Node.ELEMENT_NODE) {
								Hashtable aHash = ((XMLNode)child.elementAt(y)).getAttributeList();
								String key = (String)aHash.get("key");
								String value = (String)aHash.get("value");
								help.put(key,value);
							}
						 }
					}
				}
			}
		}
		catch(Exception e){
			System.out.println(GetString("Error while trying to read help.conf"));
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for an unknown key.
	 */
	public static String getHelpURL(String key){
		return (String)help.get(key);
	}

	public static Enumeration getHelpKeys(){
		return help.keys();
	}

	public static Enumeration getHelpValues(){
		return help.elements();
	}

	/**
	 * Loads the panel list, preferring users/<userName>/NmsPanels.conf and falling back to
	 * conf/NmsPanels.conf when the first cannot be opened or does not answer HTTP 200. HTTPS goes
	 * through SSLUtil, which returns the stream and the status code as a pair.
	 */
	public static void readNmsPanels() throws IOException {
		BufferedReader br = null;
		InputStream is=null;
		HttpURLConnection httpcon=null;
		String st = null;
		String prot = getProtocolName();
		URL tmpURL = null;

		int responseCode = -1;
		Object[] urlObjectStream = null;

		tmpURL = new URL(applet.getDocumentBase(),"../users/"+userName+"/NmsPanels.conf");
		
		// Errors opening the per-user file are ignored here; the fallback below decides what is
		// read.
		try{
			if(prot.equalsIgnoreCase("https")){

				urlObjectStream = SSLUtil.getHttpsStreamObject(tmpURL);
				is =  (InputStream)urlObjectStream[0];
				responseCode = ((Integer)urlObjectStream[1]).intValue();
			}else{

				is = tmpURL.openStream();
				httpcon=(HttpURLConnection)tmpURL.openConnection();
                 		responseCode=httpcon.getResponseCode();			
			}
		}catch(Exception e){

		}

		// Fall back to the common file under conf/
		try{
			if(prot.equalsIgnoreCase("https")){
				if( (is == null) || (responseCode!=HttpURLConnection.HTTP_OK ) ){
					tmpURL = new URL(applet.getDocumentBase(),"../conf/NmsPanels.conf");
					urlObjectStream = SSLUtil.getHttpsStreamObject(tmpURL);
					is =  (InputStream)urlObjectStream[0];
					responseCode = ((Integer)urlObjectStream[1]).intValue();
				}
			}else{
				if( (is == null) || (httpcon.getResponseCode()!=HttpURLConnection.HTTP_OK ) ){
					tmpURL = new URL(applet.getDocumentBase(),"../conf/NmsPanels.conf");
					HttpURLConnection httpcon1=(HttpURLConnection)tmpURL.openConnection(); 
					is = tmpURL.openStream();
				        responseCode= httpcon1.getResponseCode();
				}
			}
		}catch(Exception e){ }

		// Both a stream and a 200 status are needed; otherwise only a message is printed and
		// nmsPanelList keeps its contents.
		if ((is != null) && (responseCode == HttpURLConnection.HTTP_OK))
		{
			br = new BufferedReader( new InputStreamReader(is) );
			try
			{
				st = null;

				// Skips leading blank lines so the first real line can be tested for an XML
				// header.
				while((st=br.readLine())!=null)
				{
					st = st.trim();
					if(!(st.equals(""))) break;
				}
				// An XML file is reopened from tmpURL because the reader has already consumed its
				// first lines; the root's child nodes replace nmsPanelList and set
				// countOfNmsPanels.
				if ((st != null) && (st.startsWith("<?xml")) )
				{
					try
					{
						br.close();
						br = null;
					}
					catch(Exception e){}
					is = null;
					is = tmpURL.openStream();
					XMLDataReader xmlDataReader = new XMLDataReader(is);
					Vector aVect = xmlDataReader.getRootChildNodes(false);
					countOfNmsPanels = aVect.size();
					nmsPanelList = aVect;
					return ;
				}

				// Plain format: one entry per line, trimmed, with blank lines and lines starting
				// with # skipped; entries are appended to the existing list and countOfNmsPanels
				// is not changed here.
				while (st != null)
				{
					st = st.trim();
					if(st.startsWith("#")){
						st = br.readLine();
						continue;
					}
					if(st.equals("")) {
					   	st = br.readLine();
						continue;
					}
					if (st != null)
					{
						st = st.trim();
						nmsPanelList.addElement(st);
						st = br.readLine();
					}
				}
				br.close();
				
			}
			catch(IOException ioex)
			{
				System.err.println(GetString("Fatal Error : Cannot Open File ") + tmpURL +" "+ ioex);
				ioex.printStackTrace();
			}
		}
		else
		  {System.out.println(" The File NmsPanels.conf is not present either under conf/ or users/"+userName);}	
	}


	public static String getPasswordKey(){
		return passwordKey;
	}

	public static String getUserName(){
		return userName;
	}

	public static String getHandle(){
		return handle;
	}

	/**
	 * Splits mode on commas, e.g. "Admin,Users" gives [Admin, Users]; an empty mode gives an empty
	 * vector.
	 */
	public static Vector getAllGroupsOfUser(){
		StringTokenizer st = new StringTokenizer(mode,",");
		Vector retVect = new Vector();
		while(st.hasMoreTokens()) retVect.add(st.nextToken());
		return retVect;
	}

	public static String getUserRealm(){
		return mode;
	}

	/**
	 * For the exact group "Admin" the input comes back unchanged; for any other mode the result is
	 * the decimal text of getIntHash with the fixed seed shown.
	 */
	public static String verifyPassword( String userInputPwd ){
		if(mode.equals("Admin")) return userInputPwd;
		else
		{
			return (new Integer(getIntHash( userInputPwd,831178)).toString() );
		}
	}

	/**
     * Computes an integer hash of the given string, ignoring whitespace,
     * combined with the given value.
     */
    public static int getIntHash(String name, int hash)
    {
        // Each non-whitespace char is XORed in and the total shifted left two bits; the final mix
        // XORs the total with itself shifted six and with hash. Example "ab", hash 0: 97<<2 = 388,
        // (388^98)<<2 = 1944, then 1944^124416 = 123288. "a b" gives the same result.
        int result = 0;
        for (int j = 0; j < name.length();j++)
		{
			if(Character.isWhitespace(name.charAt(j)))continue;
			result = (((result ^ ((char)name.charAt(j)))) << 2);
        }
        return result ^ (result << 6) ^ hash;
    }

	/**
	 * Java-serializes the vector; every element must be Serializable, or the exception is printed
	 * and null returned.
	 */
	public static byte[] serializeVector(Vector v){
		ByteArrayOutputStream  baos = new ByteArrayOutputStream();
		try{
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(v);
			byte[] bufToreturn = baos.toByteArray();
			baos.reset(); baos.close();
			return bufToreturn;
		}
		catch(Exception ex)
		{
			System.err.println(GetString("Error encoding vector: ")+ex);
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Inverse of serializeVector; any failure, including a null array or a payload that is not a
	 * Vector, prints the trace and returns an empty Vector rather than null.
	 */
	public static Vector deSerializeVector(byte [] data){
		try{
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			ObjectInputStream ois = new ObjectInputStream(bais);
			Vector vec= (Vector)ois.readObject();
			ois.close();
			return vec;
		}
	       catch(Exception ex)
		{
		   ex.printStackTrace();
                   return new Vector();
                }
	}

	/**
	 * Same as serializeVector, for a String array.
	 */
	public static byte[] serializeStringArray(String [] v){
		ByteArrayOutputStream  baos = new ByteArrayOutputStream();
		try{
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(v);
			byte[] bufToreturn = baos.toByteArray();
			baos.reset(); baos.close();
			return bufToreturn;
		}
		catch(Exception ex)
		{
			System.err.println(GetString("Error encoding properties: ")+ex);
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Inverse of serializeStringArray; a failure yields an empty array rather than null.
	 */
	public static String [] deSerializeStringArray(byte [] data){
		try{
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			ObjectInputStream ois = new ObjectInputStream(bais);
			String [] strArr= (String[])ois.readObject();
			ois.close();
			return strArr;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return new String[0];
		}
	}

	/**
	 * Returns the component itself or its nearest JFrame ancestor; when there is none a new
	 * unattached JFrame is returned, so the result is never null.
	 */
	public static JFrame getFrame(Component comp) {
		Component c = comp;
		if (c instanceof JFrame) {
			return (JFrame) c;
		}
		do {
			if (c == null) {
				return new JFrame();
			}
			c = c.getParent();
		}
		while (!(c instanceof JFrame));
		return (JFrame) c;
	}

	// Sets the wait cursor on the frame of the given component and on its internal frames

	public static void busyCursor(final Component component) 
	{ 
		// Runs later on the event thread. The frame always gets the wait cursor; internal frames,
		// the status label and the stop button are updated only when USE_INTERNALFRAME is absent
		// or "true". Exceptions, such as a null applet, are swallowed.
		SwingUtilities.invokeLater( new Runnable() 
		{ 
			public void run() 
			{ 
				try{ 
					JFrame frame = getFrame(component);
					if (frame != null) {
						frame.setCursor(wait_cursor);
					} 
					

					int use_dialog = 1;					
					String use_internalFrame = applet.getParameter("USE_INTERNALFRAME");
					if(use_internalFrame!=null) { 
						if( use_internalFrame.equalsIgnoreCase("true") )
						use_dialog = 1;
						else use_dialog=0;
					}												

					if( use_dialog==0) return;

					// In the main frame every internal frame and its content pane get the wait
					// cursor, while the stop button keeps the normal cursor.
					if (frame instanceof NmsMainFrame ){
						JDesktopPane dpane = NmsUiAPI.getDesktopPane();
						JInternalFrame iframes[] = dpane.getAllFrames();
						for ( int i = 0 ; i < iframes.length ; i++ ){
							iframes[i].setCursor(wait_cursor);
							iframes[i].getContentPane().setCursor(wait_cursor);
						}
						showStatusOnLabel(GetString("loading..."), BROADCAST_COLOR );
						if(stop_button != null) stop_button.setCursor(normal_cursor);
					}
					else if ( frame instanceof NmsExternalFrame ){
						((NmsExternalFrame)frame).setTheText(GetString("loading..."), BROADCAST_COLOR);
					}
				}
				catch (Exception e) {}
			} 
		}); 
	} 

	/**
	 * Walks the container tree depth first. A JSplitPane contributes its two sides by orientation;
	 * buttons, tables, trees, text fields, combo boxes, table headers and internal frames are
	 * collected as leaves and not descended into, except that a button with action command "stop"
	 * becomes stop_button instead.
	 */
	private static void getChildlessComponents(Component c ){
		if ( !(c instanceof Container) ) return;
		Component [] comps ;
		if(c instanceof JSplitPane)
		{
		    comps = new Component[2] ;
		    if(((JSplitPane)c).getOrientation() == JSplitPane.VERTICAL_SPLIT)
		    {
			    comps[0] = ((JSplitPane)c).getTopComponent();
			    comps[1] = ((JSplitPane)c).getBottomComponent();
		    }
		    else
		    {
			    comps[0] = ((JSplitPane)c).getLeftComponent();
			    comps[1] = ((JSplitPane)c).getRightComponent();
		    }

		}
		else
			comps = ((Container)c).getComponents();

		for ( int x = 0; x < comps.length; x++ ){
			// The whole scan ends at the first child that is not a Container.
			if (!(comps[x] instanceof Container)) return;
			if (( comps[x] instanceof JButton ) || ( comps[x] instanceof JTable ) || ( comps[x] instanceof JTree ) || (comps[x] instanceof JTextField) || (comps[x] instanceof JComboBox) || (comps[x] instanceof JTableHeader) || (comps[x] instanceof JInternalFrame))
			{
				if ( (comps[x] instanceof JButton) && ((JButton)comps[x]).getActionCommand().equalsIgnoreCase("stop") ){
					stop_button = (JButton)comps[x];
				}
				else childlessComponents.addElement(comps[x]);
			}
			else{
				getChildlessComponents(comps[x]);
			}
		}
	}

	/**
	 * Mirror of busyCursor: restores the default cursor and shows "Done." in the information
	 * colour.
	 */
	public static void normalCursor(final Component component)
	{
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run() 
			{ 
				try{ 
					JFrame frame = getFrame(component);
					if (frame != null) {
						frame.setCursor(normal_cursor);
					}
					

 		                        int use_dialog = 1;
	  				String use_internalFrame = applet.getParameter("USE_INTERNALFRAME");
       	  	                        if(use_internalFrame!=null) {
                	                        if( use_internalFrame.equalsIgnoreCase("true") )
                        	                        use_dialog = 1;
                                	        else use_dialog=0;
                                	}

					if( use_dialog==0 ) return;

					if (frame instanceof NmsMainFrame ){
                                                JDesktopPane dpane = NmsUiAPI.getDesktopPane();
                                                JInternalFrame iframes[] = dpane.getAllFrames();
                                                for ( int i = 0 ; i < iframes.length ; i++ ){
                                                        iframes[i].setCursor(normal_cursor);
							iframes[i].getContentPane().setCursor(normal_cursor);
						}
						showStatusOnLabel(GetString("Done."), INFORMATION_COLOR );
                                        }
					else if (frame instanceof NmsExternalFrame ){
						((NmsExternalFrame)frame).setTheText(GetString("Done."), INFORMATION_COLOR);
					}
				}
				catch (Exception e) {}
			}
		});
	}

	/**
	 * Creates and shows a wait dialog only when none is held; the logo image is fetched from the
	 * document base plus the image extension.
	 */
	public static void showWaitDialog1(JFrame f,String msg,boolean modal){
		if(waitdialog==null){
			waitdialog = new NmsWaitDialog(f,msg,modal);
			NmsWaitDialog.nmslogo = getImage(applet.getDocumentBase() + ""+ NmsClientUtil.getImageType());
			centerWindow(waitdialog); 
			waitdialog.setVisible(true);
		}
	}
   
    public static void showWaitDialog(JFrame f,String msg,boolean modal)
    {
	} 

    /**
     * Re-enables the given frame; the dialog is hidden and released only if it is showing,
     * otherwise the reference stays and showWaitDialog1 will not create another.
     */
    public static void hideWaitDialog(JFrame f)
    {
	if ( f == null) return;
	f.setEnabled(true);
	if  ( waitdialog != null )
	{
		if(waitdialog.isShowing())
		{
			waitdialog.setVisible(false);
			waitdialog=null;
		}
	}
	}

    /**
     * Shuts down the client's sockets and scheduler threads and releases
     * them, so that the applet can be reloaded.
     */
    public static void cleanUpForAppletReload() {
	// Does nothing unless the common socket exists. The common socket is killed and the client
	// stopped before the scheduler is deregistered and cleaned, then the socket and session
	// references are cleared so later commonSocket checks see none.
	if(PureClientUtils.commonSocket!=null){
	    PureClientUtils.commonSocket.killMeSilently();
	    PureClientUtils.stop();
	    PureClientUtils.scheduler.deregisterThisScheduler("main");
	    PureClientUtils.scheduler.cleanUp();
	    PureClientUtils.commonSocket=null;
	    PureClientUtils.genericSocket.killMeSilently();
	    PureClientUtils.genericSocket=null;
	    GenericSession.genericSession = null;
	}
    }

	/**
	 * Builds menus from users/<userName>/<menuResource> under the document base through XMLMenu; a
	 * null or empty resource name, or a null result, gives an empty vector.
	 */
	public static Vector getMenuVector(String menuResource, ActionListener l){

		if(menuResource==null || menuResource.equals("")) return new Vector();

		Vector menuvector = XMLMenu.createMenu(applet.getDocumentBase()+"../users/"+userName+"/"+menuResource,applet,l,null);
		if(menuvector != null) return menuvector;
		else return (new Vector());
	}

	public static Font getFont(){
		return getFont("DEFAULT");
	}

	/**
	 * Fonts are loaded from parameters on the first call; MENU, DIALOG, TREE, MAP and TABLE_HEADER
	 * pick their fonts and any other key the default font. A null key throws NullPointerException.
	 */
	public static Font getFont(String string){

		if(firstTimeforFonts){
			setTheFonts();
			firstTimeforFonts=false;
		}

		if(string.equals("MENU")) return menuFont;
		else if(string.equals("DIALOG")) return dialogFont;
		else if(string.equals("TREE")) return treeFont;
		else if(string.equals("MAP")) return mapFont;
		else if(string.equals("TABLE_HEADER")) return tableHeaderFont;

		return defaultFont;
	}

	// labelORBkgrnd is 1 for a foreground color and 2 for a background color
	private static Color parseAndGiveTheColor( String aString , int labelORBkgrnd  ){

		// Expects "r-g-b" with exactly three parts, e.g. "0-128-255". A wrong count returns the
		// default for the given kind (blue or white); a non-numeric or out-of-range part recurses
		// with a one-part string, which reaches that default.
		StringTokenizer aST = new StringTokenizer(aString,"-");
		if(aST.countTokens() != 3){
			System.err.println(GetString(" Color not specified properly: ") + aString);
			if(labelORBkgrnd==1) return new Color(0,0,255);
			else if(labelORBkgrnd==2) return new Color(255,255,255);
		}

		try
		{
			int r = (Integer.parseInt(aST.nextToken()));
			int g = Integer.parseInt(aST.nextToken());
			int b = Integer.parseInt(aST.nextToken());

			return new Color(r,g,b);
		}
		catch( Exception e)
		{
			return parseAndGiveTheColor("something" , labelORBkgrnd );
		}
	}

	/**
	 * TREE_BACKGROUND_IMAGE is appended straight to the document base, so it must be a relative
	 * path.
	 */
	public static ImageIcon getTreeBackgroundImage()
	{
		if ( treeBackgroundImage != null )
			return getImageIcon(applet.getDocumentBase() + treeBackgroundImage);
		else return null;
	}

	public static Color getTreeBackgroundColor(){ return treeBackgroundColor; }

	public static Color getTreeForegroundColor(){ return treeForegroundColor; }

	/**
	 * Expects "family,style,size", e.g. "Dialog,1,14" for bold 14-point Dialog, since Font.BOLD is
	 * 1. A wrong part count or a bad number gives Helvetica plain 12, the latter through a
	 * recursive call.
	 */
	private static Font parseAndGiveTheFont( String aString ){
		StringTokenizer aST = new StringTokenizer(aString,",");
		if(aST.countTokens() != 3){
			System.err.println(GetString(" Font not specified properly: ") + aString);
			return new Font( "Helvetica",Font.PLAIN,12  ) ;
		}

		try
		{
			 String fontFamily = aST.nextToken();
			 int fontStyle = (Integer.parseInt(aST.nextToken()));
			 int fontSize = Integer.parseInt(aST.nextToken());

			return new Font(fontFamily,fontStyle,fontSize);
		}
		catch( Exception e)
		{
			return parseAndGiveTheFont("something");
		}
	}

	/**
	 * Used when no applet exists; the fonts set here share one Dialog plain 12 instance.
	 */
	private static void setDefaultFonts(){
		Font newFont = new Font( "Dialog", Font.PLAIN, 12  ) ;
		menuFont=newFont;
		dialogFont=newFont;
		treeFont=newFont;
		mapFont=newFont;
		defaultFont=newFont;
	}

	/**
	 * Each font parameter is parsed on its own; a missing one gives Helvetica plain 12.
	 */
	private static void setTheFonts(){

		if(applet==null)
		{
			setDefaultFonts();
			return;
		}

		String font="";

		if( (font = applet.getParameter("DEFAULT_FONT")) != null ){
			defaultFont = parseAndGiveTheFont(font);
		}	
		else defaultFont = new Font( "Helvetica",Font.PLAIN,12  ) ;

		if( (font = applet.getParameter("MENU_FONT")) != null ){
			menuFont = parseAndGiveTheFont(font);
		}	
		else menuFont = new Font( "Helvetica",Font.PLAIN,12  ) ;

		if( (font = applet.getParameter("DIALOG_FONT")) != null ){
			dialogFont = parseAndGiveTheFont(font);
		}	
		else dialogFont = new Font( "Helvetica",Font.PLAIN,12  ) ;

		if( (font = applet.getParameter("TREE_FONT")) != null ){
			treeFont = parseAndGiveTheFont(font);
		}	
		else treeFont = new Font( "Helvetica",Font.PLAIN,12  ) ;

		if( (font = applet.getParameter("MAP_FONT")) != null ){
			mapFont = parseAndGiveTheFont(font);
		}	
		else mapFont = new Font( "Helvetica",Font.PLAIN,12  ) ;

		if( (font = applet.getParameter("TABLE_HEADER_FONT")) != null ){
			tableHeaderFont = parseAndGiveTheFont(font);
		}	
		else tableHeaderFont = new Font( "Helvetica",Font.PLAIN,12  ) ;
	}

	//Return the image extension
	public static String getImageType(){
		// Computed once from the translated "Image Type" text; gif, jpg, jpeg and bmp map to their
		// extensions and anything else, or null, to ".png".
		if(imageType == null){
			String type = GetString("Image Type");
			if(type != null){
				if(type.equalsIgnoreCase("gif")) imageType = ".gif";
				else if(type.equalsIgnoreCase("jpg")) imageType = ".jpg";
				else if(type.equalsIgnoreCase("jpeg")) imageType = ".jpeg";
				else if(type.equalsIgnoreCase("bmp")) imageType = ".bmp";
				else if(type.equalsIgnoreCase("png")) imageType = ".png";
				else imageType = ".png";//default 
			}
			else imageType = ".png";
		}
		return imageType;
	 }

	/**
	 * Caches only successful loads, so a missing image is fetched again on every call.
	 */
	public static ImageIcon getImageIcon(String source)
	{
		ImageIcon ii = (ImageIcon)hstImageIcon.get(source);
		if(ii != null) return ii;

	   Image i = getImage(source);
	   if(i != null){
		   ii = new ImageIcon(i);
		   hstImageIcon.put(source,ii);
		   return ii;
	   }
	   return null;
	}

	/**
	 * Same caching as the String form, keyed by the URL object.
	 */
	public static ImageIcon getImageIcon(URL source)
	{
		ImageIcon ii = (ImageIcon)hstImageIcon.get(source);
		if(ii != null) return ii;

		Image i = getImage(source);
		if(i != null) 
		{
		 	ii = new ImageIcon(i);
		 	hstImageIcon.put(source,ii);
		 	return ii;
		}
		return null;
	}

	// Loads the image at the given location, preferring a local copy under images/ for application clients
	public static Image getImage(String source){
		// For application clients that are not web-start, a source under the document base is
		// first looked up as a local file under images/ plus the path after the base, and that
		// file's URI is used when it exists. Spaces are encoded before the URL is built, and any
		// failure yields null.
		if(source==null) return null;

		if(isApplicationClient){
			String location = source;
			if(location.startsWith(docBase)){
				location = location.substring(docBase.length());
				if ( !"javawebstart".equalsIgnoreCase(getClientType()))
				{
					File tmpFile = new File("images/"+location);
					if(tmpFile.exists()) source=""+tmpFile.toURI();
				}
			}
		}
	
		try{
			return ImageConverter.getImage(new URL(encode(source))); 
		}
		catch(Exception e){ return null;}
	}

	// Loads the image at the given URL
	public static Image getImage(URL url){
		// Unlike the String form, the URL is neither encoded nor redirected to a local file.
		return ImageConverter.getImage(url);
	}

	public static String[] splitDate(String dateString)
	{
		return splitDate(dateString, null);
	}
	/**
	 * Turns a "<between> start and end" filter of millisecond values into two formatted strings;
	 * input not starting with "<between>" gives two empty strings. Example: "<between> 0 and
	 * 60000" formats 0 and 60000 as dates. A side that is empty, non-numeric or formats to text
	 * starting with "Inv" becomes empty.
	 */
	public static String[] splitDate(String dateString, String format)
	{
		String [] tempDate = new String[2];
		tempDate[0] = "";
		tempDate[1] = "";

		if ((dateString == null)||(dateString == "")|| !dateString.trim().startsWith("<between>")) return tempDate;

		// The first "and" splits the sides; without one the whole rest is the start and the end
		// stays empty.
		int pos = dateString.indexOf("and");
		if ( pos < 0 ){
			pos = dateString.length();
			tempDate[1] = "";
		}
		else
		{
			tempDate[1] = dateString.substring(pos+3).trim();
		}
		tempDate[0] = dateString.substring(dateString.indexOf(">")+1,pos).trim();

		for ( int i = 0 ; i < tempDate.length ; i++ )
		{
			if (( tempDate[i] == null ) || ( tempDate[i].trim().equals("") ))
			{
				tempDate[i] = "";
				continue;
			}

			try{
				long date = Long.parseLong(tempDate[i]);
				if(format==null) tempDate[i] = formatDate(date);
				else{

					// A custom format uses the LANGUAGE and COUNTRY locale when both exist, which
					// needs init to have set applet.
					Locale locale=null;
					if((applet.getParameter("LANGUAGE")!=null)&&(applet.getParameter("COUNTRY")!=null))
					{
						locale = new Locale(applet.getParameter("LANGUAGE"), applet.getParameter("COUNTRY"));
					}
					tempDate[i] =formatDate(date,format,locale);
				}
				if ( tempDate[i].startsWith("Inv") ){
					tempDate[i] = "";
				}
			}
			catch(Exception e)
			{
				tempDate[i] = "";
			}
		}
		return tempDate;
	}

	/**
	 * Inverse of splitDate: each non-empty side is parsed with the shared formatter into
	 * milliseconds, and a side that fails stays empty. Two parseable dates give "<between> t1 and
	 * t2", only a start gives "<between> t1 and ", and both failing give "".
	 */
	public static String concateDate(String date1, String date2){
		String retString = "";
		String firstString = "";
		String secondString = "";
		if ((date1 != null) && ( date1.trim().equals("") == false) )
		{
                        try{
                                long dateinlong = parseDate(date1).getTime();
                                firstString =String.valueOf(dateinlong);
                        }
                        catch (Exception e) {
                                firstString="";
                        }

                }
                if ((date2 != null) && ( date2.trim().equals("")==false) )
                {
                        try{
                                long dateinlong = parseDate(date2).getTime();
                                secondString =  String.valueOf(dateinlong);
                        }
                        catch (Exception e) {
                                secondString="";
                        }
                }

                if((firstString.equals("")==false) || (secondString.equals("")==false))
                        retString = "<between> "+firstString+" and "+secondString;

                return retString;
	
	}	
	/**
	 * Returns null when the applet is not the main applet class (the failed cast is reported) or
	 * has no main frame.
	 */
	public static MainPanel getMainPanel()
	{
		try
		{
			NmsMainFrame parentObj = ((NmsMainApplet)applet).getNmsMainFrame();
			if(parentObj==null)return null;
			return parentObj.mp;	
		}
		catch(Exception e)
		{
			System.err.println("Exception while getting MainPanel instance: "+e.getMessage());
			return null;
		}
	}
	/**
	*
	* it is used to check whether a given value is present in a int array.
	* If the given value is found it will return true or else false.
	* @param intArray - a int array to check with the value
	* @param value - a int to match with the elements
	*
	*/
	public static boolean isPresentInIntArray(int [] intArray, int value)
	{
		boolean found = false;
		for(int i=0;i<intArray.length;++i)
		{
			if(intArray[i]==value)
			{
				found = true;
				break;
			}
		}
		return found;
	}
	/**
	*
	* returns the parent frame component.
	* This component might be either a <code>JFrame</code> or 
	* a <code>null</code>
	*
	*/

	public static JFrame getParentFrame()
	{
		// Null when there is no applet or the applet is not the main applet class.
		if(applet==null) return null;
		if(applet instanceof NmsMainApplet)
		{
			return ( (NmsMainApplet ) applet).getNmsMainFrame();
		}
		else return null;
	}

   /**
    * Splits on whitespace with no quote handling, e.g. "-a 'b c'" gives three items: -a, 'b and
    * c'.
    */
   static public String[] getArgs(String args){
        StringTokenizer st = new StringTokenizer(args);
        String[] arguments = new String[st.countTokens()];
        int x = 0;
        while(st.hasMoreTokens()) arguments[x++] = st.nextToken();
        return arguments;
    }


    /**
     * When cacheable is false the instance is taken from or stored in interfaceTable, so one
     * object serves later calls; when true a new instance is created each time. The class needs a
     * no-argument constructor, and one not implementing UserClassInterface causes an Exception.
     */
    static public String invokeClass(String className , String[] args , boolean cacheable) throws Exception {
        Class userClass = Class.forName(className);
		Object userObject = null;
		if(!cacheable){
			userObject = interfaceTable.get(className);
		}
	    if( userObject == null){
		    userObject = userClass.newInstance();
		    if(!cacheable){
			    interfaceTable.put(className,userObject);
		    }
	    }
		if(userObject instanceof UserClassInterface)
	        return (((UserClassInterface)userObject).getResultString(args));
		throw (new Exception(GetString("User class ")+className+GetString(" not an instance of InvokeCustomClass")));
	}

	/**
	 * Always creates a new instance through the no-argument constructor.
	 */
	static public String invokeClass(String className , String[] args) throws Exception {
        Class userClass = Class.forName(className);
        Object userObject = userClass.newInstance();
        
        if(userObject instanceof UserClassInterface)
            return (((UserClassInterface)userObject).getResultString(args));
        throw (new Exception(GetString("User class ")+className+GetString(" not an instance of InvokeCustomClass")));
    }	

	/**
	 * Splits up to nine tokens with nextToken, so quoted items may hold spaces; slots beyond the
	 * tokens stay null and a blank input returns null. Example: "a 'b c' d" gives a, b c, d and
	 * six nulls.
	 */
	static public String[] addMenuAndGifs(String arg){
		String gifs[] = new String[9];
		String[] st = nextToken(arg);
		if ( st == null ) return null;
		gifs[0] = st[0];

		if ( st[1] != null )
		{
			if( (st=nextToken(st[1])) != null ) gifs[1] = st[0];
		}

		if ( st[1] != null )
		{
			if( (st=nextToken(st[1])) != null ) gifs[2] = st[0];
		}	
	
		if ( st[1] != null )
		{
			if( (st=nextToken(st[1])) != null ) gifs[3] = st[0];
		}
	
		if ( st[1] != null )
		{
			if( (st=nextToken(st[1])) != null ) gifs[4] = st[0];
		}

		if ( st[1] != null )
		{
			if( (st=nextToken(st[1])) != null ) gifs[5] = st[0];
		}

		if ( st[1] != null )
		{
			if( (st=nextToken(st[1])) != null ) gifs[6] = st[0];
		}

		if ( st[1] != null )
		{
			if( (st=nextToken(st[1])) != null ) gifs[7] = st[0];
		}

		if ( st[1] != null )
		{
			if( (st=nextToken(st[1])) != null ) gifs[8] = st[0];
		}
		return gifs;
	}

	/**
	 * Resets the shared flags so each top-level clone starts with both cleared and set.
	 */
	public static JMenu cloneMenu(JMenu from)
	{
		firsttime = true;
		disable = false;
		return cloneMenu( from , disable,firsttime) ;
	}	

	/**
	 * Copies text, mnemonic, font and enabled state recursively. The static disable and firsttime
	 * fields carry state through the recursion: the first disabled menu met while firsttime is
	 * still true switches disable on, and from then on that menu and every menu cloned after it in
	 * this pass are disabled, along with their items.
	 */
	public static JMenu cloneMenu(JMenu from , boolean flag, boolean first){

		JMenu copyMenu = null;
		if(from instanceof NmsMenu)
		{
			copyMenu = new NmsMenu (from.getText());
			((NmsMenu)copyMenu).doubleClickMenuItem = ((NmsMenu)from).doubleClickMenuItem ;
			((NmsMenu)copyMenu).setStateOnMultipleSelection(((NmsMenu)from).getStateOnMultipleSelection());
		}
		else
		{
			copyMenu = new JMenu(from.getText());
		}	
		copyMenu.setMnemonic(from.getMnemonic());
		if ( !(from.isEnabled()) && firsttime )
		{
			disable = true;
			firsttime = false;
		}
		if ( disable )
			copyMenu.setEnabled( false)	;
		else
			copyMenu.setEnabled( from.isEnabled() )	;
		copyMenu.setFont(from.getFont());

		Component menuComponents[] = from.getMenuComponents();

		// Null entries and separators both become separators; any other non-menu component must be
		// an NmsMenuItem or the cast throws ClassCastException.
		for(int j=0;j<from.getMenuComponentCount();j++){
			if(menuComponents[j] == null)
				copyMenu.addSeparator();
			else if(menuComponents[j] instanceof JSeparator){
				copyMenu.addSeparator();
			}
			else if(menuComponents[j] instanceof JMenu) {
				copyMenu.add(cloneMenu((JMenu)menuComponents[j],false,false));
			}
			else {
				NmsMenuItem menuItem = (NmsMenuItem)menuComponents[j];
				NmsMenuItem copyMenuItem = new NmsMenuItem(menuItem.getText());
				copyMenuItem.setStateOnMultipleSelection(menuItem.getStateOnMultipleSelection());
				copyMenuItem.setActionCommand(menuItem.getActionCommand());
				copyMenuItem.action_type=menuItem.action_type;
				copyMenuItem.action_value=menuItem.action_value;
				copyMenuItem.setAccelerator(menuItem.getAccelerator());
				copyMenuItem.setFont(menuItem.getFont());
				copyMenuItem.setMnemonic(menuItem.getMnemonic());

				// The copy shares the original's ActionListener objects, added from the last entry
				// of the returned array to the first.
				EventListener[] l = JDK13Util.getListeners(menuItem.getListenerList(),ActionListener.class);
				if(l!=null){
					for(int i = l.length;i > 0;){
						copyMenuItem.addActionListener((ActionListener)l[--i]);
					}
				}

				//Code for enabling the button
				if( !(copyMenu.isEnabled()) ){
					// Items of a disabled menu copy are disabled regardless of their own state.
					copyMenuItem.setEnabled(false);
				}
				else{
					copyMenuItem.setEnabled(menuItem.isEnabled());
				}

				copyMenu.add(copyMenuItem);
			}
		}
		return copyMenu;
	} 

	/**
	 * Returns the first token and the rest of the string (null when nothing follows), or null for
	 * null, blank or an unterminated quote. A token opening with ' or " runs to the matching quote
	 * and drops the quotes; otherwise it ends at the first space, or the first tab when there is
	 * no space, and the rest keeps its leading whitespace.
	 */
	static String[] nextToken(String aString)
	{
		if ( aString == null ) return null;
		aString = aString.trim();
		if ( aString.equals("") ) return null;
		String [] temp = new String[2];
		int x = -1;
		if ( aString.startsWith("'"))
		{
			x = aString.substring(1).indexOf("'");
			x +=1;
			// x is 0 only when indexOf returned -1, meaning no closing quote was found.
			if ( x == 0 ) return null;
			temp[0] = aString.substring(1,x); 	
			if ( x == aString.length() -1 )
				temp[1] = null;
			else
				temp[1] = aString.substring(x+1);
		}
		else if ( aString.startsWith("\"") )
		{
			x = aString.substring(1).indexOf("\"");
			x +=1;
			if ( x == 0 ) return null;
			temp[0] = aString.substring(1,x); 	
			if ( x == aString.length() -1 )
				temp[1] = null;
			else
				temp[1] = aString.substring(x+1);
		}
		else
		{
			x = aString.indexOf(" ");
			if ( x != -1 )
			{
				temp[1] = aString.substring(x);			
			}
			else
			{
				x = aString.indexOf("\t");
				if ( x != -1 )
				{
					temp[1] = aString.substring(x);	
				}
				else
				{
					temp[1] = null;
				}
			}
			temp[0] = (x == -1) ? aString : aString.substring(0,x);
		}	
		return temp;
	}

	public static  void createSeverityInfo(String fileName){
		severityInfo = SeverityInfo.getInstance(fileName);
	}

	/**
	 * Reads conf/mapIcon.data and registers its object types with MapSymbolComponent; failures are
	 * only printed.
	 */
	private static void readMapIconData(){
		try
		{
			URL location = new URL(applet.getDocumentBase() + "../conf/mapIcon.data");
			mapIconDataReader = new MapIconDataReader(location);
			MapSymbolComponent.addObjTypes(mapIconDataReader.getObjTypes());
		}
		catch( Exception e )
		{
			System.err.println(GetString("Error occurred while reading mapIcon.data :")+e);
		}
	}

	/**
	 * Both LED methods require an existing main panel.
	 */
	public static void showLedPanel(Color ledColor, int index)
	{
		getMainPanel().ledpanel.glowColor(ledColor,index);
	}
	public static void clearLed(int index)
	{
		getMainPanel().ledpanel.clearLed(index);	
	}

	/**
	 * Loads the customizer class by name through its no-argument constructor and hands the
	 * instance to the general form.
	 */
	public static void invokeDataFormCustomizer(String formName,String className,NmsPanel parent,Vector props,PropertyChangeListener listener,boolean groupForm) throws Exception 
	{
		DataFormCustomizer dfc = null;
		dfc = (DataFormCustomizer)Class.forName(className).newInstance();
		invokeDataFormCustomizer(formName,className,parent,props,listener,groupForm,dfc);
	}
	/**
	 * A null obj returns without showing anything. Grouped customizers given a Hashtable receive
	 * group properties; otherwise a Vector goes to the form or custom-view setter depending on
	 * groupForm, and any other props type is ignored. The listener is attached before the window
	 * is centred and shown.
	 */
	public static void invokeDataFormCustomizer(String formName,String className,NmsPanel parent, Object props, PropertyChangeListener listener,boolean groupForm,Object obj ) throws Exception {
		DataFormCustomizer dfc = null;
		if(obj != null)
		{
			dfc = (DataFormCustomizer)obj;
		}
		else
			return;
		dfc.setParentPanel(parent);
		dfc.setParentFrame(getFrame((Component)parent));
		dfc.setFormName(formName);
		if((dfc instanceof GroupedDataFormCustomizer) && (props instanceof Hashtable))
		{
			GroupedDataFormCustomizer gfc = (GroupedDataFormCustomizer)dfc;
			Hashtable propertyTable = null;
			propertyTable = (Hashtable)props;
			if(groupForm)
			gfc.setGroupFormProperties(propertyTable);
			else gfc.setGroupCustomViewFormProperties(propertyTable);
		}
		else 
		{
			if(props instanceof Vector)
			{
				if(groupForm)
				dfc.setFormProperties((Vector)props);
				else dfc.setCustomViewProperties((Vector)props);
			}
		}
		dfc.addPropertyChangeListener(listener);
		Window customizer = dfc.getCustomizer();
		centerWindow(customizer);
		customizer.setVisible(true);
	}

	/**
	 * Reads two strings in DataInput's modified UTF-8 form; the first is discarded and the second
	 * parsed as the port. Any failure prints a message and returns -1.
	 */
	public static int readPortFromFile(String url)
	{
		DataInputStream data = null;
		try
		{
			URL sites = new URL(url);
			data = new DataInputStream(sites.openStream());
			String name = data.readUTF();
			String value = data.readUTF();
			return Integer.parseInt(value);
		} 
		catch (Exception ex)
		{
			System.err.println(GetString(GetString("Exception caught while reading port from file") + url));
		}
		finally
		{
			if(data != null)
			{
				try
				{
					data.close();
				}
				catch(Exception e){ }
			}
		}
		return -1;
	}

	/**
	 * Example: panel "Maps" for user "root" gives "Maps", a tab, then "root"; a null user uses the
	 * logged-in name.
	 */
	public static String getKey(String panelName,String user)
	{
		if(user==null) user = getUserName();
		return panelName+'\t'+user;
	}

	/**
	 * This method checks whether the string str matches the specified pattern.
	 * The pattern can have multiple asterisks, where the string may be
	 * split into multiple substrings.
	 */
	synchronized public static boolean checkOneString(String pattern, String str ){
		// Null pattern or string gives false and an empty pattern true; both are trimmed. "<x>"
		// means equal to x, "!<x>" not equal, "*" alone anything, "!p" negates p (a wildcard match
		// when p has *, else a prefix test), a pattern with * is matched piecewise, and any other
		// pattern is a prefix test. "<between>" is excluded from the exact-match forms.
		try{
			if ( pattern == null || str == null ) return false;
			pattern = pattern.trim();
			str = str.trim();
			if ( pattern == null || pattern.equals("") ) return true;
			if ( pattern.charAt(0) == '<' && pattern.charAt(pattern.length() - 1) == '>' &&
			     !(pattern.substring(1, pattern.length() - 1).equalsIgnoreCase("between")) ){
				if ( (pattern.substring(1, pattern.length() - 1)).equals(str) )  return true;
				else
					return false;
			 }

			// temp is the pattern without its first character, used to detect the "!<x>" form.
			String temp = pattern.substring(1).trim();
			if ( pattern.charAt(0) == '!' && temp.length() > 0 
					&& temp.charAt(0) == '<' && temp.charAt(temp.length() - 1) == '>' 
					&& !(temp.substring(1, temp.length() - 1).equalsIgnoreCase("between")) ){
				if ( (temp.substring(1, temp.length() - 1)).equals(str) )  return false;
				else
					return true;
			 }

			if ( pattern.endsWith("*") && pattern.length() == 1 ) {
				return true;
			}
			if ( pattern.startsWith("!") ){
				temp = pattern.substring(1);
				if ( temp.indexOf("*") >= 0 ){
					return !checkOneString(temp, str);	//because str is still intact .
				}
				else{
					if ( str.startsWith(temp) ){
						return false;
					}
					else
						return true;
				}
			}
			if ( pattern.indexOf("*") != -1 ){
				// The tokenizer also returns the * delimiters. The first literal piece must be a
				// prefix, each middle piece is searched from where the previous one ended, and a
				// final piece with no * after it must be a suffix. Example: "ab*cd" against
				// "abxxcd": ab is a prefix and cd a suffix, so true.
				StringTokenizer st = new StringTokenizer(pattern, "*", true);

				int startIndex = 0; 
				String aToken;
				if ( st.hasMoreTokens() ){
					aToken =  st.nextToken();
					if ( ! aToken.equals("*") ){
						if ( str.startsWith(aToken) ){
							startIndex += aToken.length();
						}
						else
							return false;
					}
					else{
						//this is for pattern like "*abc*" cos first would be a * and nextToken in outer while would be abc.
						//nothing to do in this case as the beginning * just makes any string to be ok.
					}

					while ( st.hasMoreTokens() ){
						aToken =  st.nextToken();
						if ( aToken.equals("*") ) {
							continue;
						}
						if ( st.hasMoreTokens() ) { //Still more * to follow
							int searchIndex = str.indexOf(aToken, startIndex);
							if ( searchIndex == -1 ){
								return false;
							}
							else{
								startIndex = searchIndex + aToken.length();
							}
							// The string is used up, so only a trailing * may remain: "ab*c*"
							// against "abc" is true but "ab*c*d" is false.
							if ( startIndex >= str.length() ){
								aToken = st.nextToken();
								if ( st.hasMoreTokens() ){	//indicates more * remain.
									return false;
								}
								else
									return true;
							}
						}
						else {	//Last * already taken, this is for cases like "ab*abc" or "ab*abc*def"
							if ( str.endsWith(aToken) ){
								return true;
							}
							else {
								return false;
							}
						}
					}
				}
				// Reached when every piece was found and the pattern ends with *, e.g. "*abc*"
				// against "xabcy".
				return true;
			}
			else {
				return str.startsWith(pattern);
			}
		}
		catch(Exception e){
			// Errors are reported in a dialog and the match then counts as true.
			NmsClientUtil.err(NmsClientUtil.GetString("error while checking object properties ") + e);
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * The FRAME_ICON name is looked up under ../images/ of the document base; null when there is
	 * no applet.
	 */
	public static Image getFrameIcon(){
		String loc = "";
		if(applet!=null){
			loc = applet.getParameter("FRAME_ICON");
			return getImage(applet.getDocumentBase() + "../images/" + loc);
		}
		return null;
	}

	/**
	 * Null is ignored. Application clients also write to the stream held in defaultErrStream, and
	 * every message goes to System.err.
	 */
	public static void printOnConsole( String message){
		if(message == null) return;
		if(isApplicationClient && defaultErrStream != null)
		{
			defaultErrStream.println(message);
		}
		System.err.println(message);
	}

	/**
	 * Parses "r-g-b", e.g. "255-0-0" is red. Fewer than three parts, non-numbers, values outside
	 * 0-255 or null input print a message and return green (0,128,0); parts beyond the third are
	 * parsed but not used.
	 */
	public static Color getColorFromRGBValue(String rgbColor){

		try{
			StringTokenizer st = new StringTokenizer(rgbColor,"-");
			int [] value = new int[st.countTokens()];
			for(int i=0;i<value.length;i++){
				value[i] = (Integer.parseInt(st.nextToken()));
			}
			return new Color(value[0],value[1],value[2]);
		}catch (Exception e ){
			System.err.println("Error occured while parsing the color value "+rgbColor);
			return new Color (0,128,0);//returning Green as default
		}
			

	}

	/**
	 * With a main panel the shutdown is delegated to it; otherwise the sockets are cleaned up only
	 * if the common socket is open.
	 */
	public static void closeTheClient(){

		MainPanel mp = NmsClientUtil.getMainPanel();
		if (mp!=null){
			mp.shutDown(null);
		}
		else {
		    if(PureClientUtils.commonSocket!=null) {
				NmsClientUtil.cleanUpForAppletReload();
			}
		}

	}

	/**
	 * Same as closeTheClient() but passes showChoice on to the main panel's shutDown.
	 */
	public static void closeTheClient(String showChoice){

		MainPanel mp = NmsClientUtil.getMainPanel();
		if (mp!=null){
			mp.shutDown(showChoice);
		}
		else{
		    if(PureClientUtils.commonSocket!=null) {
				NmsClientUtil.cleanUpForAppletReload();
			}
		}

	}

	/**
	 * Sends a change or reset request to the change-password servlet on the applet's code-base
	 * host, or on the host and port in prop when there is no applet. With a password property the
	 * current and new passwords are encrypted through AuthUtil, URL-encoded and sent as request
	 * properties with the password age; without one a reset is requested for userName. Only a
	 * first reply line of "success" returns true.
	 */
	public static boolean changePassword(Properties prop){

		DataInputStream din = null;
		BufferedReader bufr = null;
		try{
			URL url = null;
			String protocol = "";
			if ( applet != null ){
				int port = applet.getCodeBase().getPort();
				String host = applet.getCodeBase().getHost();
				protocol = applet.getCodeBase().getProtocol();
				// The jsessionid is appended as a path parameter, which ties the request to the
				// existing web session.
				url = new URL( protocol+"://"+host+":"+String.valueOf(port)+"/servlets/com.adventnet.nms.servlets.ChangePasswordServlet;jsessionid="+applet.getParameter("jsessionid"));

			}
			else{
				String port = prop.getProperty("port");
				String host = prop.getProperty("host");
				protocol = getProtocolName();
				url = new URL(protocol+"://"+host+":"+port+"/servlets/com.adventnet.nms.servlets.ChangePasswordServlet;jsessionid="+prop.getProperty("jsessionid"));
			}

			URLConnection urlcon=null;

			if (protocol.equalsIgnoreCase("https"))
 	          	{
				 urlcon = SSLUtil.getHttpsURLConnection(url);
			}
			else{
				urlcon=url.openConnection();
			}

			String newpasswd = null;

			if(prop.getProperty("password")!=null){
				urlcon.setRequestProperty("userName",prop.getProperty("userName"));
				String passwdKey="";

				if ( prop.getProperty("curpassword") != null ){
					String aStr = prop.getProperty("curpassword");
					aStr = AuthUtil.encryptString(aStr,passwdKey);
					urlcon.setRequestProperty("curPassword",URLEncoder.encode(aStr));
				}

				newpasswd = prop.getProperty("password");
				newpasswd = AuthUtil.encryptString(newpasswd,passwdKey );
				urlcon.setRequestProperty("newPassword",URLEncoder.encode(newpasswd));
				urlcon.setRequestProperty("passwordAge",prop.getProperty("age"));
			}
			else{
				urlcon.setRequestProperty("userName",prop.getProperty("userName"));
				urlcon.setRequestProperty("resetPassword","true");
			}
			din = new DataInputStream(urlcon.getInputStream());
			bufr = new BufferedReader(new InputStreamReader(din));
			changePwdStatus = bufr.readLine();
			// A missing reply line makes equals throw, and the catch below then records "failure".
			if (changePwdStatus.equals("success") ){
				// When EXPOSE_PASSWORD is "true" the new password, encrypted through AuthUtil,
				// replaces the stored passwordString.
				if(applet!=null && applet.getParameter("EXPOSE_PASSWORD")!=null && (applet.getParameter("EXPOSE_PASSWORD")).equalsIgnoreCase("true") && prop.getProperty("password")!=null){
					try{
						passwordString = AuthUtil.encryptString(prop.getProperty("password"), "");
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
				return true;
			}
			else return false;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			changePwdStatus = "failure" ;
			return false;	
		}
		finally
		{
			if(din != null)
			{
				try
				{
					din.close();
				}
				catch(Exception e){ }
			}
			if(bufr != null)
			{
				try
				{
					bufr.close();
				}
				catch(Exception e){ }
			}
		}
	}

	/**
	 * Returns "success", the server's other reply text, or "failure" after an exception.
	 */
	public static String changeTheGivenPassword(Properties prop)
	{
		boolean status = changePassword(prop);
		if(status) return "success";
		else return changePwdStatus;
	}

	/**
	 * Drops a window from the cascade list when it is closing or closed; remove takes out the
	 * first matching entry only.
	 */
	static class MyWindowAdapter extends WindowAdapter 
	{ 
		public void windowClosed(WindowEvent w)
		{
			Object source = w.getSource();
			componentVect.remove(source);
		}

		public void windowClosing(WindowEvent w)
		{
			Object source = w.getSource();
			componentVect.remove(source);
		}
	}

	/**
	 * Authenticates against the servlets on HOST:PORT and records sessionId. Missing USER_NAME,
	 * PASSWORD, HOST or PORT prints a message and returns without throwing. The digest is chosen
	 * three ways: a CRYPTO_CLASS encrypts the password, ENCRYPT_PASSWORD "false" sends it only
	 * URL-encoded, otherwise a challenge from GetChallengeServlet is combined with user name and
	 * password.
	 */
	public static void authenticateUser(Properties aProp) throws ClientConnectionException
	{
		String userName = aProp.getProperty("USER_NAME");
		String host=aProp.getProperty("HOST");
		String port=aProp.getProperty("PORT");
		String password = aProp.getProperty("PASSWORD");
		String hostAddress = aProp.getProperty("HOSTADDRESS");
	
		String encryptPassword = aProp.getProperty("ENCRYPT_PASSWORD");
		String clientHash = null;
		String CRYPTO_CLASS = null;
		if ( aProp.containsKey("CRYPTO_CLASS") ) {
			CRYPTO_CLASS = aProp.getProperty("CRYPTO_CLASS");
		}

		if ( ( userName == null ) || ( password == null ) || ( host == null ) || ( port == null ) )
		{
			System.out.println(GetString("Required Parameters are Missing"));
			return;
		}
		try
		{
			String prot = getProtocolName();
			URL url = null;
			URLConnection httpcon = null;
			DataInputStream din = null;
			BufferedReader bufr = null;
			String encryptedPassword = null;
			if( (CRYPTO_CLASS != null ) && (!CRYPTO_CLASS.equals("") ) )
			{
				if(password != null )
					encryptedPassword = URLEncoder.encode(getEncryptedPassword( CRYPTO_CLASS, password));
			}
			else if ( "false".equals(encryptPassword) )
			{
				encryptedPassword = URLEncoder.encode(password);
			}
			else
			{
				// The challenge request carries a one-way hash of the password in the hash
				// property when AuthUtil produces a non-blank one.
				url = new URL(prot+"://"+host+":"+port+"/servlets/com.adventnet.nms.servlets.GetChallengeServlet"+"?hostAddress="+ hostAddress + "&hostPort="+port);
				if(prot.equalsIgnoreCase("https")){
					httpcon = SSLUtil.getHttpsURLConnection(url);
				}
				else{
					httpcon = url.openConnection();
				}
				httpcon.setRequestProperty("userName",userName);
				try {
					clientHash = (AuthUtil.getOneWayEncryptedText(password));
				}
				catch(Exception e){
					e.printStackTrace();
				}
				if ( ( clientHash != null ) && ( !clientHash.trim().equals("") ) )
					httpcon.setRequestProperty("hash",clientHash);

				String challenge = null;
				httpcon.setDoInput(true);
				httpcon.setDoOutput(true);
				httpcon.setRequestProperty("Content-type","application/x-www-form-urlencoded");
				BufferedReader reader = null;
				din = new DataInputStream(httpcon.getInputStream());
				reader = new BufferedReader(new InputStreamReader(din));
				challenge=reader.readLine();
				reader.close();
				// A missing reply or "No such user" aborts as unauthorized.
				if(challenge==null || challenge.equals("No such user"))
					throw new ClientConnectionException("unAuthorized");
				int dlimiter_index=-1;
				int equal_index=-1;

				// The response carries the session id and the challenge
				if(challenge!=null)
				{
					// The reply is read as name=session;name=challenge, e.g. "s=S1;c=C1" gives
					// sessionId S1 and challenge C1. A reply without ";" leaves the challenge
					// null, and decoding it below then fails into a ClientConnectionException.
					if( (dlimiter_index=challenge.indexOf(";"))!=-1)
					{
						equal_index=challenge.indexOf("=");
						sessionId=challenge.substring(equal_index+1,dlimiter_index);
						equal_index=challenge.indexOf("=",dlimiter_index);
						challenge=challenge.substring(equal_index+1);
					}
					else
					{
						challenge=null;
					}
				}
				try
				{
					challenge = URLDecoder.decode(challenge);
				}
				catch(Exception e)
				{
					throw new ClientConnectionException(e.getMessage());
				}
				try
				{
					if ( challenge != null )
					{
						encryptedPassword =  AuthUtil.getChallengeKey(userName,password,challenge);
						encryptedPassword = URLEncoder.encode(encryptedPassword);
					}
				}
				catch(AuthenticationException ex)
				{
					System.out.println(GetString("Exception while validating the UserName /Password : ")+ex);
					throw new ClientConnectionException(ex.getMessage());
				}
			}
 	        // On the CRYPTO_CLASS and plain paths sessionId may still be unset here, and the reply
 	        // loop below can then take it from a SessionId line.
 	        url = new URL(prot+"://"+host+":"+port+"/servlets/com.adventnet.nms.servlets.AuthenticationServlet;jsessionid="+sessionId+"?"+"&hostaddress="+hostAddress+"&hostPort="+port);
			if (prot.equalsIgnoreCase("https"))
			{
				httpcon = SSLUtil.getHttpsURLConnection(url);
			}
			else
			{
				httpcon = url.openConnection();
			}
			httpcon.setRequestProperty("userName",userName);
			httpcon.setRequestProperty("hash",clientHash);
			if ( encryptedPassword != null )
				httpcon.setRequestProperty("messageDigest",encryptedPassword);
			httpcon.setDoInput(true);
			httpcon.setDoOutput(true);
			httpcon.setRequestProperty("Content-type","application/x-www-form-urlencoded");
			din = new DataInputStream(httpcon.getInputStream());
			bufr = new BufferedReader(new InputStreamReader(din));
			String rcvd = null;	
			// Every reply line must read "Success" in any case, except a SessionId=... line
			// accepted while sessionId is unset; any other line throws ClientConnectionException
			// carrying that text.
			while((rcvd = bufr.readLine())!=null)
			{
				if(sessionId==null)
				{
					if(rcvd.startsWith("SessionId")){
						sessionId=rcvd.substring(rcvd.indexOf("=")+1);
						continue;
					}
				}
				if( !(rcvd.equalsIgnoreCase("Success")) )
				{
					System.err.println("message is : "+rcvd);
					bufr.close();
					throw new ClientConnectionException(rcvd);
				}
			}	
			bufr.close();
		}
		catch (MalformedURLException me)
		{
			throw new ClientConnectionException(me.getMessage());
		}	
		catch (UnknownHostException uhe)
		{
			throw new ClientConnectionException(GetString("The host: ") + host + GetString(" is unknown"),uhe);
		}
		catch (IOException ex)
		{
			  ex.printStackTrace();
				throw new ClientConnectionException(GetString("Unable to establish connection with host")+'\n'+GetString("Please try reconnecting"),ex);
		}		
	}

	/**
	 * Instantiates the named CryptoGraphAPI class and encrypts with it; a null class name returns
	 * null and any failure becomes ClientConnectionException.
	 */
	private static String getEncryptedPassword( String aClass , String pwd ) throws ClientConnectionException
	{
		String encryptedPassword = null;
		try
		{
			if ( aClass != null )
			{
				CryptoGraphAPI encryptor = (CryptoGraphAPI) Class.forName(aClass).newInstance();
				encryptedPassword = encryptor.enCrypt( pwd );
			}
			return encryptedPassword;
		}
		catch(Exception ex) {
			throw new ClientConnectionException("Custom Authentication has failed", ex);
		}
	}

	public static String getClientType(){ return clientType; }
	public static void setClientType(String type){ clientType = type; }

	/**
	 * Removes one mnemonic marker of the form "(X)" from the actual text before comparing, e.g.
	 * "Open(X)..." equals "Open..."; null arguments give false.
	 */
	public static boolean validateMenuText (String actualtext , String expectedtext){
		if ( (actualtext==null) || (expectedtext==null) ) return false;
		int index1 = actualtext.indexOf("(");
		int index2 = actualtext.indexOf(")");
		if((index1!=-1) && (index1==(index2-2))){
			actualtext = actualtext.substring(0,index1) + actualtext.substring(index2+1);
		}
		if(actualtext.equals(expectedtext)) return true;
		else return false;
	}

	public static Color getBGStatusColor(String status){
		return (Color)statusTextVsColor.get(status);
	}

	public static Color getFGStatusColor(String status){
		return (Color)statusTextVsFGColor.get(status);
	}
	public static void setProtocolforWebStart(String prot)
	{
		STR_WEBSTART_PROTOCOL = prot ;	
	}
	public static String getProtocolforWebStart()
	{
		return STR_WEBSTART_PROTOCOL ; 
	}
	/**
	 * Computed once and cached: the applet code base's protocol, else the protocol set by
	 * setProtocolforWebStart, else "https" when the javax.net.ssl.trustStore system property is
	 * set and "http" when not. A web-start protocol set after the first call has no effect.
	 */
	public static String getProtocolName()
	{
		if (strRetProtocolName != null ) return strRetProtocolName;
		if(strRetProtocolName == null)
		{
			Applet applet = NmsClientUtil.applet;	
			if ( applet != null )	
				strRetProtocolName = applet.getCodeBase().getProtocol(); 
		}
		if(strRetProtocolName == null) 
		{
		  	strRetProtocolName = getProtocolforWebStart();
		}
		if(strRetProtocolName == null) 
		{
		 	strRetProtocolName = System.getProperty("javax.net.ssl.trustStore");
			if (strRetProtocolName != null) strRetProtocolName ="https";
			else strRetProtocolName ="http";
		}
		return strRetProtocolName ;
	}

	/**
	    *
	    * This method is used to get the URL param values from WebClientUrls.xml file
	    *
	    */

	public static Object[] getWebURLParams(String name) 
	{

		// Returns null when the name is not found or loading fails. Otherwise element 0 is the
		// matching node's attribute table and element 1 maps each child's NAME to its VALUE, a
		// missing VALUE becoming a single space, or is null when the node has no children. Only
		// the first node whose NAME equals name is used.
		Object[] retVal = null;
		try 
		{
			// WebClientUrls.xml is loaded on the first call and kept; a non-200 answer returns
			// null without caching, so later calls retry.
			if(xmlRootnodeURL == null){
				URL url = null;
				HttpURLConnection httpcon = null;
				InputStream is =  null;
				int responseCode = -1;
				Object[] urlObjectStream = null;

				url = new URL( applet.getDocumentBase() + "../conf/WebClientUrls.xml");

				if(url.getProtocol().equalsIgnoreCase("https")){
					urlObjectStream = SSLUtil.getHttpsStreamObject(url);
					is =  (InputStream)urlObjectStream[0];
					responseCode = ((Integer)urlObjectStream[1]).intValue();
				}else{
					httpcon = (HttpURLConnection)( url.openConnection());
                                	is = url.openStream();
					responseCode = httpcon.getResponseCode();
				}

				if(is == null || responseCode != HttpURLConnection.HTTP_OK) {
					xmlRootnodeURL = null;
					is =  null;
					url = null;
					return null;
				}
				XMLDataReader xmlDataReader = new XMLDataReader(is);
				xmlRootnodeURL = xmlDataReader.getRootNode();
				is.close();
				is = null;
			}

			if (xmlRootnodeURL != null ) 
			{
				XMLNode rootNode =null;
				Enumeration rootEnum = xmlRootnodeURL.children();
				while( rootEnum.hasMoreElements()) 
				{
					rootNode = (XMLNode) rootEnum.nextElement();

					String urlName = (String) rootNode.getAttribute("NAME");
					if(urlName == null) urlName = "";

					if( !(urlName.equals(name)))
						continue;

					retVal = new Object[2];
					retVal[0] = rootNode.getAttributeList();

					if( rootNode.getChildCount() > 0 )
					{
						int count = rootNode.getChildCount();
						Hashtable hash = new Hashtable(count);
						XMLNode tempNode = null;
						Enumeration childEnum= rootNode.children();
						while( childEnum.hasMoreElements())
						{
							tempNode = (XMLNode) childEnum.nextElement();
							String valueName = (String) tempNode.getAttribute("NAME");
							String value = (String) tempNode.getAttribute("VALUE");
							if( value == null ) value = " ";

						       	hash.put( valueName, value);
						}
						retVal[1]= hash;

						hash = null;
						childEnum = null;
						tempNode = null;
					}
					else
						retVal[1]=null;
					break;
				}
				rootNode = null;
				rootEnum = null;
			}

		} 
		catch( Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return retVal;
	}

	public static boolean isQuickClient(){
		return quickClient;
	}

	public static Color getTreeLoadingFGColor(){ 
		return loadingTreeColor;
	}

	/**
	 * Prints a separator, stores the current time in time and returns it.
	 */
	public static long start()
	{
		System.out.println(" ********************************************** ");
		time = System.currentTimeMillis();
		return time;
	}

	/**
	 * Prints the time since the given mark in whole seconds and milliseconds, e.g. 2500 ms prints
	 * 2sec and 2500. It returns the current time rather than the elapsed time, which can be passed
	 * as the next mark.
	 */
	public static long stop(String name,long time) {

		time = System.currentTimeMillis() - time;
		System.out.println(" Elapsed time for "+name+" :"+time/1000 + "sec");
		System.out.println(" in msec:"+time);
		System.out.println(" ********************************************** ");
		return System.currentTimeMillis();
	}

	/**
	 * Measures from the mark last stored by start.
	 */
	public static long stop(String name) {

		long elapsed = System.currentTimeMillis() - time;
		System.out.println(" Elapsed time for "+name+" :"+elapsed/1000 + "sec");
		System.out.println(" in msec:"+elapsed);
		System.out.println(" ********************************************** ");
		return System.currentTimeMillis();
	}

	/**
	 * Writes into the UIManager defaults, which components created afterwards pick up. Background
	 * entries are set only when DEFAULT_BACKGROUND was given, with combo-box disabled colours
	 * defaulting to white and grey 153; label, radio button, table, header and button fonts are
	 * always set to the default font.
	 */
	public static void changeLookAndFeel(){
		UIDefaults d = UIManager.getDefaults();
		if ( defaultBackground != null ){
			d.put("Label.background", defaultBackground);
			d.put("Button.background",defaultBackground);
			d.put("Panel.background", defaultBackground);
			d.put("MenuBar.background",defaultBackground);
			d.put("Menu.background",defaultBackground);
			d.put("MenuItem.background",defaultBackground);
			d.put("RadioButtonMenuItem.background",defaultBackground);
			d.put("CheckBoxMenuItem.background",defaultBackground);
			d.put("CheckBox.background",defaultBackground);
			d.put("ComboBox.background",defaultBackground);
			d.put("RadioButton.background",defaultBackground);
			d.put("OptionPane.background",defaultBackground);
			d.put("ScrollPane.background",defaultBackground);
			d.put("Viewport.background",defaultBackground);
			d.put("ToolBar.background",defaultBackground);
			d.put("Slider.background",defaultBackground);
			if(comboboxDisabledBackground == null)
				d.put("ComboBox.disabledBackground",new Color( 255, 255, 255	 ));
			else
				d.put("ComboBox.disabledBackground",comboboxDisabledBackground);
			if(comboboxDisabledForeground == null)
				d.put("ComboBox.disabledForeground", new Color(153, 153, 153));
			else
				d.put("ComboBox.disabledForeground",comboboxDisabledForeground);
			if(textfieldInactiveBackground != null)
				d.put("TextField.inactiveBackground",textfieldInactiveBackground);
			d.put("TabbedPane.background", defaultBackground);
			d.put("Table.background", defaultBackground);
			d.put("TableHeader.background", defaultBackground);
			d.put("Table.selectionBackground",  new Color(180, 180, 180)); 

		}
		d.put("Label.font", getFont());
		d.put("RadioButton.font", getFont());	
		d.put("Table.font", getFont());
		d.put("TableHeader.font", getFont());	
		d.put("Button.font", getFont());

		d.put("FileChooser.cancelButtonToolTipText", "Cancel");
	}

	/**
	 * Computed once. TOOLBAR_DIMENSION "40" gives 40x40 and "40,30" gives 40x30; more than two
	 * parts or a bad number print a message, leaving 35x35 or, when only the height is bad, a
	 * square of the width. Requires applet to be set.
	 */
	public static Dimension getButtonDimension(){

		if(dimension != null) return dimension;

		int x,y ;
		x = y = 35;
		dimension = new Dimension(x,y);

		String strToolBarDimesion =	applet.getParameter("TOOLBAR_DIMENSION");

		if(strToolBarDimesion != null && !(strToolBarDimesion.trim().equals(""))){

			StringTokenizer st = new StringTokenizer( strToolBarDimesion ,",");
			if(st.countTokens() <= 2){
				try{
					String width1 = st.nextToken();
					dimension.width = x = Integer.parseInt(width1);
					dimension.height = y = x;
					if(st.hasMoreTokens()){
						dimension.height = y = Integer.parseInt(st.nextToken());
					}
				}
				catch (NumberFormatException nfe){
					System.err.println(GetString("Invalid Toolbar dimension specified:") + strToolBarDimesion);
				}
			}
			else{
				System.err.println(GetString("Invalid toolbar dimension:") + strToolBarDimesion);
			}
			st = null;
		}
		strToolBarDimesion = null;
		return dimension;
	}

    /**
     * Requires a main panel, whose debug menu item is updated to match.
     */
    public static void setDebugMode(boolean mode){
	debugMode = mode;
	getMainPanel().setDebugMenuItemState(mode);
    }

    public static void setCipherSuites(String [] cipherSuites)
    {
    enabledCipherSuitesinSSL = cipherSuites ;	
    }
	
    /**
     * Requires a main panel; the session id is printed masked.
     */
    public static void printDebugs () {
	MainPanel mp = getMainPanel();
	System.out.println("MainPanel.panelList="+mp.panelList);
	System.out.println("MainPanel.keyTreeList="+mp.keyTreeList);
	System.out.println("MainPanel.panelkeyVsToolbars="+mp.getPanelkeyVsToolbars());
	System.out.println("NmsClientUtil.sessionID="+(sessionId != null ? "****" : null));
	System.out.println("NmsClientUtil.timeZone="+timeZone);
	System.out.println("NmsClientUtil.timeZonePreference="+timeZonePreference);
	System.out.println("NmsClientUtil.language="+language);
	System.out.println("NmsClientUtil.country="+country);
	System.out.println("NmsClientUtil.docBase="+docBase);
	System.out.println("NmsClientUtil.NmsFormatter="+NmsFormatter);
	if(enabledCipherSuitesinSSL != null)
	{
		// Joins the cipher suites with commas for a single line of output.
		StringBuffer key = new StringBuffer();	
		if(enabledCipherSuitesinSSL.length > 0 ) key.append(enabledCipherSuitesinSSL[0]) ;
		for( int i=1; i< enabledCipherSuitesinSSL.length; i++) { key.append(",") ; key.append(enabledCipherSuitesinSSL[i]) ; }
		 System.out.println("NmsClientUtil.enabledCipherSuitesinSSL= "+key.toString() );
	} 
	
    }

    public static TimeZone getUITimeZone(){
	return timeZone;
    }

    public static void setUITimeZone(TimeZone zone){
	timeZone = zone;
    }

    public static Properties getJVMSystemProperties(){
	return System.getProperties();
    }

    /**
     * Returns the FE server details. Useful for displaying in UI
     */
    public static Hashtable getFEServerDetails(){
	// Host, port and the CLIENT_SERVER protocol come from the applet; further details come from
	// each PureClientUtils.feList entry whose HOSTNAME equals the document-base host, a later
	// match overwriting an earlier one.
	Hashtable retValue = new Hashtable();
	String host = applet.getDocumentBase().getHost().toString();
	retValue.put("FE_SERVER_NAME", host);
	retValue.put("FE_SERVER_PORT", String.valueOf(applet.getDocumentBase().getPort()));
	retValue.put("PROTOCOL", applet.getParameter("CLIENT_SERVER"));
	Vector v = PureClientUtils.feList;
	if( v!=null ){
	    Enumeration e = v.elements();
	    while( e.hasMoreElements() ){
		Properties p = (Properties)e.nextElement();		   
		if( p.get("HOSTNAME").equals(host) ){
		    retValue.put("FE_SERVER_TYPE", p.getProperty("FE_SERVER_TYPE"));
		    retValue.put("FE_IPADDRESS", p.getProperty("HOSTADDRESS"));
		    retValue.put("RMI_REG_PORT", p.getProperty("RMI_REG_PORT"));
		    retValue.put("MAX_RETRY_PERIOD", p.getProperty("MAX_RETRY_PERIOD"));
		}
	    }
	}
	return retValue;
    }
    /**
     * Returns the WebNMS version string.
     */
    public static String getNmsVersion(){
	return NmsClientUtil.GetString("WebNMS Version x.x");
    }

    /**
     * Instantiated lazily from the VALIDATOR class name and cached; null when the parameter is
     * absent or instantiation fails, in which case later calls try again.
     */
    public static ValidateCredentials getValidator() {
	if(validator == null) {
	    try {
		String className = applet.getParameter("VALIDATOR");
		if(className == null)
		    return null;

		Class clazz = Class.forName(className);
		validator = (ValidateCredentials) clazz.newInstance();
		return validator;
	    }catch(Exception e) {
		System.err.println(GetString("javaui.common.exception.initializing.validator") + e.getMessage());
		return null;
	    }
	}else {
	    return validator;
	}
    }

    /**
    *
    * Returns the max length of the password specified in the client parameters
    */
    public static int getMaxPasswordLength() {
	// Read once from PASSWD_MAX_LENGTH; an absent, non-numeric or below-1 value gives 8, which is
	// then cached.
	if(pwdMax == -1) {
	    try {
		String maxLength = applet.getParameter("PASSWD_MAX_LENGTH");
		if(maxLength != null) {
		    pwdMax = Integer.parseInt(maxLength);
		    if(pwdMax < 1)
			pwdMax = 8;
		}else {
		    pwdMax = 8;
		}
		return pwdMax;
	    }catch(Exception e) {
		System.err.println(GetString("javaui.common.exception.setting.password.maxlength") + e.getMessage());
		pwdMax = 8;
		return pwdMax;
	    }
	}else {
	    return pwdMax;
	}
    }

    /**
    *
    * Returns the min length of the password specified in the client parameters
    */

    public static int getMinPasswordLength() {
	// An absent parameter leaves -1, which is returned and re-read on later calls; a non-numeric
	// value prints a message and returns -1.
	if(pwdMin == -1) {
	    try {
		String minLength = applet.getParameter("PASSWD_MIN_LENGTH");
		if(minLength != null) {
		    pwdMin = Integer.parseInt(minLength);
		}
		return pwdMin;
	    }catch(Exception e) {
		System.err.println(GetString("javaui.common.exception.setting.password.minlength") + e.getMessage());
		return pwdMin;
	    }
	}else {
	    return pwdMin;
	}
    }

    /**
     * Loads the login bundle for the default locale once; on failure it returns null without
     * caching, so GetString retries next time and meanwhile returns the key itself.
     */
    private static ResourceBundle loginInfoResourceBundle() {
	if(resourceBundle == null) {
	    try {
		resourceBundle = ResourceBundle.getBundle("com.adventnet.nms.startclient.LoginInfoUI",Locale.getDefault());
	    }catch(MissingResourceException e) {
		System.err.println("MissingResourceException in initializing ResourceBundle. Returning null"+e.getMessage());
		return null;
	    }catch(NullPointerException e) {
		System.err.println("NullPointerException in initializing ResourceBundle. Returning null"+e.getMessage());
		return null;
	    }catch(Exception e) {
		System.err.println("Exception in initializing ResourceBundle. Returning null"+e.getMessage());
		return null;
	    }
	}
	return resourceBundle;
    }

	/**
	 * Asks the invalidate-session servlet on the code-base host to end the session named by
	 * sessionId; every reply line is echoed to the console and any failure is only printed.
	 */
	public static void closeWebSession() {
		try {
			int port = applet.getCodeBase().getPort();
			String host = applet.getCodeBase().getHost();
			String prot = applet.getCodeBase().getProtocol();
			URL url = new URL(prot+"://"+host+":"+port+"/servlets/com.adventnet.nms.servlets.InvalidateSession;jsessionid="+sessionId);
			URLConnection urlcon=null;
			if (prot.equalsIgnoreCase("https")) {
				 urlcon = SSLUtil.getHttpsURLConnection(url);
			}
			else {
				urlcon=url.openConnection();
			}

			DataInputStream din = new DataInputStream(urlcon.getInputStream());
			BufferedReader bufr = new BufferedReader(new InputStreamReader(din));
			String message = null;
			while((message = bufr.readLine() )!= null) {
				printOnConsole(message + " while invalidating the client web session");
			}
			bufr.close();
		}catch(Exception ex){ ex.printStackTrace();}
	}

   /**
    * Replaces every non-overlapping literal occurrence, scanning left to right, e.g.
    * replaceAll("a.b.c", ".", "/") gives "a/b/c"; a null str gives "".
    */
   public static String replaceAll (String str, String pattern, String repl) {
      if ( str == null ) return "";
      int len = pattern.length();
      StringBuffer b = new StringBuffer();
      int c = -1;
      int end = 0;
      while ((c = str.indexOf(pattern, end)) != -1) {
         b.append(str.substring(end, c)).append(repl);
         end = c + len;
      }
      b.append(str.substring(end));
      return b.toString();
   }

    /**
     * Fills in the host, port, jsessionid and protocol from the applet's code base
     * where they are missing.
     * @param properties
     */
    public static Properties appendServerProperties(Properties properties)
    {
    	// Each of host, port, jsessionid and protocol is filled from the applet only when missing
    	// or empty and an applet exists, so existing values are never overwritten. The same
    	// Properties object is returned even after an exception, because the return sits in
    	// finally.
    	try{
    		String host = properties.getProperty("host");
    		String port = properties.getProperty("port");
    		String protocol = properties.getProperty("protocol");
    		String jsessionid = properties.getProperty("jsessionid");
    		boolean isApplet = (applet != null)? true : false;
    		if( (host == null || host.equals("")) && isApplet ) {
    			host = applet.getCodeBase().getHost();
    			if(host != null && !host.equals("")) {
    				properties.setProperty("host",host);
    			}
    		}
    		if( (port == null || port.equals("")) && isApplet ) {
    			properties.setProperty("port",String.valueOf(applet.getCodeBase().getPort()));
    		}
    		if( (jsessionid == null || jsessionid.equals("")) && isApplet ) {
    			jsessionid = applet.getParameter("jsessionid");
    			if(jsessionid != null && !jsessionid.equals("")) {
    				properties.setProperty("jsessionid",jsessionid);
    			}
    		}
    		if( (protocol == null || protocol.equals("")) && isApplet ) {
    			protocol = applet.getCodeBase().getProtocol();
    			if(protocol != null && !protocol.equals("")) {
					properties.setProperty("protocol",protocol);
				}
			}
    	}catch(Exception e){
    		System.err.println(GetString("Exception in appending server properties"));
    		e.printStackTrace();
    	}finally{
    		return properties;
    	}
    }
}
