package DraleNix;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

interface SocketHelper
{
    boolean isBound(DatagramSocket datagramsocket);

    void setSocketTimeout(Socket socket, int i) throws SocketException;

    void setSocketBufferSize(Socket socket, int i) throws SocketException;

    DatagramSocket openDatagramSocket(InetAddress inetaddress, int i, boolean flag) throws IOException;

    void connectDatagramSocket(DatagramSocket datagramsocket, InetAddress inetaddress, int i) throws IllegalArgumentException, SecurityException;

    void setDatagramTimeout(DatagramSocket datagramsocket, int i) throws SocketException;

    void setDatagramBufferSize(DatagramSocket datagramsocket, int i) throws SocketException;

    void fillPacket(DatagramPacket datagrampacket, byte data[], int i, int j);

    File getTempDirectory() throws BitStreamException;

    File getFileForName(String s) throws BitStreamException;

    File[] listRoots();

    RandomAccessFile openRandomAccessFile(String s, long l) throws IOException;
}
