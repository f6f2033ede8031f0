/*
 * Shows a feedback chat screen where the user types a message, may attach a gallery picture, and
 * submits it. The send runs on a worker thread that posts a what code to the main-thread handler,
 * which either shows the sent message or keeps the text as a draft. Earlier chat history is read
 * from CHATDATA.txt on a background thread at creation and written back in onStop. While started,
 * the activity binds GetFeedBackService and listens for its local broadcasts of server replies.
 * The newest reply timestamp is saved in the shared "cache" preferences, where the service reads
 * it for its next poll.
 */
package com.velsarex.camera.main.feedback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velsarex.camera.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedBackMoreActivity extends AppCompatActivity implements Button.OnClickListener
{

	/**
	 * Static so GetFeedBackService can read it. onCreate may overwrite it from the launching
	 * intent, which also changes the folder CHATDATA.txt is read from and written to.
	 * UPDATE_ACTION is built from this value only once, when the service class is first
	 * initialized, so later changes do not alter that action.
	 */
	public static String productName = "Wow Camera";
	public String productVersion;
	public String productVersionCode;
	public  int statusBarColor;

	private EditText addressInput = null;
	private String email = null;
	private Button submitButton = null;
	private RelativeLayout addImageLayout = null;
	private ImageButton backButton = null;
	private ImageView backImage = null;
	private Bitmap selectedImage = null;
	private ImageView previewImage = null;
	private TelephonyManager telephonyManager = null;
	/**
	 * Send queue: onClick adds currentFeedback, and the worker thread clears it in finally whether
	 * the post succeeds or fails. buildFeedbackJson reads only its first entry.
	 */
	private List<FeedbackInfo> pendingFeedbacks = null;

	private ListView messageList = null;    //显示聊天的listview
	/**
	 * One FeedbackInfo is reused for every submit. Device and product fields are filled once in
	 * onCreate; content, email, image and screenshot are overwritten on each send, and the image
	 * fields are cleared after a success.
	 */
	private FeedbackInfo currentFeedback = null;
	private String imageName = null;
	/**
	 * Set in onClick and read later by the handler, which shows it as the sent message on success
	 * or saves it back as the draft on failure.
	 */
	String content = null;

	ProgressDialog sendingDialog = null; //等待框
	private SharedPreferences cachePrefs = null; //缓存相关

	Handler handler = null;


	/**
	 * Written by the loader thread in onCreate and read by handler case 300, which runs only after
	 * that thread posts its message.
	 */
	String cachedChat = null;  //最近的回复信息
	private JSONArray chatCache = null;//储存本地聊天记录
	List<FeedbackMessage> messages = null;  //聊天对象
	FeedbackMessage newMessage = null; //将要发送的聊天对象
	FeedbackMessageAdapter adapter = null; //聊天对象适配器

	SharedPreferences.Editor cacheEditor = null;
	EditText messageInput = null;  //聊天输入框
	private final String insertUrl = "http://203.0.113.10:8000/web_feedback_wallpaper/feedback/insertdb_back.php";

	public static boolean refreshNeeded = true; //缓存被刷新标志

	// 服务绑定

	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder)
		{

		}

		@Override
		public void onServiceDisconnected(ComponentName componentName)
		{

		}
	};

	//-------------------------接收输入框变化

	private TextWatcher messageWatcher = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
		{

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
		{

		}

		@Override
		public void afterTextChanged(Editable editable)
		{

			// Submit is clickable only while the input holds text, with a blue or gray background
			// to match. Restoring the cached draft in onCreate also passes through here.
			if (editable.length() > 0)
			{


				FeedBackMoreActivity.this.submitButton.setClickable(true); //文字改变时恢复按钮
				FeedBackMoreActivity.this.submitButton.setBackgroundResource(R.drawable.feedback_btn_blue_bg);
			} else
			{

				FeedBackMoreActivity.this.submitButton.setClickable(false);
				FeedBackMoreActivity.this.submitButton.setBackgroundResource(R.drawable.feedback_btn_gray_bg);
			}
		}
	};

	//---------------------接收服务的更新广播

	public BroadcastReceiver updateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{


			if (intent.getAction() == GetFeedBackService.UPDATE_ACTION)
			{
				String data = intent.getStringExtra("data");

				// Missing or empty data leaves both the list and the stored time unchanged.
				if (data != null && !data.equals(""))
				{
					// Replies go in at index 0, the same newest-first order the handler uses when
					// it inserts a sent message.
					messages.addAll(0, FeedbackUtil.jsonToMessagesWithTime(data));   //添加新的消息

					if (!messages.isEmpty())    //数据不为空时
					{
						// Scans the whole list, not only the new replies, so the saved value is
						// the largest timestamp held, e.g. timestamps 50, 80 and 20 store 80. The
						// service sends this "time" with each poll.
						long maxTime = 0;    //记下最大时间，供下次请求使用
						for (FeedbackMessage messageTemp : messages)
						{
							if (maxTime < messageTemp.timestamp)
							{
								maxTime = messageTemp.timestamp;
							}
						}

						cacheEditor.putLong("time", maxTime).apply();
					}
					adapter.notifyDataSetChanged();   //通知适配器更新
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity_main);


		Intent intent = getIntent();
		// Only an intent with this action sets the product fields. Otherwise productName keeps its
		// current static value, and the version fields stay null until the fixed values below are
		// written.
		if ("feedback.intent.openactivity".equals(intent.getAction()))
		{
			productName = intent.getStringExtra("product_name");
			productVersion = intent.getStringExtra("product_version");
			productVersionCode = intent.getStringExtra("product_version_code");
			statusBarColor = intent.getIntExtra("status_bar_color", getResources().getColor(R.color.feedback_title_color));
		}

		backButton = (ImageButton) findViewById(R.id.back);
		backImage = (ImageView) findViewById(R.id.back);
		messageInput = (EditText) findViewById(R.id.feedback_et_message);
		addressInput = (EditText) findViewById(R.id.feedback_et_address);
		imageNameText = (TextView) findViewById(R.id.feedback_tv_image_name);
		submitButton = (Button) findViewById(R.id.feedback_btn_submit);
		addImageLayout = (RelativeLayout) findViewById(R.id.feedback_rl_addimage);

		messageList = (ListView) findViewById(R.id.feedback_lv_message);
		previewImage = (ImageView) findViewById(R.id.image);

		//初始化各种视图对象

		backButton.setOnClickListener(this);

		backImage.setOnClickListener(this);
		// Not cancellable by the user, so it stays up until handler case 100 or 200, or the
		// offline branch of onClick, cancels it.
		sendingDialog = new ProgressDialog(this);
		sendingDialog.setTitle("");
		sendingDialog.setMessage(getResources().getString(R.string.feedback_sending));
		sendingDialog.setCancelable(false);


		messageInput.addTextChangedListener(messageWatcher);

		//监听输入框状态

		addImageLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		pendingFeedbacks = new ArrayList<>(); //用于保存要发送的信息
		currentFeedback = new FeedbackInfo();
		messages = new ArrayList<>();

		// "content_cache" holds the unsent draft. It is emptied only after a successful send, and
		// rewritten on failure or when there is no network.
		cachePrefs = getSharedPreferences("cache", MODE_PRIVATE);  //缓存当前输入状态，用户退出时返回
		cacheEditor = cachePrefs.edit();
		messageInput.setText(cachePrefs.getString("content_cache", ""));   //配置缓存
		refreshNeeded = true;  //标记缓存为被更新状态

		if (chatCache == null)
		{
			this.chatCache = new JSONArray();   //若缓存为空，新建JSONArray
		}

		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		currentFeedback.uid = FeedbackUtil.getUid();  //获取唯一ID

		currentFeedback.phoneModel = android.os.Build.MODEL;   //获取手机信息
		currentFeedback.androidVersion = android.os.Build.VERSION.RELEASE;
		currentFeedback.country = telephonyManager.getNetworkCountryIso();
		currentFeedback.operator = telephonyManager.getNetworkOperatorName();
		currentFeedback.productName = productName;
		currentFeedback.productVersion = productVersion;
		currentFeedback.productVersionCode = productVersionCode;

		try
		{

			// Overwrites any version values taken from the intent with fixed literals, so the
			// request always carries these two strings.
			synchronized (FeedBackMoreActivity.class)
			{
				currentFeedback.productVersion = "1.5";   //写入固定的版本号
				currentFeedback.productVersionCode = "6";

			}

		} catch (Exception e)
		{

		}

		if (handler == null)
		{
			// Created on the main thread in onCreate, so results posted from worker threads are
			// handled where the views and the adapter may be touched.
			handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
						case 100:  //发送成功
						{
							sendingDialog.cancel();
							try
							{
								ToastUtil.makeText(FeedBackMoreActivity.this, getResources().getString(R.string.feedback_succeed), Toast.LENGTH_SHORT).show();
							} catch (Exception e)
							{

							}
							// The displayed time is the device clock at the moment the success
							// message is handled.
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							newMessage = new FeedbackMessage();   //添加新消息到对象组
							newMessage.time = (df.format(new Date()));
							newMessage.content = (content);
							newMessage.type = (0);
							newMessage.read = (true);
							// Index 0 keeps the newest message first, matching the broadcast
							// replies.
							messages.add(0, newMessage);
							cacheEditor.putString("content_cache", "");
							cacheEditor.apply();
							messageInput.setText("");
							imageNameText.setText("");
							// Drops the attachment and hides its preview so the next submit does
							// not send the same image again.
							selectedImage = null;
							imageName = null;
							currentFeedback.image = null;
							currentFeedback.screenshot = null;
							findViewById(R.id.image_layout).setVisibility(View.GONE);
							adapter.notifyDataSetChanged(); //通知适配器状态更新
						}
						break;

						case 200: // 发送失败
						{
							sendingDialog.cancel();
							try
							{
								ToastUtil.makeText(FeedBackMoreActivity.this, getResources().getString(R.string.feedback_fail), Toast.LENGTH_SHORT).show();
							} catch (Exception e)
							{

							}
							// Keeps the failed text as the draft so it is restored the next time
							// onCreate runs.
							cacheEditor.putString("content_cache", content);
							cacheEditor.apply();
						}
						break;

						case 300: //从本地读取聊天记录
						{
							// History from the file is appended after anything already in the
							// list, such as replies a broadcast inserted before loading finished.
							// An empty file adds nothing, but the adapter is still refreshed.
							if (cachedChat != null && !cachedChat.equals(""))    //读取缓存信息
							{
								messages.addAll(FeedbackUtil.jsonToMessages(cachedChat));
							}
							adapter.notifyDataSetChanged();  //更新适配器状态
						}
						break;

						default:
							break;

					}


					super.handleMessage(msg);
				}  //处理事件
			};
		}
		// Reads the history off the main thread, so the list starts empty until message 300 is
		// handled.
		new Thread()
		{
			@Override
			public synchronized void run()
			{

				// The file is ensured before readFile reads it, using the same folder and name.
				FeedbackFileUtil.ensureFile(FeedbackFileUtil.getFeedbackFile(productName), "CHATDATA.txt");

				cachedChat = FeedbackFileUtil.readFile(FeedbackFileUtil.getFeedbackFile(productName), "CHATDATA.txt");  //将本地记录复制给缓存

				Message message = new Message();
				message.what = 300;    //读取完成，发出300信号
				handler.sendMessage(message);
			}
		}.start();    //建立线程，读取本地缓存

		// The adapter is created after the loader thread starts. This works because message 300 is
		// handled on the main thread only after onCreate returns.
		adapter = new FeedbackMessageAdapter(this, messages);
		messageList.setAdapter(adapter);

		messageList.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				// Any touch marks every message as read. Returning false lets the ListView still
				// scroll and handle clicks.
				for (int i = 0; i < messages.size(); i++)
				{

					messages.get(i).read = true;    //标记全部消息已读
				}
				adapter.notifyDataSetChanged();
				refreshNeeded = true; //缓存被更新
				return false;
			}
		});


		getWindow().setBackgroundDrawable(null);   //配置窗口样式


	}

	@Override
	public void onStart()
	{

		super.onStart();

		Intent getFeedbackIntent = new Intent(this, GetFeedBackService.class);   //建立服务接收新消息

		// Binding with BIND_AUTO_CREATE creates the service if needed and runs its onBind, which
		// starts the poll thread. unbindService in onStop ends that loop through onUnbind.
		bindService(getFeedbackIntent, serviceConnection, BIND_AUTO_CREATE);

// 注册接收的广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GetFeedBackService.UPDATE_ACTION);
		// Registered here and unregistered in onStop, so replies are shown only while the activity
		// is started.
		LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, intentFilter);

	}


	//-------------------------处理点击事件

	@Override
	public void onClick(View view)
	{
		// Finishes with the same exit animation as the hardware back key in onKeyDown.
		if (view.getId() == R.id.back)
		{
			finish();
			overridePendingTransition(0, R.anim.activity_out);
			return;

		}
		if (view.getId() == R.id.feedback_rl_addimage)
		{
			try
			{
				Intent getImageInent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 1 is the value onActivityResult checks for.
				startActivityForResult(getImageInent, 1);

			} catch (Exception e)
			{
				try
				{
					ToastUtil.makeText(FeedBackMoreActivity.this, getResources().getString(R.string.feedback_no_find_image), Toast.LENGTH_SHORT).show();
				} catch (Exception e2)
				{

				}

			}
		}

		if (view.getId() == R.id.feedback_btn_submit)
		{

			try
			{
				sendingDialog.show();  //显示发送图标
			} catch (Exception e)
			{

			}


			content = messageInput.getText().toString();    //读取信息
			email = addressInput.getText().toString();    //读取邮箱
			if (content.equals("") || content == null)
				return; //不输入则返回

			currentFeedback.content = (content);

			// Stores an empty string rather than null, because JSONObject.put with a null value
			// would drop the email key from the request.
			if (!(email == null || email.equals("")))    //若存在，写入邮箱
			{
				currentFeedback.email = (email);
			} else
			{
				currentFeedback.email = ("");
			}

			if (selectedImage != null && !selectedImage.isRecycled())   //若存在，写入图片
			{
				try
				{
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// The picture is compressed as JPEG at quality 100, then Base64-encoded with
					// DEFAULT flags, which wraps the output in lines.
					selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					byte[] bytes = stream.toByteArray();
					stream.close();
					currentFeedback.image = Base64.encodeToString(bytes, Base64.DEFAULT);   //图片转为Base64
				} catch (IOException e)
				{

				}
			}

			// Without a network, no thread starts: the text is cached as the draft and the dialog
			// is closed right away.
			if (FeedbackUtil.isNetworkAvailable(FeedBackMoreActivity.this))    //若连接网络时
			{
				pendingFeedbacks.add(currentFeedback);  //添加消息到发送队列

				new Thread()
				{
					@Override
					public void run()
					{

						Message message = new Message();
						try
						{
							// A non-200 response and any exception rethrown from postFeedback or
							// buildFeedbackJson both end as code 200.
							if (postFeedback(buildFeedbackJson(pendingFeedbacks)))
							{
								message.what = 100;

							} else
							{
								message.what = 200;
							}
						} catch (Exception e)
						{
							message.what = 200;

						} finally
						{

							// Runs before the message is sent, on both the success and the failure
							// path, so the queue never carries an entry into the next submit.
							pendingFeedbacks.clear();   //消息发送完毕后清空发送队列
						}
						handler.sendMessage(message);
					}
				}.start();


			} else
			{
				try
				{
					ToastUtil.makeText(FeedBackMoreActivity.this, getResources().getString(R.string.feedback_fail_by_without_network), Toast.LENGTH_SHORT).show();
				} catch (Exception e)
				{

				}
				cacheEditor.putString("content_cache", content);
				cacheEditor.apply();   //缓存当前消息，再点击时不消失
				sendingDialog.cancel();
			}

		}
	}

	/**
	 * Serializes only the first queued entry into a flat JSON object, and returns an empty string
	 * for a null or empty list. A JSONException is rethrown unchecked through sneakyThrow.
	 */
	public static String buildFeedbackJson(List<FeedbackInfo> feedback)  //将常用信息打包json
	{

		try
		{
			JSONObject requestJson = new JSONObject();
			if (feedback != null && feedback.size() > 0)
			{
				requestJson.put("uid", feedback.get(0).uid);
				requestJson.put("content", feedback.get(0).content);
				requestJson.put("email", feedback.get(0).email);
				requestJson.put("phone_model", feedback.get(0).phoneModel);
				requestJson.put("android_version", feedback.get(0).androidVersion);
				requestJson.put("country", feedback.get(0).country);
				requestJson.put("operator", feedback.get(0).operator);
				requestJson.put("image", feedback.get(0).image);
				requestJson.put("screenshot", feedback.get(0).screenshot);

				requestJson.put("product_name", feedback.get(0).productName);
				requestJson.put("product_version", feedback.get(0).productVersion);
				requestJson.put("product_version_code", feedback.get(0).productVersionCode);

			} else
				return "";
			return requestJson.toString();
		} catch (Throwable localThrowable)
		{
			throw sneakyThrow(localThrowable);
		}
	}

	//------------------------用来发送数据

	public static boolean postFeedback(String pendingFeedback)
	{
		try
		{

			// Posts to the server base URL plus insertdb_back.php. The result is true only for
			// HTTP 200; other codes return false, and I/O errors are rethrown.
			URL url = new URL(FeedbackUtil.getServerUrl() + "insertdb_back.php");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);  // 设置连接超时时间
			// 设置允许输入
			conn.setDoInput(true);
			// 设置允许输出
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// 设置请求方式
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Charset", "utf-8");
			conn.connect();
			OutputStream os = conn.getOutputStream();
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			os.write(pendingFeedback.getBytes());
			os.flush();
			os.close();
			int mResponseCode = conn.getResponseCode();//获取服务器的响应码
			conn.disconnect();

			return (mResponseCode == HttpURLConnection.HTTP_OK);

		} catch (Throwable localThrowable)
		{
			throw sneakyThrow(localThrowable);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// The messages are converted on the main thread before the writer thread starts, so the
		// file gets the list as it was at stop time, including messages loaded from the file and
		// replies received.
		chatCache = FeedbackUtil.messagesToJson(messages);    //把消息组转成JSON对象


		new Thread(new Runnable()
		{
			@Override
			public synchronized void run()
			{


				FeedbackFileUtil.writeFile(chatCache.toString(), FeedbackFileUtil.getFeedbackFile(productName), "CHATDATA.txt"); //将json对象写入本地

				if (chatCache != null)
				{
					chatCache = null;  // 消息写入本地，置空对象
				}
			}
		}).start(); //建立线程将聊天记录缓存到本地


		// Unbinding makes the service's onUnbind clear its polling flag.
		unbindService(serviceConnection);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver); //注销广播
	}

	@Override
	public void onDestroy() //彻底销毁缓存，清空资源
	{

		try
		{
			// Frees the picked bitmap's pixel memory when the activity is destroyed.
			if (selectedImage != null && !selectedImage.isRecycled())
			{
				selectedImage.recycle();
				selectedImage = null;
			}
		} catch (Exception e)
		{

		}


		if (messages != null)
		{
			messages.clear();
		}

		if (pendingFeedbacks != null)
		{
			pendingFeedbacks.clear();
		}

		cachedChat = null;

		if (messageInput != null && messageWatcher != null)
		{
			messageInput.removeTextChangedListener(messageWatcher);
		}

		super.onDestroy();
	}

	TextView imageNameText = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)  //从相册返回后的操作
	{
		// Handles only the gallery pick started with request code 1, with an OK result and
		// returned data.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && null != data)
		{
			try
			{
				// 获取图片Uri
				Uri selectedImgUri = data.getData();

				// The full bitmap is kept for Base64 upload on submit. The on-screen preview is
				// loaded separately from the same Uri by Glide.
				selectedImage = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), selectedImgUri);

				String[] filePathColumn =
						{ MediaStore.Images.Media.DATA };

// 从系统标准的内容提供器中查询指定数据
				Cursor cursor =
						getApplicationContext().getContentResolver().query(selectedImgUri, filePathColumn, null, null, null);
				cursor.moveToFirst();

				// 获取指定列的index索引
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

				// Reads the file path from the DATA column of the first row.
				imageName = cursor.getString(columnIndex); //获取图片路径

				String url = imageName;

				// Keeps only the file name after the last slash, e.g. "/sdcard/DCIM/a.jpg" gives
				// "a.jpg". A path with no slash leaves imageName null.
				int last = url.lastIndexOf("/");
				imageName = null;
				if (last != -1)
				{
					imageName = url.substring(last + 1);
				}
				// The file name is sent as the screenshot field next to the Base64 image.
				currentFeedback.screenshot = (imageName); //图片名赋值给当前消息


				if (!imageName.equals("") && imageName != null)
				{
					imageNameText.setText(imageName);
					try
					{
						Glide.with(this).load(selectedImgUri).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).thumbnail(0.1f).into(previewImage);   //显示照片缩略图
					} catch (Exception e)
					{

					}
					// Shows the preview row that handler case 100 hides again after a successful
					// send.
					findViewById(R.id.image_layout).setVisibility(View.VISIBLE);


				}
				cursor.close();

			} catch (Exception e)
			{

			}
		}

	}

	//--------------------处理手机返回键事件

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Consumes the back key and leaves with the same exit animation as the on-screen back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(0, R.anim.activity_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	// 在不声明受检异常的情况下重新抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to the type variable is unchecked and erased, so the original throwable is
		// thrown unchanged with no throws clause. The RuntimeException return type only lets
		// callers write "throw sneakyThrow(...)".
		throw (T) thrown;
	}


}
