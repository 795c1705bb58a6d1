/*
 * Android service that wraps a native client library and runs one worker thread. The thread takes
 * queued Task objects in FIFO order and turns each task id and its string parameters into a native
 * call. Result bundles passed to onNativeCallback go out to every registered IXRListener. Static
 * fields hold the listener list, the task queue, the last login credentials and the current search
 * and city settings. onCreate must run before queued tasks are executed, because it calls Init and
 * then starts the thread.
 */
package com.prisaren.xinrunclient;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.util.ArrayList;

/**
 * 
 * 添加自己的后台服务
 */
public class LogisticsSrv extends Service implements Runnable{
	static{
		// Runs once at class load; if the library is missing, calls to the native methods fail
		// with UnsatisfiedLinkError.
		System.loadLibrary("PrisaRenClientSDK");
	}

	public native boolean IsConnected();
	public native String GetSession();
	private native void Init();	//初始化
	private native void Login(String username,String password,String machine);	//登录
	private native void CityChange(int type,int cityId,String cityName);	//城市变化
	private native void SearchChange(int type,String cityname,String key1,String key2);	//查找变化
	private native void SuperSearchChange(int type,String cityname,String key);	//超级搜索变化
	private native void SendMsg(int type,int cityId,String cityName,String sendto,String sendtocityname,String message,String tel);	//发送信息
	private native void ReSendMsg(int type,int cityId,String cityName,String sendto,String sendtocityname,String message,String tel);	//发送信息
	private native void GetMyMsg();	//获取自己的所有信息
	private native void GetSearchMsg(int iPage);	//获取下一页搜索信息
	private native void GetHistoryMsg(int iPage);	//获取下一页历史信息
	private native void GetUserInfo(int msgid);	//获取指定用户的信息
	private native void GetPhone(int msgid);	//获取指定用户的电话
	private native void DeleteMyMsg(int msgid);	//删除消息
	public native Bundle GetMyUserInfo();	//获取个人信息

	
	/**
	 * 
	 * 只执行一次，更新消息的service，并启动线程
	 *
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// This is set before the thread starts so that run's loop is entered.
		isrun = true;
		lSrv = this;
		
		// Init runs before the worker thread exists, so no queued task reaches the native side
		// before initialization.
		Init();
		Thread t = new Thread(this);
		t.start();
	}
	
 /**
	 * 销毁完毕
	 *
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopSelf();
		// Clearing the flag makes run exit once its current pass and 500 ms sleep finish.
		isrun = false;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; callers use the static methods and getInstance instead.
		return null;
	}

	public static LogisticsSrv getInstance()
	{
		// Returns null until onCreate has run.
		return lSrv;
	}
	
    /**
     * Registered listeners, guarded by synchronizing on the list itself.
     */
    private static ArrayList<IXRListener> listener = new ArrayList<IXRListener>();
    /**
     * FIFO task queue, filled by newTask on any thread and drained from index 0 by run.
     */
    private static ArrayList<Task> allTask = new ArrayList<Task>();

    public static PowerManager.WakeLock mWakeLock = null;

	public static LogisticsSrv lSrv = null;
    public static String username = null;
    public static String password = null;
    public static String machine = null;
	public static String currentcity = null;	//当前的地区名称
	public static int searchmsgtype=0;
	public static String searchcity=null;
	public static String searchkey1=null;
	public static String searchkey2=null;
	
    public volatile boolean isrun = true;
    
