// Stand-in for the engine's connection to one remote control (not available here).
package cn.gardario.proguard;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class RcServer {

	private final Socket mSocket;
	private final HashMap mParams;

	public RcServer(Socket socket, HashMap params) {
		mSocket = socket;
		mParams = params;
	}

	public Socket getSocket() {
		return mSocket;
	}

	public HashMap getParams() {
		return mParams;
	}

	public HashMap getInfo() {
		return mParams;
	}

	public void send(String data) {
		try {
			OutputStream out = mSocket.getOutputStream();
			out.write((data + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException e) {
		}
	}
}
