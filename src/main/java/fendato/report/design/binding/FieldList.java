/*
 * A JList subclass that takes lists of tree nodes dropped onto it and passes them to subclasses
 * through addNodes. When built from a ListModel or an array, it can also start a drag whose
 * payload is its own hash code as text. All four constructors register the list as the listener of
 * a DropTarget allowing link actions; only the ListModel and array constructors also call
 * enableDrop. The drag-source callbacks at the end do nothing.
 */
package fendato.report.design.binding;

import fendato.report.ReportLog;
import fendato.widget.STreeTransferable;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * A list that accepts tree node drops and can act as a drag source.
 */
public abstract class FieldList extends JList implements DropTargetListener,
						DragGestureListener, DragSourceListener
{
   public FieldList(ListModel dataModel) {
      super(dataModel);

      // The DropTarget attaches itself to this list, so it is not kept in a field; link is the
      // only action it advertises.
      new DropTarget(this, DnDConstants.ACTION_LINK, this);
      // Makes this list a drag source as well as a drop target, so its items can be dragged out.
      enableDrop();
   }

   public FieldList(final Object[] listData) {
      super(listData);

      new DropTarget(this, DnDConstants.ACTION_LINK, this);
      enableDrop();
   }

   /**
    * Creates a new DragSource and registers this list as its gesture listener with copy as the
    * allowed action, so dragGestureRecognized is called when the user starts dragging in the list.
    */
   private void enableDrop() {
      DragSource dragSource = new DragSource();

      dragSource.createDefaultDragGestureRecognizer(
         this, DnDConstants.ACTION_COPY, this);
   }

   /**
    * Unlike the ListModel and array constructors, this one and the no-argument one only register
    * the drop target and never call enableDrop, so such lists cannot start a drag.
    */
   public FieldList(Vector listData) {
      super(listData);

      new DropTarget(this, DnDConstants.ACTION_LINK, this);
   }

   public FieldList() {
      super();

      new DropTarget(this, DnDConstants.ACTION_LINK, this);
   }

   /**
    * Receives the List read from a drop in the tree node flavor; a drop in any other flavor never
    * reaches it.
    */
   abstract public void addNodes(List nodeList);

   /**
    * Start a drag action.
    */
   public void dragEnter(DropTargetDragEvent event) {
      // Every drag entering the list is accepted as a move, whatever its data flavor; the flavor
      // is only checked in drop.
      event.acceptDrag(DnDConstants.ACTION_MOVE);
   }

   /**
    * Continue to drag.
    */
   public void dragOver(DropTargetDragEvent event) {
   }

   /**
    * Action is changed.
    */
   public void dropActionChanged(DropTargetDragEvent event) {
   }

   /**
    * Finish a drag action.
    */
   public void dragExit(DropTargetEvent event) {
   }

   /**
    * Complete the drop operation.
    */
   public void drop(DropTargetDropEvent event) {
      // A transferable without the node flavor skips the if block, so nothing is added and no
      // exception is raised.
      try {
	 Transferable transferable = event.getTransferable();

	 // only tree node drops are handled
	 if(transferable.isDataFlavorSupported(STreeTransferable.nodeFlavor)) { 
	    // Get the data associated with the data flavor
	    List nodeList = (List) transferable.
	       getTransferData(STreeTransferable.nodeFlavor);

	    // Subclasses get the list exactly as the transferable returned it, cast to List.
	    addNodes(nodeList);
	 }
      }
      catch(Exception ex) {
	 // Any failure, whether reading the data, the cast, or an exception from addNodes, is logged
	 // and then rejects the drop.
	 ReportLog.print(ex, 4);
	 event.rejectDrop();
      }
   }

   /**
    * Start dragging operation.
    */
   public void dragGestureRecognized(DragGestureEvent evt) {
      // The payload is this list's hash code in decimal, so the receiver can match the drag to
      // this instance; a hash code of 31 gives the text "31".
      StringSelection ss = new StringSelection(Integer.toString(hashCode()));
      // Starts the drag with the default copy cursor, passing this list as the DragSourceListener
      // for the callbacks below.
      evt.startDrag(DragSource.DefaultCopyDrop, ss, this);
   }

   /**
    * Dragdrop operation is completed.
    */
   public void dragDropEnd(DragSourceDropEvent event) {
   }

   /**
    * DragSourceDrag enter.
    */
   public void dragEnter(DragSourceDragEvent event) {
   }

   /**
    * DragSourcedrag exit.
    */
   public void dragExit(DragSourceEvent event) {
   }

   /**
    * DragSourceDrag over.
    */
   public void dragOver(DragSourceDragEvent event) {
   }

   /**
    * DragSourceAction is changed.
    */
   public void dropActionChanged(DragSourceDragEvent event) {
   }
}
