package fendato.uql;

/**
 * A sequence node holds a list of nodes of the same kind as its children,
 * such as the elements of an array or the nodes matched by a path. The
 * children usually have the name of the sequence.
 */
public class XSequenceNode extends XNode {
   /**
    * Create an unnamed sequence.
    */
   public XSequenceNode() {
      // The sequence has no name; children are added as for any node.
      super();
   }

   /**
    * Create a sequence.
    * @param name sequence name.
    */
   public XSequenceNode(String name) {
      super(name);
   }
}
