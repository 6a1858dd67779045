/* Stand-in for the browser program's button (host): its label is the property of its key; it may be a dialog's default button. */
package sunw.hotjava.ui;

import java.awt.Button;

import sunw.hotjava.misc.HJBProperties;

public class UIHJButton extends Button {
	private boolean isDefault;

	public UIHJButton(String key, HJBProperties props) {
		this(key, false, props);
	}

	public UIHJButton(String key, boolean isDefault, HJBProperties props) {
		super(props.getProperty(key, key));
		this.isDefault = isDefault;
	}

	public void setDefaultButton(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public boolean isDefault() {
		return isDefault;
	}
}
