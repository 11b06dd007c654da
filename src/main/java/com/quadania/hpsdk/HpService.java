package com.quadania.hpsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.system.Os;

import com.quadania.hpsdk.base.IHpSvc;

public class HpService extends Service
{
	private static IHpSvc	s_svc;
	private static Object	s_rt_lock = new Object();
	
	/**
	 * Loads the implementation once. A failed load leaves s_svc null, so the next onCreate tries
	 * again.
	 */
	private static IHpSvc GetInstance()
	{
		if(s_svc != null)
			return s_svc;
		
		synchronized(s_rt_lock)
		{
			if(s_svc == null)
			{
				try
				{
					try
					{
						// Failing to set this variable is ignored, and loading goes on.
						Os.setenv("GG_SVC", "1", true);
					}
					catch (Exception e) {}
					
					IHpSvc svc = HpLoader.doLoadSvc();
					// A null result is thrown so it is logged the same way and s_svc stays null.
					if (svc == null)
						throw new NullPointerException();

					s_svc = svc;
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
			}
		}
		return s_svc;
	}
	
	@Override
	public void onCreate()
	{
		try
		{
			// If loading failed, the null result throws here and the error is swallowed. Each
			// callback then falls back to a null binder, true from onUnbind, or START_NOT_STICKY.
			GetInstance().onCreate(this);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void onDestroy()
	{
		try
		{
			s_svc.onDestroy();
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		try
		{
			return s_svc.onBind(intent);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	@Override
	public void onRebind(Intent intent)
	{
		try
		{
			s_svc.onRebind(intent);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		try
		{
			return s_svc.onUnbind(intent);
		}
		catch (Exception e)
		{
			return true;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try
		{
			return s_svc.onStartCommand(intent, flags, startId);
		}
		catch (Exception e)
		{
			return START_NOT_STICKY;
		}
	}
}
