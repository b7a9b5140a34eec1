/*
 * Holds int event codes for opening the app, showing the login SDK window (including after a
 * failed login) and starting the game.
 */
package com.solrelor.msdk.widgets.talkingdatasdk;

public class TalkingDataConstant {

    //启动应用，用户打开应用的时候触发该事件
    public static final int Open_Application = 1;

    //弹出登陆SDK窗口（包括登录失败）
    public static final int Popup_SDK = 2;

    //MD5跑完成功回调之后用户触发该事件
    public static final int Start_Game = 3;

}
