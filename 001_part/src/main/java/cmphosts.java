/*
 * Decides whether host names refer to the same machine by resolving them to addresses. With two
 * names it looks for any shared address; with one it looks for a loopback or local host address.
 * main turns the result into exit status 0 or -1.
 */
import java.net.InetAddress;
import java.net.UnknownHostException;

public class cmphosts {
	public static boolean cmphosts(String host1, String host2) {
		InetAddress[] addrs1;
		try {
			addrs1 = InetAddress.getAllByName(host1);
		} catch (UnknownHostException e) {
			throw new IllegalArgumentException(e);
		}
		InetAddress[] addrs2;
		try {
			addrs2 = InetAddress.getAllByName(host2);
		} catch (UnknownHostException e) {
			throw new IllegalArgumentException(e);
		}
		for(InetAddress addr1 : addrs1) {
			for(InetAddress addr2 : addrs2) {
				if(addr1.equals(addr2))
					return true;
			}
		}
		return false;
	}
	public static boolean cmphosts(String host) {
		InetAddress[] addrs;
		try {
			addrs = InetAddress.getAllByName(host);
		} catch (UnknownHostException e) {
			throw new IllegalArgumentException(e);
		}
		InetAddress local;
		try {
			local = InetAddress.getLocalHost();
		} catch (UnknownHostException e) {
			throw new IllegalArgumentException(e);
		}
		for(InetAddress addr : addrs) {
			// Only the single address from getLocalHost is compared, so other addresses of this
			// machine match only if they are loopback.
			if(addr.isLoopbackAddress() || addr.equals(local))
				return true;
		}
		return false;
	}
	public static void main(String[] args){
		boolean res;
		if(args.length == 2) {
			res = cmphosts(args[0], args[1]);
		}
		else if(args.length == 1) {
			res = cmphosts(args[0]);
		}
		else {
			// Any argument count other than one or two is rejected.
			throw new IllegalArgumentException();
		}
		if(res)
			System.exit(0);
		System.exit(-1);
	}
}
