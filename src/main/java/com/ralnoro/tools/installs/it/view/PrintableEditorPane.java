/*
 * Prints the pane's laid-out content. Each page call scales the pane down to the page width (never
 * up), shifts the requested page's slice into the printable area, clips to that slice and paints
 * the whole pane.
 */
package com.ralnoro.tools.installs.it.view;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JEditorPane;

/**
 * An editor pane that prints its content: scaled to the width of the page and cut into pages.
 */
public class PrintableEditorPane extends JEditorPane implements Printable
{
    private static final long serialVersionUID = 1L;

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
    {
        double scale = Math.min(1.0, pageFormat.getImageableWidth() / getWidth());
        // Page height in pane units. Page width 468 over pane width 936 gives scale 0.5, so 648
        // becomes 1296.
        double pageHeight = pageFormat.getImageableHeight() / scale;
        // Page n starts at n times pageHeight, so any start past the pane's height ends printing.
        if (pageIndex * pageHeight >= getHeight()) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g = (Graphics2D) graphics;
        g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        g.scale(scale, scale);
        g.translate(0, -pageIndex * pageHeight);
        // The clip is in pane coordinates, because it is set after the scale and shift.
        g.setClip(0, (int) (pageIndex * pageHeight), getWidth(), (int) Math.ceil(pageHeight));
        printAll(g);
        return PAGE_EXISTS;
    }
}
