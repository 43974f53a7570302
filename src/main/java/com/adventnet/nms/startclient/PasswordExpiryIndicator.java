/*
 * A modal dialog that tells a user their password has expired and lets them configure a new one,
 * reuse the old one when the server allows it, or cancel. The constructors read settings such as
 * the reuse flag, length limits, user name, old password and validator from properties, then call
 * init. init builds the widgets once, in the fixed order initVariables, setUpGUI, setUpProperties,
 * setUpConnections. Configure reveals a hidden panel holding two password fields and an
 * expiry-days field, and its second Cancel hides that panel again. Connect checks the entries and
 * reports the outcome to a PropertyChangeListener as an event named "configure"; the other buttons
 * send "reuse" or "cancel". Text comes from a resource bundle, and the key itself is shown when no
 * entry exists.
 */
package com.adventnet.nms.startclient;

import com.adventnet.beans.text.NumericTextField;
import com.adventnet.nms.client.ValidateCredentials;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.PasswordField;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.PlainDocument;

public class PasswordExpiryIndicator extends JDialog
{
	/**
	 * Guards init so that the constructors' call and every later setVisible(true) build the
	 * widgets only once.
	 */
	private boolean initialized = false;
	/**
	 * Set only by the Applet constructor; getParameter reads from it when it is present.
	 */
	private Applet applet = null;
	/**
	 * Toggled by start and stop, which return early when the flag is already in the wanted state.
	 */
	private boolean running = false;
	/**
	 * When false, the reuse button is hidden on each setVisible call and the message leaves out
	 * the reuse option. It becomes true only when ALLOW_PASSWORD_REUSE parses as true.
	 */
	private boolean allowReuse = false;


	JPanel Top = null;

	JPanel JPanel1 = null;

	JLabel JLabel1 = null;

	JTextArea JTextArea1 = null;

	JPanel JPanel4 = null;

	JButton configureButton = null;

	JButton reuseButton = null;

	JButton cancelButton = null;

	JPanel bottomPanel = null;

	JLabel JLabel2 = null;

	JPasswordField JPasswordField1 = null;

	JLabel JLabel3 = null;

	JPasswordField JPasswordField2 = null;

	JLabel JLabel4 = null;

	NumericTextField NumericTextField1 = null;

	JPanel JPanel3 = null;

	JButton connectButton = null;

	JButton cancelButton2 = null;

   	/**
   	 * Shared and overwritten by setConstraints before each add; GridBagLayout keeps its own copy
   	 * when a component is added, so reusing this object is harmless.
   	 */
   	GridBagConstraints cons = new GridBagConstraints();
	Insets inset;
	/**
	 * Receives the "configure", "reuse" and "cancel" events. The no-argument and Applet
	 * constructors leave it null.
	 */
	PropertyChangeListener pcl = null;
	ImageIcon iconFile = null;
	ResourceBundle resourceBundle = null;
	/**
	 * Maximum password length handed to each LimitDocument; the properties constructor replaces it
	 * and resets any value below 1 to 8.
	 */
	private int pwdMaxLen = 8;
	/**
	 * -1 means no minimum-length check in connectActionPerformed.
	 */
	private int pwdMinLen=-1;
	/**
	 * When present, replaces the built-in character check in connectActionPerformed.
	 */
	private ValidateCredentials validator;
	private String userName;
	private String oldPassword;
	/**
	 * Set only by the properties constructor and passed to the validator together with the user
	 * name and both passwords.
	 */
	protected java.util.Properties serverProps;

	public void setVisible(boolean visibility) 
	{
		if(visibility) 
		{
                	init();
                	start();
        	}
        	else 
		{
                	stop();
        	}
		if(!allowReuse) 
		{
                	reuseButton.setVisible(false);
		}
        	// Reached after the reuse button has been hidden, so it never appears when reuse is
        	// not allowed. For the modal dialogs built with a frame, showing blocks here until the
        	// dialog is hidden.
        	super.setVisible(visibility);
    	}

	public void stop() 
	{
        	if(!running)
		{
                	return;
		}
        	running = false;
    	}

