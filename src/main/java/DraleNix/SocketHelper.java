package DraleNix;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;

interface SocketHelper
{
    boolean hasUdpBufferLimit(DatagramSocket datagramsocket);

    void setReceiveBufferSize(Socket socket, int i) throws SocketException;

    int getReceiveBufferSize(Socket socket) throws SocketException;

    void setSendBufferSize(Socket socket, int i) throws SocketException;

    int getSendBufferSize(Socket socket) throws SocketException;

    DatagramSocket createDatagramSocket(InetAddress inetaddress, int i, boolean flag) throws IOException;

    void connectDatagramSocket(DatagramSocket datagramsocket, InetAddress inetaddress, int i) throws IllegalArgumentException, SecurityException;

    void setDatagramReceiveBufferSize(DatagramSocket datagramsocket, int i) throws SocketException;

    int getDatagramReceiveBufferSize(DatagramSocket datagramsocket) throws SocketException;

    void setDatagramSendBufferSize(DatagramSocket datagramsocket, int i) throws SocketException;

    int getDatagramSendBufferSize(DatagramSocket datagramsocket) throws SocketException;

    MulticastSocket createMulticastSocket(InetAddress inetaddress, int i, boolean flag) throws IOException;

    void setMulticastTtl(MulticastSocket socket, int ttl) throws IOException;

    int getMulticastTtl(MulticastSocket socket) throws IOException;

    void setPacketData(DatagramPacket datagrampacket, byte data[], int i, int j);

    File createTempFile() throws BitStreamException;

    File createTempFileIn(String s) throws BitStreamException;

    String urlEncode(String in) throws IOException;

    String replace(String source, String search, String replace);

    File[] listRoots();

    RandomAccessFile openRandomAccessFile(String s, long l) throws IOException;
}
