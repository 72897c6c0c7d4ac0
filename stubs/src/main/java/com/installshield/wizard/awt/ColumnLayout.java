/*
 * Stacks the parent's components in order, each at its preferred height, so the preferred size is
 * the widest child by the summed heights plus insets; the minimum size equals the preferred size,
 * and a child that is not FILL is narrowed to the inner width when it is wider.
 */
package com.installshield.wizard.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the wizard host (com.installshield): lays components out top to bottom, one a row at
 * its preferred height, left-aligned unless its ColumnConstraints fill the width or align it right.
 */
public class ColumnLayout implements LayoutManager2 {
    private final Map<Component, ColumnConstraints> constraints = new HashMap<>();

    public void addLayoutComponent(Component comp, Object constraint) {
        if (constraint instanceof ColumnConstraints) {
            constraints.put(comp, (ColumnConstraints) constraint);
        }
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    public Dimension preferredLayoutSize(Container parent) {
        Insets in = parent.getInsets();
        Dimension size = new Dimension(0, 0);
        for (Component comp : parent.getComponents()) {
            Dimension d = comp.getPreferredSize();
            size.width = Math.max(size.width, d.width);
            size.height += d.height;
        }
        size.width += in.left + in.right;
        size.height += in.top + in.bottom;
        return size;
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container parent) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int width = parent.getWidth() - in.left - in.right;
        int y = in.top;
        for (Component comp : parent.getComponents()) {
            Dimension d = comp.getPreferredSize();
            ColumnConstraints c = constraints.get(comp);
            int alignment = c == null ? ColumnConstraints.LEFT : c.alignment;
            int w = alignment == ColumnConstraints.FILL ? width : Math.min(d.width, width);
            int x = alignment == ColumnConstraints.RIGHT ? in.left + width - w : in.left;
            comp.setBounds(x, y, w, d.height);
            y += d.height;
        }
    }

    public float getLayoutAlignmentX(Container target) {
        return 0f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0f;
    }

    public void invalidateLayout(Container target) {
    }
}
