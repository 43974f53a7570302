/*
 * Lets the signed-in user change their password in a Swing window. The window collects the current
 * password, a new password typed twice and an optional expiry duration, checks them locally, then
 * submits them through NmsClientUtil. Showing the window builds its widgets once via init, which
 * runs initVariables, setUpGUI, setUpProperties and setUpConnections in that order, since each
 * step uses the widget fields the previous one filled. The two button listeners send OK to
 * okButtonActionPerformed and Cancel to cancelButtonActionPerformed, and both paths close the
 * frame by hiding and disposing it. The two new-password fields use LimitDocument, which refuses
 * typing or pasting past the configured maximum length.
 */
package com.adventnet.nms.config;

import com.adventnet.nms.client.ValidateCredentials;
import com.adventnet.nms.startclient.NmsFrame;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.PasswordField;
import com.adventnet.utils.NumericTextField;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EtchedBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.PlainDocument;


/**
 * Frame holding the password-change form; it also carries applet-style init, start and stop
 * methods, which setVisible calls itself.
 */
public class PasswordConfigurator extends JFrame implements NmsFrame
{
	/**
	 * Set once the widgets are built, so later calls to init do nothing; it is set even if
	 * building threw, so a failed build is not retried.
	 */
	private boolean initialized = false;
	/**
	 * Host applet passed to the second constructor or to init(JApplet); nothing else in this class
	 * reads it.
	 */
	private Applet applet = null;
	
	/**
	 * Showing runs init (a no-op after the first time), start and centering before the frame
	 * becomes visible, so the window appears already laid out and centered; hiding only calls stop
	 * before the frame is hidden.
	 */
	public void setVisible(boolean b)
	{
		if(b)
		{
			init();
			start();
			com.adventnet.nms.util.NmsClientUtil.centerWindow(this);
		}
		else
			stop();	
    	super.setVisible(b);
	}

	public void init()
	{
		if(initialized)
			return;
		// The constructors pack an empty frame, so this size is that small preferred size plus
		// fixed extra width and height, not a size computed from the widgets.
		setSize((((getPreferredSize()).width + 427)),
				((getPreferredSize()).height + 261));
    	Container contentPane = getContentPane();
   		contentPane.setLayout(new BorderLayout());
    	// Any exception from the four steps is printed, and init still marks itself done; steps
    	// after the failing one are skipped.
    	try 
        {
	    	initVariables();
			setUpGUI(getContentPane());
			setUpProperties();
			setUpConnections();
    	}
    	catch (Exception e)
    	{
			showStatus(NmsClientUtil.GetString("Error in init method"),e);
    	}
		initialized = true;
	}


