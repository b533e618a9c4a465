package DraleNix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLEncoder;

/**
 * A socket and file helper that leaves sockets in their default configuration. 
 */
public class SocketFileHelper implements SocketHelper {

  /**
   * Determines whether the socket has a buffer limit for sending udp data.
   * @param s The DatagramSocket to check.
   * @return Always false.
   */
  @Override
  public boolean hasUdpBufferLimit(DatagramSocket s) {
    return false;
  }


  // Counter used to name the temporary copy of an existing file
  static int copyCounter = 0;

  /**
   * Opens a RandomAccessFile positioned at the given offset.
   * @param fileName Name of the file to open, and if not there to create.
   * @param growSize Number of bytes of an existing file to keep; 0 replaces the file.
   */
  @Override
  public RandomAccessFile openRandomAccessFile( String fileName, long growSize ) throws IOException {

    File file = new File( fileName );

    // growSize 0 deletes the existing file and starts an empty one.
    if ( growSize == 0 ) {
      if ( file.exists() ) {
        file.delete();
      }

      //create a new random access
      return new RandomAccessFile( fileName, "rw" );
    }

    //if there's already a file there, copy it
    if ( file.exists() ) {

      //rename the file
      File newFile = new File( fileName + copyCounter++ );
      // The existing file is moved to fileName plus the counter, and its first growSize bytes are
      // then copied back. The counter is static and so shared by all instances.
      file.renameTo( newFile );

      //open the old input stream
      FileInputStream in = new FileInputStream( newFile );

      //open the new file output stream
      FileOutputStream os = new FileOutputStream(
        fileName );

      long currentTotal = 0;
      int bytesRead = 0;
      byte[] b = new byte[4096];
      while ( ( bytesRead = in.read( b ) ) != -1 ) {
        //write out the number of bytes to the output stream
        boolean done = ( currentTotal + bytesRead ) >= growSize;
        os.write( b, 0, (int)( done ? ( growSize - currentTotal ) :
                               bytesRead ) );

        if ( done ) {
          break;
        }
        currentTotal += bytesRead;
      }

      //close the files
      os.close();
      in.close();

      // The moved-aside copy is removed once its prefix has been copied back.
      newFile.delete();
    }

    //create the new random access file
    RandomAccessFile rafile = new RandomAccessFile( fileName, "rw" );

    //seek to the length
    rafile.seek( growSize );

    //return the file
    return rafile;
  }

  /**
   * Would set the receiving buffer size for a provided TCP socket; does
   * nothing in this implementation.
   *
   * @param s A Socket.
   * @param size Desired size for the socket's receiving buffer (in bytes).
   * @throws java.net.SocketException
   */
  @Override
  public void setReceiveBufferSize( Socket s, int size ) throws SocketException {}

  /**
   * Gets the size of the receiving buffer for a provided TCP socket.
   *
   * @param s A Socket.
   * @return Always 2048.
   * @throws java.net.SocketException
   */
  @Override
  public int getReceiveBufferSize( Socket s ) throws SocketException {
    // A fixed value, not read from the socket.
    return 2048;
  }

  /**
   * Would set the send buffer size for a provided TCP socket; does nothing
   * in this implementation.
   *
   * @param s A Socket.
   * @param size Desired size for the socket's send buffer (in bytes).
   * @throws java.net.SocketException
   */
  @Override
  public void setSendBufferSize( Socket s, int size ) throws SocketException {}

  /**
   * Gets the size of the send buffer for a provided TCP socket.
   *
   * @param s A Socket.
   * @return Always 2048.
   * @throws java.net.SocketException
   */
  @Override
  public int getSendBufferSize( Socket s ) throws SocketException {
    return 2048;
  }

  /**
   * Creates an UDP socket (DatagramSocket).
   *
   * @param inetAddress The address of the network interface
   * to bind this socket to, or null, which indicates that any network
   * interface should be used.
   * @param port The port number to bind this socket to.
   * @param reuse Not used.
   * @return A DatagramSocket.
   */
  @Override
  public DatagramSocket createDatagramSocket( InetAddress inetAddress, int port, boolean reuse ) throws IOException
  {
    // A null address binds to every local interface. reuse is ignored.
    return( new DatagramSocket( port, inetAddress ) );
  }

  /**
   * Would connect a UDP socket to a remote host; does nothing in this
   * implementation.
   *
   * @param s A DatagramSocket.
   * @param dest The address to connect the socket to.
   * @param destPort The port to connect the socket to.
   * @throws java.lang.IllegalArgumentException
   * @throws java.lang.SecurityException
   */
  @Override
  public void connectDatagramSocket( DatagramSocket s, InetAddress dest, int destPort ) throws IllegalArgumentException, SecurityException {}

  /**
   * Would set the receiving buffer size for a provided UDP socket; does
   * nothing in this implementation.
   *
   * @param s A DatagramSocket.
   * @param size Desired size for the socket's receiving buffer (in bytes).
   * @throws java.net.SocketException
   */
  @Override
  public void setDatagramReceiveBufferSize( DatagramSocket s, int size ) throws SocketException {}

  /**
   * Gets the size of the receiving buffer for a provided UDP socket.
   *
   * @param s A DatagramSocket.
   * @return Always 0.
   * @throws java.net.SocketException
   */
  @Override
  public int getDatagramReceiveBufferSize( DatagramSocket s ) throws SocketException {
    return 0;
  }

