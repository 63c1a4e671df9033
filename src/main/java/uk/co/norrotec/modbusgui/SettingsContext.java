package uk.co.norrotec.modbusgui;

import javax.swing.JFrame;

import uk.co.norrotec.gui.HelpViewer;

/**
 * What the settings and windows need from the application. The main frame and the help viewer
 * are made after the settings, so they are asked for only when needed.
 */
public interface SettingsContext {

    boolean isReadOnly();

    String getTitle();

    String getName();

    JFrame getMainFrame();

    HelpViewer getHelpBroker();
}
