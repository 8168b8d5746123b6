/*
 * An activity whose latest instance is kept in a static field so static methods can reach it.
 * Those methods initialise PluginProxy, queue a jump to a separate plugin activity followed by a
 * broadcast, or offer an update dialog that hands the APK URL to DownloadFile. activity and
 * handler are set in onCreate, so the static methods need an instance to have been created first.
 */
package org.cocos2dx.lua.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.cxx.base.R;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lua.BaseActivity;
import org.cocos2dx.lua.plugin.HostPluginConnection;
import org.cocos2dx.lua.plugin.PluginProxy;

public class LuaFuncCallActivity extends BaseActivity  {
    /**
     * Each onCreate overwrites both statics with the newest instance and its handler.
     */
    private static Activity activity=null;
    private static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       activity=this;
       startPlug(activity);
    }

    private static final String[] FIXED_SHARE_IMGS = { "brand.png" };
    private static final String SHARE_FOLDER = "/com.cxx/share/";
    private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getPath();
    private static final String PLUGIN_PACKAGE_NAME = "cxx.com.yybrnn";

    //跳转插件界面
    private void startPlug(final Activity mactivity)
    {
        // Created in onCreate on the main thread, so handleMessage runs there. It starts the
        // plugin activity by component name, then broadcasts the Intent carried in msg.obj 500 ms
        // later from a Timer thread.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                final Intent request = (Intent) msg.obj;
                ComponentName componentName = new ComponentName(HostPluginConnection.PLUGIN_PACKAGE_NAME, HostPluginConnection.PLUGIN_ACTIVITY_PATH);
                Intent intent = new Intent();
                intent.setComponent(componentName);
                mactivity.startActivity(intent);
                TimerTask task = new TimerTask(){
                    public void run() {
                        mactivity.sendBroadcast(request);
                    }
                };
                new Timer().schedule(task, 500);
            }
        };
    }

    public static void goto_wx_Plugin(Intent intent){

        // Delivered after 500 ms, so with the Timer delay the broadcast goes out about one second
        // after this call.
        Message msg=handler.obtainMessage(0, intent);
        handler.sendMessageDelayed(msg,500);
    }


    /**
     * 启动SDK服务
     */
    public static void startPluginService(final String pluginServiceVersion,final String wx_app_id, final String wx_mch_id, final String wx_api_key,
                                          final String qq_app_id, final String webpage_url, final String shareTitle, final String shareSummary
            , final String hostPackageName ) {

        // pluginServiceVersion goes through Integer.parseInt, so text that is not a number throws
        // NumberFormatException.
        PluginProxy.init(activity, Integer.parseInt(pluginServiceVersion), wx_app_id, wx_mch_id,wx_api_key,qq_app_id,webpage_url,shareTitle,shareSummary,hostPackageName);
    }

    public static void initNewPlugin(String strParam){
        PluginProxy.init_newPlugin(activity,strParam);
    }

    public static void downloadApk(final String down_url, final String supportUploadFromBreak) {

        // The dialog is built on the UI thread. Confirm starts the download, and
        // Boolean.parseBoolean turns only "true", in any letter case, into true; null or any other
        // text gives false.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String content = activity.getString(R.string.InstallNew);
                builder.setTitle(R.string.Update).setMessage(content);
                builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        DownloadFile downloadFile = new DownloadFile(activity);
                        downloadFile.downloadFile(down_url, Boolean.parseBoolean(supportUploadFromBreak));
                    }

                });
                builder.create().show();
            }
        });

    }
}
