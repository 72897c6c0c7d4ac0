package com.installshield.wizard.awt;

import java.awt.Label;

/**
 * Stand-in for the wizard host (com.installshield): a text label.
 */
public class FlowLabel extends Label {
}
