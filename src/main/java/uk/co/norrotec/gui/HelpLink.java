package uk.co.norrotec.gui;

import java.awt.Component;

/**
 * A help topic ("page" or "page#anchor") in a help viewer.
 */
public final class HelpLink {
    private final HelpViewer viewer;
    private final String topic;

    public HelpLink(HelpViewer viewer, String topic) {
        this.viewer = viewer;
        this.topic = topic;
    }

    public final void showHelp(Component parent) {
        viewer.showTopic(parent, topic);
    }
}
