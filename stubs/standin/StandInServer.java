/*
 * STAND-IN helper: the listening part shared by the link-server and chat-server stand-ins
 * (see linkserver.LinkServerStandIn and chatserver.ChatServerStandIn): binds the address and
 * port, runs each session on a thread of its own, and closes them all when the server goes away.
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class StandInServer
{
	final ServerSocket server;
	final List<Socket> sessions = new ArrayList<>();

	protected StandInServer(String address, int port) throws IOException
	{
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName(address), port));
	}

	/** Runs one client's session; the socket is closed by then. */
	protected abstract void session(Socket socket);

	public void serve()
	{
		while(!server.isClosed())
		{
			try
			{
				Socket socket = server.accept();
				synchronized(this)
				{
					sessions.add(socket);
				}
				new Thread(() -> {
					session(socket);
					synchronized(this)
					{
						sessions.remove(socket);
					}
				}).start();
			}
			catch(IOException e)
			{
				return;
			}
		}
	}

	/** Handles one client frame. */
	protected interface FrameHandler
	{
		void frame(int type, String dest, byte[] body) throws Exception;
	}

	/** Reads the client's frames (the serviceTool.SendMsg.Pack layout) until the stream ends. */
	protected static void readFrames(java.io.DataInputStream in, java.nio.charset.Charset charset, FrameHandler handler) throws Exception
	{
		while(true)
		{
			byte[] dest = new byte[in.readUnsignedShort()];
			in.readFully(dest);
			byte[] body = new byte[in.readUnsignedShort() - 1];
			int type = in.readUnsignedByte();
			in.readFully(body);
			handler.frame(type, new String(dest, charset), body);
		}
	}

	/** Writes text to a client, raw or framed as serviceTool.CmdUnpack reads it: length, flag 4 (plain), text. */
	protected static void write(Socket socket, byte[] text, boolean framed)
	{
		try
		{
			byte[] frame = text;
			if(framed)
			{
				frame = new byte[text.length + 3];
				frame[0] = (byte)((text.length + 1) >> 8);
				frame[1] = (byte)(text.length + 1);
				frame[2] = 4;
				System.arraycopy(text, 0, frame, 3, text.length);
			}
			socket.getOutputStream().write(frame); // one write, so a frame is never split before its text
		}
		catch(IOException e)
		{
		}
	}

	/** AES-128-CBC with the key PBKDF2-HMAC-SHA1(password, 16 zero bytes, 3 rounds), as the client's qSet.Rijcrypt. */
	protected static byte[] decrypt(String password, byte[] data) throws Exception
	{
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec(password.toCharArray(), new byte[16], 3, 128)).getEncoded();
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec("68856656e7736437".getBytes("US-ASCII")));
		return c.doFinal(data);
	}

	/** Closes the listening socket and every session, as a server that goes away. */
	public void close() throws IOException
	{
		server.close();
		synchronized(this)
		{
			for(Socket s : sessions)
				s.close();
		}
	}
}
