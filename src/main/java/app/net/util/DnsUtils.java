/*
 * Gathers DNS server addresses as text, first from system properties listed by running getprop
 * and, only if that yields none, from the link properties of networks whose type matches the
 * active network. getDnsString joins whichever list is used into one display string, while the
 * other two methods each return an array that is empty rather than null when nothing is found.
 */
package app.net.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.util.LinkedList;
import java.util.List;

public class DnsUtils {
	/**
	 * 获取DNS解析服务器地址
	 */
	public static String getDnsString(Context context) {
		StringBuffer buffer = new StringBuffer();
		try {
			String[] dnsServers = getSystemDnsServers();
			if(dnsServers == null || dnsServers.length == 0) {
				dnsServers = getNetworkDnsServers(context);
			}
			if(dnsServers != null) {
				for(int i = 0; i < dnsServers.length; i++) {
					buffer.append(dnsServers[i]).append(" / ");
				}
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}
	
	/**
	 * 获取网络的DNS服务器
	 */
	public static String[] getNetworkDnsServers(Context context) {
		LinkedList<String> dnsServers = new LinkedList<String>();
		do {
			// getAllNetworks and getLinkProperties need API 21; do-while(false) lets each guard
			// break straight to the shared return.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || context == null) {
				break;
			}
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager == null) {
				break;  
			}
			NetworkInfo currentNetworkInfo = manager.getActiveNetworkInfo();
			if(currentNetworkInfo == null) {
				break;
			}
			for(Network network : manager.getAllNetworks()) {
				NetworkInfo networkInfo = manager.getNetworkInfo(network);
				// Only networks of the active network's type are read, so two Wi-Fi networks both
				// contribute, and duplicates are kept.
				if(networkInfo == null || currentNetworkInfo.getType() != networkInfo.getType()) {
					continue;
				}
				LinkProperties linkProperties = manager.getLinkProperties(network);
				List<InetAddress> dnsAddresses = linkProperties.getDnsServers();
				for(InetAddress dnsAddress : dnsAddresses) {
					dnsServers.add(dnsAddress.getHostAddress());
				}
			}
		}while(false);

		return dnsServers.isEmpty() ? new String[0] : dnsServers.toArray(new String[dnsServers.size()]);
	}
	
	/**
	 * 获取系统DNS服务地址
	 */
	public static String[] getSystemDnsServers() {
		LinkedList<String> serverList = new LinkedList<String>();
		Process p = null;
		LineNumberReader lnr = null;
		try {
		    p = Runtime.getRuntime().exec("getprop");
		    InputStream inputStream = p.getInputStream();	         
			lnr = new LineNumberReader(new InputStreamReader(inputStream));
			String line = null;
			while((line=lnr.readLine()) != null) {
				int split = line.indexOf("]: [");
				if (split==-1) {
					continue;
				}
				String property = line.substring(1, split);	
				int valStart = split + 4;
				String val = line.substring(valStart, line.length() - 1);
				
				if (property.endsWith(".dns") || property.endsWith(".dns1") ||
		                property.endsWith(".dns2") || property.endsWith(".dns3") ||
		                property.endsWith(".dns4")) {
		        	// 过滤掉不合法的IP地址
		        	if(val.length() == 0) {
		        		continue;
		        	}
		        	// An unparsable value throws, which ends the whole read through the catch
		        	// while keeping the servers already collected.
		        	InetAddress ipAddress = InetAddress.getByName(val);
		        	if(ipAddress == null) {
		        		continue;
		        	}
		        		
		        	String ipString = ipAddress.getHostAddress();
		        	if(ipString == null || ipString.length() == 0) {
		        		continue;
		        	}
		        	
		        	serverList.add(ipString);           
		        }
		    }
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			// Runs on success or failure, releasing the reader and the getprop process.
			if(lnr != null) {
				try {
					lnr.close();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(p != null) {
				p.destroy();
			}
		}
	    
		return serverList.isEmpty() ? new String[0] : serverList.toArray(new String[serverList.size()]);
	}
}
