/*
 * Lets an object read, write and size itself over the socket streams, each call receiving the
 * caller's os value.
 */
package socket.base;

import java.io.IOException;
import java.util.zip.DataFormatException;

public interface SocketSerializable
{
	void writeObject(SocketOutputStream out, int os)  throws IOException ,DataFormatException;
	void readObject(SocketInputStream in, int os) throws IOException ,DataFormatException;
	int sizeof( int os );
}