	/**
	 * Sets texts, fonts, colors, borders and length limits on widgets that initVariables must
	 * already have created; each widget has its own try block, so one failure is printed and the
	 * rest are still configured.
	 */
	public void setUpProperties() 
	{ 
		try 
		{
			JPanel1.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		}
		catch(Exception e)
		{
			showStatus(NmsClientUtil.GetString("Exception while setting properties for bean ")+JPanel1,e);
		}
		
		try 
		{
			JLabel2.setText(NmsClientUtil.GetString("Password Configurator"));
			JLabel2.setFont(NmsClientUtil.getFont());
			JLabel2.setForeground(new Color (-16764109));
		}
		catch(Exception e)
		{
			showStatus(NmsClientUtil.GetString("Exception while setting properties for bean ")+JLabel2,e);
		}
		
		try 
		{
			JPanel2.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		}
		catch(Exception e)
		{
			showStatus(NmsClientUtil.GetString("Exception while setting properties for bean ")+JPanel2,e);
		}
		
		try 
		{
			int maxAllowedSize = NmsClientUtil.getMaxPasswordLength();
			// Both new-password fields get a separate LimitDocument with the same maximum,
			// replacing the field's default document.
			JPasswordField1.setDocument(new LimitDocument(maxAllowedSize));
			JLabel1.setText(NmsClientUtil.GetString("New Password"));
			JLabel1.setForeground(new Color (-16764109));
			JLabel1.setFont(NmsClientUtil.getFont());
		}
		catch(Exception e)
		{
			showStatus(NmsClientUtil.GetString("Exception while setting properties for bean ")+JLabel1,e);
		}
		
		try 
		{
			int maxAllowedSize = NmsClientUtil.getMaxPasswordLength();
			JPasswordField2.setDocument(new LimitDocument(maxAllowedSize));
			JLabel3.setText(NmsClientUtil.GetString("Confirm Password"));
			JLabel3.setForeground(new Color (-16764109));
			JLabel3.setFont(NmsClientUtil.getFont());
		}
		catch(Exception e)
		{
			showStatus(NmsClientUtil.GetString("Exception while setting properties for bean ")+JLabel3,e);
		}
		
		try 
		{
			JLabel4.setText(NmsClientUtil.GetString("Password Expiry duration"));
			JLabel4.setFont(NmsClientUtil.getFont());
			JLabel4.setForeground(new Color (-16764109));
		}
		catch(Exception e)
		{
			showStatus(NmsClientUtil.GetString("Exception while setting properties for bean ")+JLabel4,e);
		}
		
		try 
		{
			JButton1.setText(NmsClientUtil.GetString("OK"));
			JButton1.setFont(NmsClientUtil.getFont());
		}
		catch(Exception e)
		{
			showStatus(NmsClientUtil.GetString("Exception while setting properties for bean ")+JButton1,e);
		}
		
		try 
		{
			JButton2.setText(NmsClientUtil.GetString("Cancel"));
			JButton2.setFont(NmsClientUtil.getFont());
		}
		catch(Exception e)
		{
			showStatus(NmsClientUtil.GetString("Exception while setting properties for bean ")+JButton2,e);
		}
		// Widens OK by 22 pixels over its preferred size, which depends on the text and font set
		// above, so this line must stay after them.
		JButton1.setPreferredSize(new Dimension(((JButton1.getPreferredSize()).width + 22),((JButton1.getPreferredSize()).height + 0)));
		try
                {
                        JLabel5.setText(NmsClientUtil.GetString("webclient.admin.modifyuserprofile.currentpassword"));
                        JLabel5.setForeground(new Color (-16764109));
                        JLabel5.setFont(NmsClientUtil.getFont());
                }
                catch(Exception e)
                {
                        showStatus(NmsClientUtil.GetString("Exception while setting properties for bean ")+JLabel5,e);
                }

	}
	public void start(){}
	public void stop(){}

	/**
	 * Creates every widget field; until this runs they are all null, so it must come before
	 * setUpGUI and setUpProperties.
	 */
	public void initVariables(){
		Top = new JPanel();
		JPanel1 = new JPanel();
		JLabel2 = new JLabel();
		JPanel2 = new JPanel();
		JLabel1 = new JLabel();
		JPasswordField1 = new PasswordField();
		JLabel3 =new JLabel();
                JPasswordField2 = new PasswordField();
		JPasswordField3 =new PasswordField();
		JLabel4 = new JLabel();
		NumericTextField1 = new NumericTextField(19);
		JPanel3 = new JPanel();
		JButton1 = new JButton();
		JButton2 = new JButton();
		JLabel5 = new JLabel();
	}

