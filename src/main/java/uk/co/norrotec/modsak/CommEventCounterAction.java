/*
 * Opens the comm event counter command window: every click gathers the GUI factory, controller and
 * help broker from the owning Modsak and passes them to a frame built for that click.
 */
package uk.co.norrotec.modsak;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.norrotec.gui.HelpLink;
import uk.co.norrotec.modbusgui.CommEventCounterFrame;

/**
 * Each click builds a new CommEventCounterFrame and shows it as a dialog.
 */
final class CommEventCounterAction extends AbstractAction {
    private final Modsak modsak;

    CommEventCounterAction(Modsak modsak, String title) {
        super(title);
        this.modsak = modsak;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The HelpLink ties this frame's help button to the basic commands topic, in the same help
        // broker the rest of the application uses.
        CommEventCounterFrame frame =
            new CommEventCounterFrame(modsak,
                                       Modsak.getGuiFactory(modsak),
                                       Modsak.getController(modsak),
                                       new HelpLink(Modsak.getHelpBroker(modsak),
                                                           "commands#commands_basic"));
        frame.showDialog();
    }

}
