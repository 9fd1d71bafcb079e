package com.briratec.acg.interfaces;

/**
 * 界面与网络请求、全局广播之间的回调接口
 */
public interface IResponse {

    void doInitFindView();

    void doInitData();

    /**
     * @param what   CommandHelper 的结果码（1 成功，2 解析错误，3 网络错误）或全局广播码
     * @param params 结果数据，成功时 params[0] 为请求的 URL 常量
     */
    void onBoardCast(int what, Object... params);
}
