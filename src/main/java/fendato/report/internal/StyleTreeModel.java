package fendato.report.internal;

import fendato.util.Tool;

import java.io.IOException;
import java.io.InputStream;

import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * StyleTreeModel holds the table styles to choose from, in folders, as an
 * XML document lists them:
 * <pre>
 * &lt;styles&gt;
 *   &lt;folder name="Classic"&gt;&lt;style name="Classic1"/&gt;&lt;/folder&gt;
 *   &lt;style name="Plain"/&gt;
 * &lt;/styles&gt;
 * </pre>
 * The styles are the leaves of the tree, the folders its inner nodes.
 */
public class StyleTreeModel {
   /**
    * Read the list of styles.
    */
   public StyleTreeModel(InputStream input) throws IOException {
      try {
         // An IOException passes through as it is. Any other parse failure is turned into an
         // IOException, so callers handle a single type.
         doc = Tool.parseXML(input);
      }
      catch(IOException ex) {
         throw ex;
      }
      catch(Exception ex) {
         throw new IOException(ex.toString());
      }
   }

   /**
    * Get the root of the tree.
    */
   public DefaultMutableTreeNode getRoot() {
      return root;
   }

   /**
    * Build the tree from the list of styles.
    */
   public void populate() {
      // The tree is built from scratch, so calling populate again does not add duplicates.
      root = new DefaultMutableTreeNode("Styles");
      add(root, doc.getDocumentElement());
   }

   /**
    * Add the folders and styles of an element to a node.
    */
   private void add(DefaultMutableTreeNode node, Element elem) {
      NodeList list = elem.getChildNodes();

      for(int i = 0; i < list.getLength(); i++) {
         Node child = list.item(i);

         // Text, whitespace and comment nodes are skipped.
         if(!(child instanceof Element)) {
            continue;
         }

         Element tag = (Element) child;
         String name = Tool.getAttribute(tag, "name");

         // Tags other than folder and style are ignored, together with anything nested in them.
         if(tag.getTagName().equals("folder")) {
            DefaultMutableTreeNode folder = new DefaultMutableTreeNode(name);

            // Folders may nest to any depth.
            add(folder, tag);
            node.add(folder);
         }
         else if(tag.getTagName().equals("style")) {
            // A style is made a leaf, so it can hold no children.
            node.add(new DefaultMutableTreeNode(name, false));
         }
      }
   }

   private Document doc;
   /**
    * Until populate is called, the root is an empty Styles node.
    */
   private DefaultMutableTreeNode root = new DefaultMutableTreeNode("Styles");
}
