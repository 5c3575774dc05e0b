package fendato.report.design.binding;

import fendato.report.ReportLog;
import fendato.widget.STree;

import java.awt.AWTEventMulticaster;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A tree that accepts string drops and notifies drop listeners.
 */
public class DropTree extends STree
   implements DropTargetListener
{
   ActionListener dropListener;
   public DropTree() {
      // The DropTarget registers itself with this tree, so the instance need not be kept. The
      // target advertises copy and move as its allowed actions.
      new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
   }

   /**
    * Start a drag action.
    */
   public void dragEnter(DropTargetDragEvent event) {
      // Every drag is accepted on entry, whatever its flavor; unsupported data is rejected later,
      // in drop().
      event.acceptDrag(DnDConstants.ACTION_MOVE);
   }

   /**
    * Finish a drag action.
    */
   public void dragExit(DropTargetEvent event) {
   }

   /**
    * Continue to drag.
    */
   public void dragOver(DropTargetDragEvent event) {
   }

   /**
    * Complete the drop operation.
    */
   public void drop(DropTargetDropEvent event) {
      Transferable transferable = event.getTransferable();

      // Only string data is handled. Any other flavor is rejected, so listeners never see a drop
      // they cannot read.
      if(transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
	 try {
	    event.acceptDrop(event.getDropAction());
	    String tag = (String) transferable.
	       getTransferData(DataFlavor.stringFlavor);

            // The drop is accepted before reading and completed here. Listeners receive the
            // dropped string as the action command.
            fireNodeDropped(tag);
            event.dropComplete(true);
	 }
	 catch(Exception ex) {
	    ReportLog.print(ex, 4);
	    // A failure while reading the data completes the drop as failed. It does not leave the
	    // drop half completed.
	    event.dropComplete(false);
	 }
      }
      else {
	 event.rejectDrop();
      }
   }

   public void dropActionChanged(DropTargetDragEvent event) {
   }
   /**
    * Add a drop listener to this tree.
    */
   public void addDropListener(ActionListener listener) {
      // AWTEventMulticaster chains the listeners. The field stays null until the first listener is
      // added.
      dropListener = AWTEventMulticaster.add(dropListener, listener);
   }

   /**
    * Remove a drop listener from this tree.
    */
   public void removeDropListener(ActionListener listener) {
      dropListener = AWTEventMulticaster.remove(dropListener, listener);
   }

   /**
    * Notify listeners a node is dropped.
    * @param tag a String object describing the dropped node.
    */
   private void fireNodeDropped(String tag) {
      // With no listener registered, a successful drop is silently discarded.
      if(dropListener != null) {
	 dropListener.actionPerformed(new ActionEvent(this,
		   ActionEvent.ACTION_PERFORMED, tag));
      }
   }
}
