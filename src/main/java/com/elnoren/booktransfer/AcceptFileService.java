/*
 * Runs a background service that receives books from nearby devices over Wi-Fi and Bluetooth. It
 * also answers multicast discovery by connecting back to the sender and writing a display name.
 * Each incoming Wi-Fi or Bluetooth connection starts with an int command: 2 opens a new
 * FileTransfer, while 3, 4 and 5 read a book ssid and act on the matching entry in the shared
 * fileTransfers list. onCreate builds the state receiver. onHandleIntent sets wifiManager,
 * registers the receiver, starts the listeners and then blocks. An onStart extra with op 15
 * triggers sending a book on an existing transfer.
 */
package com.elnoren.booktransfer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.elnoren.document.Book;
import com.google.inject.Inject;

import app.log.Logger;
import app.reader.net.FormatUtils;
import app.reader.wifi.FileCleaner;
import app.reader.wifi.FileTransfer;
import app.reader.account.user.UserInfoUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONObject;

import roboguice.service.RoboIntentService;

public class AcceptFileService extends RoboIntentService {

	public static final String TAG = "AcceptFileService";

	/**
	 * Shared by the Wi-Fi loop, the Bluetooth thread, the receiver and onStart, hence a Vector;
	 * entries are looked up by their book's ssid.
	 */
	public List<FileTransfer> fileTransfers;

	/**
	 * Both accept loops test this only after accept returns, so clearing it alone does not stop
	 * them; closing their server sockets does.
	 */
	public boolean running = true;

	public BluetoothAdapter bluetoothAdapter;

	public Thread bluetoothThread;

	/**
	 * Each timer delays one listener start; startListeners cancels an older timer before replacing
	 * it.
	 */
	public Timer multicastTimer;
	public Timer wifiTimer;

	public BluetoothServerSocket bluetoothServerSocket;

	public ServerSocket wifiServerSocket;

	/**
	 * When null or closed, startListeners schedules a new multicast listener.
	 */
	public MulticastSocket ms;

	public BroadcastReceiver stateReceiver;

	public WifiManager wifiManager;

	@Inject
	public FileCleaner bookInfoUtil;

	public AcceptFileService() {
		super("AcceptFileService");
	}

	public AcceptFileService(String name) {
		super(name);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.debug(TAG, "onBind...");
		return super.onBind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug(TAG, "onCreate...");
		// Created before the Bluetooth listener can start below, since that thread adds to it.
		fileTransfers = new Vector<FileTransfer>();

		// 获取蓝牙适配器
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If Bluetooth is off here, the listener starts later when ACTION_STATE_CHANGED reports
		// STATE_ON.
		if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
			startBluetoothListener();
		}

