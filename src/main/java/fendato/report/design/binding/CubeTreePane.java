package fendato.report.design.binding;

import fendato.uql.XCube;
import fendato.uql.XCubeMember;
import fendato.uql.XDimension;
import fendato.uql.XDomain;
import fendato.uql.XNode;
import fendato.uql.util.gui.XNodeTree;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * CubeTreePane is the cube explorer of the analysis dialog: a tree of the
 * cubes of the dialog's domain. The root is named after the data source;
 * each cube has a dimension folder and a measure folder. A dimension holds
 * its hierarchy, the levels from the top down; the dimensions and measures
 * are dragged from here to the dimension pane.
 * <p>
 * The dimension and measure nodes carry the attributes CUBE_NAME (the cube
 * name) and NODE_TYPE ("DIMENSION" or "MEASURE"; a level is "LEVEL").
 */
public class CubeTreePane extends JPanel {
   /**
    * The name of the folder of the dimensions of a cube.
    */
   public static final String DIMENSION_ROOT = Catalog.getString("Dimensions");
   /**
    * The name of the folder of the measures of a cube.
    */
   public static final String MEASURE_ROOT = Catalog.getString("Measures");

   /**
    * Create the cube explorer of an analysis dialog.
    */
   public CubeTreePane(AnalysisDialog dialog) {
      this.dialog = dialog;
      setLayout(new BorderLayout(2, 2));
      add(new JLabel(Catalog.getString("Cubes") + ":"), BorderLayout.NORTH);
      add(new JScrollPane(tree), BorderLayout.CENTER);
   }

   /**
    * Build the tree of the cubes of the dialog's domain.
    */
   public void populate() throws Exception {
      XDomain domain = dialog.getDomain();
      XNode root = new XNode(domain.getDatasource());

      for(Enumeration cubes = domain.getCubes(); cubes.hasMoreElements();) {
         XCube cube = (XCube) cubes.nextElement();
         XNode cnode = new XNode(cube.getName());
         XNode dims = new XNode(DIMENSION_ROOT);
         XNode measures = new XNode(MEASURE_ROOT);

         for(Enumeration e = cube.getDimensions(); e.hasMoreElements();) {
            XDimension dim = (XDimension) e.nextElement();
            XNode dnode = createNode(dim.getName(), cube, "DIMENSION");
            XNode hier = new XNode(dim.getName());

            for(int i = 0; i < dim.getLevelCount(); i++) {
               XCubeMember level = dim.getLevelAt(i);

               hier.addChild(createNode(level.getName(), cube, "LEVEL"));
            }

            dnode.addChild(hier);
            dims.addChild(dnode);
         }

         for(Enumeration e = cube.getMeasures(); e.hasMoreElements();) {
            XCubeMember measure = (XCubeMember) e.nextElement();

            measures.addChild(createNode(measure.getName(), cube, "MEASURE"));
         }

         cnode.addChild(dims);
         cnode.addChild(measures);
         root.addChild(cnode);
      }

      tree.setRoot(root);

      // show the dimensions and measures of the cubes
      for(int i = 0; i < tree.getRowCount(); i++) {
         if(tree.getPathForRow(i).getPathCount() <= 3) {
            tree.expandRow(i);
         }
      }
   }

   private static XNode createNode(String name, XCube cube, String type) {
      XNode node = new XNode(name);

      node.setAttribute("CUBE_NAME", cube.getName());
      node.setAttribute("NODE_TYPE", type);
      return node;
   }

   /**
    * Get the tree of the cubes.
    */
   public XNodeTree getCubeTree() {
      return tree;
   }

   /**
    * Release the tree when the dialog is closed.
    */
   public void cleanup() {
      tree.setRoot(null);
   }

   private AnalysisDialog dialog;
   private XNodeTree tree = new XNodeTree();
}
