/*
 * Lets the user pick a trust mode for one CertificateTrust entry and stores it in SpecialCases.
 * The constructor lays out a heading, the entry's name, and four checkboxes in one group, each
 * with an explanatory label, then preselects the box that matches the entry's current mode. OK or
 * Enter goes through actionPerformed, which writes the chosen mode back into the trust, may fill
 * in its key, and adds it to the preferences; Cancel only closes. Both paths hide and dispose the
 * dialog and detach the Enter key listener from the checkboxes.
 */
package sunw.hotjava.security;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import sunw.hotjava.HJWindowManager;
import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.ui.EnterKeyListener;
import sunw.hotjava.ui.KeyPressInterest;
import sunw.hotjava.ui.MultiLineLabel;
import sunw.hotjava.ui.UIHJButton;
import sunw.hotjava.ui.UserDialog;

public class EditSpecialCase extends UserDialog implements ActionListener,
		KeyPressInterest {

	/**
	 * Prefix for this dialog's property keys; the one-argument getProp prepends it, and it is also
	 * passed to the superclass.
	 */
	private static String propsname = "security.preference.";
	private HJBProperties props = HJBProperties.getHJBProperties("hjbrowser");

	private SpecialCases pref;
	private CertificateTrust trust;
	private TextField tField;
	private Choice cList;
	// trust modes, one per checkbox
	private int values[] = { 9, 10, 11, 12 };
	private UIHJButton cmdButton[] = new UIHJButton[2];
	private UIHJButton defaultButton;

	private Hashtable certToName;

	private EnterKeyListener keylistener;

	private Checkbox cbox[] = new Checkbox[4];

	private MultiLineLabel labels[] = new MultiLineLabel[4];

	/**
	 * Joins the two parts as given, so callers that need the prefix pass it themselves, as the
	 * font lookups do.
	 */
	private String getProp(String n1, String n2) {
		return props.getProperty(n1 + n2);
	}

	private String getProp(String n) {
		return props.getProperty(propsname + n);
	}

	public EditSpecialCase(CertificateTrust trust, Frame parent,
			SpecialCases pref) {
		super(propsname, HJWindowManager.getHJWindowManager()
				.getLastFocusHolder(), false, HJBProperties
				.getHJBProperties("hjbrowser"));

		setSize(640, 480);

		keylistener = new EnterKeyListener(this);

		setTitle(getProp("editSpecialCase.title"));

		Font font = Font.decode(getProp(propsname + "font.", "regular"));
		Font.decode(getProp(propsname + "font.", "regularBold"));
		Font headings = Font.decode(getProp(propsname + "font.", "headings"));

		GridBagConstraints gc = new GridBagConstraints();

		this.pref = pref;
		this.trust = trust;
		this.setLayout(new GridBagLayout());

		// Heading
		MultiLineLabel ml = new MultiLineLabel(
				getProp("newSpecialCase.heading"));
		ml.setFont(headings);
		gc.fill = GridBagConstraints.NONE;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.insets = new Insets(10, 10, 10, 10);
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.weightx = 1.0;
		gc.weighty = 0.0;
		gc.gridwidth = 9;
		add(ml, gc);

		gc.weightx = 1.0;
		gc.gridx = 1;
		gc.insets = new Insets(10, -1, 10, 10);

		gc.gridy = 7;

		// Name of authorized site
		gc.weightx = 1.0;
		gc.gridx = 1;
		gc.insets = new Insets(10, 10, 10, 10);
		add(new Label(trust.getName()), gc);

		// Label for choices
		gc.gridy = 8;
		Label label = new Label(getProp("newSpecialCase.label3"));
		label.setFont(font);
		gc.insets = new Insets(10, 10, 10, 10);
		add(label, gc);
		gc.gridy = GridBagConstraints.RELATIVE;

		CheckboxGroup cGroup = new CheckboxGroup();
		for (int i = 0; i < cbox.length; i++) {
			cbox[i] = new Checkbox(
					getProp("newSpecialCase.checkbox" + i), false,
					cGroup);
			cbox[i].addKeyListener(keylistener);
			cbox[i].setFont(font);
			labels[i] = new MultiLineLabel(
					getProp("newSpecialCase.labelbox" + i), font);
			// Each option takes two grid rows: checkbox i sits at row 9+2i and its label below it
			// at 10+2i, so i = 2 lands on rows 13 and 14.
			gc.gridy = 9 + i * 2;
			// Only the first checkbox gets a top gap, which separates the group from the label
			// above it.
			gc.insets = new Insets(i == 0 ? 10 : 0, 10, 0, 10);
			add(cbox[i], gc);
			gc.gridy = 10 + i * 2;
			gc.insets = new Insets(0, 30, 0, 0);
			gc.gridwidth = 5;
			labels[i].setMarginWidth(50);
			add(labels[i], gc);
		}
		// A mode of 0 is shown as 10, which preselects the second checkbox; a mode that matches no
		// entry in values leaves every box unchecked.
		int mode = trust.getMode();
		if (mode == 0) {
			mode = 10;
		}
		for (int i = 0; i < values.length; i++) {
			if (mode == values[i]) {
				cbox[i].setState(true);
				break;
			}
		}

		// add buttons
		cmdButton[0] = new UIHJButton("prefsdialog.ok", true, props);
		cmdButton[1] = new UIHJButton("prefsdialog.cancel", props);

		cmdButton[0].setActionCommand("OK");
		cmdButton[1].setActionCommand("Cancel");

		cmdButton[0].addActionListener(this);
		cmdButton[1].addActionListener(this);

		Panel bpanel = new Panel();
		bpanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		bpanel.add(cmdButton[0]);
		bpanel.add(cmdButton[1]);

		gc.gridy = GridBagConstraints.RELATIVE;
		gc.gridx = 5;
		gc.gridheight = 1;
		gc.insets = new Insets(0, 0, 0, 5);
		gc.weighty = 1.0;
		gc.anchor = GridBagConstraints.SOUTHEAST;
		this.add(bpanel, gc);
		this.centerOnScreen();
	}

	public void processEnterEvent(KeyEvent evt) {
		// return key pressed: fire the default button
		if (defaultButton == null) {
			// Looks up the default button, OK, once and caches it.
			for (int i = 0; i < cmdButton.length; i++) {
				if (cmdButton[i].isDefault()) {
					defaultButton = cmdButton[i];
					break;
				}
			}
		}
		ActionEvent a = new ActionEvent(defaultButton, 0,
				defaultButton.getActionCommand());
		this.actionPerformed(a);
	}

	/**
	 * Hides the dialog, then finds the index of the checked box; the loop leaves i at 4 when no
	 * box is checked.
	 */
	public void actionPerformed(ActionEvent event) {
		setVisible(false);
		int i;
		for (i = 0; i < values.length; i++) {
			if (cbox[i].getState()) {
				break;
			}
		}
		if (event.getActionCommand().equals("OK")) {
			// With no box checked i is 4, so the mode falls back to values[1], which is 10; with
			// the third box checked the mode becomes 11.
			trust.setMode(values[i < 4 ? i : 1]);
			// For type 2 entries that have no key, the name becomes the key before the entry is
			// handed to the preferences.
			if ((trust.getType() == 2)
					&& (trust.getKey() == null)) {
				trust.setKey(trust.getName());
			}
			pref.addTrust(trust);
		}
		dispose();
		// Detaches the listener that the constructor added to each checkbox, once the dialog is
		// disposed.
		for (int j = 0; j < cbox.length; j++) {
			cbox[j].removeKeyListener(keylistener);
		}
	}
}
