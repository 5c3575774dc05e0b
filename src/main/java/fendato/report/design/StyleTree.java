/*
 * A Swing tree of style names loaded from an input stream through StyleTreeModel. Leaf nodes are
 * styles and inner nodes only group them. The selection methods read or set the tree's selection
 * paths, and they treat leaves as the only selectable styles.
 */
package fendato.report.design;

import fendato.report.internal.StyleTreeModel;
import fendato.report.style.TableStyle;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A JTree created from a StyleTreeModel, for choosing one or more styles.
 */
public class StyleTree extends JTree {
    /**
     * This holds the root node shared by populate, setSelectedStyle and selectAll.
     */
    StyleTreeModel model;

    /**
     * Creates a new instance of StyleTree.
     */
    public StyleTree(InputStream input) throws IOException {
        super();
        model = new StyleTreeModel(input);
        setCellRenderer(ReportTreeModel.createRenderer());
        // The model is built here, so the tree shows styles as soon as it is constructed.
        populate();
    }
    
    /**
     * Gets the selected style.
     */
    public String getSelectedStyle() {
        TreePath[] paths = this.getSelectionPaths();
        
        // getSelectionPaths returns null, not an empty array, when nothing is selected.
        if (paths == null) {
            return null;
        }
        
        // The first selected leaf in path order wins, and selected group nodes are ignored. For
        // example, selecting a group and then two styles returns the first style.
        for (int i = 0; i < paths.length; i++) {
            TreeNode node = 
                (TreeNode) paths[i].getLastPathComponent();
            
            if (node.isLeaf()) {
                return node.toString(); 
            }
        }
        
        return null;
    }
    
    /**
     * Gets the selected styles.
     */
    public String[] getSelectedStyles() {
        TreePath[] paths = this.getSelectionPaths();
        
        if (paths == null) {
            // An empty selection gives an empty array, never null.
            return new String[0];
        }
        
        Vector vector = new Vector();
        
        for (int i = 0; i < paths.length; i++) {
            TreeNode node = 
                (TreeNode) paths[i].getLastPathComponent();
            
            if (node.isLeaf()) {
                vector.addElement(node.toString());
            }
        }
        
        String[] styles = new String[vector.size()];
        vector.copyInto(styles);
        return styles; 
    }
    
    /**
     * Set the selected style.
     */
    public void setSelectedStyle(TableStyle style) {
        this.clearSelection();
        
        // The tree is searched breadth-first, and only the first node whose text equals the style
        // name is selected. This can match a group node with the same name, not only a leaf.
        for (Enumeration elements = model.getRoot().breadthFirstEnumeration();
        elements.hasMoreElements(); ) {
            
            DefaultMutableTreeNode node = 
                (DefaultMutableTreeNode) elements.nextElement();
            
            if (node.toString().equals(style.getName())) {
                this.addSelectionPath(new TreePath(node.getPath()));
                break;
            }
        }
    }
    
    /**
     * Populate the tree from the data.
     */
    public void populate() {
        model.populate();
        // With asksAllowsChildren set to false, a node counts as a leaf only when it has no
        // children, which is what the leaf checks rely on.
        this.setModel(new DefaultTreeModel(model.getRoot(), false));
    }
    
    /**
     * Selects all styles.
     */
    public void selectAll() {
        clearSelection();
        
        // Every style leaf is added to the selection; group nodes stay unselected.
        for (Enumeration nodes = model.getRoot().breadthFirstEnumeration();
            nodes.hasMoreElements(); ) {
            
            DefaultMutableTreeNode node = 
                (DefaultMutableTreeNode) nodes.nextElement();
            
            // leaves are styles
            if (node.isLeaf()) {
                addSelectionPath(new TreePath(node.getPath()));
            }
        }
    }
}
