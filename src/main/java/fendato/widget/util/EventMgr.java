package fendato.widget.util;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * EventMgr keeps the action and item listeners of a widget and delivers
 * the events the widget posts to them.
 */
public class EventMgr {
   /**
    * Add an action listener.
    */
   public void addActionListener(ActionListener l) {
      // The multicaster returns the other argument when one is null, so one listener is held
      // directly, and adding null changes nothing.
      actionListener = AWTEventMulticaster.add(actionListener, l);
   }

   /**
    * Remove an action listener.
    */
   public void removeActionListener(ActionListener l) {
      // Removing the last listener leaves null, which postEvent checks for.
      actionListener = AWTEventMulticaster.remove(actionListener, l);
   }

   /**
    * Add an item listener.
    */
   public void addItemListener(ItemListener l) {
      itemListener = AWTEventMulticaster.add(itemListener, l);
   }

   /**
    * Remove an item listener.
    */
   public void removeItemListener(ItemListener l) {
      itemListener = AWTEventMulticaster.remove(itemListener, l);
   }

   /**
    * Deliver an event to the listeners of its kind, in the calling thread,
    * before this method returns. Events of other kinds are ignored.
    */
   public void postEvent(AWTEvent evt) {
      if(evt instanceof ActionEvent) {
         if(actionListener != null) {
            actionListener.actionPerformed((ActionEvent) evt);
         }
      }
      else if(evt instanceof ItemEvent) {
         if(itemListener != null) {
            itemListener.itemStateChanged((ItemEvent) evt);
         }
      }
   }

   private ActionListener actionListener = null;
   private ItemListener itemListener = null;
}
