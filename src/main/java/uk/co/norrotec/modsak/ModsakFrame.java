/*
 * Builds the main Modsak window: the constructor assembles the menu bar, toolbar and register
 * table from actions and data owned by the Modsak passed in, then sizes and centers itself. Trace
 * state is shared between a menu check box and a toolbar toggle, and a listener on the Modsak
 * trace data keeps each of them in step. The register view is created here and handed back to
 * Modsak, so it is only set once this constructor has run. Static accessors let the small action
 * and listener classes reach the Modsak and the Register item.
 */
package uk.co.norrotec.modsak;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import uk.co.norrotec.data.ArrayData;
import uk.co.norrotec.gui.DataTable;
import uk.co.norrotec.gui.GroupItem;
import uk.co.norrotec.gui.MenuAction;

final class ModsakFrame extends JFrame {
    ModsakFrame(final Modsak modsak) {
        this.modsak = modsak;

        setTitle("Modsak - Modbus Diagnostic Tool - Example Software");
        // Load the icon through the class loader
        URL iconURL = Modsak.class.getClassLoader().getResource("image/icon.png");
        ImageIcon icon = new ImageIcon(iconURL);
        setIconImage(icon.getImage());

        Container contentPane = getContentPane();

        JMenuBar menuBar = new JMenuBar();
        this.setJMenuBar(menuBar);

        JMenu menu = new JMenu("File");
        menu.setMnemonic('F');
        menu.add(Modsak.getLoadAction(modsak));
        menu.add(Modsak.getSaveAction(modsak));
        menu.add(Modsak.getSaveTraceAction(modsak));
        // The run check box is stored in Modsak and driven by the run action, with Ctrl+R as its
        // shortcut.
        Modsak.setRunCheckBox(modsak, new JCheckBoxMenuItem(
                Modsak.getRunAction(modsak)));
        Modsak.getRunCheckBox(modsak).setMnemonic('R');
        Modsak.getRunCheckBox(modsak).setAccelerator(
                KeyStroke.getKeyStroke('R', InputEvent.CTRL_MASK));
        menu.add(Modsak.getRunCheckBox(modsak));
        menu.add(Modsak.getExitAction(modsak));
        menuBar.add(menu);

        menu = new JMenu("Edit");
        menu.setMnemonic('E');
        menu.add(Modsak.getAddRegisterAction(modsak));
        menu.add(Modsak.getDeleteRegistersAction(modsak));
        menu.add(Modsak.getDeleteAllAction(modsak));
        menuBar.add(menu);

        menu = new JMenu("View");
        menu.setMnemonic('V');
        JMenuItem item = new JMenuItem(Modsak.getTraceWindowAction(modsak));
        item.setMnemonic('T');
        menu.add(item);
        // Starts checked, and Shift+F1 toggles it through the tooltips action.
        JCheckBoxMenuItem toggleTooltips = new JCheckBoxMenuItem(
                Modsak.getTooltipsAction(modsak));
        toggleTooltips.setSelected(true);
        toggleTooltips.setMnemonic('L');
        toggleTooltips.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1,
                InputEvent.SHIFT_MASK));
        menu.add(toggleTooltips);

        menuBar.add(menu);

        menu = new JMenu("Settings");
        menu.setMnemonic('S');
        JCheckBoxMenuItem cb = new JCheckBoxMenuItem(
                Modsak.getTraceAction(modsak));
        // The listener copies the trace flag into this check box on each change, so toggling from
        // the toolbar also updates the menu item.
        Modsak.getTraceData(modsak).addListener(
                new CheckBoxStateListener(this, cb));
        cb.setMnemonic('T');
        cb.setAccelerator(KeyStroke.getKeyStroke('T', InputEvent.CTRL_MASK));
        menu.add(cb);
        menu.add(Modsak.getGeneralAction(modsak));
        menu.add(Modsak.getSlaveInterfaceAction(modsak));
        menu.add(Modsak.getMasterInterfaceAction(modsak));
        menu.add(Modsak.getMappingAction(modsak));
        menu.add(Modsak.getBitValuesAction(modsak));
        menu.add(Modsak.getPollingSettingsAction(modsak));
        menuBar.add(menu);

        // Setup the command menu
        menu = new JMenu("Command");
        menu.setMnemonic('C');
        // Plain labels head the high-level and low-level groups; they are not menu items and
        // cannot be chosen.
        menu.add(new JLabel("High-level Modbus Commands"));
        menu.add(Modsak.getReadAction(modsak));
        menu.add(Modsak.getWriteAction(modsak));
        item = new JMenuItem(Modsak.getPollAction(modsak));
        item.setMnemonic('P');
        menu.add(item);
        menu.addSeparator();
        menu.add(new JLabel("Low-level Modbus Commands"));
        menu.add(Modsak.getReadCoilsAction(modsak));
        menu.add(Modsak.getReadDiscreteInputsAction(modsak));
        menu.add(Modsak.getReadHoldingRegistersAction(modsak));
        menu.add(Modsak.getReadInputRegistersAction(modsak));
        menu.add(Modsak.getWriteSingleCoilAction(modsak));
        menu.add(Modsak.getWriteSingleRegisterAction(modsak));
        menu.add(Modsak.getReadExceptionStatusAction(modsak));
        menu.add(Modsak.getDiagnosticsAction(modsak));
        menu.add(Modsak.getCommEventCounterAction(modsak));
        menu.add(Modsak.getWriteMultipleCoilsAction(modsak));
        menu.add(Modsak.getWriteMultipleRegistersAction(modsak));
        menu.add(Modsak.getReportSlaveIdAction(modsak));
        menu.add(Modsak.getMaskWriteRegisterAction(modsak));
        menu.add(Modsak.getReadWriteRegistersAction(modsak));
        menuBar.add(menu);

        menu = new JMenu("Help");
        menu.setMnemonic('H');

        MenuAction helpAction = new ModsakHelpLinkAction(this,
                "Manual", null);
        helpAction.setMnemonic('M');
        // F1 with no modifier opens the manual, while Shift+F1 belongs to the tooltips item.
        helpAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        menu.add(helpAction);
        HowtoLinkAction howtoAction = new HowtoLinkAction(this, "HOWTOs", null);
        howtoAction.setMnemonic('H');
        menu.add(howtoAction);
        FaqLinkAction faqAction = new FaqLinkAction(this, "Troubleshooting", null);
        faqAction.setMnemonic('T');
        menu.add(faqAction);
        // Kept in a field so RegisterAction can disable this item through getRegisterItem after a
        // load.
        registerItem = new RegisterAction(this, "Register...", null);
        // Disabled from the start when Modsak is already in expert mode or this instance is
        // read-only.
        if (Modsak.isExpertMode() || modsak.isReadOnly())
            registerItem.setEnabled(false);
        registerItem.setMnemonic('R');
        menu.add(registerItem);
        MenuAction aboutAction = new AboutAction(this,
                "About", null);
        aboutAction.setMnemonic('A');
        menu.add(aboutAction);
        menuBar.add(menu);

        // Create the toolbar

        JToolBar toolBar = new JToolBar();
        // Toolbar buttons are made non-focusable, so clicking them leaves keyboard focus where it
        // was, such as in the register table.
        Modsak.getRunButton(modsak).setFocusable(false);
        toolBar.add(Modsak.getRunButton(modsak));
        JToggleButton toggleTrace =
                new JToggleButton(Modsak.getTraceAction(modsak));
        toggleTrace.setFocusable(false);
        // Uses the same trace data listener pattern as the menu check box, so both controls show
        // one state.
        Modsak.getTraceData(modsak).addListener(
                new ToggleButtonStateListener(this, toggleTrace));
        toolBar.add(toggleTrace);
        toolBar.addSeparator();
        JButton button = new JButton(Modsak.getPollAction(modsak));
        button.setFocusable(false);
        toolBar.add(button);
        contentPane.add(toolBar, BorderLayout.NORTH);

        // Create the register list
        Modsak.setRegisterView(modsak, new DataTable(
                (GroupItem) Modsak.getRegisterModel(modsak).getSettingsGroup(),
                (ArrayData) Modsak.getRegisterModel(modsak).getSettings()));
        contentPane.add(new JScrollPane(Modsak.getRegisterView(modsak)),
                BorderLayout.CENTER);

        // Closing the window calls Modsak shutdown with status 0.
        addWindowListener(new ExitWindowListener(this));

        setSize(550, 400);
        // Centers the frame. For example, on a 1920 by 1080 screen the 550 by 400 frame lands at
        // (685, 340).
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((screenSize.width - getWidth()) / 2,
                (screenSize.height - getHeight()) / 2);
    } // end constructor

    /**
     * Used by the actions and listeners in this package, which hold only the frame, to reach its
     * Modsak.
     */
    static Modsak getModsak(ModsakFrame frame) {
        return frame.modsak;
    } // end getModsak()

    /**
     * Returns the Register menu action built in the constructor; RegisterAction uses it to disable
     * itself.
     */
    static MenuAction getRegisterItem(ModsakFrame frame) {
        return frame.registerItem;
    } // end getRegisterItem()

    private final Modsak modsak;
    private MenuAction registerItem;
} // end class ModsakFrame