    	public void start() 
	{
        	if(running)
		{
                	return;
		}
        	running = true;
    	}


	public void init()
	{
		if(initialized)
		{
			return;
		}
		// Widget setup depends on call order: initVariables creates the fields that setUpGUI lays
		// out, setUpProperties styles and setUpConnections wires, so a different order would
		// dereference null fields. An exception in any step is printed and skips the remaining
		// steps.
		Container me = getContentPane();  
		me.setLayout(new BorderLayout());
		try 
		{
			initVariables();
			setUpGUI(me);
			setUpProperties();
			setUpConnections();
		} 
		catch (Exception e)
		{
			showStatus("Error in init method", e);
			
		}
		// Set even after a failed setup, so a later call does not retry it.
		initialized = true;
		iconFile = getExpiryIcon("images/pwd_expiry.png");
		JLabel1.setIcon(iconFile);
		// The new-password panel stays hidden until Configure is pressed.
		bottomPanel.setVisible(false);
		NmsClientUtil.centerWindow(this);
		setResizable(false);
		// Closing the window behaves like Cancel: the listener, if any, is told "cancel" and the
		// dialog is disposed.
		addWindowListener( new WindowAdapter() {  
			public void windowClosing(WindowEvent e) {
				cancelActionPerformed();
 			} 
		});
		pack();
	}

	public String getParameter(String name)
	{
		// Returns the applet parameter when one is given; otherwise MS_MODE falls back to "3" and
		// any other name yields null.
		String val = null;
		if(applet != null)
		{
			val = applet.getParameter(name);
		}
		if(val == null)
		{
			if(name.equals("MS_MODE"))
			{
				//default value when no applet parameter is given
				val = "3";
			}
		}

		return val;

	}

