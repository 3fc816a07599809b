package mainPage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import settings.Setting;

/**
 * Test helper: runs one copy of the program in this JVM on a fresh profile (preferences and
 * home folder in a temporary folder), fills its windows, and plays a LAN peer over UDP on a
 * loopback address.
 */
public class Desk
{
	public static File home;

	/**
	 * A fresh profile whose broadcast list holds the loopback peers. Call before anything reads
	 * preferences. Run the tests in a network namespace of their own (.ci/run): the program also
	 * broadcasts to its subnet.
	 */
	public static void freshProfile() throws Exception
	{
		File root = Files.createTempDirectory("omtest").toFile();
		home = new File(root, "home");
		home.mkdirs();
		System.setProperty("java.util.prefs.userRoot", new File(root, "prefs").getPath());
		System.setProperty("user.home", home.getPath());
		Preferences.userRoot().node("settings").put("Broadcast", "127.0.0.1$");
	}

	public static Formdesign design;

	/** Starts the program through messenger.main and confirms the first-run Preferences window. */
	public static JFrame start(String name, String group) throws Exception
	{
		new Thread(() -> messenger.main(new String[0])).start();
		return confirmPreferences(name, group);
	}

	/** Joins the program's classes as messenger.main does, keeping the main window object. */
	public static void launch() throws Exception
	{
		design = new Formdesign();
		new Setting(design);
		new Thread(() -> new CheckVersion(design).Start()).start();
	}

	/** As start, keeping the main window object; returns after the start-up refresh, which empties the user list. */
	public static JFrame startKept(String name, String group) throws Exception
	{
		launch();
		JFrame main = confirmPreferences(name, group);
		Thread.sleep(4000);
		return main;
	}

	static JFrame confirmPreferences(String name, String group) throws Exception
	{
		JFrame prefs = waitFor(() -> frame("OMessenger - Preferences"), 30000);
		onEdt(() -> {
			find(prefs, JTextField.class, f -> f.isEditable() && f.getColumns() == 15).setText(name);
			JComboBox groups = find(prefs, JComboBox.class, c -> c.isEditable());
			groups.setSelectedItem(group);
			button(prefs, "Ok").doClick();
		});
		return waitFor(() -> frame("OMessenger"), 30000);
	}

	public static JFrame frame(String title)
	{
		for(Frame f : Frame.getFrames())
			if(f.isShowing() && title.equals(f.getTitle()) && f instanceof JFrame)
				return (JFrame)f;
		return null;
	}

	public static List<Window> windows(Predicate<Window> which)
	{
		List<Window> found = new ArrayList<>();
		for(Window w : Window.getWindows())
			if(w.isShowing() && which.test(w))
				found.add(w);
		return found;
	}

	public static AbstractButton button(Container in, String text)
	{
		return find(in, AbstractButton.class, b -> text.equals(b.getText()));
	}

	public static <T extends Component> T find(Container in, Class<T> type, Predicate<T> which)
	{
		for(Component c : in.getComponents())
		{
			if(type.isInstance(c) && which.test(type.cast(c)))
				return type.cast(c);
			if(c instanceof Container)
			{
				T inner = find((Container)c, type, which);
				if(inner != null)
					return inner;
			}
		}
		return null;
	}

	/** The labels of the main tree's nodes, each "parent/child". */
	public static List<String> treeNodes(JFrame main)
	{
		List<String> labels = new ArrayList<>();
		JTree tree = find(main, JTree.class, t -> true);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
		for(int i = 0; i < root.getChildCount(); i++)
			for(int j = 0; j < root.getChildAt(i).getChildCount(); j++)
				labels.add(root.getChildAt(i) + "/" + root.getChildAt(i).getChildAt(j));
		return labels;
	}

	/** A field of the program's object that has no accessor, read for a check or set for a test. */
	public static Object field(Object of, String name) throws Exception
	{
		java.lang.reflect.Field field = of.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(of);
	}