		// Built here but registered only in onHandleIntent, after wifiManager exists, because the
		// Wi-Fi branch calls isWifiConnected.
		stateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Logger.debug(TAG, "action:" + action);
				if ("com.elnoren.acceptcontrol".equals(action)) {
					Bundle bundle = intent.getExtras();
					final int op = bundle.getInt("op", -1);
					final String ssid = bundle.getString("ssid");
					final FileTransfer transfer = findTaskBySsid(ssid);
					if (transfer != null) {
						new Thread(new Runnable() {
							public void run() {
								// Op 11 cancels and then resumes the transfer on its own thread,
								// so the receiver callback does not wait on that transfer work.
								if (op == 11) {
									transfer.cancelTransfer();
									transfer.resumeTransfer();
								}
							}
						}).start();
					}
				} else if (BluetoothAdapter.ACTION_STATE_CHANGED
						.equals(action)) {
					int state = bluetoothAdapter.getState();
					if (state == BluetoothAdapter.STATE_ON) {
						startBluetoothListener();
					} else if (state == BluetoothAdapter.STATE_OFF) {
						stopBluetoothListener();
					}
				} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)||
						WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
					// Repeated Wi-Fi events are harmless, since startListeners skips any socket
					// that is still open.
					if (isWifiConnected()) {
						startListeners();
					}
				} 
			}
		};
	}

	@Override
	public void onDestroy() {
		Logger.debug(TAG, "onDestroy...");
		// Set first so that loops woken by the socket closes below do not go round again.
		running = false;
		unregisterReceiver(stateReceiver);
		stopBluetoothListener();
		stopWifiListener();
		closeMulticast();
		super.onDestroy();
	}

	@Override
	public void onHandleIntent(Intent intent) {
		Logger.debug(TAG, "onHandleIntent...");

		wifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);

		// acceptfileservice control filter
		IntentFilter stateFilter = new IntentFilter();
		stateFilter.addAction("com.elnoren.acceptcontrol");
		stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		stateFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		stateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(stateReceiver, stateFilter);

		// WIFI自动检测设备
		startListeners();
		// Blocking keeps onHandleIntent from returning, because an IntentService stops itself once
		// its queued intents are handled, which would tear down the listeners.
		synchronized (lock) {
			try {
				lock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRebind(Intent intent) {
		Logger.debug(TAG, "onRebind...");
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Logger.debug(TAG, "onStart...");
		super.onStart(intent, startId);
		Bundle bundle = intent.getExtras();
		if (bundle == null)
			return;

		// onStart runs before the intent reaches onHandleIntent, so op 15 is handled at once
		// rather than queued.
		int op = bundle.getInt("op", -1);
		if (op == 15) {
			Book book = (Book) bundle
					.getSerializable("book");
			handleBookRequest(book);
		}
	}

	@Override
	public void setIntentRedelivery(boolean enabled) {
		Logger.debug(TAG, "setIntentRedelivery...");
		super.setIntentRedelivery(enabled);
	}

	/**
	 * 处理将要传输的书 。
	 */
	private void handleBookRequest(final Book book) {
		Logger.debug(TAG, "book:" + book.ssid + ";" + book.title);
		// Only a transfer already opened by a command-2 connection whose book ssid matches is
		// sent; otherwise the request is dropped.
		final FileTransfer transfer = findTaskBySsid(book.ssid);
		if (transfer != null) {
			new Thread(new Runnable() {
				public void run() {
					transfer.sendBook();
				}
			}).start();
		}
	}

	/**
	 * Returns the trimmed-non-empty "username" field of the stored user JSON, or null on a parse
	 * failure or a blank name.
	 */
	private String getUserName() {
		String userInfo = UserInfoUtil.getUserInfo();
		JSONObject userJson = null;
		try {
			userJson = new JSONObject(userInfo);
		} catch (Exception e) {
		}
		if (userJson != null) {
			String userName = userJson.optString("username");
			if (userName != null && !"".equals(userName.trim())) {
				Logger.debug(TAG, "userName:" + userName);
				return userName;
			}
		}
		return null;
	}

	private String getDeviceName() {
		StringBuilder name = new StringBuilder();
		// For example, MODEL "M1" and ID "X2" give "M1-X2".
		name.append(Build.MODEL).append("-").append(Build.ID);
		return name.toString();
	}

	private boolean isWifiConnected() {
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// A non-null BSSID is taken to mean the device is associated with an access point.
		return wifiManager.isWifiEnabled() && wifiInfo != null
				&& wifiInfo.getBSSID() != null;
	}

	/**
	 * Used only as the monitor that onHandleIntent waits on.
	 */
	public Boolean lock = true;

	public class WifiListenerTask extends TimerTask {
		public void run() {
			try {
				// If binding port 20386 fails, the IOException ends this task and wifiServerSocket
				// stays null, so a later startListeners tries again.
				wifiServerSocket = new ServerSocket(20386);
				Logger.debug(TAG, "start wifi listener!");
				while (running) {
					Socket s = wifiServerSocket.accept();
					// The 6-second read timeout stays on the socket after it is handed to a
					// FileTransfer.
					s.setSoTimeout(6000);
					DataInputStream dis = new DataInputStream(
							s.getInputStream());
					int cmd = dis.readInt();
					Logger.debug(TAG, "cmd:" + cmd);
					String ssid = null;
					FileTransfer transfer = null;
					switch (cmd) {
					case 2: // new transfer request
						// acceptBookMsg runs on its own thread so the accept loop can continue.
						// findTaskBySsid can match this transfer only once getBook returns a book.
						transfer = new FileTransfer(bookInfoUtil, s,
								AcceptFileService.this);
						final FileTransfer H_TRANSFER = transfer;
						new Thread(new Runnable() {
							public void run() {
								H_TRANSFER.acceptBookMsg();
							}
						}).start();
						fileTransfers.add(H_TRANSFER);
						break;
					case 5: // cancel
						ssid = dis.readUTF();
						transfer = findTaskBySsid(ssid);
						if (transfer != null) {
							transfer.cancelTransfer();
							fileTransfers.remove(transfer);
						}
						// Only cancel closes the command socket here; finish passes it to the
						// transfer through attachSocket.
						s.close();
						break;
					case 4: // pause
						ssid = dis.readUTF();
						transfer = findTaskBySsid(ssid);
						if (transfer != null) {
							transfer.pauseTransfer();
							fileTransfers.remove(transfer);
						}
						break;
					case 3: // finish
						ssid = dis.readUTF();
						transfer = findTaskBySsid(ssid);
						if (transfer != null) {
							transfer.attachSocket(s);
							transfer.finishTransfer();
							fileTransfers.remove(transfer);
						}
						break;
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void startListeners() {
		// 开启Multicast监听
		if (ms == null || ms.isClosed()) {
			// Multicast starts after 3000 ms and the TCP listener after 300 ms.
			if (multicastTimer != null) {
				multicastTimer.cancel();
			}
			multicastTimer = new Timer();
			multicastTimer.schedule(new TimerTask() {
				public void run() {
					listenMulticast();
				}
			}, 3000);
		}
		// wifiServerSocket
		if (wifiServerSocket == null || wifiServerSocket.isClosed()) {
			if (wifiTimer != null) {
				wifiTimer.cancel();
			}
			wifiTimer = new Timer();
			wifiTimer.schedule(new WifiListenerTask(), 300);
		}
	}

	private void listenMulticast() {
		// Multicast 检测设备
		try {
			InetAddress mulAddress = InetAddress.getByName("224.0.0.122");
			ms = new MulticastSocket(20453);
			ms.joinGroup(mulAddress);
			// Only the sender's address is used; the payload of up to 200 bytes is never read.
			byte[] buf = new byte[200];
			DatagramPacket dp = new DatagramPacket(buf, buf.length);
			while (true) {
				ms.receive(dp);
				final InetAddress address = dp.getAddress();
				// Skips packets from this device's own address, so it does not answer its own
				// discovery.
				if ( isLocalAddress( address ) ) {//本地地址
					continue;
				}
				// Each reply gets its own thread so receive keeps draining the group.
				new Thread(new Runnable() {
					public void run() {
						sendUserName(address);
					}
				}).start();
			}
		} catch (IOException e) {
			Logger.error(TAG, "createWifiUdpListener error!",e);
		} finally {
			// Leaves ms closed, so the next startListeners call creates a fresh multicast socket.
			closeMulticast();
		}
	}
	private boolean isLocalAddress( InetAddress address ){
		// Converts the DHCP-assigned int address to dotted form through FormatUtils, then compares
		// it with the packet sender.
		String ip = FormatUtils.toIpAddress( wifiManager.getDhcpInfo().ipAddress );
		try {
			InetAddress curAddress = InetAddress.getByName(ip);
			return curAddress.equals(address);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return false;
		}
	}
	private void stopWifiListener() {
		if (wifiServerSocket != null) {
			try {
				wifiServerSocket.close();
				// Cleared so startListeners treats the listener as absent.
				wifiServerSocket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (wifiTimer != null) {
			wifiTimer.cancel();
			wifiTimer = null;
		}
	}

	private void startBluetoothListener() {
		bluetoothThread = new Thread(new Runnable() {

			public void run() {
				try {
					// listenUsingRfcommOn is looked up and called by reflection with channel 26.
					// Any failure there, or in the loop, reaches the catch and ends the thread.
					Method m = bluetoothAdapter.getClass().getMethod(
							"listenUsingRfcommOn",
							new Class[] { int.class });
					bluetoothServerSocket = (BluetoothServerSocket) m.invoke(
							bluetoothAdapter, new Object[] { 26 });
					// Uses the same command protocol as the Wi-Fi listener: an int command, then a
					// UTF ssid for 3, 4 and 5.
					while (running) {
						Logger.debug(TAG, "bss.accept();");
						BluetoothSocket socket = bluetoothServerSocket
								.accept();
						Logger.debug(TAG, "bss.accept .........");
						DataInputStream dis = new DataInputStream(socket
								.getInputStream());
						int cmd = dis.readInt();
						FileTransfer transfer = null;
						final FileTransfer H_TRANSFER;
						String ssid = null;
						switch (cmd) {
						case 2: // new transfer request
							transfer = new FileTransfer(bookInfoUtil, socket,
									AcceptFileService.this);
							H_TRANSFER = transfer;
							new Thread(new Runnable() {
								public void run() {
									Logger.debug(TAG,
											"fnf.acceptBookMsg();......");
									H_TRANSFER.acceptBookMsg();
								}
							}).start();
							fileTransfers.add(transfer);
							break;
						case 4: // pause
							ssid = dis.readUTF();
							transfer = findTaskBySsid(ssid);
							if (transfer != null) {
								transfer.pauseTransfer();
								fileTransfers.remove(transfer);
							}
							break;
						case 5: // cancel
							ssid = dis.readUTF();
							transfer = findTaskBySsid(ssid);
							if (transfer != null) {
								transfer.cancelTransfer();
								fileTransfers.remove(transfer);
							}
							socket.close();
							break;
						case 3: // finish
							ssid = dis.readUTF();
							transfer = findTaskBySsid(ssid);
							if (transfer != null) {
								transfer.attachSocket(socket);
								transfer.finishTransfer();
								fileTransfers.remove(transfer);
							}
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		bluetoothThread.start();
	}

	private void stopBluetoothListener() {
		// interrupt does not unblock accept; closing bluetoothServerSocket below is what makes it
		// throw and end the thread.
		if (bluetoothThread != null && !bluetoothThread.isInterrupted()) {
			Logger.debug(TAG, "stopBluetoothListener..");
			bluetoothThread.interrupt();
		}
		if (bluetoothServerSocket != null) {
			try {
				bluetoothServerSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * find transfer by book ssid
	 */
	private FileTransfer findTaskBySsid(String ssid) {
		Iterator<FileTransfer> it = fileTransfers.iterator();
		while (it.hasNext()) {
			FileTransfer temp = it.next();
			Book book = temp.getBook();
			// A null ssid matches a book whose ssid is null. Transfers with no book yet are
			// skipped.
			if (book != null && (ssid != null ? ssid.equals(book.ssid) : book.ssid == null)) {
				return temp;
			}
		}
		return null;
	}

	private void closeMulticast() {
		InetAddress mulAddress = null;
		try {
			mulAddress = InetAddress.getByName("224.0.0.122");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		// ms is not set to null, but startListeners also checks isClosed, so a closed socket is
		// still replaced.
		if (ms != null) {
			try {
				ms.leaveGroup(mulAddress);
			} catch (IOException e) {
				e.printStackTrace();
			}
			ms.close();
		}
	}

	private void sendUserName(InetAddress address) {
		Socket socket = null;
		DataOutputStream dosop = null;
		Logger.debug(TAG, "returnUserName:" + address.toString());
		try {
			// Connects back to the discovering device on port 20389 and writes one UTF string: the
			// user name, or the device name if there is none.
			socket = new Socket(address, 20389);
			dosop = new DataOutputStream(socket.getOutputStream());
			String userName = getUserName();
			if (userName == null) {
				userName = getDeviceName();
			}
			dosop.writeUTF(userName);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (dosop != null) {
				try {
					dosop.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
