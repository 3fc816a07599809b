/*
 * Accepts incoming file transfers on port 14111 and hands each connection to a FileReceive created
 * with offline set to false.
 */
package fileTransfer;

import java.net.ServerSocket;
import java.net.Socket;

import mainPage.MainInterface;

class receive extends Thread {
    int rflag = 1;
    int receiveflag = 1;
    private MainInterface accessMain;

    receive(MainInterface accessMain) {
    	this.accessMain = accessMain;
    }

    public void receiveFun(int flg) {
	try {
	    Thread t = new Thread(this);
	    // The flag is set before start(), so run() sees the requested value on its first check.
	    receiveflag = flg;
	    t.start();
	} catch (Exception e) {
	}
    }

    // creating server socket
    public void run() {
	try {
	    while (receiveflag != 0) {
		// A new server socket is bound for each connection and closed after the accept.
		ServerSocket ss = new ServerSocket(14111);
		Socket soc = ss.accept();
		new FileReceive(soc, false, accessMain);
		ss.close();
	    }

	} catch (Exception e) {
	}
    }
}
