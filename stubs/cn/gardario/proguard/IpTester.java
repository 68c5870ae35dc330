// Stand-in for the engine's check of known server addresses (not available here): a plain
// stand-in that checks nothing.
package cn.gardario.proguard;

import java.util.ArrayList;
import java.util.HashMap;

public class IpTester {

	public IpTester(String vendor) {
	}

	public void setListener(ClientSocketListener listener) {
	}

	public void setParams(HashMap params) {
	}

	public void startTest(int port, int scanPort, ArrayList ips, int option) {
	}

	public void stopTest() {
	}
}
