package com.cyrelia;

import android.app.Application;

import com.cyrelia.function.channel.IChannel;
import com.sq.sdk.tool.util.SQContextWrapper;

/**
 * SDK 的 Application 基类：保存实例，并持有宿主安装的渠道
 */
public class SqApplication extends Application {
    private static SqApplication sInstance;
    private IChannel mChannel;

    public static SqApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        SQContextWrapper.setApplicationContext(this);
    }

    public void setChannel(IChannel channel) {
        mChannel = channel;
    }

    public IChannel getChannel() {
        return mChannel;
    }
}
