package com.installshield.wizard.awt;

/**
 * Stand-in for the wizard host (com.installshield): how a component sits in its ColumnLayout row.
 */
public class ColumnConstraints {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int FILL = 2;

    final int alignment;

    public ColumnConstraints(int alignment) {
        this.alignment = alignment;
    }

    public static ColumnConstraints createHorizontalFill() {
        return new ColumnConstraints(FILL);
    }

    public static ColumnConstraints createRightAlign() {
        return new ColumnConstraints(RIGHT);
    }
}