	/**
	 * Builds a three-row grid on Top: title panel, form panel and button panel. The single cons
	 * object is reused for every add because GridBagLayout keeps its own copy of the constraints
	 * passed with each component, so each block resets all fields before its add.
	 */
	public void setUpGUI(Container contentPane){
		contentPane.add(Top,"Center");
		Top.setLayout(new GridBagLayout());
		inset = new Insets(5,5,5,5);;
		cons.gridx = 0;
		cons.gridy = 0;
		cons.gridwidth = 1;
		cons.gridheight = 1;
		cons.weightx = 0.1;
		cons.weighty = 0.0;
		cons.anchor = GridBagConstraints.CENTER;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.insets = inset;
		cons.ipadx = 0;
		cons.ipady = 0;
		Top.add(JPanel1,cons);
		JPanel1.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
		JPanel1.add(JLabel2);
		inset = new Insets(5,5,5,5);;
		cons.gridx = 0;
		cons.gridy = 1;
		cons.gridwidth = 1;
		cons.gridheight = 1;
		cons.weightx = 0.1;
		// The form row is the only row in Top with nonzero vertical weight, so it takes any extra
		// height when the frame grows.
		cons.weighty = 0.1;
		cons.anchor = GridBagConstraints.CENTER ;
		cons.fill = GridBagConstraints.BOTH ;
		cons.insets = inset;
		cons.ipadx = 0;
		cons.ipady = 0;
		Top.add(JPanel2,cons);
		// The form is a four-row, two-column grid: current password, new password, confirm
		// password and expiry duration. Labels sit in column 0 with no weight or fill; fields sit
		// in column 1 with weight 0.1 and horizontal fill, so only the fields stretch.
		JPanel2.setLayout(new GridBagLayout());
		inset = new Insets(5,5,5,5);;
		cons.gridx = 0;
		cons.gridy = 0;
		cons.gridwidth = 1;
		cons.gridheight = 1;
		cons.weightx = 0.0;
		cons.weighty = 0.0;
		cons.anchor = GridBagConstraints.NORTHWEST;
		cons.fill = GridBagConstraints.NONE ;
		cons.insets = inset;
		cons.ipadx = 0;
		cons.ipady = 0;
		JPanel2.add(JLabel5,cons);
			inset = new Insets(5,5,5,5);;
                cons.gridx = 1;
                cons.gridy = 0;
                cons.gridwidth = 1;
                cons.gridheight = 1;
                cons.weightx = 0.1;
                cons.weighty = 0.0;
                cons.anchor = GridBagConstraints.NORTHWEST;
                cons.fill = GridBagConstraints.HORIZONTAL;
                cons.insets = inset;
                cons.ipadx = 0;
                cons.ipady = 0;
                JPanel2.add(JPasswordField3,cons);

		inset = new Insets(5,5,5,5);;
		cons.gridx = 0;
		cons.gridy = 1;
		cons.gridwidth = 1;
		cons.gridheight = 1;
		cons.weightx = 0.0;
		cons.weighty = 0.0;
		cons.anchor = GridBagConstraints.NORTHWEST;
		cons.fill = GridBagConstraints.NONE ;
		cons.insets = inset;
		cons.ipadx = 0;
		cons.ipady = 0;
		JPanel2.add(JLabel1,cons);
		inset = new Insets(5,5,5,5);;
		cons.gridx = 1;
		cons.gridy = 1;
		cons.gridwidth = 1;
		cons.gridheight = 1;
		cons.weightx = 0.1;
		cons.weighty = 0.0;
		cons.anchor = GridBagConstraints.NORTHWEST;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.insets = inset;
		cons.ipadx = 0;
		cons.ipady = 0;
		JPanel2.add(JPasswordField1,cons);
		inset = new Insets(5,5,5,5);;
		cons.gridx = 0;
		cons.gridy = 2;
		cons.gridwidth = 1;
		cons.gridheight = 1;
		cons.weightx = 0.0;
		cons.weighty = 0.0;
		cons.anchor = GridBagConstraints.NORTHWEST;
		cons.fill = GridBagConstraints.NONE ;
		cons.insets = inset;
		cons.ipadx = 0;
		cons.ipady = 0;
		JPanel2.add(JLabel3,cons);
		inset = new Insets(5,5,5,5);;
		cons.gridx = 1;
		cons.gridy = 2;
		cons.gridwidth = 1;
		cons.gridheight = 1;
		cons.weightx = 0.1;
		cons.weighty = 0.0;
		cons.anchor = GridBagConstraints.NORTHWEST;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.insets = inset;
		cons.ipadx = 0;
		cons.ipady = 0;
		JPanel2.add(JPasswordField2,cons);
		inset = new Insets(5,5,5,5);;
		cons.gridx = 0;
		cons.gridy = 3;
		cons.gridwidth = 1;
		cons.gridheight = 1;
		cons.weightx = 0.0;
		cons.weighty = 0.0;
		cons.anchor = GridBagConstraints.NORTHWEST;
		cons.fill = GridBagConstraints.NONE ;
		cons.insets = inset;
		cons.ipadx = 0;
		cons.ipady = 0;
		JPanel2.add(JLabel4,cons);
		inset = new Insets(5,5,5,5);;
		cons.gridx = 1;
		cons.gridy = 3;
		cons.gridwidth = 1;
		cons.gridheight = 1;
		cons.weightx = 0.1;
		cons.weighty = 0.0;
		cons.anchor = GridBagConstraints.NORTHWEST;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.insets = inset;
		cons.ipadx = 0;
		cons.ipady = 0;
		JPanel2.add(NumericTextField1,cons);
		// This gridy 2 is a row of Top, not of the form panel, and places the buttons under the
		// form.
		inset = new Insets(5,5,5,5);;
		cons.gridx = 0;
		cons.gridy = 2;
		cons.gridwidth = 1;
		cons.gridheight = 1;
		cons.weightx = 0.1;
		cons.weighty = 0.0;
		cons.anchor = GridBagConstraints.CENTER ;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.insets = inset;
		cons.ipadx = 0;
		cons.ipady = 0;
		Top.add(JPanel3,cons);
		JPanel3.setLayout(new FlowLayout(FlowLayout.RIGHT,5,5));
		JPanel3.add(JButton1);
		JPanel3.add(JButton2);
	}
	/**
	 * Wires the buttons; it is called last in init, after the buttons exist.
	 */
	public void setUpConnections(){
		//Event Handlers

		JButton2_JButton2_conn1 JButton2_JButton2_conn1 = new JButton2_JButton2_conn1();
		JButton2.addActionListener(JButton2_JButton2_conn1);

		JButton1_JButton1_conn1 JButton1_JButton1_conn1 = new JButton1_JButton1_conn1();
		JButton1.addActionListener(JButton1_JButton1_conn1);

	}
	/**
	 * Both overloads only print to standard output; the second also prints the exception's stack
	 * trace.
	 */
	public void showStatus(String str)
	{
		System.out.println("Internal Error :"+str);
	}
	public void showStatus(String str,Exception e)
	{
		System.out.println("Internal Error :"+str);
		e.printStackTrace();
	}

