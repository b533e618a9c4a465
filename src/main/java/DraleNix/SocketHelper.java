/*
 * Declares socket, datagram, multicast, temporary-file, file-opening and string helpers behind one
 * interface, letting each implementation decide how each operation is done. The buffer-size
 * methods come in setter and getter pairs for both stream and datagram sockets.
 */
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

/**
 * Package-private, so only code in this package can implement or use it.
 */
interface SocketHelper
{
    boolean hasUdpBufferLimit(DatagramSocket socket);

    void setReceiveBufferSize(Socket socket, int size) throws SocketException;

    int getReceiveBufferSize(Socket socket) throws SocketException;

    void setSendBufferSize(Socket socket, int size) throws SocketException;

    int getSendBufferSize(Socket socket) throws SocketException;

    DatagramSocket createDatagramSocket(InetAddress inetAddress, int port, boolean reuse) throws IOException;

    void connectDatagramSocket(DatagramSocket socket, InetAddress dest, int destPort) throws IllegalArgumentException, SecurityException;

    void setDatagramReceiveBufferSize(DatagramSocket socket, int size) throws SocketException;

    int getDatagramReceiveBufferSize(DatagramSocket socket) throws SocketException;

    void setDatagramSendBufferSize(DatagramSocket socket, int size) throws SocketException;

    int getDatagramSendBufferSize(DatagramSocket socket) throws SocketException;

    MulticastSocket createMulticastSocket(InetAddress inetAddress, int port, boolean reuse) throws IOException;

    void setMulticastTtl(MulticastSocket socket, int ttl) throws IOException;

    int getMulticastTtl(MulticastSocket socket) throws IOException;

    /**
     * Takes a region of data given by offset and length, in the same shape as
     * DatagramPacket.setData.
     */
    void setPacketData(DatagramPacket packet, byte data[], int offset, int length);

    /**
     * Both temporary-file methods report failure as BitStreamException, while the socket and
     * file-opening methods use IOException or SocketException.
     */
    File createTempFile() throws BitStreamException;

    File createTempFileIn(String dirName) throws BitStreamException;

    String urlEncode(String in) throws IOException;

    String replace(String source, String search, String replace);

    File[] listRoots();

    /**
     * Takes a growSize in addition to the file name, and any failure to open surfaces as
     * IOException.
     */
    RandomAccessFile openRandomAccessFile(String fileName, long growSize) throws IOException;
}
