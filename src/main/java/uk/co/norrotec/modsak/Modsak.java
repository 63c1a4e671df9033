/*
 * Builds and runs the main window of a Modbus desktop tool. The constructor gets the settings and
 * register model from a GUI factory, then creates the Swing actions, file choosers and settings
 * dialogs, and finally creates a controller and stops it so the program starts idle. main builds
 * one instance, loads any configuration files named on the command line, shows the window and
 * starts the controller when "-auto" is given. Before each load, the current configuration is
 * saved to a temporary file, so a file whose registers fail the consistency check can be rejected
 * and the old state read back. Package-level static accessors that take the instance expose its
 * fields to the other classes of the package.
 */
package uk.co.norrotec.modsak;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import uk.co.norrotec.data.BooleanData;
import uk.co.norrotec.data.RecordData;
import uk.co.norrotec.modbus.Errors;
import uk.co.norrotec.modbus.ModbusMaster;
import uk.co.norrotec.modbusgui.Controller;
import uk.co.norrotec.modbusgui.GuiRegisters;
import uk.co.norrotec.modbusgui.SettingsContext;
import uk.co.norrotec.modbusgui.ModbusSettings;
import uk.co.norrotec.modbusgui.AddRegisterDialog;
import uk.co.norrotec.product.Features;
import uk.co.norrotec.util.ProductInfo;

/**
 * The Modsak application class.
 */
public class Modsak implements SettingsContext {

    /** True if Modsak is running in "expert mode". */
    private static boolean expertMode = false;

    /** True if Modsak is to automatically run. */
    private static boolean autoRun = false;

    /** If true, file loading and saving are disabled and the program does not exit. */
    private boolean readOnly;

    /**
     * The main window. It is assigned only after every action exists and is the parent of the
     * choosers, the settings dialogs and the message box; until then getMainFrame returns null.
     */
    private JFrame mainFrame;

    /**
     * Chooser for configuration files. It is null in read-only mode, so every use must sit behind
     * a readOnly check, as in the show dialog methods; main always builds a writable instance and
     * can use it directly.
     */
    private JFileChooser configChooser;
    /**
     * A separate chooser for trace files, so the configuration chooser keeps its own directory and
     * selection. It is also null in read-only mode.
     */
    private JFileChooser traceChooser;

    /**
     * Dialog that adds register definitions to the register model it was built with.
     */
    private AddRegisterDialog addRegisterDialog;
    /**
     * Four of these are built by SettingsDialog.create over a settings record and its node. The
     * 32/64-bit values and mapping dialogs come from their own settings objects. Only the first
     * four take part in settingsValid.
     */
    private uk.co.norrotec.gui.SettingsDialog generalDialog,
            masterSettingsDialog,
            bitValuesDialog,
            mappingDialog,
            slaveInterfaceDialog,
            masterInterfaceDialog;
    /**
     * Never built here; it stays null until setRegisterView assigns it.
     */
    private uk.co.norrotec.gui.DataTable registerView;

    /**
     * The run action drives the run toggle button and, once one is set, the run check box.
     */
    private Action exitAction,
            runAction;
    /**
     * Built from runAction, so its label, tooltip and enabled state come from that action.
     */
    private JToggleButton runButton;
    /**
     * Not created in this class; it is null until setRunCheckBox assigns it.
     */
    private JCheckBoxMenuItem runCheckBox;
    /**
     * The actions for tracing, files, settings dialogs and register editing, plus one action per
     * Modbus function whose code starts its label. All are created in the constructor and reached
     * through the static getters.
     */
    private Action traceAction,
            loadAction,
            saveAction,
            saveTraceAction,
            generalAction,
            pollingSettingsAction,
            bitValuesAction,
            mappingAction,
            slaveInterfaceAction,
            masterInterfaceAction,
            addRegisterAction,
            deleteRegistersAction,
            deleteAllAction,
            readAction,
            writeAction,
            pollAction,
            traceWindowAction,
            tooltipsAction,

            readCoilsAction,
            readDiscreteInputsAction,
            readHoldingRegistersAction,
            readInputRegistersAction,
            writeSingleCoilAction,
            writeSingleRegisterAction,
            readExceptionStatusAction,
            diagnosticsAction,
            commEventCounterAction,
            writeMultipleCoilsAction,
            writeMultipleRegistersAction,
            reportSlaveIdAction,
            maskWriteRegisterAction,
            readWriteRegistersAction;

    /**
     * The factory's register model. The add-register dialog edits it, and deleteAll clears it when
     * a loaded file is rejected.
     */
    private uk.co.norrotec.modbusgui.RegisterModel registerModel;
    /**
     * The factory's settings. They supply the general, master, interface, big-value and address
     * records behind the dialogs.
     */
    private ModbusSettings settingsSet;
    private uk.co.norrotec.modbusgui.GuiFactory guiFactory;
    /**
     * The trace flag from the general settings; TraceStateListener follows its changes.
     */
    private BooleanData traceData;
    /**
     * Collects trace output. It is handed to the controller and written to disk by saveTrace.
     */
    private uk.co.norrotec.modbusgui.TraceBuffer traceBuffer;

    /**
     * Help viewer shared by every dialog through HelpLink anchors.
     */
    private uk.co.norrotec.gui.HelpViewer helpBroker;

    /**
     * Created last in the constructor. startRunning starts it, and stopRunning and shutdown stop
     * it.
     */
    private Controller controller;