	public void setUpProperties() 
	{
		try 
		{
			 // Each widget is styled in its own try block, so a failure on one is printed and the
			 // rest are still styled.
			 JPanel1.setBorder(new EtchedBorder(EtchedBorder.LOWERED)); /*NOI18N*/
		} 
		catch (Exception e){
			showStatus("Exception while setting properties for bean "+JPanel1, e);
		}
		
		try
		{
			JLabel1.setHorizontalAlignment(SwingConstants.LEFT);
			JLabel1.setFont(new Font("SansSerif", Font.PLAIN, 12)); //NOI18N
			JLabel1.setForeground(Color.black);
			JLabel1.setHorizontalTextPosition(SwingConstants.RIGHT);
		} 
		catch (Exception e){
			showStatus("Exception while setting properties for bean "+JLabel1, e);
		}
		
		try
		{
			JTextArea1.setWrapStyleWord(true);
			JTextArea1.setEditable(false);
			JTextArea1.setLineWrap(true);
			JTextArea1.setOpaque(false);
			// The message is chosen once here from allowReuse, which is why the constructors parse
			// the reuse flag before calling init; setDialogMessage can replace it later.
			if(allowReuse)
			{
				JTextArea1.setText(getString("Your password has expired. Please reuse the password or configure a New password."));
			} 
			else 
			{
				JTextArea1.setText(getString("Your password has expired. Please configure a New password."));
			}
		} 
		catch (Exception e){
			showStatus("Exception while setting properties for bean "+JTextArea1, e);
		}
		
		try
		{
			 configureButton.setFont(new Font("SansSerif", Font.PLAIN, 12)); //NOI18N
            		 configureButton.setHorizontalTextPosition(SwingConstants.RIGHT);
			 configureButton.setText(getString("javaui.passwordconfigure.Configure"));	
			 
		}
		catch (Exception e){
			showStatus("Exception while setting properties for bean "+configureButton, e);
		}
		
		try
		{
			reuseButton.setFont(new Font("SansSerif", Font.PLAIN, 12)); //NOI18N
            		reuseButton.setHorizontalTextPosition(SwingConstants.RIGHT);
			reuseButton.setText(getString("javaui.passwordconfigure.Reuse"));
		} 
		catch (Exception e){
			showStatus("Exception while setting properties for bean "+reuseButton, e);
		}

		try
		{
			cancelButton.setFont(new Font("SansSerif", Font.PLAIN, 12)); //NOI18N
            		cancelButton.setHorizontalTextPosition(SwingConstants.RIGHT);
			cancelButton.setText(getString("javaui.passwordconfigure.Cancel"));
		} 
		catch (Exception e){
			showStatus("Exception while setting properties for bean "+cancelButton, e);
		}
		
		try
		{
			bottomPanel.setBorder(new TitledBorder (new EtchedBorder(EtchedBorder.RAISED), getString("New configuration"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.PLAIN, 12), new Color(51, 0, 255))); //NOI18N
		} 
		catch (Exception e){
			showStatus("Exception while setting properties for bean "+bottomPanel, e);
		}
		
		try
		{
			JLabel2.setHorizontalAlignment(SwingConstants.LEFT);
			JLabel2.setFont(new Font("SansSerif", Font.PLAIN, 12)); //NOI18N
			JLabel2.setForeground(Color.black);
			JLabel2.setHorizontalTextPosition(SwingConstants.RIGHT);
			JLabel2.setText(getString("Type new password"));
			// Swapping in a LimitDocument discards any text the field held. With pwdMaxLen 8, the
			// eighth character is accepted and a ninth is refused.
			JPasswordField1.setDocument(new LimitDocument(pwdMaxLen));
		} 
		catch (Exception e){
			showStatus("Exception while setting properties for bean "+JLabel2, e);
		}
		try
		{
			JPasswordField1.setHorizontalAlignment(SwingConstants.LEFT);
		} 
		catch (Exception e){
			showStatus("Exception while setting properties for bean "+JPasswordField1, e);
		}
		
		try
		{
			JLabel3.setHorizontalAlignment(SwingConstants.LEFT);
			JLabel3.setFont(new Font("SansSerif", Font.PLAIN, 12)); //NOI18N
			JLabel3.setForeground(Color.black);
			JLabel3.setHorizontalTextPosition(SwingConstants.RIGHT);
			JLabel3.setText(getString("Confirm new password"));
			JPasswordField2.setDocument(new LimitDocument(pwdMaxLen));
		} 
		catch (Exception e){
			showStatus("Exception while setting properties for bean "+JLabel3, e);
		}
		try
		{
			JPasswordField2.setHorizontalAlignment(SwingConstants.LEFT);
		} 
		catch (Exception e){
			showStatus("Exception while setting properties for bean "+JPasswordField2, e);
		}
		
		try
		{
			JLabel4.setHorizontalAlignment(SwingConstants.LEFT);
			JLabel4.setFont(new Font("SansSerif", Font.PLAIN, 12)); //NOI18N
			JLabel4.setForeground(Color.black);
			JLabel4.setHorizontalTextPosition(SwingConstants.RIGHT);
			JLabel4.setText(getString("Password expiry duration(in days)"));
		} 
		catch (Exception e){
			showStatus("Exception while setting properties for bean "+JLabel4, e);
		}
		
		try
		{
			connectButton.setFont(new Font("SansSerif", Font.PLAIN, 12)); //NOI18N
			connectButton.setHorizontalTextPosition(SwingConstants.RIGHT);
			connectButton.setText(getString("javaui.passwordconfigure.Connect"));
        		
		} 
		catch (Exception e){
			showStatus("Exception while setting properties for bean "+connectButton, e);
		}
		
		try
		{
			cancelButton2.setFont(new Font("SansSerif", Font.PLAIN, 12)); //NOI18N
			cancelButton2.setHorizontalTextPosition(SwingConstants.RIGHT);
        		cancelButton2.setText(getString("javaui.passwordconfigure.Cancel"));
		} 
		catch (Exception e){
			showStatus("Exception while setting properties for bean "+cancelButton2, e);
		}
		// Widens the buttons by 8, 16 and 18 pixels and keeps their heights. These lines sit
		// outside any try block, so a failure here reaches the catch in init.
		cancelButton2.setPreferredSize(new Dimension(cancelButton2.getPreferredSize().width+8, cancelButton2.getPreferredSize().height+0));
		cancelButton.setPreferredSize(new Dimension(cancelButton.getPreferredSize().width+16, cancelButton.getPreferredSize().height+0));
		reuseButton.setPreferredSize(new Dimension(reuseButton.getPreferredSize().width+18, reuseButton.getPreferredSize().height+0));
	}

	
	public void initVariables()
	{
		Top = new JPanel ();
		JPanel1 = new JPanel ();
		JLabel1 = new JLabel ();
		JTextArea1 = new JTextArea ();
		JPanel4 = new JPanel ();
		configureButton = new JButton ();		
		reuseButton = new JButton ();
		cancelButton = new JButton ();
		bottomPanel = new JPanel ();
		JLabel2 = new JLabel ();
		JLabel3 = new JLabel ();
		JLabel4 = new JLabel ();
		NumericTextField1 = new NumericTextField ();
		JPanel3 = new JPanel ();
		connectButton = new JButton ();		
		cancelButton2 = new JButton ();
		// Both password fields use the PasswordField class while being held as JPasswordField.
		JPasswordField1 = new PasswordField ();
		JPasswordField2 = new  PasswordField();
	}
	
