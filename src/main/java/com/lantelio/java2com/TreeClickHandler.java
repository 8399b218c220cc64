/*
 * Toggles the selected state of a checkable CheckNode when its row in the tree of a
 * ClassTreeViewPanel is clicked, then tells the tree model that the node changed so that it is
 * redrawn. Clicks outside any row are ignored.
 */
package com.lantelio.java2com;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

class TreeClickHandler extends MouseAdapter {
    private final ClassTreeViewPanel treeView;

    TreeClickHandler(ClassTreeViewPanel treeView) {
        this.treeView = treeView;
    }

    public void mouseClicked(MouseEvent ev) {
        TreePath path;
        CheckNode node;

        // getRowForLocation returns -1 when the point is not on a row, and getPathForRow(-1)
        // returns null, so the path check below filters such clicks.
        int row = ClassTreeViewPanel.getTree(treeView).getRowForLocation(ev.getX(), ev.getY());

        path = ClassTreeViewPanel.getTree(treeView).getPathForRow(row);

        if (path != null) {

            node = (CheckNode) path.getLastPathComponent();

            if (node.checkable) {

                node.setSelected(!node.isSelected());

                ((DefaultTreeModel) ClassTreeViewPanel.getTree(treeView).getModel()).nodeChanged(node);
            }

            // A click on row 0, the top row, also revalidates and repaints the whole tree, even
            // when that node is not checkable.
            if (row == 0) {

                ClassTreeViewPanel.getTree(treeView).revalidate();
                ClassTreeViewPanel.getTree(treeView).repaint();
            }
        }
    }
}
