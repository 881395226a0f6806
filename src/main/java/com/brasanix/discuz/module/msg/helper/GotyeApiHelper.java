/*
 * Wraps one shared GotyeAPI instance behind a lazily created singleton, and most methods simply
 * forward to it and return its result codes. Login works in two ways: login(String) calls the SDK
 * directly unless it already reports a state of 1 or -1, while login(Context, String) hands the
 * name to GotyeService through an intent. getDelegate builds a listener that refreshes the home
 * tab badge when messages arrive. On login or reconnect, the same listener pushes the forum
 * nickname and avatar through modifyUserInfo and then runs downLoadOffLineMsg, which fetches
 * missing avatars of session partners who have messages.
 */
package com.brasanix.discuz.module.msg.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeMedia;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;
import com.gotye.api.WhineMode;
import com.brasanix.discuz.android.db.SharedPreferencesDB;
import com.brasanix.discuz.android.model.SettingModel;
import com.brasanix.discuz.android.observer.ActivityObservable;
import com.brasanix.lowest.base.utils.MCLogUtil;
import com.brasanix.lowest.base.utils.MCStringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

@SuppressLint("SdCardPath") public class GotyeApiHelper {
	
	private static String TAG = GotyeApiHelper.class.getSimpleName();
	
	/**
	 * Created on the first getInstance call and returned unchanged afterwards.
	 */
	private static GotyeApiHelper single = null;
	private GotyeAPI mApi;
	
	private GotyeApiHelper(){
		mApi = GotyeAPI.getInstance();
	}
	
	public static GotyeApiHelper getInstance(){
		if (single == null) {
			single = new GotyeApiHelper();
		}
		return single;
	}
	
	public GotyeAPI getGotyeAPI(Context context){
		// Fetches the shared SDK instance again if the field is null.
		if (mApi == null) {
			mApi = GotyeAPI.getInstance();
		}
		return mApi;
	}
	
	public void initGotyeApi(Context context){
        mApi.init(context, SharedPreferencesDB.getInstance(context).getGotyeAppKey());
	}
	/**
	 * 登录IM, 如果已经登录则直接返回
	 * 
	 * @param userName
	 * @return
	 */
	public int login(String userName) {
		MCLogUtil.d(TAG, "--isOnline--"+mApi.isOnline());
		// Login is skipped, and -1 is returned, when the SDK reports state 1 or -1. Any other
		// state falls through to a login with a null password, and the SDK code is returned.
		if (mApi.isOnline() == 1 || mApi.isOnline() == -1) {
			return -1;
		}
		return mApi.login(userName, null);
	}
	
	/**
	 * 通过服务登录IM
	 * 
	 * @param mContext
	 * @param userName
	 */
	public void login(Context mContext, String userName) {
     // 启动登录服务
   		Intent login = new Intent(mContext, GotyeService.class);
   		// GotyeService matches this action and reads the "name" extra, then logs in with an empty
   		// password.
   		login.setAction(GotyeService.ACTION_LOGIN);
   		login.putExtra("name", userName);
   		mContext.startService(login);
	}
	
	/**
	 * 论坛已登录且IM不在线时登录IM
	 * @param context
	 * @param dzIsLogin
	 * @param userName
	 */
	public void loginAfterDzLogin(Context context, boolean dzIsLogin, String userName){
		
		if (!dzIsLogin) {
			return;
		}
		// Any state other than 1 starts the service, including -1, which login(String) treats as
		// no login needed.
		if (isOnline() != 1) {
			login(context, userName);//启动服务登录
		}
	}
	
	public int logout(){
		return mApi.logout();
	}
	
	/**
	 * 是否在线
	 * 
	 * @return
	 */
	public int isOnline() {
		return mApi.isOnline();
	}

	/**
	 * 获得当前登录用户
	 * 
	 * @return
	 */
	public GotyeUser getLoginUser() {
		return mApi.getLoginUser();
	}