	public void setUpGUI(Container me)
	{
		// Top has two rows: row 0 holds the icon, the message and the button row, and row 1 holds
		// the hidden new-password panel.
		me.add(Top, BorderLayout.CENTER);
		Top.setLayout (new GridBagLayout());
		inset = new Insets(0,0,0,0);
		setConstraints(0, 0, 1, 1, 0.1, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, inset, 0, 0);
		Top.add(JPanel1, cons);
		JPanel1.setLayout (new GridBagLayout());
		inset = new Insets (5,5,5,5);
		setConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, inset, 0, 0);
		JPanel1.add(JLabel1, cons);
		inset = new Insets(5,5,5,5);
		setConstraints(1, 0, 1, 1, 0.1, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, inset, 0, 0);
		JPanel1.add(JTextArea1, cons);
		
		inset = new Insets(5,5,5,5);
		setConstraints(0, 1, 2, 1, 0.1, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, inset, 0, 0);
		JPanel1.add(JPanel4, cons);		
		JPanel1.setPreferredSize(new Dimension(350, 100));
		JPanel4.setLayout (new FlowLayout (FlowLayout.RIGHT, 5, 5));
		JPanel4.add(configureButton);		
		JPanel4.add(reuseButton);
		JPanel4.add(cancelButton);

