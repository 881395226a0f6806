/*
 * Supplies the cells of a horizontal share row: one per platform whose app id resource is
 * configured, plus a final "more" cell that opens the system share sheet. The constructor first
 * derives the share model's skip URL and then builds the site list. Building the list also creates
 * the WeChat and Weibo API objects and stores the Tencent app id that clicks use later. A click
 * dispatches on the cell's site id to the matching helper or activity, or shows a toast when that
 * platform is not configured. Platform clicks also log the share on a background thread.
 */
package com.brasanix.share.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.android.db.MCShareSharedPreferencesDB;
import com.brasanix.android.model.MCShareModel;
import com.brasanix.android.model.MCShareSiteModel;
import com.brasanix.android.service.impl.MCShareServiceImpl;
import com.brasanix.lowest.base.utils.MCLogUtil;
import com.brasanix.lowest.base.utils.MCResource;
import com.brasanix.lowest.base.utils.MCStringUtil;
import com.brasanix.share.android.activity.MCWeiboSinaShareActivity;
import com.brasanix.share.android.activity.R;
import com.brasanix.share.android.helper.MCShareQQHelper;
import com.brasanix.share.android.helper.MCShareQZoneHelper;
import com.brasanix.share.android.helper.MCShareTCHelper;
import com.brasanix.share.android.helper.MCShareWeChatHelper;
import com.brasanix.share.android.utils.MCShareToastUtil;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MCShareHorizontalScrollViewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;

    private MCShareSharedPreferencesDB shareSharedPreferencesDB;

    private MCResource resource;

    /**
     * Holds the Tencent app id and is assigned only when that resource is configured. The QZone
     * and QQ branches pass it to their helpers.
     */
    private String appidStr;

    private List<MCShareSiteModel> contentList;

    private MCShareModel shareModel;

    private Intent intent;

    /**
     * These platform codes are sent with the share log. Each switch branch copies one into
     * openPlatType before calling click().
     */
    private String OPEN_WECHAT = "27";
    private String OPEN_MOMENTS = "26";
    private String OPEN_QQ = "25";
    private String OPEN_QZONE = "20";
    private String OPEN_WEIBO = "1";

    private String openPlatType;

    /**
     * This is non-null only when a WeChat app id is configured. The WeChat and Moments branches
     * show a toast instead of sharing when it is null.
     */
    private IWXAPI WXAPI = null;


    private IWeiboShareAPI weiboShareAPI = null;

    public MCShareHorizontalScrollViewAdapter(Context context,
                                              MCShareModel shareModels) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        shareSharedPreferencesDB = MCShareSharedPreferencesDB.getInstance(context);

        resource = MCResource.getInstance(context);
        shareModel = shareModels;
        // The skip URL is derived before the list is built and reads several fields of shareModel,
        // so the model passed in must not be null.
        shareModel.setSkipUrl(getSkipUrlByType());
        contentList = initShareData();
    }

    @Override
    public int getCount() {
        return contentList.size();
    }

    @Override
    public Object getItem(int position) {
        return contentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled cells keep their ViewHolder in the tag, so views are looked up only when a cell
        // is first inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater
                    .inflate(R.layout.mc_share_view_item, parent, false);
            viewHolder.mImg = (ImageView) convertView
                    .findViewById(resource
                            .getViewId("mc_share_view_item_image"));
            viewHolder.mText = (TextView) convertView
                    .findViewById(resource
                            .getViewId("mc_share_view_item_text"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The image is resolved from the drawable name stored in the site model, while the name
        // shown is already a resolved string.
        viewHolder.mImg.setBackgroundDrawable(resource.getDrawable(contentList.get(position).getSiteImage()));
        viewHolder.mText.setText(contentList.get(position).getSiteName());
        // 设置ListView Item点击打开页面
        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every click, including "more", first passes the site id and title to this helper
                // before dispatching.
                MCShareTCHelper
                        .share(mContext,
                                contentList.get(position).getSiteId(),
                                shareModel.getTitle());
                // Dispatch is by site id, not by position, because positions shift when platforms
                // are missing. For example, with no WeChat id, position 0 holds QZone, which has
                // id 2.
                switch (contentList.get(position).getSiteId()) {
                    case 0:
                        openPlatType = OPEN_WECHAT;
                        click();
                        if (null != WXAPI) {
                            MCShareWeChatHelper.shareToWeChatOrMoments(mContext, shareModel, "WeChat", WXAPI);
                        } else {
                            MCShareToastUtil.toast((Activity) mContext, resource.getString("mc_share_wechat_tip"));
                        }
                        break;

                    case 1:
                        openPlatType = OPEN_MOMENTS;
                        click();
                        if (null != WXAPI) {
                            MCShareWeChatHelper.shareToWeChatOrMoments(mContext, shareModel, "Moments", WXAPI);
                        } else {
                            MCShareToastUtil.toast((Activity) mContext, resource.getString("mc_share_wechat_tip"));
                        }
                        break;

                    case 2:
                        // This block runs for every type other than 1, and for type 1 only when a
                        // title is present.
                        if (shareModel.getType() != 1
                                || !TextUtils.isEmpty(shareModel.getTitle())) {
                            openPlatType = OPEN_QZONE;
                            click();
                            // The Tencent id is checked again here. A value that is empty after
                            // trimming, or that starts with "{", counts as not configured.
                            if (!MCStringUtil.isEmpty(resource.getString("mc_tencent_appid").trim()) &&
                                    !resource.getString("mc_tencent_appid").trim().startsWith("{")) {
                                // The chosen platform type is saved in preferences before the
                                // helper is invoked.
                                MCShareSharedPreferencesDB.getInstance(mContext).setPlatType("QZONE");
                                MCShareQZoneHelper.shareToQZone(mContext, shareModel, appidStr);
                            } else {
                                MCShareToastUtil.toast((Activity) mContext, resource.getString("mc_share_tencent_tip"));
                            }
                            break;
                        }
                        // type 1 without a title is shared to QQ instead
                    case 3:
                        openPlatType = OPEN_QQ;
                        click();
                        if (!MCStringUtil.isEmpty(resource.getString("mc_tencent_appid").trim()) &&
                                !resource.getString("mc_tencent_appid").trim().startsWith("{")) {
                            MCShareSharedPreferencesDB.getInstance(mContext).setPlatType("QQ");
                            MCShareQQHelper.shareToQQ(mContext, shareModel, appidStr);
                        } else {
                            MCShareToastUtil.toast((Activity) mContext, resource.getString("mc_share_tencent_tip"));
                        }
                        break;

                    case 4:
                        openPlatType = OPEN_WEIBO;
                        click();
                        // Weibo sharing goes through a dedicated activity that receives the whole
                        // model as an extra.
                        intent = new Intent(mContext, MCWeiboSinaShareActivity.class);
                        intent.putExtra("shareModel", shareModel);
                        mContext.startActivity(intent);
                        break;

                    case 5:
                        // The "more" entry skips click(), so it is never logged with a platform
                        // code.
                        shareToMore();
                        break;
                }
            }

        });

        return convertView;
    }


    /**
     * Logging runs off the UI thread, and openPlatType is read when the thread runs. It must
     * therefore be assigned before this call, as each branch does.
     */
    private void click(){
   		Thread thread=new Thread(new Runnable() {
   			
   			@Override
   			public void run() {
   				MCShareServiceImpl shareServiceImpl =new MCShareServiceImpl(mContext);
   	            shareServiceImpl.shareLog(shareModel.getAppKey(), openPlatType, resource.getString("mc_share_domain_url"), mContext);
   			}
   		});
   		thread.start();
   }


    private void shareToMore() {
        String text = shareModel.getContent();
        String shareUrl = getShareUrl();
        // The URL part is trimmed before the emptiness check because getShareUrl leaves a trailing
        // space. For example, content "Hi" with link "L" and a stored share URL "S" gives the text
        // "Hi L S ".
        if (!MCStringUtil.isEmpty(shareUrl.trim())) {
            text += " " + shareUrl;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Subject and text are sent in both branches. When an image path is present, the file is
        // also attached as a stream.
        if (!MCStringUtil.isEmpty(shareModel.getImageFilePath())) {
            intent.putExtra(Intent.EXTRA_SUBJECT, shareModel.getTitle());
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(
                    Intent.EXTRA_STREAM,
                    Uri.fromFile(new File(shareModel.getImageFilePath())));
        } else {
            intent.putExtra(Intent.EXTRA_SUBJECT, shareModel.getTitle());
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        // The wildcard type lets any share receiver match the intent.
        intent.setType("*/*");
        // If starting the activity fails, for example because nothing handles the intent, the
        // exception is swallowed and the click has no visible effect.
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Joins the model's link URL and the stored share URL, each followed by a space. The result is
     * the empty string when both are empty.
     */
    private String getShareUrl() {
        String shareUrl = "";
        if (!MCStringUtil.isEmpty(shareModel.getLinkUrl())) {
            shareUrl += shareModel.getLinkUrl() + " ";
        }

        if (!MCStringUtil.isEmpty(shareSharedPreferencesDB.getShareUrl())) {
            shareUrl += shareSharedPreferencesDB.getShareUrl() + " ";
        }
        return shareUrl;
    }


    private String getSkipUrlByType() {
        String forumKey = shareModel.getAppKey();
        int type = shareModel.getType();
        String skipUrl = shareModel.getSkipUrl();
        HashMap<String, String> params = shareModel.getParams();
        // A URL is built only for types 2 and 3, when the model has no skip URL yet and carries
        // non-empty params. In every other case the existing skip URL is returned unchanged.
        if ((type == 2 || type == 3)
                && MCStringUtil.isEmpty(skipUrl) && null != params && !params.isEmpty()) {

            skipUrl = resource.getString("mc_share_domain_url") + "share/shareWeb.do?";
            MCLogUtil.e("getSkipUrlByType", "params != null");
            // This writes forumKey into the model's own params map, so it becomes one of the query
            // parameters.
            params.put("forumKey", forumKey);
            Set<String> strings = params.keySet();
            // Each pair is appended as key=value&, in HashMap iteration order, leaving a trailing
            // "&". For example, tid=5 with forumKey K could give
            // "share/shareWeb.do?tid=5&forumKey=K&".
            for (String key : strings) {
                skipUrl += key + "=" + params.get(key) + "&";
            }
        }
        return skipUrl;
    }


    private List<MCShareSiteModel> initShareData() {
        resource = MCResource.getInstance(mContext);
        // This local shadows the field. Only the Tencent branch writes the field, through this.
        String appidStr;
        contentList = new ArrayList<MCShareSiteModel>();

        // Entries are added in a fixed order: WeChat, Moments, QZone, QQ, Weibo, more. The "more"
        // entry is always added, so the list is never empty.
        if (!MCStringUtil.isEmpty(resource.getString("mc_wechat_appid").trim()) &&
                !resource.getString("mc_wechat_appid").trim().startsWith("{")) {
            appidStr = resource.getString("mc_wechat_appid");
            WXAPI = WXAPIFactory.createWXAPI(mContext, appidStr);
            // The WeChat API is created and registered only when the id is configured. That is why
            // WXAPI stays null otherwise.
            WXAPI.registerApp(appidStr);
            contentList.add(getShareSiteModel(0, "mc_share_wechat", "mc_forum_share_wechat"));
            contentList.add(getShareSiteModel(1, "mc_share_moments", "mc_forum_share_circle"));
        }
        if (!MCStringUtil.isEmpty(resource.getString("mc_tencent_appid").trim()) &&
                !resource.getString("mc_tencent_appid").trim().startsWith("{")) {
            this.appidStr = resource.getString("mc_tencent_appid");
            contentList.add(getShareSiteModel(2, "mc_share_zone", "mc_forum_share_qqzone"));
            contentList.add(getShareSiteModel(3, "mc_share_tencent", "mc_forum_share_qq"));
        }

        if (!MCStringUtil.isEmpty(resource.getString("mc_weibo_appid").trim()) &&
                !resource.getString("mc_weibo_appid").trim().startsWith("{")) {
            appidStr = resource.getString("mc_weibo_appid");
            weiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, appidStr);
            contentList.add(getShareSiteModel(4, "mc_share_sina_weibo", "mc_forum_share_weibo"));
        }

        contentList.add(getShareSiteModel(5, "mc_share_more", "mc_forum_share_more"));
        return contentList;
    }

    /**
     * The site name is resolved to text now, while the image is kept as a resource name and
     * resolved in getView.
     */
    private MCShareSiteModel getShareSiteModel(int siteId, String siteNameKey, String siteImageKey) {
        MCShareSiteModel siteModel = new MCShareSiteModel();
        siteModel.setSiteName(resource.getString(siteNameKey));
        siteModel.setSiteImage(siteImageKey);
        siteModel.setSiteId(siteId);
        return siteModel;
    }

    /**
     * Caches a cell's image and text views so recycled cells skip the lookups.
     */
    public class ViewHolder {
        ImageView mImg;
        TextView mText;
    }

}