    /**
     * Create objects and main window.
     * 
     * @param readOnly
     *            if true, file loading and saving are disabled and the
     *            program does not exit.
     */
    Modsak(boolean readOnly) {
        ControlStateListener controlStateListener;
        uk.co.norrotec.modbusgui.MessageBox messageBox;

        // Set before this is passed to any other object, so the factory, trace buffer, frame and
        // dialogs built below read the right value through isReadOnly.
        this.readOnly = readOnly;

        /* Check Java version. */
        ModbusMaster.checkJavaVersion("1.4");

        // The factory receives this as its SettingsContext. The settings and register model come
        // from it, so they can only be fetched after this call.
        guiFactory = new uk.co.norrotec.modbusgui.GuiFactory(this);
        settingsSet = guiFactory.getSettings();
        registerModel = guiFactory.getRegisterModel();

        traceData = settingsSet.getGeneral().getTrace();

        helpBroker = new uk.co.norrotec.gui.HelpViewer("Modsak Help",
                Modsak.class);

        // Like the factory, the buffer receives this while mainFrame is still null.
        traceBuffer = new uk.co.norrotec.modbusgui.TraceBuffer(this);

        traceData.addListener(new TraceStateListener(this));
        // The trace starts in the state the flag holds; the listener only hears later changes.
        new TraceStateListener(this).dataChanged(null);

        exitAction = new ExitAction(this, "Exit");
        exitAction.putValue(Action.SHORT_DESCRIPTION,
                "Exit from program");
        // Mnemonic X and accelerator Ctrl+Q. new Integer, Integer.valueOf and the (int) casts used
        // below all store an Integer key code.
        exitAction.putValue(Action.MNEMONIC_KEY, new Integer('X'));
        exitAction.putValue(Action.ACCELERATOR_KEY, KeyStroke
                .getKeyStroke('Q', InputEvent.CTRL_MASK));

        runAction = new ToggleRunAction(this, "Run");
        runAction.putValue(Action.SHORT_DESCRIPTION,
                "Handle Modbus requests");
        // The button shares runAction, so enabling or renaming the action updates the button too.
        runButton = new JToggleButton(runAction);

        traceAction = new ToggleTraceAction(this, "Trace");
        traceAction.putValue(Action.SHORT_DESCRIPTION, "Enable tracing");

        loadAction = new LoadAction(this, "Load Configuration...");
        loadAction.putValue(Action.SHORT_DESCRIPTION,
                "Load configuration from file");
        loadAction.putValue(Action.MNEMONIC_KEY, Integer.valueOf('L'));
        loadAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
                'L', InputEvent.CTRL_MASK));
        // Loading is turned off in read-only mode, or when the named SAX class cannot be found
        // because the XML support it stands for is absent. readConfig also guards against the same
        // gap by catching NoClassDefFoundError.
        if (readOnly || !uk.co.norrotec.util.ClassCheck
                .isAvailable("org.xml.sax.SAXException"))
            loadAction.setEnabled(false);

        saveAction = new SaveAction(this, "Save Configuration...");
        saveAction.putValue(Action.SHORT_DESCRIPTION,
                "Save configuration to file");
        saveAction.putValue(Action.MNEMONIC_KEY, (int) 'S');
        saveAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
                'S',
                InputEvent.CTRL_MASK));
        // Saving uses the same two conditions as loading, since writeConfig goes through the same
        // XML layer.
        if (readOnly || !uk.co.norrotec.util.ClassCheck
                .isAvailable("org.xml.sax.SAXException"))
            saveAction.setEnabled(false);

        saveTraceAction = new SaveTraceAction(this, "Save Trace...");
        saveTraceAction.putValue(Action.SHORT_DESCRIPTION,
                "Save trace to file");
        saveTraceAction.putValue(Action.MNEMONIC_KEY, (int) 'T');
        // Saving a trace only depends on read-only mode. It writes text through the trace buffer
        // and needs no XML check.
        if (readOnly)
            saveTraceAction.setEnabled(false);

        slaveInterfaceAction = new SlaveInterfaceAction(this,
                "Interface to Slave");
        slaveInterfaceAction.putValue(Action.SHORT_DESCRIPTION,
                "Set up socket or serial interface to slave");
        slaveInterfaceAction.putValue(Action.MNEMONIC_KEY,
                (int) 'S');

        masterInterfaceAction = new MasterInterfaceAction(this,
                "Interface to Master");
        masterInterfaceAction.putValue(Action.SHORT_DESCRIPTION,
                "Set up socket or serial interface to master");
        masterInterfaceAction.putValue(Action.MNEMONIC_KEY,
                (int) 'M');

        generalAction = new GeneralAction(this, "General");
        generalAction.putValue(Action.SHORT_DESCRIPTION,
                "Set mode, slave id, tracing");
        generalAction.putValue(Action.MNEMONIC_KEY, (int) 'G');

        pollingSettingsAction = new PollingSettingsAction(this, "Polling & Retries");
        pollingSettingsAction.putValue(Action.SHORT_DESCRIPTION,
                "Set polling delays, number of retries, etc.");
        pollingSettingsAction.putValue(Action.MNEMONIC_KEY, (int) 'P');

        bitValuesAction = new BitValuesAction(this, "32/64-bit Values");
        bitValuesAction
                .putValue(
                        Action.SHORT_DESCRIPTION,
                        "Settings for devices that use values bigger than 16-bits");
        bitValuesAction.putValue(Action.MNEMONIC_KEY, (int) 'V');

        mappingAction = new MappingAction(this, "Address Mapping");
        mappingAction.putValue(Action.SHORT_DESCRIPTION,
                "Set non-zero base address, set up Coils/Discrete Inputs");
        mappingAction.putValue(Action.MNEMONIC_KEY, (int) 'A');

        addRegisterAction = new AddRegisterAction(this,
                "Add a Register...");
        addRegisterAction.putValue(Action.SHORT_DESCRIPTION,
                "Add a register definition");
        addRegisterAction.putValue(Action.MNEMONIC_KEY, (int) 'R');

        deleteRegistersAction = new DeleteSelectedRegistersAction(this,
                "Delete Register(s)");
        deleteRegistersAction.putValue(Action.SHORT_DESCRIPTION,
                "Delete selected register definitions");
        deleteRegistersAction.putValue(Action.MNEMONIC_KEY, (int) 'D');

        deleteAllAction = new DeleteAllRegistersAction(this,
                "Delete All Registers");
        deleteAllAction.putValue(Action.SHORT_DESCRIPTION,
                "Delete all register definitions");
        deleteAllAction.putValue(Action.MNEMONIC_KEY, (int) 'A');

        // This action shares the label "Trace" with traceAction. That one toggles tracing; this
        // one displays the trace window.
        traceWindowAction = new TraceWindowAction(this,
                "Trace");
        traceWindowAction.putValue(Action.SHORT_DESCRIPTION,
                "Display trace window");

        tooltipsAction = new ToggleTooltipsAction(this,
                "Tool tips");
        tooltipsAction.putValue(Action.SHORT_DESCRIPTION,
                "Enable display of tooltips");

        pollAction = new StartScanAction(this, "Poll");
        pollAction.putValue(Action.SHORT_DESCRIPTION, "Poll all registers");
        // Poll starts disabled. This class never enables it, so only code that reaches it through
        // getPollAction can turn it on.
        pollAction.setEnabled(false);

        readAction = new ReadAction(this,
                "Read...");
        readAction.putValue(Action.SHORT_DESCRIPTION, "Send read command");
        readAction.putValue(Action.MNEMONIC_KEY, (int) 'R');

        writeAction = new WriteAction(this,
                "Write...");
        writeAction.putValue(Action.SHORT_DESCRIPTION, "Send write command");
        writeAction.putValue(Action.MNEMONIC_KEY, (int) 'W');

        // Each command label starts with its Modbus function code: 1 to 8, 11, 15, 16, 17, 22 and
        // 23.
        readCoilsAction = new ReadCoilsAction(this,
                "1 Read Coils...");
        readCoilsAction.putValue(Action.SHORT_DESCRIPTION,
                "Send 'Read Coils' command");

        readDiscreteInputsAction = new ReadDiscreteInputsAction(this,
                "2 Read Discrete Inputs...");
        readDiscreteInputsAction.putValue(Action.SHORT_DESCRIPTION,
                "Send 'Read Discrete Inputs' command");

        readHoldingRegistersAction = new ReadHoldingRegistersAction(this,
                "3 Read Holding Registers...");
        readHoldingRegistersAction.putValue(Action.SHORT_DESCRIPTION,
                "Send 'Read Holding Registers' command");

        readInputRegistersAction = new ReadInputRegistersAction(this,
                "4 Read Input Registers...");
        readInputRegistersAction.putValue(Action.SHORT_DESCRIPTION,
                "Send 'Read Input Registers' command");

        writeSingleCoilAction = new WriteSingleCoilAction(this,
                "5 Write Single Coil...");
        writeSingleCoilAction.putValue(Action.SHORT_DESCRIPTION,
                "Send 'Write Single Coil' command");

        writeSingleRegisterAction = new WriteSingleRegisterAction(this,
                "6 Write Single Holding Register...");
        writeSingleRegisterAction.putValue(Action.SHORT_DESCRIPTION,
                "Send 'Write Single Holding Register' command");

        readExceptionStatusAction = new ReadExceptionStatusAction(
                this, "7 Read Exception Status...");
        readExceptionStatusAction.putValue(Action.SHORT_DESCRIPTION,
                "Send 'Read Exception Status' command");

        diagnosticsAction = new DiagnosticsAction(this,
                "8 Diagnostics...");
        diagnosticsAction.putValue(Action.SHORT_DESCRIPTION,
                "Send 'Diagnostics' command");

        commEventCounterAction = new CommEventCounterAction(
                this, "11 Get Comm Event Counter...");
        commEventCounterAction.putValue(Action.SHORT_DESCRIPTION,
                "Send 'Get Comm Event Counter' command");

        writeMultipleCoilsAction = new WriteMultipleCoilsAction(
                this, "15 Write Multiple Coils...");
        writeMultipleCoilsAction.putValue(Action.SHORT_DESCRIPTION,
                "Send 'Write Multiple Coils' command");

        writeMultipleRegistersAction = new WriteMultipleRegistersAction(
                this, "16 Write Multiple Holding Registers...");
        writeMultipleRegistersAction.putValue(Action.SHORT_DESCRIPTION,
                "Send 'Write Multiple Holding Registers' command");

        reportSlaveIdAction = new ReportSlaveIdAction(this,
                "17 Report Slave ID...");
        reportSlaveIdAction.putValue(Action.SHORT_DESCRIPTION,
                "Send 'Report Slave ID' command");

        maskWriteRegisterAction = new MaskWriteRegisterAction(
                this, "22 Mask Write Holding Register...");
        maskWriteRegisterAction.putValue(Action.SHORT_DESCRIPTION,
                "Send 'Mask Write Holding Register' command");

        readWriteRegistersAction = new ReadWriteRegistersAction(
                this, "23 Read/Write Multiple Holding Registers...");
        readWriteRegistersAction.putValue(Action.SHORT_DESCRIPTION,
                "Send 'Read/Write Multiple Holding Registers' command");

        // The frame is built only after every action exists, since it receives this and can fetch
        // them through the getters. The dialogs below need it as their parent.
        mainFrame = new ModsakFrame(this);

        if (readOnly) {
            configChooser = null;
            traceChooser = null;
        } else {
            // Both choosers open in the working directory (user.dir) and accept files only.
            configChooser = new JFileChooser(System
                    .getProperty("user.dir"));
            configChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            traceChooser = new JFileChooser(System
                    .getProperty("user.dir"));
            traceChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        }

        addRegisterDialog = new AddRegisterDialog(this, helpBroker,
                registerModel);

        // Built over the general settings record and node. Its check is the first one
        // settingsValid runs.
        generalDialog = uk.co.norrotec.gui.SettingsDialog.create(mainFrame,
                (RecordData) settingsSet.getGeneral().getSettings(),
                settingsSet.getGeneral().getSettingsNode(),
                new uk.co.norrotec.gui.HelpLink(helpBroker, "settings#general_settings"));
        // Adds the "Modsak: " prefix to the title that create produced. The same is done for the
        // master and both interface dialogs.
        generalDialog.setTitle("Modsak: " + generalDialog.getTitle());

        masterSettingsDialog = uk.co.norrotec.gui.SettingsDialog.create(mainFrame,
                (RecordData) settingsSet.getMaster().getSettings(),
                settingsSet.getMaster()
                        .getSettingsNode(),
                new uk.co.norrotec.gui.HelpLink(helpBroker, "settings#master_settings"));
        masterSettingsDialog.setTitle("Modsak: "
                + masterSettingsDialog.getTitle());

        // The 32/64-bit values and mapping dialogs come from their settings objects and keep the
        // titles those objects give them.
        bitValuesDialog = settingsSet.getBigValues()
                .createDialog(mainFrame, helpBroker);
        mappingDialog = settingsSet.getAddress()
                .createDialog(mainFrame, helpBroker);

        // Both interface dialogs open the same help anchor.
        masterInterfaceDialog = uk.co.norrotec.gui.SettingsDialog.create(
                mainFrame,
                (RecordData) settingsSet.getMasterInterface().getSettings(),
                settingsSet.getMasterInterface()
                        .getSettingsNode(),
                new uk.co.norrotec.gui.HelpLink(helpBroker, "settings#interface_settings"));
        masterInterfaceDialog.setTitle("Modsak: "
                + masterInterfaceDialog.getTitle());

        slaveInterfaceDialog = uk.co.norrotec.gui.SettingsDialog.create(
                mainFrame,
                (RecordData) settingsSet.getSlaveInterface().getSettings(),
                settingsSet.getSlaveInterface()
                        .getSettingsNode(),
                new uk.co.norrotec.gui.HelpLink(helpBroker, "settings#interface_settings"));
        slaveInterfaceDialog.setTitle("Modsak: "
                + slaveInterfaceDialog.getTitle());

        messageBox = new uk.co.norrotec.modbusgui.MessageBox(mainFrame);
        controlStateListener = new ControlStateListener(this);
        // The controller receives the factory, the trace buffer, the message box for reporting,
        // and the listener that follows its state.
        controller = new Controller(guiFactory, false, traceBuffer,
                messageBox, controlStateListener);
        // Stopped at once so the application begins idle. Only startRunning, from the run action
        // or "-auto", starts it.
        controller.stop();
    }

    public final boolean isReadOnly() {
        return readOnly;
    }

    /**
     * The title comes from product information looked up for this class.
     */
    public final String getTitle() {
        return ProductInfo.getTitle(Modsak.class);
    }

    public final String getName() {
        return "Modsak";
    }

    public final JFrame getMainFrame() {
        return mainFrame;
    }

    public final uk.co.norrotec.gui.HelpViewer getHelpBroker() {
        return helpBroker;
    }

    /** Change visibility of main window. */
    final void setWindowVisible(boolean v) {
        // Only changes visibility; the frame and controller keep their state.
        mainFrame.setVisible(v);
    }

    final boolean isWindowVisible() {
        return mainFrame.isVisible();
    }

    /** Stop the controller. */
    final void stopRunning() {
        // Stops the controller without any checks, unlike startRunning.
        controller.stop();
    }

    /** Start the controller if all settings are OK. */
    final void startRunning() {
        // The order is: dialog checks, then register consistency, then start. Every failure path
        // leaves the controller stopped. Failed dialog checks return quietly, since the dialogs
        // report for themselves; an inconsistency shows its message in an error box.
        try {
            GuiRegisters registers = guiFactory.getRegisterModel()
                    .getRegisters();
            if (!settingsValid()) {
                controller.stop();
                return;
            }
            // Throws ValueException, whose message names the problem in the register set, before
            // the controller is started.
            registers.checkConsistency();
            controller.start();
        } catch (uk.co.norrotec.data.ValueException e) {
            JOptionPane.showMessageDialog(mainFrame, e.getMessage(),
                    "Inconsistent register settings",
                    JOptionPane.ERROR_MESSAGE);
            controller.stop();
        }
    }

    /**
     * Check whether all settings are OK and display dialog(s) if necessary.
     * 
     * @return true if all dialog settings have passed validation.
     */
    private boolean settingsValid() {
        // The && short-circuits, so the checks stop at the first dialog that fails, in this order.
        // The 32/64-bit values and address mapping dialogs are not part of this check.
        return generalDialog.check() && masterSettingsDialog.check()
                && slaveInterfaceDialog.check()
                && masterInterfaceDialog.check();
    }

    /** Shutdown and exit program. */
    final void shutdown(int exitCode) {
        // The controller is stopped first in both modes. Only a writable instance then ends the
        // VM, using the given exit code.
        controller.stop();

        /* The VM is only shut down when not read only. */
        if (!readOnly)
            System.exit(exitCode);
    }

    /**
     * Read configuration from an XML file.
     * 
     * @param configFile
     *            XML file to load from.
     * @return true if configuration has been loaded.
     */
    private boolean readConfig(File configFile) {
        // Kept outside the try so the finally block can close it even when parsing fails.
        FileReader r = null;
        Object o;

        try {
            r = new FileReader(configFile);
            // The file is parsed against the config of a newly built factory, not the live one. A
            // parse failure therefore leaves the live configuration as it was; only a parsed
            // result is copied into the live config and applied.
            o = uk.co.norrotec.xml.XmlConfig
                    .load("modsak", new uk.co.norrotec.modbusgui.GuiFactory(this).getConfig(),
                            r, configFile.getPath());
            ((uk.co.norrotec.data.ValueData) guiFactory.getConfig())
                    .setValue(o);
            // Pushes the newly set value out to the settings and registers. It must follow
            // setValue.
            guiFactory.applyConfig();
        } catch (NoClassDefFoundError e) {
            JOptionPane.showMessageDialog(mainFrame, new String[] {
                    "Can't load from " + configFile.getPath(),
                    "No XML support" }, "Can't load from file",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, new String[] {
                    "Can't load from " + configFile.getPath(),
                    Errors.getMessage(e) }, "Can't load from file",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        } finally {
            // Close failures are ignored, since the result has already been decided.
            try {
                if (r != null)
                    r.close();
            } catch (IOException e) {
            }
        }
        return true;
    }

    /**
     * Load a configuration file from disk.
     * 
     * @param configFile
     *            file to load from.
     */
    private void loadConfigFile(File configFile) {
        // Flow: the current configuration is saved to a temp file, the new file is read, and the
        // registers are checked for consistency. If the check fails, the user chooses between
        // keeping the file and restoring the backup. Without a backup, the inconsistent file stays
        // loaded and only an error is shown.
        File backupFile = null;
        try {
            // A null suffix makes createTempFile use ".tmp". An IOException here only means there
            // will be no backup; the load still goes ahead.
            backupFile = File.createTempFile("modsak", null);
            // writeConfig reports its own failure in a dialog. An unwritten backup is deleted so
            // it can never be read back.
            if (!writeConfig(backupFile)) {
                backupFile.delete();
                backupFile = null;
            }
        } catch (IOException e) {
            backupFile = null;
        }

        // A failed read has already shown its dialog, so nothing more is done. The consistency
        // check runs only on a configuration that actually loaded.
        if (readConfig(configFile)) {
            try {
                guiFactory.getRegisterModel().getRegisters()
                        .checkConsistency();
            } catch (uk.co.norrotec.data.ValueException e) {
                if (backupFile == null) {
                    JOptionPane.showMessageDialog(mainFrame, e.getMessage(),
                            "Inconsistent register settings",
                            JOptionPane.ERROR_MESSAGE);
                } else {
                    int choice;

                    choice = JOptionPane.showConfirmDialog(mainFrame, new String[] {
                            e.getMessage(), "Use file anyway?" },
                            "Inconsistent register settings",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.ERROR_MESSAGE);
                    // Any answer other than Yes, including closing the dialog, restores the
                    // backup.
                    if (choice != JOptionPane.YES_OPTION) {
                        // The registers from the rejected file are cleared before the backup is
                        // read back.
                        registerModel.deleteAll();
                        readConfig(backupFile);
                    }
                }
            }
        }
        // Removes the temp file on every path where it still exists.
        if (backupFile != null)
            backupFile.delete();
    }

    /**
     * Load a configuration file named by a string; no name is reported as a failed load.
     */
    static void loadConfigFile(Modsak modsak, String name) {
        // A null name is reported like any failed load, and nothing changes.
        if (name == null) {
            JOptionPane.showMessageDialog(modsak.mainFrame, new String[] {
                    "Can't load configuration", "No file name" },
                    "Can't load from file", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Unlike main, the name is not made canonical and the chooser's selection is not updated.
        modsak.loadConfigFile(new File(name));
    }

    /**
     * Write configuration to an XML file.
     * 
     * @param configFile
     *            file to write to.
     * @return true if successful.
     */
    private boolean writeConfig(File configFile) {
        PrintWriter w = null;

        try {
            // FileOutputStream creates the file, or empties an existing one, before anything is
            // written. A failure to open falls into the generic catch.
            w = new PrintWriter(new FileOutputStream(configFile));
            uk.co.norrotec.xml.XmlConfig
                    .save("modsak", guiFactory.getConfig(), w);
        } catch (NoClassDefFoundError e) {
            JOptionPane.showMessageDialog(mainFrame, new String[] {
                    "Can't save to " + configFile.getPath(),
                    "No XML support" }, "Can't save to file",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, new String[] {
                    "Can't save to " + configFile.getPath(),
                    Errors.getMessage(e) }, "Can't save to file",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        } finally {
            // PrintWriter.close throws no checked exception, so no nested try is needed here.
            if (w != null)
                w.close();
        }
        return true;
    }

    /**
     * Save trace buffer to file.
     * 
     * @param traceFile
     *            file to write to.
     * @return true if successful.
     */
    private boolean saveTrace(File traceFile) {
        BufferedWriter w = null;

        try {
            // FileWriter uses the platform's default character encoding, and the buffered text
            // only reaches the file when the writer is closed.
            w = new BufferedWriter(new FileWriter(traceFile));
            traceBuffer.save(w);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, new String[] {
                    "Can't save trace to " + traceFile.getPath(),
                    Errors.getMessage(e) }, "Can't save trace to file",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        } finally {
            try {
                // Closing flushes the buffer. Errors from close are ignored, and the result stays
                // true.
                if (w != null)
                    w.close();
            } catch (IOException e) {
            }
        }

        return true;
    }

    /** Main program. */
    public static void main(String[] args) {
        Modsak modsak;

        /* Check Java version. */
        ModbusMaster.checkJavaVersion("1.4");

        /* Use system look and feel. */
        try {
            // If the system look and feel cannot be set, the default stays in place.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
        }

        /* Set the window manager class name. */
        String windowClassName = "Modsak";
        try {
            // Sets the window manager's application class name through reflection, on toolkits
            // whose class declares an awtAppClassName field. If the field is missing or cannot be
            // accessed, the exception is swallowed and the default name stays.
            Toolkit xToolkit = Toolkit.getDefaultToolkit();
            Field awtAppClassNameField = xToolkit
                    .getClass().getDeclaredField("awtAppClassName");
            awtAppClassNameField.setAccessible(true);
            awtAppClassNameField.set(xToolkit, windowClassName);
        } catch (Exception e) {
        }

        // Expert mode is read from a feature check before the instance is built.
        expertMode = Features.isEnabled(23);

        // Built writable, so the configuration chooser used below exists.
        modsak = new Modsak(false);

        /* Process arguments. */
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-auto"))
                autoRun = true;
        }
        for (int i = 0; i < args.length; i++) {
            // Each argument not starting with "-" is loaded in turn, each one over the last. Other
            // dash options are ignored.
            if (!args[i].startsWith("-")) {
                File configFile = new File(args[i]);

                try {
                    // Made canonical so the chooser opens at the file's real location. Only this
                    // call throws the IOException caught here. Failures inside loadConfigFile show
                    // their own dialogs and leave autoRun as it is.
                    configFile = configFile.getCanonicalFile();
                    modsak.configChooser.setSelectedFile(configFile);
                    modsak.loadConfigFile(configFile);
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(modsak.mainFrame, new String[] {
                            "Can't load from " + configFile.getPath(),
                            Errors.getMessage(e) },
                            "Can't load from file", JOptionPane.ERROR_MESSAGE);
                    // A name that cannot be resolved cancels the automatic start.
                    autoRun = false;
                }
            }
        }

        // The window is shown only after every command-line file has been processed.
        modsak.setWindowVisible(true);
        // startRunning still runs its dialog and consistency checks, so "-auto" with bad settings
        // leaves the controller stopped.
        if (autoRun)
            modsak.startRunning();
    }

    /**
     * Get modsak.addRegisterDialog.
     * 
     * @return modsak.addRegisterDialog.
     */
    static AddRegisterDialog getAddRegisterDialog(Modsak modsak) {
        return modsak.addRegisterDialog;
    }

    /**
     * Get modsak.registerView.
     * 
     * @return modsak.registerView.
     */
    static uk.co.norrotec.gui.DataTable getRegisterView(Modsak modsak) {
        // Returns null until setRegisterView has been called.
        return modsak.registerView;
    }

    /**
     * Get modsak.runButton.
     * 
     * @return modsak.runButton.
     */
    static JToggleButton getRunButton(Modsak modsak) {
        return modsak.runButton;
    }

    /**
     * Get modsak.runCheckBox.
     * 
     * @return modsak.runCheckBox.
     */
    static JCheckBoxMenuItem getRunCheckBox(Modsak modsak) {
        // Returns null until setRunCheckBox has been called.
        return modsak.runCheckBox;
    }

    /**
     * Get modsak.controller.
     * 
     * @return modsak.controller.
     */
    static Controller getController(Modsak modsak) {
        return modsak.controller;
    }

    /**
     * Get modsak.pollAction.
     * 
     * @return modsak.pollAction.
     */
    static Action getPollAction(Modsak modsak) {
        return modsak.pollAction;
    }

    /**
     * Get modsak.readAction.
     * 
     * @return modsak.readAction.
     */
    static Action getReadAction(Modsak modsak) {
        return modsak.readAction;
    }

    /**
     * Get modsak.writeAction.
     * 
     * @return modsak.writeAction.
     */
    static Action getWriteAction(Modsak modsak) {
        return modsak.writeAction;
    }

    /**
     * Get modsak.readCoilsAction.
     * 
     * @return modsak.readCoilsAction.
     */
    static Action getReadCoilsAction(Modsak modsak) {
        return modsak.readCoilsAction;
    }

    /**
     * Get modsak.readDiscreteInputsAction.
     * 
     * @return modsak.readDiscreteInputsAction.
     */
    static Action getReadDiscreteInputsAction(Modsak modsak) {
        return modsak.readDiscreteInputsAction;
    }

    /**
     * Get modsak.readHoldingRegistersAction.
     * 
     * @return modsak.readHoldingRegistersAction.
     */
    static Action getReadHoldingRegistersAction(Modsak modsak) {
        return modsak.readHoldingRegistersAction;
    }

    /**
     * Get modsak.readInputRegistersAction.
     * 
     * @return modsak.readInputRegistersAction.
     */
    static Action getReadInputRegistersAction(Modsak modsak) {
        return modsak.readInputRegistersAction;
    }

    /**
     * Get modsak.writeSingleCoilAction.
     * 
     * @return modsak.writeSingleCoilAction.
     */
    static Action getWriteSingleCoilAction(Modsak modsak) {
        return modsak.writeSingleCoilAction;
    }

    /**
     * Get modsak.writeSingleRegisterAction.
     * 
     * @return modsak.writeSingleRegisterAction.
     */
    static Action getWriteSingleRegisterAction(Modsak modsak) {
        return modsak.writeSingleRegisterAction;
    }

    /**
     * Get modsak.readExceptionStatusAction.
     * 
     * @return modsak.readExceptionStatusAction.
     */
    static Action getReadExceptionStatusAction(Modsak modsak) {
        return modsak.readExceptionStatusAction;
    }

    /**
     * Get modsak.diagnosticsAction.
     * 
     * @return modsak.diagnosticsAction.
     */
    static Action getDiagnosticsAction(Modsak modsak) {
        return modsak.diagnosticsAction;
    }

    /**
     * Get modsak.commEventCounterAction.
     * 
     * @return modsak.commEventCounterAction.
     */
    static Action getCommEventCounterAction(Modsak modsak) {
        return modsak.commEventCounterAction;
    }

    /**
     * Get modsak.writeMultipleCoilsAction.
     * 
     * @return modsak.writeMultipleCoilsAction.
     */
    static Action getWriteMultipleCoilsAction(Modsak modsak) {
        return modsak.writeMultipleCoilsAction;
    }

    /**
     * Get modsak.writeMultipleRegistersAction.
     * 
     * @return modsak.writeMultipleRegistersAction.
     */
    static Action getWriteMultipleRegistersAction(Modsak modsak) {
        return modsak.writeMultipleRegistersAction;
    }

    /**
     * Get modsak.reportSlaveIdAction.
     * 
     * @return modsak.reportSlaveIdAction.
     */
    static Action getReportSlaveIdAction(Modsak modsak) {
        return modsak.reportSlaveIdAction;
    }

    /**
     * Get modsak.maskWriteRegisterAction.
     * 
     * @return modsak.maskWriteRegisterAction.
     */
    static Action getMaskWriteRegisterAction(Modsak modsak) {
        return modsak.maskWriteRegisterAction;
    }

    /**
     * Get modsak.readWriteRegistersAction.
     * 
     * @return modsak.readWriteRegistersAction.
     */
    static Action getReadWriteRegistersAction(Modsak modsak) {
        return modsak.readWriteRegistersAction;
    }

    /**
     * Get modsak.loadAction.
     * 
     * @return modsak.loadAction.
     */
    static Action getLoadAction(Modsak modsak) {
        return modsak.loadAction;
    }

    /**
     * Get modsak.addRegisterAction.
     * 
     * @return modsak.addRegisterAction.
     */
    static Action getAddRegisterAction(Modsak modsak) {
        return modsak.addRegisterAction;
    }

    /**
     * Get modsak.deleteRegistersAction.
     * 
     * @return modsak.deleteRegistersAction.
     */
    static Action getDeleteRegistersAction(Modsak modsak) {
        return modsak.deleteRegistersAction;
    }

    /**
     * Get modsak.deleteAllAction.
     * 
     * @return modsak.deleteAllAction.
     */
    static Action getDeleteAllAction(Modsak modsak) {
        return modsak.deleteAllAction;
    }

    /**
     * Get modsak.guiFactory.
     * 
     * @return modsak.guiFactory.
     */
    static uk.co.norrotec.modbusgui.GuiFactory getGuiFactory(
            Modsak modsak) {
        return modsak.guiFactory;
    }

    /**
     * Get modsak.traceData.
     * 
     * @return modsak.traceData.
     */
    static BooleanData getTraceData(
            Modsak modsak) {
        return modsak.traceData;
    }

    /**
     * Get modsak.traceBuffer.
     * 
     * @return modsak.traceBuffer.
     */
    static uk.co.norrotec.modbusgui.TraceBuffer getTraceBuffer(
            Modsak modsak) {
        return modsak.traceBuffer;
    }

    /** Ask the user to select a configuration file and load it. */
    static void showLoadConfigDialog(Modsak modsak) {
        // The guard is needed because the chooser is null in read-only mode.
        if (modsak.readOnly)
            return;
        modsak.configChooser.setDialogTitle("Modsak: Load Configuration");
        modsak.configChooser
                .setApproveButtonToolTipText("Load configuration from selected file");
        // showDialog with "Load" as the approve button text; cancelling loads nothing.
        if (modsak.configChooser
                .showDialog(modsak.mainFrame, "Load") == JFileChooser.APPROVE_OPTION)
            modsak.loadConfigFile(modsak.configChooser.getSelectedFile());
    }

    /** Ask the user to specify a file and save the current configuration. */
    static void showSaveConfigDialog(Modsak modsak) {
        if (modsak.readOnly)
            return;
        // Saving is refused unless the dialogs pass validation, so a file is only written from
        // validated settings.
        if (!modsak.settingsValid())
            return;
        modsak.configChooser.setDialogTitle("Modsak: Save Configuration");
        modsak.configChooser
                .setApproveButtonToolTipText("Save configuration to selected file");
        // The result of writeConfig is not used here, since a failure has already been reported in
        // a dialog.
        if (modsak.configChooser
                .showSaveDialog(modsak.mainFrame) == JFileChooser.APPROVE_OPTION)
            modsak.writeConfig(modsak.configChooser.getSelectedFile());
    }

    /** Ask the user to select a trace file and save the current trace. */
    static void showSaveTraceDialog(Modsak modsak) {
        if (modsak.readOnly)
            return;
        modsak.traceChooser.setDialogTitle("Modsak: Save Trace");
        modsak.traceChooser.setApproveButtonToolTipText("Save trace to selected file");
        // saveTrace reports its own failure, so its result is not used here.
        if (modsak.traceChooser.showSaveDialog(modsak.mainFrame) == JFileChooser.APPROVE_OPTION)
            modsak.saveTrace(modsak.traceChooser.getSelectedFile());
    }

    /**
     * Get modsak.slaveInterfaceDialog.
     * 
     * @return modsak.slaveInterfaceDialog.
     */
    static uk.co.norrotec.gui.SettingsDialog getSlaveInterfaceDialog(Modsak modsak) {
        return modsak.slaveInterfaceDialog;
    }

    /**
     * Get modsak.masterInterfaceDialog.
     * 
     * @return modsak.masterInterfaceDialog.
     */
    static uk.co.norrotec.gui.SettingsDialog getMasterInterfaceDialog(Modsak modsak) {
        return modsak.masterInterfaceDialog;
    }

    /**
     * Get modsak.generalDialog.
     * 
     * @return modsak.generalDialog.
     */
    static uk.co.norrotec.gui.SettingsDialog getGeneralDialog(Modsak modsak) {
        return modsak.generalDialog;
    }

    /**
     * Get modsak.masterSettingsDialog.
     * 
     * @return modsak.masterSettingsDialog.
     */
    static uk.co.norrotec.gui.SettingsDialog getMasterSettingsDialog(Modsak modsak) {
        return modsak.masterSettingsDialog;
    }

    /**
     * Get modsak.bitValuesDialog.
     * 
     * @return modsak.bitValuesDialog.
     */
    static uk.co.norrotec.gui.SettingsDialog getBitValuesDialog(Modsak modsak) {
        return modsak.bitValuesDialog;
    }

    /**
     * Get modsak.mappingDialog.
     * 
     * @return modsak.mappingDialog.
     */
    static uk.co.norrotec.gui.SettingsDialog getMappingDialog(Modsak modsak) {
        return modsak.mappingDialog;
    }

    /**
     * Get modsak.mainFrame.
     * 
     * @return modsak.mainFrame.
     */
    static JFrame getFrame(Modsak modsak) {
        return modsak.mainFrame;
    }

    /**
     * Get modsak.registerModel.
     * 
     * @return modsak.registerModel.
     */
    static uk.co.norrotec.modbusgui.RegisterModel getRegisterModel(
            Modsak modsak) {
        return modsak.registerModel;
    }

    /**
     * Get modsak.settingsSet.
     * 
     * @return modsak.settingsSet.
     */
    static ModbusSettings getSettingsSet(Modsak modsak) {
        return modsak.settingsSet;
    }

    /**
     * Get modsak.helpBroker.
     * 
     * @return modsak.helpBroker.
     */
    static uk.co.norrotec.gui.HelpViewer getHelpBroker(Modsak modsak) {
        return modsak.helpBroker;
    }

    /**
     * Set modsak.registerView.
     * 
     * @param v
     *            The new value for modsak.registerView.
     */
    static uk.co.norrotec.gui.DataTable setRegisterView(Modsak modsak,
            uk.co.norrotec.gui.DataTable v) {
        // Returns the new value so the call can be used inside an expression.
        modsak.registerView = v;
        return v;
    }

    /**
     * Get modsak.traceAction.
     * 
     * @return modsak.traceAction.
     */
    static Action getTraceAction(Modsak modsak) {
        return modsak.traceAction;
    }

    /**
     * Get modsak.saveTraceAction.
     * 
     * @return modsak.saveTraceAction.
     */
    static Action getSaveTraceAction(Modsak modsak) {
        return modsak.saveTraceAction;
    }

    /**
     * Get modsak.saveAction.
     * 
     * @return modsak.saveAction.
     */
    static Action getSaveAction(Modsak modsak) {
        return modsak.saveAction;
    }

    /**
     * Set modsak.runCheckBox.
     * 
     * @param v
     *            The new value for modsak.runCheckBox.
     */
    static JCheckBoxMenuItem setRunCheckBox(Modsak modsak,
            JCheckBoxMenuItem v) {
        modsak.runCheckBox = v;
        return v;
    }

    /**
     * Get modsak.runAction.
     * 
     * @return modsak.runAction.
     */
    static Action getRunAction(Modsak modsak) {
        return modsak.runAction;
    }

    /**
     * Get modsak.exitAction.
     * 
     * @return modsak.exitAction.
     */
    static Action getExitAction(Modsak modsak) {
        return modsak.exitAction;
    }

    /**
     * Get modsak.traceWindowAction.
     * 
     * @return modsak.traceWindowAction.
     */
    static Action getTraceWindowAction(Modsak modsak) {
        return modsak.traceWindowAction;
    }

    /**
     * Get modsak.tooltipsAction.
     * 
     * @return modsak.tooltipsAction.
     */
    static Action getTooltipsAction(Modsak modsak) {
        return modsak.tooltipsAction;
    }

    /**
     * Get modsak.generalAction.
     * 
     * @return modsak.generalAction.
     */
    static Action getGeneralAction(Modsak modsak) {
        return modsak.generalAction;
    }

    /**
     * Get modsak.slaveInterfaceAction.
     * 
     * @return modsak.slaveInterfaceAction.
     */
    static Action getSlaveInterfaceAction(
            Modsak modsak) {
        return modsak.slaveInterfaceAction;
    }

    /**
     * Get modsak.masterInterfaceAction.
     * 
     * @return modsak.masterInterfaceAction.
     */
    static Action getMasterInterfaceAction(
            Modsak modsak) {
        return modsak.masterInterfaceAction;
    }

    /**
     * Get modsak.mappingAction.
     * 
     * @return modsak.mappingAction.
     */
    static Action getMappingAction(Modsak modsak) {
        return modsak.mappingAction;
    }

    /**
     * Get modsak.bitValuesAction.
     * 
     * @return modsak.bitValuesAction.
     */
    static Action getBitValuesAction(Modsak modsak) {
        return modsak.bitValuesAction;
    }

    /**
     * Get modsak.pollingSettingsAction.
     * 
     * @return modsak.pollingSettingsAction.
     */
    static Action getPollingSettingsAction(
            Modsak modsak) {
        return modsak.pollingSettingsAction;
    }

    /**
     * Set Modsak.expertMode.
     * 
     * @param v
     *            The new value for Modsak.expertMode.
     */
    static boolean setExpertMode(boolean v) {
        // The flag is static, so it is shared by every instance; the new value is returned for use
        // in an expression.
        expertMode = v;
        return v;
    }

    /**
     * Get Modsak.expertMode.
     * 
     * @return Modsak.expertMode.
     */
    static boolean isExpertMode() {
        // main sets this from the feature check before the instance is built.
        return expertMode;
    }

}