		inset = new Insets(5,0,0,0);
		// Only this row has a vertical weight and BOTH fill, so extra height goes to the
		// new-password panel.
		setConstraints(0, 1, 1, 1, 0.1, 0.1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, inset, 0, 0);
		Top.add(bottomPanel, cons);
		// Rows 0 to 2 pair a label in column 0 with a field in column 1 that stretches
		// horizontally; row 3 spans both columns for Connect and the second Cancel.
		bottomPanel.setLayout(new GridBagLayout());		
		inset = new Insets(5,5,5,5);
		setConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, inset, 0, 0);
		bottomPanel.add(JLabel2, cons);
		inset = new Insets(5,5,5,5);
		setConstraints(1, 0, 1, 1, 0.1,0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, inset, 0, 0);
		bottomPanel.add(JPasswordField1, cons);

		inset = new Insets(5,5,5,5);
		setConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, inset, 0, 0);
		bottomPanel.add(JLabel3, cons);			
		inset = new Insets(5,5,5,5);
		setConstraints(1, 1, 1, 1, 0.1,0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, inset, 0, 0);
		bottomPanel.add(JPasswordField2, cons);
		

		inset = new Insets(5,5,5,5);
		setConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, inset, 0, 0);
		bottomPanel.add(JLabel4, cons);
		inset = new Insets(5,5,5,5);
		setConstraints(1, 2, 1, 1, 0.1,0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, inset, 0, 0);
		bottomPanel.add(NumericTextField1, cons);
		
		inset = new Insets(5,5,5,5);
		setConstraints(0, 3, 2, 1, 0.1,0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, inset, 0, 0);
		bottomPanel.add(JPanel3, cons);		
		JPanel3.setLayout (new FlowLayout (FlowLayout.RIGHT, 5, 5));
		JPanel3.add(connectButton);		
		JPanel3.add(cancelButton2);
		
	}

	public void setUpConnections()
	{
		// The listener class names do not match the buttons. The wiring is cancelButton to
		// cancelActionPerformed, connectButton to connectActionPerformed, cancelButton2 to
		// cancelButton2ActionPerformed, configureButton to configureAction and reuseButton to
		// reuseActionPerformed.
		JButton5_JButton5_conn1 lJButton5_JButton5_conn1 = new JButton5_JButton5_conn1();
		cancelButton.addActionListener(lJButton5_JButton5_conn1);
		connectButton_connectButton_conn1 lconnectButton_connectButton_conn1 = new connectButton_connectButton_conn1();
		connectButton.addActionListener(lconnectButton_connectButton_conn1);
		cancelButton2_cancelButton2_conn1 lcancelButton2_cancelButton2_conn1 = new cancelButton2_cancelButton2_conn1();
		cancelButton2.addActionListener(lcancelButton2_cancelButton2_conn1);
		JButton3_JButton3_conn1 lJButton3_JButton3_conn1 = new JButton3_JButton3_conn1();
		configureButton.addActionListener(lJButton3_JButton3_conn1);
		JButton4_JButton4_conn1 lJButton4_JButton4_conn1 = new JButton4_JButton4_conn1();
		reuseButton.addActionListener(lJButton4_JButton4_conn1);
	}

        public void showStatus(String m)
	{
		// Errors are written only to standard output; nothing is shown to the user.
		System.out.println("Internal Error :"+m);
	}

	public void showStatus(String m, Exception e)
	{
		System.out.println("Internal Error :"+m);
		e.printStackTrace();
	}

	public void setConstraints(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, int anchor, int fill, Insets inset, int ipadx, int ipady)
	{
		// Every field is assigned, so no setting carries over from the previous component's
		// constraints.
		cons.gridx = gridx;
		cons.gridy = gridy;
		cons.gridwidth = gridwidth;
		cons.gridheight = gridheight;
		cons.weightx = weightx;
		cons.weighty = weighty;
		cons.anchor = anchor;
		cons.fill = fill;
		cons.insets = inset;
		cons.ipadx = ipadx;
		cons.ipady = ipady;
	}

	

	class JButton3_JButton3_conn1 implements ActionListener, java.io.Serializable {
		public void actionPerformed(java.awt.event.ActionEvent event) {
			configureAction();
		}
	}

	private void configureAction() 
	{		
		// While the new-password panel is open, the top buttons are disabled. The reuse button is
		// touched only when reuse is allowed, since otherwise it is hidden. pack then grows the
		// dialog to fit the panel.
		Top.revalidate();
		if(allowReuse)
		{
			reuseButton.setEnabled(false);
		}
		cancelButton.setEnabled(false);
		configureButton.setEnabled(false);
		bottomPanel.setVisible(true);
		
		pack();
	}

public PasswordExpiryIndicator(PropertyChangeListener pcl,JFrame frame)
{
	// Modal over the given frame. If the bundle cannot be loaded, the error is ignored and
	// getString falls back to keys. This constructor leaves userName, oldPassword, serverProps and
	// validator null, so Connect uses isValid and sends no userName.
	super(frame, true);
	try
	{
		resourceBundle = ResourceBundle.getBundle("com.adventnet.nms.startclient.LoginInfoUI",Locale.getDefault());
	}
	catch(Exception e)
	{
	}
	this.pcl = pcl;
	init();
}