	/**
	 * 发送消息
	 * 
	 * @param message
	 */
	public int sendMessage(GotyeMessage message) {
		return mApi.sendMessage(message);
	}
	
	/**
	 * 删除消息
	 * 
	 * @param message
	 */
	public void deleteMessage(GotyeMessage message) {
		mApi.deleteMessage(message);
	}
	
	/**
	 * 下载消息中的媒体
	 *
	 * @param message
	 */
	public int downloadMediaInMessage(GotyeMessage message) {
		return mApi.downloadMediaInMessage(message);
	}
	
	/**
	 * start session
	 */
	public void activeSession(GotyeChatTarget sessionObject) {
		 mApi.activeSession(sessionObject);
	}
	
	public String printUserInfo(GotyeUser gotyeUser) {
		// Builds a debug string of the form "{userid:..., info:..., Nickname:..., name:...,
		// gender:..., icon:<path>}".
		return "{userid:" + gotyeUser.getId() + 
				", info:" + gotyeUser.getInfo() + 
				", Nickname:" + gotyeUser.getNickname() + 
				", name:" + gotyeUser.getName() + 
				",gender:" + gotyeUser.getGender() +
				
				", icon:" + gotyeUser.getIcon().getPath() + "}";
	}
	
	/**
	 * 更新用户信息
	 * 
	 * @param user
	 *            要更新的用户
	 * @param path
	 *            用户头像路径
	 * @return
	 */
	public int modifyUserInfo(GotyeUser user, String path,SharedPreferencesDB sharedPreferencesDB) {
		// Stays empty when no path is given and the server already has an icon path, or when an
		// exception stops the avatar copy before it is assigned.
		String tempPath ="";
		// A forced server fetch, so this copy holds the current server values; it receives any
		// edits and is the object sent.
		GotyeUser modifyUser = mApi.getUserDetail(user, true);
		
		// Nickname, info and gender are copied only when the given user's nickname is null or
		// differs from the stored forum nickname. Otherwise the fetched values go back unchanged.
		if (user.getNickname() == null || !user.getNickname().equals(sharedPreferencesDB.getNickName())) {
			modifyUser.setNickname(sharedPreferencesDB.getNickName()); //update current member name
			modifyUser.setInfo(user.getInfo());
			modifyUser.setGender(user.getGender());
		}
		
        // A given path always wins. Without one, an upload path is built from the cached forum
        // avatar only when the server has no icon path.
        if (!MCStringUtil.isEmpty(path)) {
        	tempPath = path;
		} else {
			GotyeMedia media;
			try {
				media = GotyeAPI.getInstance().getUserDetail(user, true).getIcon();
				if (media == null || MCStringUtil.isEmpty(media.getPath())) {
					// 没有头像时用本地缓存的论坛头像复制为jpg后上传
					File cacheFile = ImageLoader.getInstance().getDiskCache().get(sharedPreferencesDB.getIcon());
					tempPath = cacheFile.getAbsolutePath();
					// Replaces the last character of the cache file name with "jpg", so
					// ".../cache/12345" becomes ".../cache/1234jpg". The cached file is then
					// copied there.
					tempPath = tempPath.substring(0, tempPath.length() - 1) + "jpg";
					File tempFile = new File(tempPath);
					copyFile(new File(cacheFile.getAbsolutePath()),tempFile);
					// Rebuilds the path as "/mnt/sdcard/" plus everything from the first
					// "Android". For example, "/storage/emulated/0/Android/data/p/cache/1234jpg"
					// becomes "/mnt/sdcard/Android/data/p/cache/1234jpg". If "Android" is absent,
					// substring throws and tempPath keeps the copy's own path.
					path = "/mnt/sdcard/" + tempPath.substring(tempPath.indexOf("Android"));
					tempPath = path;
				}
			} catch (Exception e) {
				// Failures are only printed, and the modify request is still sent with whatever
				// tempPath holds.
				e.printStackTrace();
			}

		}
        // Returns the SDK request code; the result itself arrives later through listeners.
        return GotyeAPI.getInstance().reqModifyUserInfo(modifyUser, tempPath);
		
	}
	
