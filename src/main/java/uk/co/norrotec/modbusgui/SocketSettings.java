package uk.co.norrotec.modbusgui;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;

import uk.co.norrotec.data.IntData;
import uk.co.norrotec.data.OptionData;
import uk.co.norrotec.data.StringData;
import uk.co.norrotec.gui.ChoiceItem;
import uk.co.norrotec.gui.EditorItem;
import uk.co.norrotec.gui.GroupItem;
import uk.co.norrotec.model.LocalIntData;
import uk.co.norrotec.model.LocalOptionData;
import uk.co.norrotec.model.LocalRecordData;
import uk.co.norrotec.model.LocalStringData;
import uk.co.norrotec.transport.DatagramTransport;
import uk.co.norrotec.transport.TcpConnection;
import uk.co.norrotec.transport.Transport;

/**
 * Settings for transport over a TCP or UDP socket. As the interface to a slave the host and port
 * are where the slave is; as the interface to a master they are where to listen.
 */
public final class SocketSettings extends InterfaceSettingsBase {

    private ChoiceItem protocolSetting;
    private EditorItem hostSetting, portSetting;
    private GroupItem settingsNode;
    private LocalRecordData settingsData;

    public SocketSettings(SettingsContext context) {
        super(context);

        String[] protocolNames = { "TCP", "UDP" };
        LocalOptionData protocol = new LocalOptionData(protocolNames, "TCP");
        protocolSetting = new ChoiceItem("Protocol", "TCP or UDP", protocolNames);
        protocolSetting.setMnemonic('C');

        LocalStringData host = new LocalStringData("localhost");
        hostSetting = new EditorItem("Host", "Host name or IP address");
        hostSetting.setMnemonic('H');

        // 502 is the registered Modbus port.
        LocalIntData port = new LocalIntData(1, 65535, 502);
        portSetting = new EditorItem("Port", "Port number (1 to 65535)");
        portSetting.setMnemonic('T');

        String[] names = { "protocol", "host", "port" };
        Class[] types = { OptionData.class, StringData.class, IntData.class };
        settingsData = new LocalRecordData(names, types);
        settingsData.setField("protocol", protocol);
        settingsData.setField("host", host);
        settingsData.setField("port", port);

        settingsNode = new GroupItem(names, new EditorItem[] { protocolSetting,
                hostSetting, portSetting });
        settingsNode.setTitle("Socket");
        settingsNode.setLabel("Socket");
    }

    public final Object getSettings() {
        return settingsData;
    }

    public final EditorItem getSettingsNode() {
        return settingsNode;
    }

    public final String getName() {
        return "socket";
    }

    public final boolean isUdp() {
        return ((StringData) settingsData.getField("protocol")).getValue().equals("UDP");
    }

    public final String getHost() {
        return ((StringData) settingsData.getField("host")).getValue();
    }

    public final int getPort() {
        return ((IntData) settingsData.getField("port")).getValue();
    }

    /**
     * Each call opens a new connection to host:port: a TCP connection, or a UDP socket connected
     * to that address.
     */
    public final Transport openConnection() throws IOException {
        if (isUdp()) {
            DatagramSocket socket = new DatagramSocket();
            try {
                socket.connect(new InetSocketAddress(getHost(), getPort()));
            } catch (IOException e) {
                socket.close();
                throw e;
            }
            return new DatagramTransport(socket);
        }
        return new TcpConnection(new Socket(getHost(), getPort()));
    }

    /**
     * As with the serial port, where to connect can be changed only while not running.
     */
    @Override
    public final void applyState(boolean parentEnabled, boolean polling) {
        super.applyState(parentEnabled, polling);
        boolean b = enabled && parentEnabled && !polling;
        protocolSetting.setEnabled(b);
        hostSetting.setEnabled(b);
        portSetting.setEnabled(b);
    }
}
