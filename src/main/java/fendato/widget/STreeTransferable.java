package fendato.widget;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.List;

/**
 * The data dragged from an STree: the list of the user data of the
 * selected nodes, in the flavor nodeFlavor.
 */
public class STreeTransferable implements Transferable {
   /**
    * The flavor of a list of node user data, passed within this JVM.
    */
   public static final DataFlavor nodeFlavor = new DataFlavor(
      DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.List",
      "Tree Nodes");

   /**
    * Create a transferable.
    * @param nodes the user data of the dragged nodes.
    */
   public STreeTransferable(List nodes) {
      // The list is kept as passed. getTransferData returns this same object.
      this.nodes = nodes;
   }

   public DataFlavor[] getTransferDataFlavors() {
      return new DataFlavor[] {nodeFlavor};
   }

   public boolean isDataFlavorSupported(DataFlavor flavor) {
      // With a JVM-local MIME type, only drop targets in this JVM can take the list.
      return nodeFlavor.equals(flavor);
   }

   public Object getTransferData(DataFlavor flavor)
      throws UnsupportedFlavorException
   {
      if(!isDataFlavorSupported(flavor)) {
         throw new UnsupportedFlavorException(flavor);
      }

      // The reference itself is returned, so a drop target sees the drag source's list.
      return nodes;
   }

   private List nodes;
}
