/*
 * A dialog pinned to the bottom of the screen at full display width, holding two horizontal rows
 * and a cancel button. The upper row lists share targets built from the share model. The lower row
 * is driven by PopupViewAdapter over the post model, and its item clicks are relayed to whatever
 * listener is stored on the dialog. The models are assigned before init runs because initViews
 * builds both adapters from them.
 */
package com.brasanix.discuz.module.topic.detail.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;

import com.brasanix.android.model.MCShareModel;
import com.brasanix.discuz.android.model.PostsModel;
import com.brasanix.lowest.base.utils.MCResource;
import com.brasanix.share.android.widget.MCShareHorizontalScrollView;
import com.brasanix.share.android.widget.MCShareHorizontalScrollViewAdapter;

@SuppressWarnings("deprecation")
public class PopupDialog extends Dialog implements OnClickListener {
    private final String TAG = "MCShareDialog";

    private Context context;
    private MCResource resource;

    private MCShareHorizontalScrollView scrollView;
    private TextView cancelTextView;

    private MCShareHorizontalScrollView topicDetailScrollView;

    private MCShareModel shareModel;

    private PostsModel postsModel;

    private PopupViewAdapter adapter2;

    /**
     * The relay set up in initViews reads this field only when an item is clicked. It can
     * therefore be set after construction, but it must be set before the first click in the lower
     * row.
     */
    public PopupViewAdapter.OnItemsClickPositionListener onItemsClickListener;


    public PopupDialog(Context context) {
        super(context);

        init(context);
    }

    public PopupDialog(Context context, int theme) {
        super(context, theme);

        init(context);
    }

    /**
     * Both models are stored before init because initViews passes them straight into the two
     * adapters it creates.
     */
    public PopupDialog(Context context, int theme,MCShareModel shareModel,PostsModel postsModel) {
        super(context, theme);
        this.shareModel = shareModel;
        this.postsModel = postsModel;

        init(context);
    }

    private void init(Context context) {
        this.context = context;
        resource = MCResource.getInstance(context);

        setContentView(resource.getLayoutId("mc_topic_detial_share_upper"));

        // The context is cast to Activity to reach its window manager, so this dialog must be
        // created with an Activity context.
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The dialog is anchored to the bottom edge and stretched to the display width. The width
        // is read once here, at creation.
        lp.gravity = Gravity.BOTTOM;
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);

        // Views are looked up only after setContentView has inflated the layout, so this call must
        // stay last.
        initViews();
    }

    private void initViews() {
        scrollView = (MCShareHorizontalScrollView) findViewById(resource.getViewId("id_horizontalScrollView"));
        scrollView.setMCShareAdapter(new MCShareHorizontalScrollViewAdapter(context, shareModel));


        topicDetailScrollView = (MCShareHorizontalScrollView) findViewById(resource.getViewId("topic_detial_other_share"));
        adapter2 = new PopupViewAdapter(context, postsModel);
        topicDetailScrollView.setMCShareAdapter(adapter2);
        // The inner listener forwards each lower-row click to the dialog's current listener, so
        // callers can swap the listener without touching the adapter.
        adapter2.setPositionListener(new PopupViewAdapter.OnItemsClickPositionListener() {
            @Override
            public void onClick(View v) {
                onItemsClickListener.onClick(v);
            }
        });

        cancelTextView = (TextView) findViewById(resource.getViewId("cancel_btn"));
        cancelTextView.setOnClickListener(this);
    }

    /**
     * Only the cancel text view registers this dialog as its click listener, so every click that
     * arrives here closes the dialog.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    public PopupViewAdapter.OnItemsClickPositionListener getOnItemsClickListener() {
        return onItemsClickListener;
    }

    public void setOnItemsClickListener(PopupViewAdapter.OnItemsClickPositionListener onItemsClickListener) {
        this.onItemsClickListener = onItemsClickListener;
    }

}
