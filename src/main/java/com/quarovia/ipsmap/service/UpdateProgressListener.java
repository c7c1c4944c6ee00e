package com.quarovia.ipsmap.service;

/**
 * 版本更新进度监听器
 */
public interface UpdateProgressListener {

    // 开始下载
    void start();

    // 更新
    void update(int maxLength);

    // 更新成功
    void success();

    // 更新失败
    void error();

}