	/**
	 * delete session
	 */
	public void deleteSession(GotyeChatTarget target,boolean delMessage) {
		mApi.deleteSession(target,delMessage);
	}
	
	/**
	 * 移除监听
	 */
	public void removeListener(GotyeDelegate listener) {
		mApi.removeListener(listener);
	}
	/**
	 * 获得未读信息数
	 * 
	 * @param target
	 * @return
	 */
	public int getUnreadMessageCount(GotyeChatTarget target) {
		return mApi.getUnreadMessageCount(target);
	}

	/**
	 * 添加监听,监听某些事件
	 */
	public void addListener(GotyeDelegate delegate) {
		mApi.addListener(delegate);
	}
	
	/**
	 * 注册监听,监听某些事件,返回数据
	 */
	public void registGotyeListener(GotyeDelegate delegate) {
		// Same effect as addListener.
		mApi.addListener(delegate);
	}
	
	/*
	 * 注销监听
	 */
	public void unRegistGotyeLitener(GotyeDelegate delegate) {
		// Same effect as removeListener.
		mApi.removeListener(delegate);
	}
	
	
	
	/**
	 * 监听 receive msg
	 */
	public GotyeDelegate getDelegate(final Context context, final String tag,final ActivityObservable observable){
		
		// The returned listener captures context and observable, so it should be unregistered with
		// the same object.
		return new GotyeDelegate(){
			@Override
			public void onReceiveMessage(GotyeMessage message) {
				super.onReceiveMessage(message);
				// Recomputes the badge for the stored forum user id on every incoming message.
				observable.updateHomeTabNum(observable.getTabNum(context,SharedPreferencesDB.getInstance(context).getUserId()));
			}
			
			@Override
			public void onGetMessageList(int code, int totalCount) {
				super.onGetMessageList(code, totalCount);
				if (code == 0) {
					observable.updateHomeTabNum(observable.getTabNum(context,SharedPreferencesDB.getInstance(context).getUserId()));
				}
			}

			@Override
			public void onLogin(int code, GotyeUser user) {
				super.onLogin(code, user);
				// Codes 0 and 5 both count as logged in. A null path makes modifyUserInfo fall
				// back to the server icon or the cached forum avatar.
				if (code == 0 || code == 5) { //已登陆
					GotyeApiHelper.getInstance().modifyUserInfo(user, null, SharedPreferencesDB.getInstance(context));
					getInstance().downLoadOffLineMsg();
				}
			}

			@Override
			public void onReconnecting(int code, GotyeUser user) {
				// Only code 0 triggers the profile sync and offline download here.
				if (code == 0) {
					GotyeApiHelper.getInstance().modifyUserInfo(user, null, SharedPreferencesDB.getInstance(context));
					getInstance().downLoadOffLineMsg();
				}
			}
		};
		
	}
	
	/**
	 * 更新会话标志为已读状态
	 */
	public void markMessagesAsRead(GotyeChatTarget target, boolean isRead) {
		mApi.markMessagesAsRead(target, isRead);
	}
	
	/**
	 * 开始录音
	 */
	public int startTalk(GotyeChatTarget target, WhineMode mode, boolean realtime, int maxDuration) {
		return mApi.startTalk(target, mode, realtime, maxDuration);
	}

	/**
	 * 结束录音
	 */
	public int stopTalk() {
		return mApi.stopTalk();
	}

	/**
	 * 获得会话列表
	 */
	public List<GotyeChatTarget> getSessionList() {
		return mApi.getSessionList();
	}
	
	/**
	 * 获取最新一条消息
	 * @param user
	 * @return
	 */
	public GotyeMessage getLastMessage(GotyeChatTarget user){
		return mApi.getLastMessage(user);
	}
	
