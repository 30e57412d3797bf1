/*
 * Hosts the Unity player as the whole content view and bridges the game to the platform SDK
 * wrapped by SDKTaiwanProxy. Lifecycle, activity-result, permission and intent callbacks go to the
 * proxy, while input, focus, configuration and memory events go to the UnityPlayer. The public
 * game-facing methods such as requestLogin, charge and submitRoleData only delegate to the proxy.
 * The proxy is built in onCreate after the player, and most forwards null-check their target, so a
 * call that arrives while a field is still null is skipped.
 */
package com.tg.hdqym.gp;

import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrelia.common.api.SqResultListener;
import com.unity3d.player.UnityPlayer;

/**
 * Registered as the SDK result listener in SDKTaiwanProxy.sdkInit, so SDK outcomes arrive in
 * onResult and are passed straight to the proxy.
 */
public class MainActivity extends AppCompatActivity implements SqResultListener {
    protected UnityPlayer mUnityPlayer;
    private SDKTaiwanProxy sdkProxy;

    /**
     * Used at startup and again after login verification; requesting focus lets the player receive
     * key input once it is the content view.
     */
    private void setUnityPlayerView() {
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is set, which setUnityPlayerView does below; a window
        // feature cannot be requested after that.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.getWindow().setFormat(PixelFormat.RGBX_8888);
        mUnityPlayer = new UnityPlayer(this);
        // Constructing the proxy immediately starts SDK initialisation with this activity as
        // listener; whether it succeeded is only known later, through onResult.
        sdkProxy = new SDKTaiwanProxy(this);
        setUnityPlayerView();
    }

    @Override
    public void onResult(int type, int code, Bundle bundle) {
        sdkProxy.onResult(type, code, bundle);
    }

    /****** 接收unity message 必须是public请求登录 ******/
    public void requestLogin(String phpUrl) {

        // phpUrl must be non-null because isEmpty is called on it; an empty string keeps the
        // proxy's current verification URL.
        if (sdkProxy == null) {
        } else {
            //加载验证地址
            if (!phpUrl.isEmpty()) {
                sdkProxy.phpUrl = phpUrl;
            }

            //当前sdkOK
            if (!sdkProxy.isInitOk()) {
            } else {
                // Login is only requested once an init result with code 0 has set initOk; before
                // that, the call does nothing.
                sdkProxy.requestLoginAuth();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.sdkProxy != null) {
            this.sdkProxy.onStart();
        }

        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.resume();
        }
        // Tells the player it has focus right after starting, without waiting for the window's own
        // focus callback.
        this.onWindowFocusChanged(true);
    }

    protected void onRestart() {
        super.onRestart();
        if (this.sdkProxy != null) {
            this.sdkProxy.onRestart();
        }

    }

    protected void onResume() {
        super.onResume();
        // The player is resumed here as well as in onStart, so both paths back to the foreground
        // restart it.
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.resume();
        }
        if (this.sdkProxy != null) {
            this.sdkProxy.onResume();
        }

    }

    protected void onPause() {
        super.onPause();
        if (this.sdkProxy != null) {
            this.sdkProxy.onPause();
        }

        // The proxy is paused before the player, the reverse of the order in onResume.
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.pause();
        }
    }

    protected void onStop() {
        super.onStop();
        if (this.sdkProxy != null) {
            this.sdkProxy.onStop();
        }

    }

    protected void onDestroy() {
        // The player is shut down before super.onDestroy, and the proxy is notified last.
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.quit();
        }
        super.onDestroy();
        if (this.sdkProxy != null) {
            this.sdkProxy.onDestroy();
        }

    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.sdkProxy != null) {
            this.sdkProxy.onActivityResult(requestCode, resultCode, data);
        }

    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (this.sdkProxy != null) {
            this.sdkProxy.onNewIntent(intent);
        }

    }

    public void restartApplication() {

        // The background thread looks up this package's launch intent, starts it with CLEAR_TOP
        // and then kills the current process. Meanwhile the calling thread finishes this activity
        // at once.
        new Thread() {
            public void run() {
                Intent launchIntent = MainActivity.this.getBaseContext().getPackageManager().getLaunchIntentForPackage(MainActivity.this.getBaseContext().getPackageName());
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MainActivity.this.startActivity(launchIntent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }.start();
        this.finish();
    }

    public void openActionWebView(String actionUrl) {
        if (this.sdkProxy != null) {
            this.sdkProxy.openActionWebView(actionUrl);
        }

    }

    public void changeAccount() {
        if (this.sdkProxy != null) {
            this.sdkProxy.changeAccount();
        }

    }

    public void onNotifyGameOk() {
        if (this.sdkProxy != null) {
            this.sdkProxy.onNotifyGameOk();
        }

    }

    /****** 发起充值*/
    public void charge(String productName, String currencyName, int serverId, String serverName, String extend, long roleId, String roleName, int roleLevel, float money, float ratio) {
        if (this.sdkProxy != null) {
            this.sdkProxy.charge(productName, currencyName, serverId, serverName, extend, roleId, roleName, roleLevel, money, ratio);
        }

    }

    public void submitRoleData(int type, int serverId, String serverName, long roleId, String roleName, int roleLevel, int roleBalance, String partyName, int vipLevel, long createtime, long levelupTime) {
        if (this.sdkProxy != null) {
            this.sdkProxy.submitRoleData(type, serverId, serverName, roleId, roleName, roleLevel, roleBalance, partyName, vipLevel, createtime, levelupTime);
        }

    }

    public void shareToWX() {
        if (this.sdkProxy != null) {
            this.sdkProxy.shareToWX();
        }

    }

    public void submitStatisticsInfo(String key, String value) {
        if (this.sdkProxy != null) {
            this.sdkProxy.submitStatisticsInfo(key, value);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key-down, Back included, is first injected into the player; Back is then always
        // consumed after asking the proxy for its exit dialog, so super never sees it.
        mUnityPlayer.injectEvent(event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (sdkProxy != null) {
                sdkProxy.showExitDialog();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    public void exitGame() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否退出遊戲");
        builder.setNegativeButton("取消", null);
        // The positive button finishes the activity and then ends the process with System.exit(0);
        // the negative button has no listener, so it only dismisses the dialog.
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
                System.exit(0);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // 内存不足时通知unity释放资源
    public void onLowMemory() {
        super.onLowMemory();
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.lowMemory();
        }

    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the running-critical trim level reaches the player; every lower level is ignored.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL && this.mUnityPlayer != null) {
            this.mUnityPlayer.lowMemory();
        }

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.configurationChanged(newConfig);
        }

    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.windowFocusChanged(hasFocus);
        }

    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE events bypass normal dispatch; single down and up events continue
        // to onKeyDown and onKeyUp, which inject them themselves.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE && this.mUnityPlayer != null) {
            return this.mUnityPlayer.injectEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // When the player exists, its result is returned and super is skipped; the same pattern
        // applies to touch and generic motion below.
        return this.mUnityPlayer != null ? this.mUnityPlayer.injectEvent(event) : super.onKeyUp(keyCode, event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return this.mUnityPlayer != null ? this.mUnityPlayer.injectEvent(event) : super.onTouchEvent(event);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return this.mUnityPlayer != null ? this.mUnityPlayer.injectEvent(event) : super.onGenericMotionEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this.sdkProxy != null) {
            this.sdkProxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }


    //验证通过，之后的工作
    public void loginGameAfterGmVerify(String responseStr) {
        //显示unity panel
        setUnityPlayerView();

        //unity_side
        UnityPlayer.UnitySendMessage("GameManagerGO", "onLogin", responseStr);
    }
}
