/*
 * STAND-IN: the outside "chat server" that OMessenger clients sign in to with an e-mail and
 * password (serviceTool.RServer, RSConnect, RSProcess; default port 14104) is not part of this
 * project and cannot be had here. This is a small working replacement, written from what the
 * client sends and expects: it decrypts the login (AES with the built-in key), checks it against
 * an accounts file, answers with the account's record and encryption mode or a refusal, lists
 * the users online, tells the others who comes and goes, and relays frame bodies, decrypting
 * those that a session with encryption sends. It keeps nothing else; no file transfer.
 *
 * Start: java -cp target/classes chatserver.ChatServerStandIn --accounts FILE [--address A] [--port P]
 * An accounts line is "email|password|display name|group|mode|key|locked": mode is "" (plain),
 * S (shared key), U (the key that follows) or C (the client's own key); "locked" refuses the account.
 */
package chatserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatServerStandIn extends standin.StandInServer
{
	final Map<String, String[]> accounts = new HashMap<>();
	final Map<String, Session> online = new LinkedHashMap<>();
	int next = 1;

	public ChatServerStandIn(String address, int port, Path accountsFile) throws IOException
	{
		super(address, port);
		for(String line : Files.readAllLines(accountsFile))
			if(!line.isBlank())
				accounts.put(line.split("\\|")[0].trim().toLowerCase(), Arrays.copyOf(line.split("\\|", -1), 7));
	}

	public static void main(String[] args) throws IOException
	{
		String address = "0.0.0.0", accountsFile = "accounts.txt";
		int port = 14104;
		for(int i = 0; i + 1 < args.length; i += 2)
		{
			if(args[i].equals("--address")) address = args[i + 1];
			else if(args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
			else if(args[i].equals("--accounts")) accountsFile = args[i + 1];
		}
		ChatServerStandIn s = new ChatServerStandIn(address, port, Path.of(accountsFile));
		System.out.println("chat server stand-in on " + address + ":" + port);
		s.serve();
	}

	protected void session(Socket socket)
	{
		new Session(socket).run();
	}

	class Session implements Runnable
	{
		final Socket socket;
		String key, email, record;
		boolean encrypting;

		Session(Socket socket)
		{
			this.socket = socket;
		}

		/** One framed command, sent plain (flag 4). */
		synchronized void send(String command)
		{
			write(socket, command.getBytes(StandardCharsets.ISO_8859_1), true);
		}

		public void run()
		{
			try
			{
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] buf = new byte[4096];
				int n = in.read(buf);
				if(n <= 0 || !login(new String(decrypt("raga", Arrays.copyOf(buf, n)), StandardCharsets.US_ASCII)))
					return;
				readFrames(in, StandardCharsets.ISO_8859_1, this::frame);
			}
			catch(Exception e)
			{
			}
			finally
			{
				leave();
			}
		}

		/** "=email^password": answers code 15 with the account, or code 16 A/L; an older session of the account gets S. */
		boolean login(String text)
		{
			String[] f = text.substring(1).split("\\^", -1);
			String[] account = accounts.get(f[0].trim().toLowerCase());
			if(account == null || f.length < 2 || !f[1].equals(account[1]))
			{
				send("\u0010A;");
				return false;
			}
			if("locked".equalsIgnoreCase(account[6]))
			{
				send("\u0010L;");
				return false;
			}
			synchronized(ChatServerStandIn.this)
			{
				for(Session s : new ArrayList<>(online.values()))
					if(s.email.equals(account[0]))
					{
						s.send("\u0010S;");
						s.leave();
					}
				email = account[0];
				String mode = account[4] == null ? "" : account[4].trim();
				encrypting = !mode.isEmpty();
				int uid = next++;
				key = "0_" + uid;
				send("\u000f" + uid + "^" + uid + "^" + account[2] + "^" + account[3] + "^^" + mode + "^" + (mode.equals("U") ? account[5] : "") + ";");
			}
			return true;
		}

		void frame(int type, String dest, byte[] data) throws Exception
		{
			String body = new String(data, StandardCharsets.ISO_8859_1);
			// With an encryption mode, a client that chose "Use Encryption" sends its bodies in AES,
			// its key being "raga" until it has decrypted a frame, which this server never sends it;
			// a client that did not sends them plain.
			if(encrypting && data.length % 16 == 0 && type != 4 && type != 5 && type != 6 && type != 9 && type != 11)
			{
				try
				{
					body = new String(decrypt("raga", data), StandardCharsets.ISO_8859_1);
				}
				catch(javax.crypto.BadPaddingException e)
				{
				}
			}
			List<Session> to = new ArrayList<>();
			synchronized(ChatServerStandIn.this)
			{
				if(type == 5)
				{
					if(body.startsWith("p"))
					{
						record = String.join("^", Arrays.copyOf(body.substring(1).split("\\^", -1), 12)) + "^" + key + "^^";
						StringBuilder list = new StringBuilder();
						for(Session s : online.values())
							list.append(list.length() > 0 ? "\n" : "").append(s.record);
						if(list.length() > 0)
							send("\r" + list + ";");
						for(Session s : online.values())
							s.send("=" + record + ";");
						online.put(key, this);
					}
					return;
				}
				if(type == 2)
					to.add(online.get("0_" + dest.substring(1)));
				else if(type == 3)
					for(String uid : dest.split(";"))
						to.add(online.get("0_" + uid.trim()));
				else if(type == 1 || type == 4)
					for(Session s : online.values())
						if(s != this)
							to.add(s);
			}
			for(Session s : to)
				if(s != null)
					s.send(body);
		}

		void leave()
		{
			synchronized(ChatServerStandIn.this)
			{
				if(key != null && online.remove(key) == this)
					for(Session s : online.values())
						s.send("R" + key + ";");
			}
			try
			{
				socket.close();
			}
			catch(IOException e)
			{
			}
		}
	}
}
