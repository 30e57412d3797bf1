package com.cyrelia.common.net;

public interface ICancelable {
    void cancel();
}
