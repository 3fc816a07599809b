package serviceTool;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers the SOCKS proxy's request for credentials with the user name and password of the
 * login window.
 */
public class ProxyAuthentication extends Authenticator
{
	String user, pass;

	public ProxyAuthentication(String user, String pass)
	{
		this.user = user;
		this.pass = pass;
	}

	protected PasswordAuthentication getPasswordAuthentication()
	{
		return new PasswordAuthentication(user, pass.toCharArray());
	}
}