    public static void acquireWakeLock(Context context)
    {
    	// A lock is created only once; repeat calls while it is held do nothing.
    	if (mWakeLock == null)
    	{
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen may be off.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, "myService");
            if (mWakeLock != null)
            	mWakeLock.acquire();
    	}
    }

    public static void releaseWakeLock()
    {
    	if (mWakeLock != null)
    	{
    		mWakeLock.release();
    		// Resetting to null lets a later acquireWakeLock create a new lock.
    		mWakeLock = null;
    	}
    }
    
    public static boolean IsWakeLock()
    {
    	return mWakeLock != null;
    }
    
    /**
     * Maps a login result code to a user message; for example 11 gives the
     * wrong-username-or-password text, and any unlisted code gives the generic failure text.
     */
    public static String LoginToString(int iValue) {
        switch (iValue)
        {
        case 0:
            return "登录成功";
        case 10:
            return "此帐号已在另一地点登录！";
        case 11:
            return "用户名或密码错误！";
        case 12:
            return "您登录的用户已被锁定！";
        case 13:
            return "在未授权的机器上登录！";
        case 14:
            return "您登录的帐户已经到期，请联系您的开户公司续费。";
        case -1:
            return "服务器错误";
        default:
            return "登录失败";
        }
    }
    
    public static void addListener(IXRListener _listener){
    	synchronized (listener) {
			// A duplicate registration is ignored.
			if (!listener.contains(_listener))
				listener.add(_listener);
		}
    }
    
    public static void removeListener(IXRListener _listener){
    	synchronized (listener) {
    		listener.remove(_listener);
		}
    }
    
    public static void newTask(Task task)
    {
    	synchronized (allTask) {
    		allTask.add(task);
		}
    }
    
    private void onNativeCallback(Bundle bundle)
    {
    	if (bundle != null)
    	{
    		// The loop works on a snapshot, so listeners can add or remove themselves during
    		// dispatch without holding the lock.
    		ArrayList<IXRListener> _listener = new ArrayList<IXRListener>();
        	if (_listener != null)
        	{
        		synchronized (listener) {
					_listener.addAll(listener);
				}
        		// Bundle.getInt returns 0 when "Sign" is absent.
        		int sign = bundle.getInt("Sign");
        		for (int i = 0; i < _listener.size(); i++)
        		{
        			// Exceptions from one listener are swallowed so the remaining listeners still
        			// get the bundle.
        			try {	
        				_listener.get(i).refresh(sign, bundle);
        			}
        			catch (Exception e) {
					}
        		}
        	}
    	}
    }

    private void doTask(Task task) throws Exception
    {
    	// Ids 0 to 8 are handled; any other id is ignored. A failed lookup or parse throws out to
    	// run.
    	switch (task.getTaskID()) {
    	case 0:	//登录
    	{
    		// Credentials stay in static fields after the login call.
    		username = task.getTaskParam().get("username");
			password = task.getTaskParam().get("password");
			machine = task.getTaskParam().get("machine");
			Login(username, password, machine);
			break;
		}
    	case 1:	//发送信息
    	{
    		int  type = Integer.parseInt(task.getTaskParam().get("type"));
    		
    		String sendto = task.getTaskParam().get("sendto");
			
			String endcity = task.getTaskParam().get("endcity");
    		
			String message = task.getTaskParam().get("message");
			
			String tel = task.getTaskParam().get("tel");
			
			// The city id is looked up from the sendto name, and sendto is passed as both the city
			// name and the recipient. A non-numeric id makes parseInt throw.
			SendMsg(type, Integer.parseInt(CityInfo.getIDByCity(sendto)), sendto, sendto, endcity, message, tel);
			break;
		}
    	case 2:	//重发信息
    	{
    		int  type = Integer.parseInt(task.getTaskParam().get("type"));
    		
    		String sendto = task.getTaskParam().get("sendto");
			
			String startcity = task.getTaskParam().get("startcity");
    		
			String message = task.getTaskParam().get("message");
			
			String tel = task.getTaskParam().get("tel");
			String endcity="";
			
			// startcity is passed in the sendto position and the end city is always empty.
			ReSendMsg(type, Integer.parseInt(CityInfo.getIDByCity(sendto)), sendto, startcity, endcity, message, tel);
			break;
		}
    	case 3:	//查询信息
    	{
    		int Page = Integer.parseInt(task.getTaskParam().get("nowPage"));
    		
    		// Page 1 starts a new search; higher pages fetch further pages of the current search.
    		if(Page==1)
    		{
				String key1 = task.getTaskParam().get("key1");
				String key2 = task.getTaskParam().get("key2");
				String city = task.getTaskParam().get("city");
				String[] citys = city.split(",");
				city = "";
				// Turns names into ids, so "X,Y" becomes "idX,idY", with no trailing comma.
				for (int i = 0; i < citys.length; i++)
				{
					city += CityInfo.getIDByCity(citys[i]);
					if (i+1< citys.length)
						city += ",";
				}
				
				int  msgtype = Integer.parseInt(task.getTaskParam().get("msgtype"));
				
				// The active search settings are kept in static fields.
				searchmsgtype = msgtype;
				searchcity = city;
				searchkey1 = key1;
				searchkey2 = key2;
				
				SearchChange(msgtype, city, key1, key2);	//查询变化
    		}else
    		{
    			GetSearchMsg(Page);//取下一页查询的信息
    		}
    		break;
    	}
    	case 4:	//城市历史信息
    	{
    		int iPage = Integer.parseInt(task.getTaskParam().get("nowPage"));
    		
    		// Page 1 switches the current city; higher pages fetch more history for it.
    		if(iPage==1)
    		{
				String strcity = task.getTaskParam().get("city");
				
				String cityid = CityInfo.getIDByCity(strcity);
				
				currentcity = strcity;

				CityChange(0, Integer.parseInt(cityid), strcity); //0 获取当前历史信息
    		}else
    		{
    			GetHistoryMsg(iPage);//获取下一页历史信息
    		}
    		break;
    	}
    	case 5:	//自己发布的信息
    	{
    		int Page = Integer.parseInt(task.getTaskParam().get("nowPage"));
    		if(Page==1)
    		{
				//获取当前发言信息
				GetMyMsg(); 
    		}
    		else
    		{
    			GetSearchMsg(Page);//取下一页查询的信息
    		}
    		break;
    	}
    	case 6:	//删除信息
    	{
    		int id=Integer.parseInt(task.getTaskParam().get("id"));
    		DeleteMyMsg(id);
			
    		break;
    	}
    	case 7:	//获取电话
    	{
    		int id=Integer.parseInt(task.getTaskParam().get("id"));
    		GetPhone(id);
			
    		break;
    	
    	}
    	case 8:	//获取用户信息
    	{
    		int id=Integer.parseInt(task.getTaskParam().get("id"));
			
    		GetUserInfo(id);
		
    		break;
    	}
    	}
    	
    	
    	
    }

	@Override
	public void run() {
		
		while (isrun) {
			Task lastTask = null;
			synchronized (allTask) {
				// Take the head inside the lock so two threads cannot take the same task.
				if (allTask.size() > 0) {
					lastTask = allTask.get(0);
					allTask.remove(0);
				}
			}
			try {
				if (lastTask != null)
					doTask(lastTask);
				// Each pass waits 500 ms, so at most about two tasks run per second. If doTask
				// throws, the sleep is skipped.
				Thread.sleep(500);
			} catch (Exception e) {
				// The error is logged and the loop moves on to the next task.
				Log.e("", e.getMessage() + "\n" + e.getStackTrace());
			}
		}
		
	}
}
