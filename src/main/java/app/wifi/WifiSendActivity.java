package app.wifi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.base.BaseActivity;
import app.base.ResourceUtils;
import app.base.popup.PopupManager;
import app.reader.net.FormatUtils;
import app.log.Logger;

import com.elnoren.document.Book;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class WifiSendActivity extends BaseActivity {

	public WifiManager wifiManager;
	public static final String TAG = "WifiSendActivity";
	/**
	 * Message codes for handler: SEARCH_WIFI shows the searching status, and SEARCH_WIFI_DONE
	 * shows the outcome of the search.
	 */
	protected static final int SEARCH_WIFI_DONE = 3;
	private static final int SEARCH_WIFI = 4;

	/**
	 * Created in onCreate on the main thread, so timer and socket threads post to it whenever
	 * views must change.
	 */
	public Handler handler;
	/**
	 * Replaced by a new Vector at each search. It is written from one thread per connecting device
	 * while the UI reads it, and the Vector's synchronized methods allow that.
	 */
	public List<WifiDevice> devices;
	public TextView bookOnSendText;
	public ProgressBar progressBar;
	public TextView statusText;
	public LinearLayout tipLayout;
	public ListView deviceList;
	public Book book;
	public LinearLayout dialogLayout;
	public LinearLayout bookSendLayout;
	public Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		context = this;
		setContentView(ResourceUtils.getResourceId(this, "layout", "activity_wifi_send_file"));

		initViews();

		Bundle bundle = getIntent().getExtras();
		book = (Book) bundle.getSerializable("book");
		// The layout text is used as a format string, and the book title fills its placeholder.
		String onSend = bookOnSendText.getText().toString();
		bookOnSendText.setText(String.format(onSend, book.title));
		// Must be assigned before checkWifi below, because startSearch sends a message through it
		// right away.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SEARCH_WIFI_DONE:
					showWifiDevList2();

					break;
				case SEARCH_WIFI:
					statusText.setText(ResourceUtils.getResourceId(context, "string",
							"search_wifi"));
					break;
				default:
					break;
				}

			}
		};

		dialogLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// This is the touched view's id, not a pointer id.
				int pointerId = v.getId();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP: {
					if (pointerId == ResourceUtils.getResourceId(WifiSendActivity.this, "id", "ll_bs")) {
						// Event coordinates are relative to the touched view, while
						// bookSendLayout's bounds are relative to its own parent. A release
						// outside those bounds closes the screen.
						boolean fileSend = isTouchInside(event.getX(),
								event.getY(), bookSendLayout);
						Logger.debug(TAG, "notColseFileSendWidow:" + fileSend);
						if (!fileSend) {
							TimerTask finishTask = new TimerTask() {
								@Override
								public void run() {
									finish();
								}
							};
							// finish runs on the timer's thread 450 ms after the hide animation
							// starts.
							Timer finishTimer = new Timer();
							hideWithAnimation();
							finishTimer.schedule(finishTask, 450);
						}
					}
					break;
				}
				default:
					break;
				}
				// Every event is consumed, so touches on the outer layout never reach views behind
				// it.
				return true;
			}

			private void hideWithAnimation() {
				Animation anim = AnimationUtils.loadAnimation(
						WifiSendActivity.this, ResourceUtils.getResourceId(context, "anim",
								"recent_finish"));
				bookSendLayout.startAnimation(anim);
			}

			private boolean isTouchInside(float x, float y, View editLayout) {
				int left = editLayout.getLeft();
				int right = editLayout.getRight();
				int top = editLayout.getTop();
				int bottom = editLayout.getBottom();
				// The comparisons are strict, so a touch exactly on an edge counts as outside.
				if (x > left && x < right && y > top && y < bottom) {
					return true;
				}
				return false;
			}
		});
		checkWifi();
	}

	private void initViews() {
		bookOnSendText = (TextView) findViewById(ResourceUtils.getResourceId(this, "id", "book_on_send"));
		progressBar = (ProgressBar) findViewById(ResourceUtils.getResourceId(this, "id", "wifi_pro"));
		statusText = (TextView) findViewById(ResourceUtils.getResourceId(this, "id", "wifi_status"));
		tipLayout = (LinearLayout) findViewById(ResourceUtils.getResourceId(this, "id", "wifi_tip"));
		deviceList = (ListView) findViewById(ResourceUtils.getResourceId(this, "id", "wifi_list"));
		dialogLayout = (LinearLayout) findViewById(ResourceUtils.getResourceId(this, "id", "ll_bs"));
		bookSendLayout = (LinearLayout) findViewById(ResourceUtils.getResourceId(this, "id", "ll_booksend"));
	}

	/**
	 * If Wi-Fi is off, a non-cancelable dialog offers to turn it on and then waits 12000 ms before
	 * searching; declining closes the screen. If Wi-Fi is on, the search starts after 100 ms. The
	 * return value is always true.
	 */
	private boolean checkWifi() {
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		if (!wifiManager.isWifiEnabled()) {
			AlertDialog dlg = new AlertDialog.Builder(this)
					.setTitle(ResourceUtils.getResourceId(context, "string", "info"))
					.setCancelable(false)
					.setMessage(ResourceUtils.getResourceId(context, "string", "wifi_not_open"))
					.setPositiveButton(ResourceUtils.getResourceId(context, "string", "yes"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									wifiManager.setWifiEnabled(true);
									startSearch(12000);
								}
							})
					.setNegativeButton(ResourceUtils.getResourceId(context, "string", "cancel"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									finish();
								}
							}).create();
			dlg.show();
			PopupManager.getInstance().register(dlg);
		} else {
			startSearch(100);
		}
		return true;
	}

	private void startSearch(int delay) {
		// A new list here drops any devices found by an earlier search.
		devices = new Vector<WifiDevice>();
		handler.sendEmptyMessage(SEARCH_WIFI);
		Timer timeTimer = new Timer();

		TimerTask broadcastTask = new TimerTask() {
			@Override
			public void run() {
				// The server sends the multicast itself once the listener on 20389 is open, so a
				// fast reply always finds it.
				startServer();
			}
		};
		timeTimer.schedule(broadcastTask, delay);
	}

	private void sendNetBroadcast() {
		Logger.debug(TAG, "sendNetBroadcast....");
		// The payload is this phone's DHCP-assigned IPv4 address as text, converted by
		// FormatUtils.
		String address = FormatUtils.toIpAddress((wifiManager.getDhcpInfo().ipAddress));
		InetAddress group = null;
		MulticastSocket mSocket = null;
		try {
			group = InetAddress.getByName("224.0.0.122");
			mSocket = new MulticastSocket(20453);
			mSocket.joinGroup(group);
			DatagramPacket mPacket = new DatagramPacket(address.getBytes(),
					address.length(), group, 20453);
			mSocket.send(mPacket);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The group is left and the socket closed even when the send fails. A failed
			// leaveGroup still reaches close.
			if (mSocket != null) {
				try {
					mSocket.leaveGroup(group);
				} catch (IOException e) {
					e.printStackTrace();
				}
				mSocket.close();
			}
		}
	}

	/**
	 * Runs on the main thread through the handler. An empty or missing list hides the spinner and
	 * shows the not-found text. Otherwise the tip is hidden and the list appears, and a tap sends
	 * the book to the device at that position.
	 */
	private void showWifiDevList2() {
		Logger.debug(TAG, "showWifiDevList()");
		if (devices == null || devices.isEmpty()) {
			progressBar.setVisibility(View.INVISIBLE);
			statusText.setText(ResourceUtils.getResourceId(context, "string",
					"wifi_dev_not_found"));
		} else {
			Logger.debug(TAG, "wifiCount:" + devices.size());
			tipLayout.setVisibility(View.GONE);
			deviceList.setVisibility(View.VISIBLE);
			WifiDevAdapter adapter = new WifiDevAdapter();
			deviceList.setAdapter(adapter);
			deviceList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							sendFileTo(devices.get(position));
						}
					});
		}

	}

	/**
	 * Reads devices directly, so the count and rows follow the Vector's current contents. Every
	 * item id is 0.
	 */
	public class WifiDevAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given and inflates file_send_item only otherwise.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						ResourceUtils.getResourceId(parent.getContext(), "layout",
								"file_send_item"), null);
			}
			TextView textView = (TextView) convertView
					.findViewById(ResourceUtils.getResourceId(WifiSendActivity.this, "id", "tv_item"));
			Logger.debug(TAG, "wifiDev:" + devices.get(position));
			textView.setText(devices.get(position).getUserName());
			return convertView;
		}
	}

	/**
	 * Runs on the timer's thread and blocks in accept until the listener closes. If port 20389
	 * can't be bound, the search ends at once with whatever list exists, which is empty on a new
	 * search.
	 */
	private void startServer() {
		try {
			final ServerSocket serverSocket;
			try {
				serverSocket = new ServerSocket(20389);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(SEARCH_WIFI_DONE);
				return;
			}
			// 发送组播
			new Thread(new Runnable() {
				@Override
				public void run() {
					sendNetBroadcast();
				}
			}).start();
			Timer stopServerTimer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					try {
						serverSocket.close();
						handler.sendEmptyMessage(SEARCH_WIFI_DONE);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
			// Closing the listener after 8000 ms makes the blocked accept throw, and the outer
			// catch ends the loop. SEARCH_WIFI_DONE is sent right after the close.
			stopServerTimer.schedule(task, 8000);
			while (true) {
				// Each connection is read on its own thread, so one slow sender doesn't hold up
				// accept.
				final Socket clientSocket = serverSocket.accept();
				// 一次客户端链接启动一次线程来处理
				new Thread(new Runnable() {
					@Override
					public void run() {
						receiveDevice(clientSocket);
					}
				}).start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads one length-prefixed, modified UTF-8 string as the device's user name and pairs it with
	 * the peer's address. A failed read adds nothing, and closing the stream also closes the
	 * socket.
	 */
	private void receiveDevice(Socket clientSocket) {
		DataInputStream dIn = null;
		try {
			dIn = new DataInputStream(clientSocket.getInputStream());
			String userName = dIn.readUTF();
			WifiDevice wifiDevice = new WifiDevice(userName,
					clientSocket.getInetAddress());
			devices.add(wifiDevice);
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if (dIn != null) {
				try {
					dIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}
	}

	private void sendFileTo(WifiDevice wifiDevice) {
		Logger.debug(TAG, "userName:" + wifiDevice.getUserName());
		InetSocketAddress address = new InetSocketAddress(wifiDevice.getAddress(), 20386);
		// The application context is passed because this activity finishes right after starting
		// the sender thread, which keeps running on its own.
		Context context = this.getApplicationContext();
		SocketBookSender socketSender = new SocketBookSender(address, book,context);
		new Thread(socketSender).start();
		finish();
	}
}
