/*
 * Disposes the given ClassSelectionDialog when its window is closed, ending the modal display
 * without changing the mappings.
 */
package com.lantelio.java2com;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener extends WindowAdapter {
    private final ClassSelectionDialog dialog;

    DialogCloseListener(ClassSelectionDialog dialog) {
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent e) {

        dialog.dispose();
    }
}