	/** The plain text of a text component's document, whatever its editor kit. */
	public static String text(javax.swing.text.JTextComponent c)
	{
		try
		{
			return c.getDocument().getText(0, c.getDocument().getLength());
		}
		catch(javax.swing.text.BadLocationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static void onEdt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	public static <T> T waitFor(Supplier<T> what, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while(System.currentTimeMillis() < end)
		{
			T value = what.get();
			if(value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/** A peer at ip:port that has announced itself (code 2) and stands in the user list. */
	public static Peer login(String ip, int port, String name, String group) throws Exception
	{
		Peer peer = new Peer(ip, port);
		peer.send("\u0002" + peer.record(name, group));
		waitFor(() -> editor.SendUserDetail.user_list.containsKey("K" + ip), 5000);
		return peer;
	}

	/** Writes one client frame as serviceTool.SendMsg.Pack does: dest and body, each after its length. */
	public static void frame(java.io.DataOutputStream out, int type, String dest, String body, java.nio.charset.Charset charset) throws Exception
	{
		byte[] d = dest.getBytes(charset), b = body.getBytes(charset);
		out.writeShort(d.length);
		out.write(d);
		out.writeShort(b.length + 1);
		out.write(type);
		out.write(b);
	}

	/** A LAN peer at 127.0.0.x:port that talks to the program on UDP 14110. */
	public static class Peer implements AutoCloseable
	{
		public final DatagramSocket socket;
		public final String ip;
		public final int port;

		public Peer(String ip, int port) throws Exception
		{
			this.ip = ip;
			this.port = port;
			socket = new DatagramSocket(port, InetAddress.getByName(ip));
		}

		/** Sends a command written with "<D<" between its fields, escaped as the program does. */
		public void send(String cmd) throws Exception
		{
			byte[] data = cmd.replace("^", ">Z>").replace(";", ">H>").replace("<D<", "^").getBytes(messenger.ENCODE);
			socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 14110));
		}

		/** The next command whose code is the given one, its fields split; null on time-out. */
		public String[] receive(char code, int millis) throws Exception
		{
			long end = System.currentTimeMillis() + millis;
			while(System.currentTimeMillis() < end)
			{
				byte[] buf = new byte[4500];
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.setSoTimeout((int)Math.max(1, end - System.currentTimeMillis()));
				try
				{
					socket.receive(p);
				}
				catch(SocketTimeoutException e)
				{
					return null;
				}
				String s = new String(p.getData(), 0, p.getLength(), messenger.ENCODE);
				if(s.charAt(0) == code)
					return s.substring(1).split("\\^", -1);
			}
			return null;
		}

		/** This peer's user record (code 2, 5 or 12 layout). */
		public String record(String name, String group)
		{
			return "peerhost<D<K" + ip + "<D<peer<D<" + name + "<D<" + group + "<D<<D<M<D<10:00<D<7.0.14<D<F<D<" + port + "<D<";
		}

		/**
		 * Sends cmd, then takes the one file that the program sends for it to this peer's TCP port+6 (the exchange
		 * fileTransfer.SendAdminFiles speaks); returns the header fields name, length, mode and the content.
		 */
		public String[] receiveFile(String cmd, int millis) throws Exception
		{
			try(java.net.ServerSocket server = new java.net.ServerSocket(port + 6, 1, InetAddress.getByName(ip)))
			{
				send(cmd);
				server.setSoTimeout(millis);
				try(java.net.Socket s = server.accept())
				{
					java.io.InputStream in = s.getInputStream();
					java.io.OutputStream out = s.getOutputStream();
					byte[] buf = new byte[4000];
					String header = "";
					for(String step : new String[] {"D", "G", "H"})
					{
						out.write(step.getBytes());
						header = new String(buf, 0, in.read(buf), messenger.ENCODE);
					}
					String[] fields = header.split("\\|");
					int length = Integer.parseInt(fields[3]);
					java.io.ByteArrayOutputStream content = new java.io.ByteArrayOutputStream();
					out.write("I".getBytes());
					while(content.size() < length)
						content.write(buf, 0, in.read(buf));
					out.write("(".getBytes());
					return new String[] {fields[2], fields[3], fields[4], content.toString(messenger.ENCODE)};
				}
			}
		}

		public void close()
		{
			socket.close();
		}
	}
}
