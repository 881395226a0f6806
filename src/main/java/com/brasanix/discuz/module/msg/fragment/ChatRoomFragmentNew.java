/*
 * Runs a one-to-one chat screen on top of the Gotye messaging API. On setup it registers a Gotye
 * listener, logs in when not online, and hooks an activity observer and a ChatRoomHelper delegate
 * into the message list. Sending text, images or voice, resending, receiving text or images, and
 * finishing an audio download all end in getMsgList, which activates the peer's session and
 * converts Gotye messages into MsgDBModel rows; updateAllDataNew then puts them in chatList.
 * chatList is shared by the adapter, the observer callbacks and the background loader started from
 * the scroll listener. onDestroy releases audio, marks the peer's messages read, and unregisters
 * the Gotye listener and the observer.
 */
package com.brasanix.discuz.module.msg.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeMediaStatus;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageStatus;
import com.gotye.api.GotyeMessageType;
import com.gotye.api.GotyeUser;
import com.gotye.api.WhineMode;
import com.brasanix.discuz.activity.view.MCMultiBottomViewNew;
import com.brasanix.discuz.activity.view.MCMultiBottomViewNew.HeightDelegate;
import com.brasanix.discuz.activity.view.MCMultiBottomViewNew.OnPicDelegate;
import com.brasanix.discuz.activity.view.MCMultiBottomViewNew.OnSendDelegate;
import com.brasanix.discuz.activity.view.MCMultiBottomViewNew.PicModel;
import com.brasanix.discuz.activity.view.MCMultiBottomViewNew.SendModel;
import com.brasanix.discuz.activity.view.MCMultiBottomViewNew.StartRecordVoice;
import com.brasanix.discuz.android.db.MsgDBUtil;
import com.brasanix.discuz.android.db.MsgDBUtil.MsgDBModel;
import com.brasanix.discuz.android.db.SharedPreferencesDB;
import com.brasanix.discuz.android.model.MsgContentModel;
import com.brasanix.discuz.android.model.MsgUserListModel;
import com.brasanix.discuz.android.observer.ActivityObserver;
import com.brasanix.discuz.android.observer.ObserverHelper;
import com.brasanix.discuz.base.delegate.MCOnTouchListener;
import com.brasanix.discuz.base.delegate.SlideDelegate;
import com.brasanix.discuz.base.fragment.BaseFragment;
import com.brasanix.discuz.base.model.TopSettingModel;
import com.brasanix.discuz.module.msg.fragment.adapter.ChatRoomFragmentAdapter;
import com.brasanix.discuz.module.msg.fragment.adapter.holder.ChatRoomFragmentAdapterHolder1;
import com.brasanix.discuz.module.msg.fragment.adapter.holder.ChatRoomFragmentAdapterHolder2;
import com.brasanix.discuz.module.msg.helper.ChatRoomHelper;
import com.brasanix.discuz.module.msg.helper.ChatRoomHelper.ChatRoomDelegate;
import com.brasanix.discuz.module.msg.helper.GotyeApiHelper;
import com.brasanix.lowest.android.ui.utils.MCAudioUtils;
import com.brasanix.lowest.android.ui.utils.MCAudioUtils.AudioPlayListener;
import com.brasanix.lowest.android.ui.widget.PullToRefreshListView;
import com.brasanix.lowest.base.utils.MCImageUtil;
import com.brasanix.lowest.base.utils.MCListUtils;
import com.brasanix.lowest.base.utils.MCLogUtil;
import com.brasanix.lowest.base.utils.MCResource;
import com.brasanix.lowest.base.utils.MCToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 对话窗口fragment
 * 
 */
public class ChatRoomFragmentNew extends BaseFragment implements AudioPlayListener, SlideDelegate{

	// 当前登录用户id
	private long userId;
	
	/**
	 * Monitor held by modifyChatRoomUI only while it posts its runnable; the row and list updates
	 * run later on the handler's thread, outside this lock.
	 */
	private Object _lock = new Object();

	// 对话标题显示用户名称
	private MsgUserListModel msgUserListModel;

	/**
	 * Its visible child views carry adapter holders in their tags, which modifyChatRoomUI and
	 * onAudioStatusChange search to update single rows in place.
	 */
	private PullToRefreshListView chatRoomListView;

	// 底部布局管理器（表情，图片,@）
	private MCMultiBottomViewNew bottomView;

	/**
	 * The same instance is handed to the adapter in initViews. updateAllData and updateAllDataNew
	 * replace its contents, modifyChatRoomUI swaps one entry matched by time, and resetChatRoom
	 * and onDestroy clear it.
	 */
	private List<MsgDBModel> chatList;

