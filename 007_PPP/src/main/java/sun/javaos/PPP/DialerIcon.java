/*
 * Shows a small fixed-size window whose CardLayout switches between a green Active button and a
 * red Inactive button. It starts on Inactive. Clicking either button, or closing the window, shows
 * the current frame's login window and hides the icon. setFrame moves the icon to another
 * DialerFrame and registers it there, so that frame can reach it.
 */
package sun.javaos.PPP;

import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;

class DialerIcon extends Frame {

   DialerFrame frame;

   CardLayout  cardLayout = new CardLayout();
   Panel cardCont = new Panel();

    DialerIcon(DialerFrame f) {
      super(f.getMsg("ppp.button.ppp"));
      frame = f;
      // Registers this icon with the frame, so the frame can switch it between the Active and
      // Inactive cards.
      frame.setIcon(this);
      setResizable(false);
      setFont(new Font("Dialog", Font.BOLD, 20));
      cardCont.setLayout(cardLayout);

      Panel activeCont = new Panel();
      activeCont.setBackground(Color.green);
      activeCont.setLayout(new GridLayout(1,1));
      activeCont.add(new Button(f.getMsg("ppp.button.active")));
      cardCont.add("Active",activeCont);

      Panel inactiveCont = new Panel();
      inactiveCont.setBackground(Color.red);
      inactiveCont.setLayout(new GridLayout(1,1));
      inactiveCont.add(new Button(f.getMsg("ppp.button.inactive")));
      cardCont.add("Inactive",inactiveCont);

      add("Center",cardCont);

      pack();

      inactiveStatus();
   }


   public void setFrame(DialerFrame f) {
     frame = f;
     frame.setIcon(this);
   }

   public void activeStatus() {
       cardLayout.show(cardCont,"Active");
   }


   public void inactiveStatus() {
       cardLayout.show(cardCont,"Inactive");
   }


   public synchronized void show() {
     // Every show places the icon at the fixed point (700, 50).
     move(700, 50);
     super.show();
   }

   /**
    * Wakes one thread waiting on this icon's monitor.
    */
   public synchronized void wakeUp() {
       notify();
   }


   public boolean handleEvent(Event evt) {
          if (evt.id == Event.ACTION_EVENT) {
              // This needs the frame's login to have been set through setLogin before the first
              // click.
              frame.login.show();
              hide();
              return true;
          } else if (evt.id == Event.WINDOW_DESTROY) {
              frame.login.show();
              hide();
              return true;
          }

      return super.handleEvent(evt);
   }
}
