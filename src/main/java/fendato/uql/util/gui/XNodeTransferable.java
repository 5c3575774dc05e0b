package fendato.uql.util.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.LinkedList;

/**
 * The data dragged from an XNodeTree: the list of the dragged nodes
 * (XNode), in the flavor xnodeFlavor.
 */
public class XNodeTransferable implements Transferable {
   /**
    * The flavor of a LinkedList of XNodes, passed within this JVM.
    */
   public static final DataFlavor xnodeFlavor = new DataFlavor(
      DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.LinkedList",
      "XNodes");

   /**
    * Create a transferable.
    * @param nodes the dragged nodes.
    */
   public XNodeTransferable(LinkedList nodes) {
      this.nodes = nodes;
   }

   public DataFlavor[] getTransferDataFlavors() {
      return new DataFlavor[] {xnodeFlavor};
   }

   public boolean isDataFlavorSupported(DataFlavor flavor) {
      // Only this one flavor is accepted; any other makes getTransferData throw
      // UnsupportedFlavorException.
      return xnodeFlavor.equals(flavor);
   }

   public Object getTransferData(DataFlavor flavor)
      throws UnsupportedFlavorException
   {
      if(!isDataFlavorSupported(flavor)) {
         throw new UnsupportedFlavorException(flavor);
      }

      // The list the drag built is returned itself, so the drop target gets the same list object,
      // not a copy.
      return nodes;
   }

   private LinkedList nodes;
}