	/**
	 * Built only once in initViews, so a re-created view reuses the adapter with the same chatList
	 * and the msgUserListModel it was given at construction.
	 */
	private ChatRoomFragmentAdapter adapter;

	/**
	 * Shared instance; this fragment registers itself as the play listener so onAudioStatusChange
	 * receives playback progress.
	 */
	private MCAudioUtils audioUtils;
	
	private ObserverHelper observerHelper;
	private ActivityObserver observer;
	/**
	 * Shared helper whose delegate, set in initDatas, lets other code trigger a resend or switch
	 * this screen to another conversation.
	 */
	private ChatRoomHelper chatRoomHelper;
	
	/**
	 * Shared helper; the listener below is added to it in initDatas and removed in onDestroy.
	 */
	private GotyeApiHelper gotyeApiHelper = GotyeApiHelper.getInstance();

	/**
	 * Set when voice recording starts and subtracted from voiceEndTime in onStopTalk to get the
	 * recorded length.
	 */
	private long voiceStartTimeLong = 0;

	private long voiceEndTime = 0;
	
	protected int scrollStates = -1;
	
	/**
	 * Guards originalHeight so that only the first resetHeight call records a height.
	 */
	private boolean isGetHeight = false;
	
	private int originalHeight = 0;
	
	boolean isAddErrorMsg = false;
	
	@Override
	protected String getRootLayoutName() {
		return "chat_room_fragment_new";
	}