	/**
	 * PasswordConfigurator Constructor
	 */
	public PasswordConfigurator()
	{	
	   super();
	   // Packs before any widget exists; init later derives the frame size from this packed size.
	   this.pack();
	   setTitle(NmsClientUtil.GetString("PasswordConfigurator"));
           setIconImage(NmsClientUtil.getFrameIcon());
	   // Closing the window disposes the frame rather than exiting the application.
	   setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
   }

	/**
	 * PasswordConfigurator Constructor
	 */
	public PasswordConfigurator(Applet appInstance)
	{	
		this.applet = appInstance;
		this.pack();
		setTitle(NmsClientUtil.GetString("PasswordConfigurator"));
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}

	public void init(JApplet appInstance)
	{
		this.applet = appInstance;
	}

	/**
	 * Create the Insset object used in GridBagConstrainsts.
	 */
	Insets inset;

	/**
	 * Create the GridBagConstraints object used to place componenets in GridBagLayout.
	 */
	GridBagConstraints cons = new GridBagConstraints(); 

	/**
	 * Place the components in the panel using GridBagLayout.
	 * @param gridx gridbagconstraint parameter
	 * @param gridy gridbagconstraint parameter
	 * @param gridwidth gridbagconstraint parameter
	 * @param gridheight gridbagconstraint parameter
	 * @param weightx gridbagconstraint parameter
	 * @param weighty gridbagconstraint parameter
	 * @param anchor gridbagconstraint parameter
	 * @param fill gridbagconstraint parameter
	 * @param insets gridbagconstraint parameter
	 * @param padx gridbagconstraint parameter
	 * @param pady gridbagconstraint parameter
	 */
	public void setConstraints(int gridx, int gridy,
			int gridwidth, int gridheight,
			double weightx, double weighty,
			int anchor, int fill,
			Insets insets, int padx, int pady)
	{
		// Overwrites every field of the shared cons, so a later add uses exactly these values and
		// nothing left over from a previous component.
		cons.gridx = gridx;
		cons.gridy = gridy;
		cons.gridwidth = gridwidth;
		cons.gridheight = gridheight;
		cons.weightx = weightx;
		cons.weighty = weighty;
		cons.anchor = anchor;
		cons.fill = fill;
		cons.insets = insets;
		cons.ipadx = padx;
		cons.ipady = pady;
	}


	/**
	 * These widget fields are filled by initVariables. Their roles follow from setUpProperties and
	 * setUpGUI: JLabel2 is the title, JPasswordField1 the new password, JPasswordField2 its
	 * confirmation, NumericTextField1 the expiry duration, JButton1 OK and JButton2 Cancel.
	 */
	JPanel Top = null;

	JPanel JPanel1 = null;

	JLabel JLabel2 = null;

	JPanel JPanel2 = null;

	JLabel JLabel1 = null;

	JPasswordField JPasswordField1 = null;

	JLabel JLabel3 = null;

	JPasswordField JPasswordField2 = null;

