/*
 * STAND-IN: the outside "link server" that OMessenger clients join over TCP (port 14221) is not
 * part of this project and cannot be had here. This is a small working replacement, written from
 * what the client sends and expects (serviceTool.LinkServer, LSConnect, LSProcess, SendMsg,
 * CmdUnpack): it signs clients in and gives each the key 0_<n> in relay mode, answers the user
 * list, tells the others who comes and goes, relays frame bodies unchanged, keeps mail for
 * offline users, and with a users file acts as the "pro" server that asks for a user name and
 * password. Server-relayed file transfer is not offered.
 *
 * Start: java -cp target/classes linkserver.LinkServerStandIn [--address A] [--port P] [--users FILE]
 * A users file holds "name=password" lines; password changes are written back to it.
 */
package linkserver;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class LinkServerStandIn extends standin.StandInServer
{
	final File usersFile;
	final Properties users = new Properties();
	final Map<String, Client> online = new LinkedHashMap<>();
	final Map<String, List<String>> mailbox = new LinkedHashMap<>();
	int next = 1;

	public LinkServerStandIn(String address, int port, File usersFile) throws IOException
	{
		super(address, port);
		this.usersFile = usersFile;
		if(usersFile != null)
			try(FileInputStream in = new FileInputStream(usersFile))
			{
				users.load(in);
			}
	}

	public static void main(String[] args) throws IOException
	{
		String address = "0.0.0.0", users = null;
		int port = 14221;
		for(int i = 0; i + 1 < args.length; i += 2)
		{
			if(args[i].equals("--address")) address = args[i + 1];
			else if(args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
			else if(args[i].equals("--users")) users = args[i + 1];
		}
		LinkServerStandIn s = new LinkServerStandIn(address, port, users == null ? null : new File(users));
		System.out.println("link server stand-in on " + address + ":" + port);
		s.serve();
	}

	protected void session(Socket socket)
	{
		new Client(socket).run();
	}

	/** Wire escaping of the fields of one command: literal ^ and ; escaped, fields joined by ^. */
	static String unescape(String s)
	{
		return s.replace(">H>", ";").replace(">Z>", "^");
	}

	static String decryptBuiltin(String text) throws Exception
	{
		return new String(decrypt("raga", text.getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.ISO_8859_1);
	}

	class Client implements Runnable
	{
		final Socket socket;
		final boolean pro = usersFile != null;
		final Charset charset = pro ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8;
		String key, record, user, name;
		boolean framed;

		Client(Socket socket)
		{
			this.socket = socket;
		}

		synchronized void send(String command)
		{
			write(socket, command.getBytes(charset), framed);
		}

		public void run()
		{
			try
			{
				DataInputStream in = new DataInputStream(socket.getInputStream());
				if(pro)
					send("\u00a1;");
				while(key == null)
				{
					byte[] buf = new byte[8192];
					int n = in.read(buf);
					if(n < 0)
						return;
					login(new String(buf, 0, n, charset));
				}
				readFrames(in, charset, (type, dest, body) -> frame(type, dest, new String(body, charset)));
			}
			catch(Exception e)
			{
			}
			finally
			{
				leave();
			}
		}

		/** The raw login: code 2 (or 0xB6 with encrypted credentials) and the user record. */
		void login(String raw) throws Exception
		{
			String[] f = raw.substring(1).split("\\^", -1);
			if(pro)
			{
				if(f.length < 14)
					return;
				String u = unescape(f[12]), p = unescape(f[13]);
				if(raw.charAt(0) == '\u00b6')
				{
					u = decryptBuiltin(u);
					p = decryptBuiltin(p);
				}
				synchronized(LinkServerStandIn.this)
				{
					if(!p.equals(users.getProperty(u)))
					{
						send("\u00a1;");
						return;
					}
				}
				user = u;
			}
			List<String> mail;
			synchronized(LinkServerStandIn.this)
			{
				key = "0_" + next++;
				name = f[2] + "@" + f[0];
				record = String.join("^", java.util.Arrays.copyOf(f, 12)) + "^" + key + "^^";
				// key, relay mode, icon, icon, title, encryption, user key, name, group, gender,
				// photo, unused; a pro server adds idle minutes, password change allowed, filter
				// type and visible groups.
				send("\u000f" + key + "^1^0^0^^^^" + f[3] + "^" + f[4] + "^" + f[6] + "^^" + (pro ? "^^1^^" : "") + ";");
				framed = pro;
				for(Client c : online.values())
					c.send("\u0002" + record + ";");
				online.put(key, this);
				mail = new ArrayList<>();
				for(Map.Entry<String, List<String>> box : new ArrayList<>(mailbox.entrySet()))
					if(box.getKey().startsWith(name + "@") || box.getKey().equals(name))
						mail.addAll(mailbox.remove(box.getKey()));
			}
			for(String body : mail)
				send(body);
		}

		void frame(int type, String dest, String body) throws IOException
		{
			List<Client> to = new ArrayList<>();
			synchronized(LinkServerStandIn.this)
			{
				switch(type)
				{
					case 5:
						request(body);
						return;
					case 2:
					case 12:
						to.add(online.get("0_" + (dest.startsWith("K") ? dest.substring(1) : dest)));
						break;
					case 3:
					case 13:
						for(String uid : dest.split(";"))
							to.add(online.get("0_" + uid.trim()));
						break;
					case 1:
					case 6:
						for(Client c : online.values())
							if(c != this)
								to.add(c);
						break;
					case 17:
						mailbox.computeIfAbsent(dest, k -> new ArrayList<>()).add(body);
						return;
					default:
						return;
				}
			}
			for(Client c : to)
				if(c != null)
					c.send(body);
		}

		/** Frame 5: requests to the server itself. */
		void request(String body) throws IOException
		{
			if(body.endsWith(";"))
				body = body.substring(0, body.length() - 1);
			if(body.startsWith("\u0004"))
			{
				StringBuilder list = new StringBuilder("\u0005");
				for(Client c : online.values())
					if(c != this)
						list.append(list.length() > 1 ? "\n" : "").append(c.record);
				send(list + ";");
			}
			else if(body.startsWith("\u0090") && user != null)
			{
				users.setProperty(user, unescape(body.substring(1)));
				try(FileOutputStream out = new FileOutputStream(usersFile))
				{
					users.store(out, "link server stand-in users");
				}
			}
		}

		void leave()
		{
			synchronized(LinkServerStandIn.this)
			{
				if(key != null && online.remove(key) == this)
					for(Client c : online.values())
						c.send("\u0003" + key + ";");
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
