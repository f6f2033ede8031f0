/*
 * Fetches server replies for the feedback chat by POSTing the user id, product name and last-seen
 * time to reply.php. While the activity is bound, a thread repeats this request every ten minutes,
 * and the handler broadcasts each reply locally under UPDATE_ACTION. A start command instead makes
 * one request, merges its reply into CHATDATA.txt and stops the service. sendRequest stores the
 * response in the shared reply field and posts its what code to the handler, which chooses between
 * these two paths.
 */
package com.velsarex.camera.main.feedback;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFeedBackService extends Service
{

	// 用于接收此服务的广播Action名
	public static final String UPDATE_ACTION = "feedback.intent.action.UPDATE." + FeedBackMoreActivity.productName;
	public static final String SERVICE_CLASS_NAME = "com.velsarex.camera.main.feedback.GetFeedBackService";

	// 用于更新反馈内容的定时间隔
	public int pollInterval = 1000 * 60 * 10; //十分钟轮询一次
	private Thread pollThread;
	public Handler handler;//接收从服务器发送过来的消息

	private SharedPreferences cachePrefs;
	public JSONObject requestJson;
	private boolean polling = false;   //轮询标志
	/**
	 * Static, and set true only after a start-command reply has been merged into the history file.
	 */
	public static boolean dataReady = false;

	public String reply;
	public JSONArray feedbackArray;
	public FeedbackMessage pendingFeedback;
	public List<FeedbackMessage> feedbacks;
	public String cachedChat;

	@Override
	public IBinder onBind(Intent intent)
	{

		// The null check lets only one poll thread start per binding. onUnbind clears the flag and
		// the reference, so a later bind creates a new thread.
		if (pollThread == null)
		{
			polling = true;
			pollThread = new Thread()
			{
				@Override
				public void run()
				{
					while (polling)
					{
						try
						{
							// Preferences are re-read on each cycle, so the "time" the activity
							// saved from the newest reply is the one sent.
							cachePrefs = getSharedPreferences("cache", MODE_PRIVATE);
							try
							{
								// requestJson is shared with onStartCommand, and these keys are
								// overwritten in place each cycle.
								requestJson.put("uid", FeedbackUtil.getUid());
								requestJson.put("product_name", FeedBackMoreActivity.productName);
								requestJson.put("time", cachePrefs.getLong("time", 0));     //带上最近一条信息的时间戳

							} catch (JSONException e)
							{

							}
							// The request goes out before the first sleep, so a bind polls at
							// once. Each sleep then lasts 600000 ms.
							sendRequest(requestJson.toString(), 2);
							sleep(pollInterval);
						} catch (InterruptedException e)
						{

						}

					}
				}
			};
			pollThread.start();
		}

		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)   //启动服务
	{

		// Runs the one-off request off the main thread. Its reply is handled as code 1, which
		// merges the reply into the file and stops the service.
		new Thread()
		{
			@Override
			public void run()
			{
				sendRequest(requestJson.toString(), 1);
			}
		}.start();
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public boolean onUnbind(Intent intent)  //解除绑定
	{
		// The loop sees this flag only after its current request and sleep have finished.
		this.polling = false;
		this.pollThread = null;
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		feedbackArray = new JSONArray();
		requestJson = new JSONObject();
		feedbacks = new ArrayList<>();
		pendingFeedback = new FeedbackMessage();

		cachePrefs = getSharedPreferences("cache", MODE_PRIVATE); //读取缓存
		try
		{
			requestJson.put("uid", FeedbackUtil.getUid());
			requestJson.put("product_name", FeedBackMoreActivity.productName);
			requestJson.put("time", cachePrefs.getLong("time", 0));
		} catch (JSONException e)
		{

		}
		if (handler == null)
		{
			// Created in onCreate on the main thread, so messages posted from sendRequest's worker
			// threads are handled there.
			handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{

					switch (msg.what)   //处理更新消息
					{
						case 1:
						{
							// An empty reply stops the service without touching the history file.
							if (reply == null || reply.equals(""))
							{
								stopSelf();
							} else
							{

								new Thread(new Runnable()
								{

									@Override
									public synchronized void run()
									{


										FeedbackFileUtil.ensureFile(FeedbackFileUtil.getFeedbackFile(FeedBackMoreActivity.productName),
												"CHATDATA.txt");

										cachedChat =
												FeedbackFileUtil.readFile(FeedbackFileUtil.getFeedbackFile(FeedBackMoreActivity.productName),
														"CHATDATA.txt");  // 把缓存信息读取出来

										if (!(cachedChat == null || cachedChat.equals("")))
										{
											// Loads the stored history first, then puts the new
											// replies at index 0, newest first, and writes the
											// whole list back. feedbacks is cleared afterwards so
											// a later merge does not duplicate entries.
											feedbacks.addAll(FeedbackUtil.jsonToMessages(cachedChat));   //将缓存的聊天记录写入聊天组
										}

										feedbacks.addAll(0, FeedbackUtil.jsonToMessagesWithTime(reply)); //在组顶部插入其他更新消息
										feedbackArray = FeedbackUtil.messagesToJson(feedbacks);
										FeedbackFileUtil.writeFile(feedbackArray.toString(),
												FeedbackFileUtil.getFeedbackFile(FeedBackMoreActivity.productName), "CHATDATA.txt");
										// 把聊天对象保存起来，
										feedbacks.clear();

										dataReady = true; //取数据完毕后设置标记
										stopSelf();
									}
								}).start();

							}
						}

						break;
						case 2:
						{
							Intent intent = new Intent(UPDATE_ACTION); //构建广播的Intent
							// Broadcasts only a non-empty reply. The activity's receiver parses it
							// and adds it to the list it shows.
							if (!(reply == null || reply.equals("")))
							{
								intent.putExtra("data", reply);
								LocalBroadcastManager.getInstance(GetFeedBackService.this).sendBroadcast(intent);
							}
						}
						break;

						default:
							break;
					}
				}
			};
		}
	}

	//----------------向服务器发送请求

	public final boolean sendRequest(String json, int i)
	{
		try
		{

			// Uses reply.php on the same server base URL, with five-second connect and read
			// timeouts.
			URL url = new URL(FeedbackUtil.getServerUrl() + "reply.php");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);  // 设置连接超时时间
			conn.setReadTimeout(5000);  // 设置读取超时时间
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
			os.write(json.getBytes());
			int mResponseCode = conn.getResponseCode();

			// A non-200 response posts nothing to the handler, so neither code path runs.
			if (mResponseCode == HttpURLConnection.HTTP_OK)
			{
				//从服务器接收消息并处理
				InputStream in = conn.getInputStream();
				BufferedReader bf = new BufferedReader(new InputStreamReader(in));
				reply = "";
				String s = null;
				// Each line read replaces the last, so only the final line of the body is kept,
				// e.g. the body "a\nb" leaves reply as "b".
				while (true)
				{
					s = bf.readLine();
					if (s == null)
					{
						break;
					}
					reply = s;
				}

				in.close();
				os.close();
				conn.disconnect();
				Message message = new Message();
				message.what = i;
				// The what code given by the caller selects the handler path: 1 merges into the
				// file, 2 broadcasts.
				handler.sendMessage(message);   // 发送信号到handler

			}

		} catch (IOException ex)
		{

		}
		return false;
	}


	@Override
	public void onDestroy()  //清理缓存
	{
		super.onDestroy();

		// Drops the per-service data once the service is destroyed.
		this.feedbackArray = null;
		this.pendingFeedback = null;
		this.feedbacks = null;
		this.reply = null;


	}
}