	JLabel JLabel4 = null;

	NumericTextField NumericTextField1 = null;

	JPanel JPanel3 = null;

	JButton JButton1 = null;

	JButton JButton2 = null;

	/**
	 * Cancel listener; like the OK listener below, it only forwards the event to a private method
	 * of the enclosing frame.
	 */
	class JButton2_JButton2_conn1 implements ActionListener,Serializable
	{
		public void actionPerformed(ActionEvent e)
		{
			cancelButtonActionPerformed();
		}
	}

	class JButton1_JButton1_conn1 implements ActionListener,Serializable
	{
		public void actionPerformed(ActionEvent e)
		{
			okButtonActionPerformed();
		}
	}

	/**
	 * Validates in a fixed order and stops at the first failure with a dialog, leaving the frame
	 * open with its input: current password present, new password present, both copies equal,
	 * minimum length, then expiry duration. The change is sent only when all of these pass and the
	 * password check succeeds.
	 */
	private void okButtonActionPerformed(){
		int choice=-1;
		char[] curpass=JPasswordField3.getPassword();
		String currentPassword=new String(curpass);
		char[]pass=JPasswordField1.getPassword();
		String password=new String(pass);
		char[]conpass=JPasswordField2.getPassword();
		String confirmPassword=new String(conpass);
		String age=NumericTextField1.getText();
		if(currentPassword.equals("")){
			JOptionPane.showMessageDialog(this,NmsClientUtil.GetString("webclient.admin.modifyuserprofile.validation.currentpassword.empty"),NmsClientUtil.GetString("javaui.common.changepassword.errortitle"),JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Only the case where both fields are empty gives this message; if just one is empty, the
		// mismatch check below reports it.
		if(password.equals("") && confirmPassword.equals("")){
			JOptionPane.showMessageDialog(this,NmsClientUtil.GetString("webclient.admin.modifyuserprofile.validation.newpassword.empty"),NmsClientUtil.GetString("javaui.common.changepassword.errortitle"),JOptionPane.ERROR_MESSAGE);
		    	return;
		}
		if(!password.equals(confirmPassword))
		{
				JOptionPane.showMessageDialog(this,NmsClientUtil.GetString("webclient.login.passwordexpiry.passwordvalidate.message"),NmsClientUtil.GetString("javaui.common.changepassword.errortitle"),JOptionPane.ERROR_MESSAGE);
				return;
		}
		// A minimum of -1 turns this check off. With a minimum of 6, "abc" has length 3, so the
		// dialog shows the message formatted with 6 and the method returns.
		if (NmsClientUtil.getMinPasswordLength()!=-1 && password.length() < NmsClientUtil.getMinPasswordLength())
		{
			Object[] temp = new Object[1];
			temp[0] = new Integer(NmsClientUtil.getMinPasswordLength());
			JOptionPane.showMessageDialog(this,new MessageFormat(NmsClientUtil.GetString("javaui.common.changepassword.minlength.reached")).format(temp),NmsClientUtil.GetString("javaui.common.changepassword.title"),JOptionPane.ERROR_MESSAGE);
			return;
		}
		// A non-empty duration must parse as an int: "30" passes, and "99999999999" fails as out
		// of int range. An empty one asks for confirmation and, on Yes, goes on with the empty
		// string as the age.
		if(age!=null && !age.equals(""))
		{
			try
			{
				Integer.parseInt(age);
			}
			catch(Exception e)
			{
				JOptionPane.showMessageDialog(this,NmsClientUtil.GetString("javaui.common.changepassword.improperinteger"),NmsClientUtil.GetString("javaui.common.changepassword.errortitle"),JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		else
		{
			choice = JOptionPane.showConfirmDialog(this,NmsClientUtil.GetString("javaui.common.changepassword.emptypasswordage"), NmsClientUtil.GetString("javaui.common.changepassword.emptypasswordage.title"), JOptionPane.YES_NO_OPTION);
			if(choice != JOptionPane.YES_OPTION)
			{
				return;
			}
		}

		// When a validator is configured, it alone decides, and this method returns without a
		// dialog of its own on rejection; the local isValid check is used only when there is no
		// validator.
		ValidateCredentials validator=NmsClientUtil.getValidator();
		Properties properties = NmsClientUtil.appendServerProperties(new Properties());
		if(validator != null)
		{
			// The validator gets the stored login user name and password, not the current password
			// typed into this form.
			boolean validation=validator.validate(NmsClientUtil.getUserName(),NmsClientUtil.getUserPassword(),password,properties);
			if(!validation)
				return;	
		}
		else
		{
			boolean validation = this.isValid(password);
			if(!validation){
	    			JOptionPane.showMessageDialog(this,NmsClientUtil.GetString("javaui.common.changepassword.illegalcharacter"),NmsClientUtil.GetString("javaui.common.changepassword.errortitle"),JOptionPane.ERROR_MESSAGE);
			        return;
			}
		}			  	
		// The request carries user name, current password, new password and age. Only a returned
		// status exactly equal to "success" counts; null or any other value shows the failure
		// dialog and keeps the frame open.
		Properties prop = new Properties();
		prop.setProperty("userName",NmsClientUtil.getUserName());
		prop.setProperty("curpassword",currentPassword);
		prop.setProperty("password",password);
		prop.setProperty("age",age);
		String status = NmsClientUtil.changeTheGivenPassword(prop);
		if(status != null && status.equals("success"))
		{
			JOptionPane.showMessageDialog(this,NmsClientUtil.GetString("webclient.admin.changepassword.succes"),NmsClientUtil.GetString("javaui.common.changepassword.title"),JOptionPane.INFORMATION_MESSAGE);
			setVisible(false);
			this.dispose();
		}
		else
		{
			JOptionPane.showMessageDialog(this,NmsClientUtil.GetString("webclient.admin.currentpassword.failure"),NmsClientUtil.GetString("javaui.common.changepassword.errortitle"),JOptionPane.ERROR_MESSAGE);
		}

	}

  	/**
  	 * Accepts a string only if every character lies in 33..126, the printable ASCII range without
  	 * space. So "pass word" fails on the space, and an empty string passes, although
  	 * okButtonActionPerformed rejects empty input earlier.
  	 */
  	public boolean isValid(String password){
		int size=password.length();
		for(int i=0;i<size;i++){
			char ch=password.charAt(i);
			if(ch < 33 || ch> 126)
				return false;
		}
		return true;

	}

	/**
	 * Discards the form without saving; hiding runs stop, then dispose releases the frame.
	 */
	private void cancelButtonActionPerformed()
	{
		this.setVisible(false);
		this.dispose();
	}

    /**
     * Document that refuses input beyond a maximum length and warns the user.
     */
    public class LimitDocument extends PlainDocument 
    {
        /**
         * Maximum total number of characters; this frame sets it from
         * NmsClientUtil.getMaxPasswordLength.
         */
        private int limit;

        public LimitDocument(int size) 
		{
            setLimit(size);
        }

        public final int getLimit() 
		{
            return limit;
        }

        /**
         * Null and empty inserts are ignored before the limit check, so they never trigger the
         * warning.
         */
        public void insertString(int offset, String str, AttributeSet attr) 
		{
            if (str == null || str.length() == 0) 
			{
                return;
            }

            // An insert is accepted only when the text's length plus its own length stays within
            // the limit. With limit 8, pasting "abcd" into a field holding 5 characters gives 9, so
            // the whole paste is refused and a warning appears; no partial text is inserted.
            if (getLength() + str.length() <= limit) 
			{
                try 
				{
                    super.insertString(offset, str, attr);
                } 
				catch (Exception e) 
				{

    		    }

            } 
			else 
			{
				// The warning names the limit and offers a single OK button, with Top as the
				// dialog's parent.
				String message = MessageFormat.format(NmsClientUtil.GetString("javaui.common.changepassword.maxlength.reached"),new Integer(limit));	
				String btnString1 = "OK";
				Object[] options = {btnString1};
				JOptionPane.showOptionDialog(Top,message, NmsClientUtil.GetString("javaui.common.password.maxlength.warningTitle"),JOptionPane.DEFAULT_OPTION,
														  JOptionPane.WARNING_MESSAGE,null, options, options[0]);
            }
        }

	    /**
	     * Final, so a subclass cannot change what the constructor's call to it does.
	     */
	    public final void setLimit(int limit) 
		{
            this.limit = limit;
        }
    }	
	/**
	 * Current-password label and field; created in initVariables and placed in the form's first
	 * row.
	 */
	JLabel JLabel5 = null;
	JPasswordField JPasswordField3 = null;
	
}