public PasswordExpiryIndicator(PropertyChangeListener pcl,JFrame frame,java.util.Properties props)
{
	super(frame, true);
	// Loaded before the bundle and properties so the validator call in connectActionPerformed
	// receives these server properties.
	serverProps = NmsClientUtil.appendServerProperties(props);
	try
	{
		resourceBundle = ResourceBundle.getBundle("com.adventnet.nms.startclient.LoginInfoUI",Locale.getDefault());
	}
	catch(Exception e)
	{
		showStatus("Exception while setting properties for bean",e);
	}
	this.pcl = pcl;
	if(props != null)
	{
		try
		{
			String reuse = props.getProperty("ALLOW_PASSWORD_REUSE");
			if(reuse != null)
			{
				// Boolean parsing gives true only for "true", in any letter case; any other text
				// gives false.
				allowReuse = new Boolean(reuse).booleanValue();
			}
		}
		catch(Exception e)
		{
			System.err.println (getString("javaui.common.exception.setting.password.reuse")+e.getMessage());
		}
		try 
		{
			String minLen = props.getProperty("PASSWD_MIN_LENGTH");
			if(minLen != null)
			{
				// A non-numeric value is reported and leaves the minimum at -1, which means no
				// check.
				pwdMinLen = new Integer(minLen).intValue();
			} 
		}
		catch(Exception e)
		{
			System.err.println (getString("javaui.common.exception.setting.password.minlength")+e.getMessage());
		}
		try 
		{
			String maxLen = props.getProperty("PASSWD_MAX_LENGTH");
			if(maxLen != null)
			{
				// For example, "12" gives 12, "0" is reset to 8, and non-numeric text is reported
				// and keeps 8.
				pwdMaxLen = new Integer(maxLen).intValue();
				if(pwdMaxLen <1)
				{
					pwdMaxLen =8;
				}
			} 
		}
		catch(Exception e)
		{
			System.err.println (getString("javaui.common.exception.setting.password.maxlength")+e.getMessage());
		}
		userName = props.getProperty("USER_NAME") ;															
		oldPassword = props.getProperty("PASSWORD") ;															
	}

	try
	{
		// A validator from NmsClientUtil is tried first, and only while its applet reference is
		// set; any exception here is ignored.
		if(NmsClientUtil.applet != null)
		{
			validator = NmsClientUtil.getValidator();
		}
	}catch(Exception e){}


	if(validator == null && props != null)
	{
		String validatorClassName = props.getProperty("VALIDATOR");
		if(validatorClassName != null)
		{
			try 
			{
				// Fallback: the class named by VALIDATOR is created through its no-argument
				// constructor. On failure the error is printed and validator stays null, so
				// isValid is used instead.
				validator = (ValidateCredentials)java.lang.Class.forName(validatorClassName).newInstance();
			}catch(Exception e)
			{
				System.err.println (getString("javaui.common.exception.initializing.validator")+e.getMessage());
			}
		}
	}
	
	
	// Called last, so setUpProperties sees the parsed reuse flag and maximum length.
	init();
}



	public PasswordExpiryIndicator()
	{
		// Neither this constructor nor the Applet one calls init, so pack runs on an empty content
		// pane and the widgets are built on the first setVisible(true). The dialog is not modal
		// and has no listener.
		pack();
	}

	public PasswordExpiryIndicator(Applet applet)
	{
		this.applet = applet;
		pack();
   		// Disposing on close happens alongside the window listener added in init, which also sends
   		// "cancel" when a listener is set.
   		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}
	
	

	class JButton4_JButton4_conn1 implements ActionListener, java.io.Serializable {
		public void actionPerformed(java.awt.event.ActionEvent event) {
			reuseActionPerformed();
		}
	}

	private void reuseActionPerformed() 
	{
		// Sends the user name under "userName" with the event name "reuse". The dialog is not
		// hidden here.
		java.util.Properties props = new  java.util.Properties();
		props.put("userName", userName);
		java.beans.PropertyChangeEvent event = new java.beans.PropertyChangeEvent(this, "reuse", null, props);
		pcl.propertyChange(event);
	}

	

	class JButton5_JButton5_conn1 implements ActionListener, java.io.Serializable {
		public void actionPerformed(java.awt.event.ActionEvent event) {
			cancelActionPerformed();
		}
	}

	private void cancelActionPerformed() 
	{
		// The listener is told first; setVisible(false) then runs stop, and dispose releases the
		// window.
		java.beans.PropertyChangeEvent event = new java.beans.PropertyChangeEvent(this, "cancel", null, null);
		if(pcl != null)
		{
			pcl.propertyChange(event);
		}
		setVisible(false);
		dispose();
	}



	class cancelButton2_cancelButton2_conn1 implements ActionListener, java.io.Serializable {
		public void actionPerformed(java.awt.event.ActionEvent event) {
			cancelButton2ActionPerformed();
		}
	}

	private void cancelButton2ActionPerformed() 
	{		
		// Undoes configureAction by re-enabling the top buttons and hiding the panel. Text already
		// typed stays in the fields.
		Top.revalidate();
		if(allowReuse)
		{
			reuseButton.setEnabled(true);
		}
		cancelButton.setEnabled(true);
		configureButton.setEnabled(true);
		bottomPanel.setVisible(false);
		pack();
		validate();
	}


	class connectButton_connectButton_conn1 implements ActionListener, java.io.Serializable {
		public void actionPerformed(java.awt.event.ActionEvent event) {
			connectActionPerformed();
		}
	}

	private void connectActionPerformed() 
	{
		// Checks run in this order: first field empty, second field empty, the two fields match,
		// the minimum length, then the validator or isValid. The first failure shows its message
		// and returns. Only input that passes every check produces a "configure" event.
		String password = JPasswordField1.getText();
                String confirmPassword = JPasswordField2.getText();

		if(password.equals("")) 
		{
			JOptionPane.showMessageDialog(null,getString("Empty values are not allowed. Please retype password"));
			JPasswordField1.requestFocus();
			JPasswordField1.selectAll();
			return;
		}
		if(confirmPassword.equals("")) 
		{
			JOptionPane.showMessageDialog(null,getString("Empty values are not allowed. Please retype password"));
			JPasswordField2.requestFocus();
			JPasswordField2.selectAll();
			return;
		}

		if(password.equals(confirmPassword))
		{
			// For example, with a minimum of 6 and "abc12" typed into both fields, length 5 is
			// below 6, so the message is formatted with 6 and nothing is sent.
			if(pwdMinLen != -1 && password.length() < pwdMinLen) 
			{
				Object[] temp = new Object[] {new Integer(pwdMinLen)};
				JOptionPane.showMessageDialog(this, new MessageFormat(getString("javaui.common.changepassword.minlength.reached")).format(temp),
                                      	 getString("javaui.common.changepassword.title"), JOptionPane.ERROR_MESSAGE);
				return;

			} 

			if(validator != null) 
			{
				// A false result from the validator returns without any message from this method.
				if(!validator.validate(userName, oldPassword, password, serverProps)) 
				{
					return;
				}
			} 
			else if(!isValid(password)) 
			{
				JOptionPane.showMessageDialog(this,  getString("javaui.common.changepassword.illegalcharacter"),getString("javaui.common.changepassword.title"), JOptionPane.ERROR_MESSAGE);
				return;

			}

			java.util.Properties props = new  java.util.Properties();
			props.put("password",password);
			// The expiry age is sent as the field's raw text and may be empty.
			props.put("age",NumericTextField1.getText());
			// userName is sent only when it is known; the listener-and-frame constructor leaves it
			// null.
			if(userName != null)
			{
				props.put("userName", userName);
			}
			java.beans.PropertyChangeEvent event = new java.beans.PropertyChangeEvent(this, "configure", null, props);
			// The dialog stays open; closing it is left to the listener.
			pcl.propertyChange(event);
		}
		else
		{
			JOptionPane.showMessageDialog(null,getString("Password Confirmation failed. Please retype password"));
			JPasswordField2.requestFocus();
			JPasswordField2.selectAll();
			return;
		}
	}

	   /**
     	* validates the password.
	*
     	* @param value The string that is to be passed for validation
     	* @return returns boolean denoting whether validation is successful
     	**/
    	private boolean isValid(String value) 
	{
        	char c;
        	int len = value.length();
        	for(int i=0; i<len; i++) 
		{
            		c = value.charAt(i);
            		// Only codes 33 to 126 pass, which is printable ASCII without space. For
            		// example, "pass word" fails at the space (32). An empty string passes, but
            		// connectActionPerformed has already rejected empty input.
            		if((c < 33) || (c > 126)) 
			{
                		return false;
            		}
        	}
        	return true;
    	}


	public void setDialogTitle(String title) 
	{
		// A null title falls back to the localized default title.
		if(title != null)
		{
			setTitle(title);
		}
		else
		{
			setTitle(getString("Password Configuration"));
		}
	}

	public void setDialogMessage(String message) 
	{
		// A null message leaves the current text unchanged.
		if(message != null) 
		{
            		JTextArea1.setText(message);
		}
	}

	public void setImage(ImageIcon icon)
	{
		// A null icon restores the default expiry image.
		if(icon != null)
		{
			JLabel1.setIcon(icon);
		}
		else
		{
			JLabel1.setIcon(getExpiryIcon("images/pwd_expiry.png"));
		}
	}

	public void setDialogImage(String imagepath)
	{
		ImageIcon icon = null;
		// Both null and empty paths fall back to the default image.
		if(imagepath != null && !imagepath.equals(""))
		{
			icon = getExpiryIcon(imagepath);
		}
		else
		{
			icon = getExpiryIcon("images/pwd_expiry.png"); //NO I18N
		}
		JLabel1.setIcon(icon);
	}



	private ImageIcon getExpiryIcon(final String path)
	{
		ImageIcon icon = null;
		try
		{
			java.net.URL loc = null;
			// The path is resolved from the classpath root. A missing resource or an error yields
			// an empty ImageIcon rather than null, so callers pass a non-null icon to setIcon.
			loc = getClass().getResource("/"+path);			
			if(loc != null)
			{
					icon = new ImageIcon(loc);
			}				
			else
			{
				icon = new ImageIcon();
			}
		}
		catch(Exception e)
		{
			 icon = new ImageIcon();
		}	
		return icon;
	}

	private String getString(String key)
	{
		try
		{
			// The key itself is returned when the bundle failed to load, when the key is missing
			// (the exception is caught) or when its value is empty. For example, "Type new
			// password" is shown as written if the bundle has no entry for it.
			if(resourceBundle == null)
			{
				return key;
			}
			String ret = resourceBundle.getString(key);
			if(!ret.equals(""))
			{
				return ret;
			}
			else
			{
				return key;
			}
		}
		catch(Exception e)
		{
			return key;
		}
	}

