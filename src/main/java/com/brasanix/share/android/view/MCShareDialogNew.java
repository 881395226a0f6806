/*
 * A dialog pinned to the bottom of the screen at full display width, showing one horizontal row of
 * share targets and a cancel button that closes it. init inflates the layout, sizes the window and
 * then wires the views. The row's adapter is built from shareModel, so the model must already be
 * assigned when init runs, as the three-argument constructor does.
 */
package com.brasanix.share.android.view;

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
import com.brasanix.lowest.base.utils.MCResource;
import com.brasanix.share.android.widget.MCShareHorizontalScrollView;
import com.brasanix.share.android.widget.MCShareHorizontalScrollViewAdapter;

public class MCShareDialogNew extends Dialog implements OnClickListener {
	private MCShareHorizontalScrollView scrollView;
	private TextView cancelTextView;
	
	private Context mContext;
	private MCResource resource;
	
	private MCShareModel shareModel;
	
	public MCShareDialogNew(Context context) {
		super(context);
		
		init(context);
	}
	
	public MCShareDialogNew(Context context, int theme) {
		super(context, theme);
		
		init(context);
	}
	
    public MCShareDialogNew(Context context, int theme,MCShareModel shareModel) {
        super(context, theme);
        this.shareModel = shareModel;
        init(context);
    }
    
	
	private void init(Context context){
		mContext = context;
		resource = MCResource.getInstance(context);
		
		setContentView(resource.getLayoutId("mc_share_dialog_new"));
		
		// The cast requires an Activity context, because the window manager is taken from the
		// activity.
		WindowManager windowManager = ((Activity) context)
		.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Gravity and width make the dialog sit at the bottom, spanning the screen width measured
		// at creation time.
		lp.gravity = Gravity.BOTTOM;
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);
		
		initViews();
	}
	
	private void initViews(){
		scrollView = (MCShareHorizontalScrollView) findViewById(resource.getViewId("id_horizontalScrollView"));
		cancelTextView = (TextView) findViewById(resource.getViewId("cancel_btn"));
		cancelTextView.setOnClickListener(this);
		
		// The adapter is created here with the share model, and its constructor also derives the
		// model's skip URL.
		scrollView.setMCShareAdapter(new MCShareHorizontalScrollViewAdapter(mContext, shareModel));
	}
	
	/**
	 * Only the cancel button registers this listener, so any click here dismisses the dialog.
	 */
	@Override
	public void onClick(View v) {
		dismiss();
	}

}
