/*
 * Builds a fixed-size terminal window for the dialer, with a command label on top, a
 * DialerTerminal in the centre, a vertical scrollbar on the left and Done/Cancel buttons at the
 * bottom. The buttons report back through PPPDialer.terminalWindowDone, and text reaches the
 * terminal through appendText. The scrollbar and the terminal are kept in step both ways:
 * modifyScrollBar copies the terminal's position, view and total into the scrollbar, and moving
 * the scrollbar sets the terminal's data position. Focus given to the frame is passed on to the
 * terminal.
 */
package sun.javaos.PPP;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import sun.javaos.CondDebug;

/**
 *
 * Terminal window for the PPP dialer.
 *
*/

class DialerTerminalFrame extends Frame {
    PPPDialer	dialer;
    DialerTerminal terminal;
    Scrollbar scrollbar;
    Button buttonDone, buttonCancel;


    class ButtonListener implements ActionListener {
    private int myname = 0;

    /**
     * The int chosen here decides what actionPerformed reports. Any value other than BUTTON_DONE
     * or BUTTON_CANCEL makes the listener do nothing.
     */
    public ButtonListener(int listenername) {
	super();
	myname = listenername;  // Save the name of the button being handled.
    }

    public void actionPerformed(ActionEvent evt) {
       switch(myname) {
	   case BUTTON_DONE:
	      // Done passes 1 and Cancel passes 0 to the dialer.
	      dialer.terminalWindowDone(1);
	      return;
	   case BUTTON_CANCEL:
	      dialer.terminalWindowDone(0);
	      return;
       }
    }

    }
	static class DTFListener extends WindowAdapter {
		private DialerTerminalFrame frame;

		public DTFListener(DialerTerminalFrame frame) {
			this.frame = frame;
		}
		
		/**
		 * Closing the window only hides and disposes the frame. It does not call
		 * terminalWindowDone as the buttons do.
		 */
		public void windowClosing(WindowEvent evt) {
			frame.setVisible(false);
			frame.dispose();
		}
	}

	static class FL extends FocusAdapter {
		private DialerTerminalFrame frame;
	
		public FL(DialerTerminalFrame frame) {
			this.frame = frame;
		}

                /**
                 * Passes focus on to the terminal component so that typed keys reach it rather
                 * than the frame.
                 */
                public void focusGained(FocusEvent evt) {
			frame.terminal.requestFocus();
		}
	}

	class ScrollbarListener implements AdjustmentListener {	
	public ScrollbarListener() {
		super();
	}

	public void adjustmentValueChanged(AdjustmentEvent evt) {
		// Move the terminal view to the scrollbar position.
        if (terminal != null) {
            terminal.setDataPos(scrollbar.getValue());
        }
	}
    };
			

		
	boolean initted = false;
	static final int BUTTON_DONE = 0;
	static final int BUTTON_CANCEL = 1;

    public DialerTerminalFrame(DialerFrame parent, PPPDialer dialer) {
	super(parent.getMsg("ppp.terminal.label"));

        this.dialer = dialer;

	setLayout(new BorderLayout());
	setResizable(false);
        add("North", new Label(parent.getMsg("ppp.terminal.command.label")));

	// Starts with value 0, visible 1 and range 0..0, an empty range, until modifyScrollBar
	// supplies real terminal sizes.
	scrollbar = new Scrollbar(Scrollbar.VERTICAL, 0,1,0,0);
	scrollbar.addAdjustmentListener(new ScrollbarListener());
	add("West", scrollbar);

	terminal = new DialerTerminal(this, dialer);
	add("Center", terminal);	   

	// Setup the buttons at the bottom 
	buttonDone = new Button("Done");
	buttonDone.addActionListener(new ButtonListener(BUTTON_DONE));

	buttonCancel = new Button("Cancel");
	buttonCancel.addActionListener(new ButtonListener(BUTTON_CANCEL));
		
	Panel p = new Panel();
	p.setLayout(new FlowLayout(FlowLayout.CENTER));
	p.add(buttonDone);
	p.add(buttonCancel);
	add("South", p);
		
	addWindowListener(new DTFListener(this));
	addFocusListener(new FL(this));
    }

    public void appendText(String t) {
	terminal.appendText(t); 
    }
	
    public void setVisible(boolean b) {
	// Only the first call sets size and location and runs terminal.init(), after the frame is
	// shown. Later calls just show or hide it.
	if (!initted) {
	    setSize(600, 500);
            setLocation(250, 100);
            super.setVisible(b);
	    terminal.init();
	    initted = true;
	} else
	    super.setVisible(b);
    }

    public void modifyScrollBar() {
    	CondDebug.println(2039, 4, "App: View pos: " + terminal.getDataPos() + ", view: " + terminal.getDataView() + ", total: " + terminal.getDataTotal());
    	// Uses the scrollbar range 0..total with a thumb the size of the view. For example, pos
    	// 10, view 24 and total 100 puts the thumb at 10, spanning 24 of 100.
    	scrollbar.setValues(terminal.getDataPos(), terminal.getDataView(), 0, terminal.getDataTotal());
    	scrollbar.setUnitIncrement(1);
    	// A page step of view minus one (23 in the example) keeps one line of the old view visible
    	// after paging.
    	scrollbar.setBlockIncrement(terminal.getDataView() - 1);
    }
}