  /**
   * Would set the send buffer size for a provided UDP socket; does nothing
   * in this implementation.
   *
   * @param s A DatagramSocket.
   * @param size Desired size for the socket's send buffer(in bytes).
   * @throws java.net.SocketException
   */
  @Override
  public void setDatagramSendBufferSize( DatagramSocket s, int size ) throws SocketException {}

  /**
   * Gets the size of the send buffer for a provided UDP socket.
   *
   * @param s A DatagramSocket.
   * @return Always 0.
   * @throws java.net.SocketException
   */
  @Override
  public int getDatagramSendBufferSize( DatagramSocket s ) throws SocketException {
    return 0;
  }

  /**
   * Creates an UDP socket (MulticastSocket).
   *
   * @param inetAddress Not used.
   * @param port The port number to bind this socket to.
   * @param reuse Not used.
   * @return A MulticastSocket.
   */
  @Override
  public MulticastSocket createMulticastSocket( InetAddress inetAddress, int port, boolean reuse )  throws IOException {
    // Binds only to the port. inetAddress and reuse are ignored.
    return( new MulticastSocket( port ) );
  }

  /**
   * Sets multicast TTL.
   *
   * @param s A MulticastSocket.
   * @param ttl Desired value of multicasting time to live.
   * @throws java.io.IOException
   */
  @Override
  public void setMulticastTtl( MulticastSocket s, int ttl ) throws IOException {
    // The (byte) cast keeps only the low 8 bits, so 300 becomes 44.
    s.setTTL( (byte)ttl );
  }

  /**
   * Gets the current value of multicasting time to live.
   *
   * @param s A MulticastSocket.
   * @return Multicasting TTL value.
   * @throws java.io.IOException
   */
  @Override
  public int getMulticastTtl( MulticastSocket s ) throws IOException {
    return s.getTTL();
  }

  /**
   * Copies a byte array into the passed-in DatagramPacket.
   *
   * @param packet Datagram packet object which will store data.
   * @param buffer Byte array containing the data.
   * @param offset The start offset of the copied data.
   * @param length The length of the copied data.
   */
  @Override
  public void setPacketData( DatagramPacket packet, byte[] buffer, int offset, int length ) {
    // The packet gets its own copy, so later changes to buffer do not reach it.
    byte newBuffer[] = new byte[length];
    System.arraycopy( buffer, offset, newBuffer, 0, length );
    packet.setData( newBuffer );
    packet.setLength( length );
  }

  /**
   * Creates a unique temporary file.
   *
   * @return A unique temporary file.
   * @throws DecodeException if no free name is found.
   */
  @Override
  public File createTempFile() throws DecodeException {
    // The name uses the thread's hash code plus a suffix from 0 to 9999. Existence is only
    // checked, and the file is not created here.
    int tid = Thread.currentThread().hashCode();
    File f = new File( "ipw" + tid + "0.tmp" );
    for ( int i = 1; f.exists(); i++ ) {
      if ( i == 10000 )
        throw new DecodeException( 285, "Could not create temporary file." );
      f = new File( "ipw" + tid + i + ".tmp" );
    }
    return( f );
  }

  /**
   * Creates a unique temporary file in the given directory 
   *
   * @return A unique temporary file.
   * @throws DecodeException if no free name is found.
   */
  @Override
  public File createTempFileIn( String dirName ) throws DecodeException {
    int tid = Thread.currentThread().hashCode();
    // A missing or non-existent directory falls back to "", so the name is relative to the working
    // directory.
    dirName = resolveDirectory( dirName );
    File f = new File( dirName + "ipw" + tid + "0.tmp" );
    for ( int i = 1; f.exists(); i++ ) {
      if ( i == 10000 )
        throw new DecodeException( 285, "Could not create temporary file." );
      f = new File( dirName + "ipw" + tid + i + ".tmp" );
    }
    return( f );
  }
  
  /**
   * Resolves a directory, checking if it exists and correct file separator token at the end.
   */
  private String resolveDirectory( String dirName ) throws DecodeException {
    if ( dirName != null && dirName.length() > 0 ) {
      // A '/' is appended so the name can be joined directly.
      if ( !dirName.endsWith( "/" ) )
        dirName += "/";          
      if ( new File( dirName ).exists() )
        return dirName;
    }
    
    return "";
  }

  /**
   * URL-encodes the provided string.
   *
   * @param in A String.
   * @return The URL-encoded form of the input.
   * @throws java.io.IOException
   */
  @Override
  public String urlEncode( String in ) throws IOException {
    // URLEncoder.encode(String) uses the platform default charset and turns spaces into '+'.
    return( URLEncoder.encode( in ) );
  }

  /**
   * Replaces a string with another.
   *
   * @param source A String.
   * @param search A String to search for and replace.
   * @param replace A String to substitute.
   * @return The input string with 'search' replaced with 'replace'
   */
  @Override
  public String replace( String source, String search, String replace ) {
    StringBuffer buf = new StringBuffer();
    int index;
    int searchLen = search.length();
    // Replaces non-overlapping matches from left to right, so replace("aaa", "aa", "b") gives
    // "ba". An empty source gives "".
    for ( int lastLoc = 0; lastLoc < source.length(); lastLoc = index + searchLen ) {
      index = source.indexOf( search, lastLoc );
      if ( index == -1 ) {
        buf.append( source.substring( lastLoc ) );
        break;
      }
      buf.append( source.substring( lastLoc, index ) ).append( replace );
    }
    return buf.toString();
  }
  
  /**
   * @return An empty array.
   */
  @Override
  public File[] listRoots() {
    return new File[ 0 ];
  }
}