	/**
	 * 获得GotyeChatTarget的详细信息
	 * 
	 * @param target
	 *            GotyeChatTarget对象，通常由getSessionList()返回
	 * @param forceRequest
	 *            是否强制从服务器获取
	 * @return 用户信息
	 */
	public GotyeUser getUserDetail(GotyeChatTarget target, boolean forceRequest){
		
		return mApi.getUserDetail(target, forceRequest);
	}
	
	/**
	 * 获取获聊类型 true--gotye聊天 false--dz 聊天
	 * @return
	 */
	public boolean isGotyeType(SettingModel settingModel){
		// A null settings model means forum chat (false).
		boolean isGotye = false;
		if (settingModel != null) {
			isGotye = settingModel.isGotye();
		}
		
		return isGotye;
	}
	
	/**
	 * 下载离线信息
	 */
	public void downLoadOffLineMsg(){	
		
		// Offline reception starts before the session scan.
		GotyeAPI.getInstance().beginReceiveOfflineMessage();
		List<GotyeChatTarget> sessionList = getSessionList();
		if(sessionList !=null && sessionList.size() >0){
			for(int i=0;i<sessionList.size();i++){
				// Each session is looked up by name with a forced server fetch, just to read the
				// partner's icon.
				GotyeUser tempUser = new GotyeUser(sessionList.get(i).getName());
				GotyeMedia media = GotyeAPI.getInstance().getUserDetail(tempUser, true).getIcon();
				List<GotyeMessage> msg = getMessageList(tempUser, true);
		
				// Avatars are checked only for sessions that have at least one message.
				if(msg!=null && msg.size() >0){
					String mediaFilePathString = media != null ? media.getPath() : null;
					if(media != null && !MCStringUtil.isEmpty(mediaFilePathString)){
						// Keeps the part from "gotye.cache" onward and places it under external
						// storage. For example, "/data/x/gotye.cache/a.png" becomes
						// "<external>/gotye.cache/a.png".
						mediaFilePathString = mediaFilePathString.substring(mediaFilePathString.indexOf("gotye.cache"));
						String filePath = Environment.getExternalStorageDirectory() + "/" + mediaFilePathString;
						File file = new File(filePath);						
						 
						// 本地没有头像文件时下载
						if (!file.exists()) {
							// Downloads only when no local file exists; the code is logged, not
							// checked.
							int code = GotyeAPI.getInstance().downloadMedia(media);
							MCLogUtil.d(TAG, "======--downUserIcon--"+sessionList.get(i).getName()+"--"+code);
						}
					}
				}
				
			}
		}
		
	}
	/**
	 * 下载用户头像
	 * @param gotUser
	 * @return
	 */
	public int downLoadUserIcon(String gotUser){
	 	   GotyeUser user = new GotyeUser(gotUser);
	 	   // Always requests the download, whether or not a local copy exists, and returns the SDK
	 	   // code.
	 	   GotyeMedia media = GotyeAPI.getInstance().getUserDetail(user, true).getIcon();
	 	   int code =	GotyeAPI.getInstance().downloadMedia(media);
	 	   return code;
	}
	
	public List<GotyeMessage> getMessageList(GotyeChatTarget target, boolean replaceThumbnailWithOriginalImage){
		return mApi.getMessageList(target, replaceThumbnailWithOriginalImage);
	}
	
	/**
     * Copies src file to dst file.
     * If the dst file does not exist, it is created
     * @param src
     * @param dst
     */
    public void copyFile( File src, File dst)  {
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
		try {
			inStream = new FileInputStream(src);
			
			outStream = new FileOutputStream(dst);
		
        inChannel = inStream.getChannel();
        outChannel = outStream.getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
        }catch(IOException e){
        	e.printStackTrace();
        }finally {
        	// A stream or channel that was never opened is still null here and is skipped.
        	try{
        		if (inStream != null) inStream.close();
        		if (inChannel != null) inChannel.close();
        		if (outStream != null) outStream.close();
        		if (outChannel != null) outChannel.close();
        	}catch(IOException e){
        		e.printStackTrace();
        	}
        }
    }

	
}