	@Override
	protected void initDatas(Bundle savedInstanceState) {
		super.initDatas(savedInstanceState);
		// The listener is added before the login call below, so it is in place when the login
		// result arrives in onLogin.
		gotyeApiHelper.addListener(listener);
		int isOnline = GotyeAPI.getInstance().isOnline();
		MCLogUtil.d(TAG, "--isOnline--" + isOnline);
		// Any isOnline value other than 1 is treated as offline, and a login is started with the
		// stored user id as the Gotye name and null as the second argument.
		if (isOnline != 1) {
			int loginCode = GotyeAPI.getInstance().login(sharedPreferencesDB.getUserId()+"", null);
			MCLogUtil.d(TAG, "--loginCode--" + loginCode);
		}
		// Log calls earlier in this method still use the TAG value in place before this line.
		TAG = "ChatRoomFragmentNew";
		observerHelper = ObserverHelper.getInstance();
		chatList = new ArrayList<MsgDBUtil.MsgDBModel>();
		audioUtils = MCAudioUtils.getInstance(activity.getApplicationContext());
		audioUtils.registerListener(this);
		
		userId = sharedPreferencesDB.getUserId();

		// Required argument: the observer, the helper delegate, getMsgList, sending and onDestroy
		// all dereference this model without a null check.
		msgUserListModel = (MsgUserListModel) getBundle().getSerializable(
				"msgUserListModel");

		observer = new ActivityObserver() {

			// Reloads through the list's bottom refresh, on the handler's thread, only when the
			// notified user is the peer of this conversation.
			@Override
			public void showChatRoomData(final long chatUserId) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (msgUserListModel.getToUserId() == chatUserId) {
							chatRoomListView.onBottomRefreshExt();
						}
					}
				});
			}

			@Override
			public long getCurrentChatUserId() {
				return msgUserListModel.getToUserId();
			}
			
			@Override
			public void modifyChatRoomUI(final long tempTime,final MsgContentModel msgContentModel) {
				synchronized (_lock) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							MsgDBModel msgDBModel = new MsgDBModel();
							msgDBModel.setPlid(msgContentModel.getPlid());
							msgDBModel.setPmid(msgContentModel.getPmid());
							msgDBModel.setTime(msgContentModel.getTime());
							msgDBModel.setContent(msgContentModel.getContent());
							msgDBModel.setStatus(msgContentModel.getStatus());
							msgDBModel.setSource(msgContentModel.getSource());
							msgDBModel.setFromUid(msgContentModel.getSender());
							msgDBModel.setType(msgContentModel.getType());
							//统一刷新消息状态
							for(int j = 0; j < chatRoomListView.getChildCount(); j++) {
								if(chatRoomListView.getChildAt(j).getTag() instanceof ChatRoomFragmentAdapterHolder2) {
									ChatRoomFragmentAdapterHolder2 holder2 = (ChatRoomFragmentAdapterHolder2)chatRoomListView.getChildAt(j).getTag();
									if(tempTime == (Long)holder2.getTimeText().getTag()) {
										adapter.dealMyData(holder2, msgDBModel);
										break;
									}
								}
								
							}
							
							// Only the first entry with an equal time is replaced, so time acts as
							// the key that ties the update to one message.
							for (int i = 0; i < chatList.size(); i++) {
								if (chatList.get(i).getTime() == tempTime) {
										chatList.set(i, msgDBModel);
									break;
								}
							}
						}
					});
				}
			}
			
		};

		observerHelper.getActivityObservable().registerObserver(observer);

		chatRoomHelper = ChatRoomHelper.getInstance();
		chatRoomHelper.setChatRoomDelegate(new ChatRoomDelegate() {

			@Override
			public void sendMsgAgain(MsgContentModel msgContentModel,
					long userId, long fromUid, String fromName,boolean isAgain) {
				sendMessagebyGotye(sharedPreferencesDB.getUserId()+"", msgUserListModel.getToUserId()+"",
						msgContentModel.getType(),
						msgContentModel.getContent(),isAgain);
			}

			@Override
			public void resetChatRoom(final MsgUserListModel model) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {

						chatList.clear();

						msgUserListModel = model;

						componentDealTopbar();

						chatRoomListView.onRefresh(false);
					}
				});
				
			}
		});

	}

	@Override
	protected void initViews(View rootView) {

		chatRoomListView = (PullToRefreshListView) findViewByName(rootView,
				"chat_room_list_new");
		bottomView = (MCMultiBottomViewNew) findViewByName(rootView,"bottom_bar_box_new");
		bottomView.setOuterRightShow(new int[] { 3 });
		bottomView.setOuterLeftShow(new int[] { 1, 2 });

		bottomView.setInnerShow(new int[] { 7, 10 });

		bottomView.setModifyPicUI(false);
		bottomView.setModifyRecordUI(false);

		// Keeps an existing adapter, and with it the rows already bound, when the view is rebuilt.
		if (adapter == null) {
			adapter = new ChatRoomFragmentAdapter(activity,
					chatList, msgUserListModel);
		}
		
		chatRoomListView.setAdapter(adapter);
		chatRoomListView.removeFooterLayout();
		chatRoomListView.removePullToRefreshLayout();
		
		// The pull and release states both show the same string resource.
		chatRoomListView.updateHeaderLabel(PullToRefreshListView.STATE_PULL, resource.getString("mc_forum_cache_message"));
		chatRoomListView.updateHeaderLabel(PullToRefreshListView.STATE_RELEASE, resource.getString("mc_forum_cache_message"));
	}

    @SuppressLint("NewApi")
	@Override
    public void onResume() {
            // Permissions are reapplied on every resume. Recording is allowed unless the audio
            // limit is -1, images only when the flag is exactly 1, and @ only when the value is
            // positive. With no settingModel the bottom view keeps its current permissions.
            super.onResume();

            if (settingModel != null) {
                    bottomView.setRecordPerm(settingModel.getPmAudioLimit()==-1? false: true);
                    bottomView.setPicPerm(settingModel.getPmAllowPostImage()==1 ? true: false);
                    bottomView.setAtPerm(settingModel.getAllowAt()<=0 ?  false : true);
            }
    }
    

	@Override
	protected void initActions(View rootView) {

		chatRoomListView.setOnScrollListener(new OnScrollListener() {
			// Per-listener flag that blocks a second background load until the previous result has
			// been applied or discarded.
			private boolean isLoadingData = false;
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling settles in any state but fling with the first row visible, older
				// messages are loaded on a worker thread. The list is replaced only when the size
				// differs; for example, 20 rows shown and 30 loaded calls updateAllData, while 20
				// and 20 just clears the flag. updateAllData does not move the selection.
				if (scrollState != OnScrollListener.SCROLL_STATE_FLING) {
					if (view.getFirstVisiblePosition() == 0) {
						if (!isLoadingData) {
							isLoadingData = true;
							new Thread(new Runnable() {
								@Override
								public void run() {
									final List<MsgDBModel> list = getMsgList(true);
									if (adapter.getCount() != list.size()) {
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												updateAllData(list);
												isLoadingData = false;
											}
										});
									} else {
										isLoadingData = false;
									}
								}
							}).start();

						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		chatRoomListView.onRefresh(false);
		
		bottomView.setOnSendDelegate(new OnSendDelegate() {
			
			@Override
			public void sendReply(int type, SendModel sendModel) {
				if (sendModel != null && sendModel.getWordModel() != null) {
					// The message time is the local clock plus the stored server time interval.
					long time = System.currentTimeMillis()+sharedPreferencesDB.getServerTimeInterval();
					createAndSendModel("text", sendModel.getWordModel().getContent(), time);				
				}
			}
		});
		
		bottomView.setOnPicDelegate(new OnPicDelegate() {
			
			@Override
			public void sendPic(int type, PicModel picModel) {
				if (picModel != null && picModel.getSelectMap() != null && !picModel.getSelectMap().isEmpty()) {
					// Each selected path gets its own time, offset by its 1-based position, so two
					// images picked in the same millisecond get times t+1 and t+2 and stay
					// distinct.
					int i = 0;
					for (String path : picModel.getSelectMap().keySet()) {
						++i;
						long time = System.currentTimeMillis()+sharedPreferencesDB.getServerTimeInterval();
						createAndSendModel("image", path, i+time);				
					}
				}
			}
		});
		
		
		bottomView.setStartRecordVoice(new StartRecordVoice() {

			@Override
			public void startRecording() {
				// This start time is compared with the time in onStopTalk to compute the length
				// sent with the voice message; the recording targets the current peer.
				voiceStartTimeLong = new Date().getTime();
				GotyeAPI.getInstance().startTalk(new GotyeUser(msgUserListModel.getToUserId()+""), WhineMode.DEFAULT, false, 59000);
			}
		});
        
        bottomView.setHeightDelegate(new  HeightDelegate(){
        	@Override
        	public void resetHeight(int w, final int h, int oldw, int oldh) {
				// Only the first call stores oldh; later calls leave originalHeight unchanged.
				if(!isGetHeight) {
					originalHeight = oldh;
					isGetHeight = true;
				}

                MCLogUtil.e(ChatRoomFragmentNew.class.getSimpleName(), "=====layoutHeight====" + h);

                // The list is resized to the new height, and after 200 ms, once the layout has
                // been applied, it selects the last row and resets its own scroll offset, so the
                // newest message stays visible.
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatRoomListView.getLayoutParams();
                layoutParams.height = h;
                chatRoomListView.setLayoutParams(layoutParams);
                
                mHandler.postDelayed(new Runnable() {
        			
        			@Override
        			public void run() {
                		chatRoomListView.setSelection(adapter.getCount() - 1);
                		chatRoomListView.scrollTo(0, 0);
                        MCLogUtil.e("", "=====select=delayed===" + h);
        			}
        		}, 200);
			}
        		
        });

		chatRoomListView.setOnTouchListener(new MCOnTouchListener() {
			
			@Override
			public void onClick(View v,MotionEvent event) {
				// A tap on the list closes the open panel of the bottom view.
				bottomView.hidePanel();
			}
		});
		
		
		// The first page is read on the calling thread and shown with the last message selected.
		updateAllDataNew(getMsgList(true));
		
	}

	public void createAndSendModel(final String type, final String content, long time) {
		// Fills a MsgContentModel with status 1, the code getMsgList uses for a message still
		// sending. The Gotye send takes only the type and content and runs 200 ms later through a
		// Handler created on the calling thread, so that thread needs a Looper.
		MsgContentModel msgContentModel = new MsgContentModel();
		msgContentModel.setType(type);
		msgContentModel.setContent(content);
		msgContentModel.setTime(time);
		msgContentModel.setPlid(msgUserListModel.getPlid());
		msgContentModel.setPmid(msgUserListModel.getPmid());
		msgContentModel.setStatus(1);

		MCLogUtil.d(TAG, "--msgUserListModel--"+msgUserListModel.getToUserId()+"--"+msgUserListModel.getToUserName());
		
            new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					sendMessagebyGotye(sharedPreferencesDB.getUserId()+"", msgUserListModel.getToUserId()+"",type,content,false);
				}
			}, 200);

	}

	/**
	 * True when the last visible position equals the size of chatList. For example, first visible
	 * 10 with 11 children gives 10 + 11 - 1 = 20, which counts as bottom when chatList holds 20
	 * rows.
	 */
	private boolean isBottom() {
		boolean isBottom = false;
		int currentSize = chatRoomListView.getFirstVisiblePosition()
				+ chatRoomListView.getChildCount() - 1;
		if (chatList.size() == currentSize) {
			isBottom = true;
		}

		return isBottom;
	}

	/**
	 * Replaces chatList with the result, or with nothing when it is null, and ends the pull
	 * refresh without changing the selection.
	 */
	public void updateAllData(List<MsgDBModel> result) {
		chatRoomListView.onRefreshComplete();

		if (result == null) {
			result = new ArrayList<MsgDBModel>();
		}

		chatList.clear(); 
		chatList.addAll(result);
		notifyData(chatList);
	}
	
	/**
	 * Same replacement as updateAllData, then selects the last row: a result of 15 rows selects
	 * position 14, and a null or empty result selects 0.
	 */
	public void updateAllDataNew(List<MsgDBModel> result) {
		chatRoomListView.onRefreshComplete();

		if (result == null) {
			result = new ArrayList<MsgDBModel>();
		}

		chatList.clear(); 
		chatList.addAll(result);
		notifyData(chatList);
		
		int currentPostion = 0;
		if(!MCListUtils.isEmpty(result)){
			currentPostion = result.size() -1 ; 
		}
		
		chatRoomListView.setSelection(currentPostion);
	}

	private void notifyData(List<MsgDBModel> result) {
		// Completes the bottom refresh before the empty check, so it runs even with no rows. An
		// empty list returns before setDatas and notifyDataSetChanged, so the adapter is not told
		// the rows were cleared.
		chatRoomListView.onBottomRefreshComplete(3);

		if (null == result || result.isEmpty()) {
			return;
		}
		adapter.setDatas(result);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		// The audio listener is cleared before the player is released. Then the peer's messages
		// are marked read, the peer's session deactivated, and the Gotye listener and observer
		// removed, which ends the callbacks this fragment set up in initDatas.
		bottomView.onDestroy();
		MCAudioUtils.getInstance(activity.getApplicationContext())
				.registerListener(null);
		MCAudioUtils.getInstance(activity.getApplicationContext()).release();
		chatList.clear();
		// 设置已读
		gotyeApiHelper.markMessagesAsRead(
				new GotyeUser(msgUserListModel.getToUserId()+""), true);
		GotyeAPI.getInstance().deactiveSession(
				new GotyeUser(msgUserListModel.getToUserId()+""));
		gotyeApiHelper.removeListener(listener);
		observerHelper.getActivityObservable().unregisterObserver(observer);
		super.onDestroy();
	}

	@Override
	protected void componentDealTopbar() {
		// The title is the peer's user name; resetChatRoom calls this again after switching
		// conversation.
		TopSettingModel topSettingModel = createTopSettingModel();
		topSettingModel.title = msgUserListModel.getToUserName();
		dealTopBar(topSettingModel);
	}

	@Override
	public boolean isChildInteruptBackPress() {
		// Reports the back press as taken by this fragment when bottomView.onKeyDown(true) returns
		// false; with no bottomView it is not taken.
		if (bottomView != null && !bottomView.onKeyDown(true)) {
			return true;
		}
		return false;
	}

	@Override
	public void onAudioStatusChange(String url,String path,int status,int percent) {
		int count = chatRoomListView.getChildCount();
		View view;
		for (int i = 0; i < count; i++) {
			view = chatRoomListView.getChildAt(i);
			if (view.getTag() != null) {
				if (view.getTag() instanceof ChatRoomFragmentAdapterHolder1) {
					ChatRoomFragmentAdapterHolder1 holder1 = (ChatRoomFragmentAdapterHolder1) view
							.getTag();
					if (holder1.getContentBox().getTag() != null
							&& holder1.getContentBox().getTag()
									.equals(url)) {

						dealAudioImg(holder1.getContentAudio(), "mc_forum_voice_chat_",status,percent);

					}
				} else {
					ChatRoomFragmentAdapterHolder2 holder2 = (ChatRoomFragmentAdapterHolder2) view
							.getTag();
					if (holder2.getContentBox().getTag() != null
							&& holder2.getContentBox().getTag()
									.equals(url)) {
						dealAudioImg(holder2.getContentAudio(), "mc_forum_voice_chat2_",status,percent);
					}
				}
			}
		}
	}


	/**
	 * Drawable names are built as baseImgName plus img0 to img3 and resolved by name. The resting
	 * state and errors show img0, and an error also shows a toast.
	 */
	private void dealAudioImg(ImageView img,String baseImgName,int status,int percent) {
		switch (status) {
		case MCAudioUtils.STATUS_START:
			img.setImageResource(resource
					.getDrawableId(baseImgName
							+ "img0"));
		case MCAudioUtils.STATUS_STOP:
		case MCAudioUtils.STATUS_COMPLETE:
			img.setImageResource(resource
					.getDrawableId(baseImgName
							+ "img0"));
			break;
		case MCAudioUtils.STATUS_PLAYING:
			img.setImageResource(resource
					.getDrawableId(baseImgName
							+ "img1"));
			// 播放中按进度轮换图片
			int pro = percent % 3;
			switch (pro) {
			case 0:
				img.setImageResource(resource
						.getDrawableId(baseImgName
								+ "img1"));
				break;
			case 1:
				img.setImageResource(resource
						.getDrawableId(baseImgName
								+ "img2"));
				break;
			case 2:
				img.setImageResource(resource
						.getDrawableId(baseImgName
								+ "img3"));
				break;
			default:
				img.setImageResource(resource
						.getDrawableId(baseImgName
								+ "img0"));
				break;
			}
			break;
		case MCAudioUtils.STATUS_ERROR:
			img.setImageResource(resource
					.getDrawableId(baseImgName
							+ "img0"));
			MCToastUtils
					.toastByResName(activity.getApplicationContext(),
							"mc_forum_audio_play_error");
			break;

		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded so that pictures picked from other screens reach the bottom view.
		bottomView.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean isSlideFullScreen() {
		// Slide-back is allowed when the bottom view has no face pager or its first page is
		// showing.
		if (bottomView.getFacePager() == null) {
			return true;
		}
		if (bottomView.getFacePager().getCurrentItem() == 0) {
			return true;
		}

		return false;
	}

	
	private GotyeDelegate listener = new GotyeDelegate() {
		
		// Codes 0 and 5 are treated as a successful login. Only when the nickname differs from the
		// stored one or the icon path is empty is the profile updated and offline messages
		// downloaded; any other code starts another login with the stored user id.
		@Override
		public void onLogin(int code, GotyeUser user) {
			MCLogUtil.d(TAG, "--onLogin--"+code+"--"+gotyeApiHelper.printUserInfo(user));
			if(code==0||code==5) {
				if(user.getNickname()==null||!user.getNickname().equals(sharedPreferencesDB.getNickName())||user.getIcon().getPath()==null||user.getIcon().getPath().equals("")) {
					int changeCode = GotyeApiHelper.getInstance().modifyUserInfo(user, null, sharedPreferencesDB);
					MCLogUtil.d(TAG, "--modifyUserInfo--"+changeCode);
					gotyeApiHelper.downLoadOffLineMsg();
				}
				
			}else {
				gotyeApiHelper.login(SharedPreferencesDB.getInstance(getActivity()).getUserId()+"");
			} 
			MCLogUtil.d(TAG, "--onLogin--"+code+"--"+gotyeApiHelper.printUserInfo(user));
		}
		
		@Override
		public void onLogout(int code) {
			MCLogUtil.d(TAG, "--onLogout--"+code);
		}
		
		@Override
		public void onReceiveMessage(GotyeMessage message) {
			if(message.getType() == GotyeMessageType.GotyeMessageTypeText) {
				String content = message.getText();
				MCLogUtil.d(TAG, "--onReceiveMessage--text--"+content);
				
				updateAllDataNew(getMsgList(true));
			} else if(message.getType() == GotyeMessageType.GotyeMessageTypeImage) {
				updateAllDataNew(getMsgList(true));
			} else if(message.getType() == GotyeMessageType.GotyeMessageTypeAudio) {
				gotyeApiHelper.downloadMediaInMessage(message);
			}
		}
		
		@Override
		public void onDownloadMediaInMessage(int code, GotyeMessage message) {
			// Only a successful download of an audio message triggers the reload.
			if(code == 0) {
				if(message.getType() == GotyeMessageType.GotyeMessageTypeAudio) {
					updateAllDataNew(getMsgList(true));
				}
			}
		}
		
		@Override
		public void onReconnecting(int code, GotyeUser user) {
			MCLogUtil.d(TAG, "--onReconnecting--"+code+"--"+user.getName());
		}
		
		@Override
		public void onStopTalk(int code, GotyeMessage message,boolean isrealtime) {
			// Sends the recorded voice with its length in whole seconds as text. The length is
			// rounded down and 1 is added: 3400 ms gives 3 + 1 = 4, and 300 ms gives 1. The extra
			// data holds the peer name and own nickname joined by a comma.
			if(code==0 && message != null) {
				voiceEndTime = new Date().getTime();
				Long voiceLength = (voiceEndTime - voiceStartTimeLong)/1000 + 1;
				message.setText(voiceLength+"");
				String extraString = msgUserListModel.getToUserName()+","+sharedPreferencesDB.getNickName();
				byte[]arr = extraString.getBytes();
				if (arr != null && arr.length != 0) {
					message.putExtraData(arr);
				}
				int messageCode = gotyeApiHelper.sendMessage(message);
				MCLogUtil.d(TAG, "--sendVioce--"+messageCode);
				MCLogUtil.d(TAG, "--voice length--"+(voiceEndTime - voiceStartTimeLong));
				updateAllDataNew(getMsgList(true));
			} 
		}
		
		@Override
		public void onStartTalk(int code, boolean isrealtime, int targetType,
				GotyeChatTarget target) {
			MCLogUtil.d(TAG, "--onStartTalk--"+isrealtime);
		}
		
		@Override
		public void onSendMessage(int code, GotyeMessage message) {
			// Codes 804 and 700 each show their own string resource as a toast; every result then
			// reloads the list so the row shows the new send status.
			super.onSendMessage(code, message);
			if(code == 804){
				String resultString = MCResource.getInstance(getAppApplication()).getString("mc_forum_msg_old_version");
				MCToastUtils.toast(getAppApplication(), resultString);
			}
			if(code == 700){
				String resultString = MCResource.getInstance(getAppApplication()).getString("mc_forum_connect_error");
				MCToastUtils.toast(getAppApplication(), resultString);
			}
			MCLogUtil.d("", "======"+code+"===="+message.getStatus());
			updateAllDataNew(getMsgList(true));
			MCLogUtil.d(TAG, "--onSendMessage--"+code+"--"+message.getSender().getName());
		}
	};
	
	
	
	/**
	 * With isAgain, every message to the peer that failed to send, has the same type and has text
	 * or a media path equal to content is deleted first. A fresh message is then built. Text and
	 * any unknown type go out as text, image goes out as an image, and audio sends nothing here
	 * because onStopTalk sends it. Each sent message carries "peer name,own nickname" as extra
	 * data, and the list is reloaded in every case.
	 */
	private void sendMessagebyGotye(String senderId,String receiverId,String msgType,String content,boolean isAgain) {
		if(isAgain){
			GotyeUser gotyeUser = new GotyeUser(msgUserListModel.getToUserId()+"");
			List<GotyeMessage> list = gotyeApiHelper.getMessageList(gotyeUser, true);
			if(list!=null&&list.size()>0){
				for(int i=0;i<list.size();i++){
					if(list.get(i).getStatus().equals(GotyeMessageStatus.GotyeMessageStatusSendingFailed)&&switchGotyeMsgTyeToDZMsgType(list.get(i)).equals(msgType)&&(list.get(i).getText().equals(content)||list.get(i).getMedia().getPathEx().equals(content)||list.get(i).getMedia().getPath().equals(content))){
						MCLogUtil.e(TAG, "==status:"+list.get(i).getStatus()+"===type:"+list.get(i).getType()+"=====text:"+list.get(i).getText()+"=====path:"+list.get(i).getMedia().getPath()+"====content:"+content);
						GotyeAPI.getInstance().deleteMessage(list.get(i));
					}
					
				}
			}
			
		}
		
		GotyeUser user = new GotyeUser(senderId);
		GotyeUser friend = new GotyeUser(receiverId);
		
		String extraString = msgUserListModel.getToUserName()+","+sharedPreferencesDB.getNickName();
		
		if(msgType.equals("text")) {
			GotyeMessage sendMessage = GotyeMessage.createTextMessage(user, friend, content);
			sendMessage.putExtraData(extraString.getBytes());
			int result = gotyeApiHelper.sendMessage(sendMessage);
			MCLogUtil.d(TAG, "--sendMessage--text--"+result);
			
		}else if(msgType.equals("image")) {
			// A resent image passes content as it stands; a new image goes through
			// changeFilePathToGotye and compressPic first, and its path is also stored as pathEx,
			// which getContentBymsgType later reads for own images.
			if(isAgain){
				GotyeMessage sendMessage = GotyeMessage.createImageMessage(user, friend, content);
				sendMessage.putExtraData(extraString.getBytes());
				int result = gotyeApiHelper.sendMessage(sendMessage);
				MCLogUtil.d(TAG, "--sendMessage--image--"+result);
			}else{
				// The selected path is cut so it starts at "/storage", and it is then compressed
				// with a limit of 500. If the path has no "storage" segment, substring throws and
				// the path is kept as it is.
				String imagePathString = changeFilePathToGotye(content);
				compressPic(imagePathString,500);
				GotyeMessage sendMessage = GotyeMessage.createImageMessage(user, friend, imagePathString);
				sendMessage.getMedia().setPathEx(imagePathString);
				sendMessage.putExtraData(extraString.getBytes());
				int result = gotyeApiHelper.sendMessage(sendMessage);
				MCLogUtil.d(TAG, "--sendMessage--image--"+result);
			}
		}else if(msgType.equals("audio")){
			// 语音消息在 onStopTalk 中发送
		}else {
			GotyeMessage sendMessage = GotyeMessage.createTextMessage(user, friend, content);
			sendMessage.putExtraData(extraString.getBytes());
			int result = gotyeApiHelper.sendMessage(sendMessage);
			MCLogUtil.d(TAG, "--sendMessage--other--"+result);
		}
		updateAllDataNew(getMsgList(true));
	}
	
	
	private List<MsgDBModel> getMsgList(boolean isMore) {		
		// Each call activates the peer's session and sets the read and request increments to 20
		// and 10 before asking for the message list, with isMore passed through. Each message
		// becomes a row: source 0 for the stored user and 1 for others, status 1 sending, 2 failed
		// and 0 sent, with other statuses left at the model default. The Gotye message date in
		// seconds is multiplied by 1000 into milliseconds, so 5 becomes 5000.
		List<MsgDBModel> mChatList = new ArrayList<MsgDBUtil.MsgDBModel>();
		GotyeUser gotyeUser = new GotyeUser(msgUserListModel.getToUserId()+"");
		gotyeApiHelper.activeSession(gotyeUser);
		GotyeAPI.getInstance().setMessageReadIncrement(20);
		GotyeAPI.getInstance().setMessageRequestIncrement(10);
		List<GotyeMessage> mMessages = gotyeApiHelper.getMessageList(gotyeUser, isMore);
		if(mMessages!=null&&mMessages.size()>0){
			for(int i=0;i<mMessages.size();i++){
				MsgDBModel msgdbModel = new MsgDBModel();
				
				String sender = mMessages.get(i).getSender().getName();
				if((sharedPreferencesDB.getUserId()+"").equals(sender)){
					msgdbModel.setSource(0);
				}else{
					msgdbModel.setSource(1);
				}
				
				// 对方发来的语音未下载完成时不显示
				if(msgdbModel.getSource()==1&&(mMessages.get(i).getType() == GotyeMessageType.GotyeMessageTypeAudio)&&((mMessages.get(i).getMedia().getStatus()==GotyeMediaStatus.MEDIA_STATUS_DEFAULT)||(mMessages.get(i).getMedia().getStatus()==GotyeMediaStatus.MEDIA_STATUS_DOWNLOADING))){
				}else{
					if(mMessages.get(i).getStatus().equals(GotyeMessageStatus.GotyeMessageStatusSending)){
						msgdbModel.setStatus(1);
					}else if(mMessages.get(i).getStatus().equals(GotyeMessageStatus.GotyeMessageStatusSendingFailed)){
						msgdbModel.setStatus(2);
					}else if(mMessages.get(i).getStatus().equals(GotyeMessageStatus.GotyeMessageStatusSent)){
						msgdbModel.setStatus(0);
					}
					msgdbModel.setPmid(mMessages.get(i).getDbId()); 
					// The sender name must be numeric, because it is parsed as the sender's user
					// id.
					msgdbModel.setFromUid(Long.parseLong(sender));
					msgdbModel.setType(switchGotyeMsgTyeToDZMsgType(mMessages.get(i)));
					msgdbModel.setContent(getContentBymsgType(mMessages.get(i)));
					msgdbModel.setTime(mMessages.get(i).getDate()*1000L);
					// The sender's icon path is looked up per message, so a page of 20 messages
					// makes 20 detail lookups.
					String senderIconString = GotyeAPI.getInstance().getUserDetail(new GotyeUser(sender), true).getIcon().getPath();
					msgdbModel.setIcon(senderIconString);
					// The audioRead field carries the media duration.
					msgdbModel.setAudioRead(mMessages.get(i).getMedia().getDuration());
					mChatList.add(msgdbModel);
				}
			}
		}
		return mChatList;
	}
	
	public String getContentBymsgType(GotyeMessage message) {
		// An own image shows pathEx, the local path stored when it was sent. A peer image joins
		// path and pathEx with "||", for example "a.jpg||b.jpg". Audio shows the media path, and
		// text and any other type show the message text.
		String msgContentString;
		if(switchGotyeMsgTyeToDZMsgType(message).equals("image")){
			String sender = message.getSender().getName();
			if((sharedPreferencesDB.getUserId()+"").equals(sender)){
				msgContentString = message.getMedia().getPathEx();
			}else{
				msgContentString = message.getMedia().getPath()+"||"+message.getMedia().getPathEx();
			}
		}else if(switchGotyeMsgTyeToDZMsgType(message).equals("audio")){
			msgContentString = message.getMedia().getPath();
		}else if(switchGotyeMsgTyeToDZMsgType(message).equals("text")){
			msgContentString = message.getText();
		}else {
			msgContentString = message.getText();
		}
		return msgContentString;
	}
	
	public String switchGotyeMsgTyeToDZMsgType(GotyeMessage message) {
		// Image and audio keep their own names; every other Gotye type, including text, maps to
		// "text".
		String typeString;
		if(message.getType() == GotyeMessageType.GotyeMessageTypeImage) {
			typeString = "image";
		}else if(message.getType() == GotyeMessageType.GotyeMessageTypeAudio) {
			typeString = "audio";
		}else {
			typeString = "text";
		}
		return typeString;
	}
	
	public String changeFilePathToGotye(String filePath) {
		String pathString = filePath;
		// Keeps the path from "storage" onward and adds a leading slash. For example,
		// "/mnt/storage/a.jpg" becomes "/storage/a.jpg". A path without "storage" stays as it is.
		try {
			 pathString = "/"+filePath.substring(filePath.indexOf("storage"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		MCLogUtil.d(TAG, "--changeFilePathToGotye--"+filePath);
		return pathString;
	}
	
	public String compressPic(String filePath,int upperLimitSize) {
		 // Delegates to MCImageUtil.compressBitmap with the application context and returns the
		 // path it gives back.
		 String pathString = MCImageUtil.compressBitmap(filePath, upperLimitSize,getAppApplication());
		 return pathString;
	}
	
}
