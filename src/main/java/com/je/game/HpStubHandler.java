package com.je.game;

import android.content.Context;

import com.je.natives.LogHelper;
import com.quadania.hpsdk.HpStub;

public class HpStubHandler {
    private static HpStubHandler s_Instance;
	private final  boolean activeHpSDK;
    public static String GIANT_HP_KEY = "YOUR_GIANT_HP_KEY";

    public HpStubHandler()
    {
        activeHpSDK = true;
    }

    static public HpStubHandler Instance()
    {
        // Created on the first call and reused after that.
        if (s_Instance == null) {
            s_Instance = new HpStubHandler();
        }
        return s_Instance;
    }
    public void init( final Context context)
    {
        LogHelper.logD("===========  HpStub.Initialize ");
        HpStub.Initialize(context);
    }

    public void setGiantHpStubUser(String _userId, String _sessionId)
    {
        // Finish-init is reported before the user login. Both take the session id, one directly
        // and one through the entity key.
        HpStub.OnGiantSdkFinishedInit("", HpStubHandler.GIANT_HP_KEY, _sessionId);
        String key = getEntity(_sessionId);
        HpStub.OnGiantUserLogin(_userId, key, "");

        LogHelper.logD(String.format("===========  HpStub setGiantHpStubUser  userId: %s  entityVal : %s  ", _userId,  key));
    }

    private String getEntity(String _sessionId)
    {
        // For example, session id "abc" gives "paiduihaiwai_abc", and a null session id gives
        // "paiduihaiwai_null".
        return String.format("paiduihaiwai_%s", _sessionId);
    }


    public void  onStart() {
        HpStub.OnStart();
    }
    public void  onRestart(){
        HpStub.OnRestart();
    }
    public void  onResume(){
        HpStub.OnResume();
    }
    public void  onPause(){
        HpStub.OnPause();
    }
    public void  onStop(){
        HpStub.OnStop();
    }
    public void  onDestroy(){
        HpStub.OnDestroy();
    }
}
