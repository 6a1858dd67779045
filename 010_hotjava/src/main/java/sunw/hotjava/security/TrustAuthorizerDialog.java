/*
 * Dialog that asks the user to allow a trust-manager operation, built on BagDialog with one
 * GridBagLayout column. One of three protected builders fills it. constructBasic gives a yes/no
 * prompt and constructAdmin a continue/cancel prompt. continuePage shows a detail component, a
 * session/always checkbox pair and ok/cancel buttons. Each builder stacks a question icon, a
 * description, a button row and a filler label. actionPerformed writes CANCELLED or TRUSTNOW into
 * the inherited result field and hides the dialog. The Enter key, caught by an EnterKeyListener on
 * the checkboxes, counts as a yes click.
 */
package sunw.hotjava.security;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.ui.BagDialog;
import sunw.hotjava.ui.EnterKeyListener;
import sunw.hotjava.ui.KeyPressInterest;
import sunw.hotjava.ui.MultiLineLabel;
import sunw.hotjava.ui.UIHJButton;
import sunw.hotjava.ui.UIHJButtonGroup;
import sunw.hotjava.ui.UserImageLabel;

/**
 * Authorize various trust manager operations by popping up a dialog.
 */

class TrustAuthorizerDialog extends BagDialog 
       implements ActionListener, KeyPressInterest {

    /**
     * Key prefix for the dialog itself (passed to the superclass) and for the shared no, continue,
     * cancel, ok and term labels.
     */
    private static String propname = "security.trust.authorizer";

    TrustAuthorizerDialog(HJBProperties p) {
        // The dialog's parent is whichever component last held focus, as tracked by HJBProperties.
        super(propname, HJBProperties.getLastFocusHolder(), p);
	props = p;
	// securityMode is static, so each new dialog overwrites the value seen by all instances; it
	// reads "Basic" until the first dialog is built.
	securityMode = props.getProperty("hotjava.securitymode");
	trustMgr = (SSLTrustMgr)SSLTrustMgr.getTrustManager();
	// Fixed 350 by 350 size, then centered; the builders add content after this.
	setSize(350, 350);
	centerOnScreen();
    }

    static String securityMode = "Basic";
    static SSLTrustMgr trustMgr;

    protected HJBProperties props;
    protected UIHJButton yes, continues, no, view, ok, cancel;
    protected CheckboxGroup certTerm;
    protected Checkbox session, always;
    protected EnterKeyListener ekl;

    // Return codes
    static final int CANCELLED=0, TRUSTNOW=1, TRUSTALWAYS=2;

    /**
     * gbag is handed on to BagDialog.addComponent for each row, and pname is the key prefix for
     * the yes button's label only.
     */
    protected void constructBasic(
      GridBagLayout gbag, String desc, String pname) {
        GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = 0;
	// RELATIVE puts each added component in the next row of column 0, so the order of the add
	// calls is the order on screen.
	gbc.gridy = GridBagConstraints.RELATIVE;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(5,0,5,0);

	UserImageLabel quest =
	    new UserImageLabel("securitydialog.icon.quest", props);
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.insets = new Insets(10,20,0,40);
	add(quest,gbc);

	gbc.insets = new Insets(5,20,5,20);
	MultiLineLabel mll = new MultiLineLabel(desc, 20, 0, 0);
	addComponent(mll, gbag, gbc);

	Panel buttons = new Panel(new GridLayout(1,2));
	UIHJButtonGroup bg = new UIHJButtonGroup(props);
	yes = new UIHJButton(pname + ".yes", props);
	no = new UIHJButton(propname + ".no", props);
	buttons.add(yes);
	buttons.add(no);
	yes.addActionListener(this);
	no.addActionListener(this);
	bg.addButtonToGroup(yes);
	bg.addButtonToGroup(no);
	gbc.anchor = GridBagConstraints.CENTER;
	addComponent(buttons, gbag, gbc);

        // 
        // Make last line filler to absorb extra space.
        // 
        Label fill = new Label();
        // REMAINDER with weighty 1 makes this filler the last row and pushes the prompt and
        // buttons to the top.
        gbc.gridheight = gbc.REMAINDER;
        gbc.weighty = 1;
        gbc.fill = gbc.VERTICAL;
        add(fill, gbc);
    }

    /**
     * The same icon, text and button stack as constructBasic, but with continue/cancel buttons
     * anchored to the right edge.
     */
    protected void constructAdmin(
      GridBagLayout gbag, String desc) {
        GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = GridBagConstraints.RELATIVE;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(5,0,5,0);

	UserImageLabel quest =
	    new UserImageLabel("securitydialog.icon.quest", props);
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.insets = new Insets(10,20,0,40);
	add(quest,gbc);

	gbc.insets = new Insets(5,20,5,20);
	MultiLineLabel mll = new MultiLineLabel(desc, 20, 0, 0);
	addComponent(mll, gbag, gbc);

	Panel buttons = new Panel(new GridLayout(1,2));
	UIHJButtonGroup bg = new UIHJButtonGroup(props);
	continues = new UIHJButton(propname+".continue", props);
	cancel = new UIHJButton(propname + ".cancel", props);
	buttons.add(continues);
	buttons.add(cancel);
	continues.addActionListener(this);
	cancel.addActionListener(this);

	bg.addButtonToGroup(continues);
	bg.addButtonToGroup(cancel);
	gbc.anchor = GridBagConstraints.EAST;
	addComponent(buttons, gbag, gbc);

        // 
        // Make last line filler to absorb extra space.
        // 
        Label fill = new Label();
        gbc.gridheight = gbc.REMAINDER;
        gbc.weighty = 1;
        gbc.fill = gbc.VERTICAL;
        add(fill, gbc);
    }

    /**
     * name is the prompt text, detail an extra component placed under it, and acceptstr the
     * caption above the two trust-term checkboxes.
     */
    protected void continuePage(
        GridBagLayout gbag, String name, Component detail, String acceptstr) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(5,0,5,0);

        UserImageLabel quest =
            new UserImageLabel("securitydialog.icon.quest", props);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(10,20,0,40);
        add(quest,gbc);

        gbc.insets = new Insets(5,20,5,20);
        MultiLineLabel mll = new MultiLineLabel(name, 20, 0, 0);
        addComponent(mll, gbag, gbc);
      
        // A button detail stays at its natural size on the right; any other component is stretched
        // across the row, and fill is reset so later rows keep their natural width.
        if (detail instanceof UIHJButton) {
          gbc.anchor = GridBagConstraints.EAST;
          addComponent(detail, gbag, gbc);
        } else {
            gbc.fill = gbc.HORIZONTAL;
            addComponent(detail, gbag, gbc);      
	    gbc.fill = gbc.NONE;
        }
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(5,20,0,20);

        addComponent(new Label(acceptstr), gbag, gbc);
        
        // ekl exists only on this page, which is why closeDialog checks the checkboxes for null
        // before detaching it.
        ekl = new EnterKeyListener(this);

        certTerm = new CheckboxGroup();
        // The property lookups fall back to built-in English text, and session starts selected so
        // one of the two grouped boxes is always chosen.
        session = new Checkbox(
          props.getProperty(propname + ".term1", "this session only"),
          true, certTerm);
	always = new Checkbox(
          props.getProperty(propname + ".term2", "this and future sessions"),
          false, certTerm);
        gbc.insets = new Insets(0,40,0,20);
	session.addKeyListener(ekl);
	always.addKeyListener(ekl);
      
        addComponent(session, gbag, gbc);
	addComponent(always, gbag, gbc);
      
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(5,20,5,20);
        Panel okandcancel = new Panel();
        UIHJButtonGroup bg = new UIHJButtonGroup(props);
        ok = new UIHJButton(propname + ".ok", props);
        cancel = new UIHJButton(propname + ".cancel", props);
        okandcancel.add(ok);
        okandcancel.add(cancel);
        ok.addActionListener(this);
        cancel.addActionListener(this);
        bg.addButtonToGroup(ok);
        bg.addButtonToGroup(cancel);
        addComponent(okandcancel, gbag, gbc);

        // 
        // Make last line filler to absorb extra space.
        // 

        Label fill = new Label();
        gbc.gridheight = gbc.REMAINDER;
        gbc.weighty = 1;
        gbc.fill = gbc.VERTICAL;
        add(fill, gbc);
    }

    /**
     * Each handled button records its code before closing, so the caller reads result once the
     * dialog is hidden.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == yes) {
            result = TRUSTNOW;
            closeDialog();
            return;
        }
        if (source == no) {
            result = CANCELLED;
            closeDialog();
            return;
        }
        if (source == cancel) {
            result = CANCELLED;
            closeDialog();
            return;
        }
    }

    /**
     * Removes the Enter listener from both checkboxes, guarded because only continuePage creates
     * them, and then only hides the dialog rather than disposing it.
     */
    protected void closeDialog() {
        if (always != null) {
            always.removeKeyListener(ekl);
        }
        if (session != null) {
            session.removeKeyListener(ekl);
        }
        setVisible(false);
    }

    /**
     * Enter is turned into a synthetic click on yes, giving result TRUSTNOW.
     */
    public void processEnterEvent(KeyEvent e) {
        actionPerformed(new ActionEvent(yes, 0, ""));
    }
}