/**
 * An inner class, so it can use the dialog's Top panel and getString for its warning. Each
 * password field gets its own instance, built with pwdMaxLen.
 */
public class LimitDocument extends PlainDocument 
{
    	private int limit;

    	public LimitDocument(int limit) 
	{
        	super();
        	setLimit(limit);
    	}

    	public final int getLimit() 
	{
        	return limit;
    	}

    	public void insertString(int offs, String str, javax.swing.text.AttributeSet a) 
	{
        	// Null or empty inserts change nothing.
        	if (str == null || str.length() == 0) 
		{
            		return;
        	}

        	// The check compares the document's current length plus the new text length against
        	// the limit, wherever the text goes. For example, with a limit of 8, typing one
        	// character at offset 0 into a field already holding 7 characters is accepted and
        	// leaves 8 characters. A paste that would end past the limit is refused as a whole,
        	// and nothing of it is kept.
        	if ((getLength() + str.length()) <= getLimit()) 
		{
            		try 
			{
                		// Any exception from the underlying insert is ignored, so the text stays
                		// as it was.
                		super.insertString(offs, str, a);
            		} 
			catch (Exception exp) {}
            		return;
        	} 
		else 
		{
            		// The warning is parented to Top and reports the limit through the bundle
            		// message.
            		JOptionPane.showOptionDialog(Top,MessageFormat.format(getString("javaui.common.changepassword.maxlength.reached"), new Object[]{new Integer(getLimit())}),
                               getString("javaui.common.changepassword.title"),JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,null,new Object[]{"OK"},"OK");

        	}
    	}

    	public final void setLimit(int limit) 
	{
        	// No range check is made here; the value comes from pwdMaxLen, which the properties
        	// constructor keeps at 1 or more.
        	this.limit = limit;
    	}
}

}
