/*
 * Runs a shake-to-win lottery screen: on start it asks the lottery_info endpoint for the current
 * state, and each response drives the next step. Every request sends the account and token as
 * JSON, encrypted by JNIForRSA and URL-encoded, and all results come back to one shared listener
 * keyed by request id (0 first load, 1 submit, 3 poll). A status of 0 or 1 posts KEY_SHAKE through
 * the hosting ShakeActivity. In handleMessage, KEY_SHAKE plays an animation and submits a shake,
 * and KEY_POLL sends another state request. The status field remembers the last lottery state, so
 * polling redraws only when it changes and shaking stops once it is 2.
 */
package com.telratec.m.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.activity.ShakeActivity;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.model.VideoInfo;
import com.telratec.m.model.XSJOLActivityInfo;
import com.telratec.m.model.XSJOLActivityShakeModel;
import com.telratec.m.net.api.XoYoActivityAPI;
import com.telratec.m.net.listener.NetHolder;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.listener.XSJRequest;
import com.telratec.m.utils.JNIForRSA;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.DialogAnimWinning;
import com.telratec.m.widget.DialogMessageWithImage;
import com.telratec.m.widget.MessageDialog;
import com.telratec.m.widget.MessageDialog4DoubleLabel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class FragmentShake4Activity extends BasicFragment implements View.OnClickListener {
	/**
	 * Message codes: KEY_SHAKE leads to an animation plus a submit, KEY_POLL to a state request,
	 * and KEY_TIME is the 1000 ms delay between polls.
	 */
	public static final int KEY_SHAKE=100;
	public static final int KEY_POLL=101;
	public static final int KEY_TIME=1000;
    private TextView desTx;
    private View mImgUp, mImgDn;
    /**
     * Last lottery_status received. While it is 2, dialog dismissals and submit errors no longer
     * post KEY_SHAKE, and each poll reply is compared against it to detect a change.
     */
    private int status=0;
    private MessageDialog mDialog;
    private MessageDialog4DoubleLabel mDialog2;
    private Dialog mWinningDialog, mUNWinningDialog;
    /**
     * Description texts chosen by initDesTx: status 0, status 1, and status 2 with and without a
     * win.
     */
    private String strUnBegin="活动还未开始，憋捉急哟~";
    private String strBeginning="可以摇奖啦！手别停大力摇~";
    private String strWinning="活动结束，恭喜你中奖了！";
    private String strUnWinning="活动结束，您未中奖";
	/**
	 * Passes the video as a serializable argument; initView reads it back under the same "info"
	 * key to set the title.
	 */
	public static FragmentShake4Activity  newInstance(VideoInfo info) {	
		FragmentShake4Activity f = new FragmentShake4Activity();
    	Bundle bundle = new Bundle();
    	bundle.putSerializable("info", info);
    	f.setArguments(bundle);
    	return f;
	}
	@Override
	protected void initView() {
		VideoInfo mInfo=(VideoInfo) getArguments().getSerializable("info");
		((TextView)parentView.findViewById(R.id.top_title_text)).setText(mInfo.getTitle());
		parentView.findViewById(R.id.backview_id).setOnClickListener(this);
		desTx=(TextView) parentView.findViewById(R.id.shake_description);
		mImgUp=parentView.findViewById(R.id.shake_up);
		mImgDn=parentView.findViewById(R.id.shake_down);
		// Without a login the login screen is started for result. onActivityResult then calls
		// onLoadData, which finishes the activity if the user is still logged out.
		if(AccountHelper.isLogin()){
	    	onLoadData();
		}else{
			LoginActivity.LauncherForResult(getActivity(),ShakeActivity.REQUEST_LOGIN, 1, null);
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_shake_activity;
	}

	@Override
	protected void onLoadData() {
		if(AccountHelper.isLogin()){
			HashMap<String, String>map=new HashMap<String, String>();
			map.put("account",AccountHelper.getAccount());
			map.put("uuid",AccountHelper.getToken());
			try{
				// The payload is the JSON of account and token, encrypted and then URL-encoded so
				// it can travel as the data query parameter. The same three steps repeat in
				// getPrize and httpPolling.
				String str=JNIForRSA.getInstance().encrypt(new Gson().toJson(map));
				str= URLEncoder.encode(str,"UTF-8");
				NetHolder.request(new XSJRequest(0,new XoYoActivityAPI(), XSJOLActivityInfo.class, "lottery_info?data="+str,null, netResponseListener));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			getActivity().finish();
		}
		
	}
	/**
	 * Submits one shake as request id 1 to lottery_submit. When logged out it does nothing,
	 * whereas the two state requests finish the activity in that case.
	 */
	private void getPrize(){
		if(AccountHelper.isLogin()){
			HashMap<String, String>map=new HashMap<String, String>();
			map.put("account",AccountHelper.getAccount());
			map.put("uuid",AccountHelper.getToken());
			try{
				String str=JNIForRSA.getInstance().encrypt(new Gson().toJson(map));
				str= URLEncoder.encode(str,"UTF-8");
				NetHolder.request(new XSJRequest(1,new XoYoActivityAPI(), XSJOLActivityShakeModel.class, "lottery_submit?data="+str,null, netResponseListener));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One listener serves all three request kinds, branching on the request id given when each
	 * XSJRequest was built.
	 */
	protected NetResponseListener netResponseListener = new NetResponseListener() {
        @Override
        public void onCache(int requestId, String cache) {
        }

        @Override
        public void onSuccess(int requestId, Object data) {
            switch (requestId) {
            case 0:
            	XSJOLActivityInfo mActivityState=(XSJOLActivityInfo)data;
            	status=mActivityState.tips.lottery_status;
            	// Status 0 and 1 both start a shake. Status 2 posts KEY_POLL instead, so a
            	// finished lottery goes straight to another state check.
            	switch (mActivityState.tips.lottery_status) {
				case 0:
					((ShakeActivity)getActivity()).obtainMessage(KEY_SHAKE).sendToTarget();
					break;
				case 1:
					((ShakeActivity)getActivity()).obtainMessage(KEY_SHAKE).sendToTarget();
					break;
				case 2:
					//结束不摇了
					((ShakeActivity)getActivity()).obtainMessage(KEY_POLL).sendToTarget();
					break;

				default:
					break;
				}
            	initDesTx(mActivityState.tips.lottery_status, mActivityState.tips.is_win);
                // Polling starts here: KEY_POLL is scheduled on the fragment's own mMainHandler
                // KEY_TIME ms later, and every poll reply, success or error, schedules the next
                // one.
                mMainHandler.sendMessageDelayed(obtainMessage(KEY_POLL),KEY_TIME);
            	return;
            case 1:
            	XSJOLActivityShakeModel mActivityModel=(XSJOLActivityShakeModel)data;
            	// A successful submit shows the wait-for-draw dialog; its dismissal posts the next
            	// KEY_SHAKE while status is not 2.
            	showDialog2("摇奖成功", "请等待开奖", "好的");
            	return;
            case 3:
               	XSJOLActivityInfo mActivityPollState=(XSJOLActivityInfo)data;
                // An unchanged status only reschedules the poll and leaves dialogs and text alone.
                // For example, polls returning 1, 1, 2 redraw only on the third reply.
                if(status==mActivityPollState.tips.lottery_status){
                	mMainHandler.sendMessageDelayed(obtainMessage(KEY_POLL),KEY_TIME);
                	return;
                }else{
                	status=mActivityPollState.tips.lottery_status;
                }
                // On a change, every open dialog is closed before the new state is shown.
                claerDialog();
            	switch (mActivityPollState.tips.lottery_status) {
    			case 0:
    				((ShakeActivity)getActivity()).obtainMessage(KEY_SHAKE).sendToTarget();
    				break;
    			case 1:
    				((ShakeActivity)getActivity()).obtainMessage(KEY_SHAKE).sendToTarget();
    				break;
    			case 2:
    				//结束不摇了
    				NetHolder.cancelAllByTag(3);
    				if(mActivityPollState.tips.is_win){
    					showWinningDialog();
    				}else{
    					showUnWinningDialog("未中奖，不要灰心", "等等再来");
    				}
    				break;

    			default:
    				break;
    			}
            	initDesTx(mActivityPollState.tips.lottery_status, mActivityPollState.tips.is_win);
                mMainHandler.sendMessageDelayed(obtainMessage(KEY_POLL),KEY_TIME);
            	return;
            }
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
        	// Codes -2, -1 and 0 only show a toast, except that a failed submit (id 1) posts
        	// KEY_SHAKE again while the lottery has not ended. Codes -3 and -4 show dialogs whose
        	// dismissal can resume shaking.
        	switch (error.getCode()) {
    		case -2:
            	ToastUtil.showToastCenterShort(getActivity(), "未经过bridge登陆授权");
            	if(requestId==1&&status!=2)
            		((ShakeActivity)getActivity()).obtainMessage(KEY_SHAKE).sendToTarget();
    			break;
    		case -1:
            	ToastUtil.showToastCenterShort(getActivity(), "处理中.请稍后");
            	if(requestId==1&&status!=2)
            		((ShakeActivity)getActivity()).obtainMessage(KEY_SHAKE).sendToTarget();
    			break;
    		case 0:
            	ToastUtil.showToastCenterShort(getActivity(), "系统繁忙");
            	if(requestId==1&&status!=2)
            		((ShakeActivity)getActivity()).obtainMessage(KEY_SHAKE).sendToTarget();
    			break;
    		case -3:
            	showDialog("还没到抽奖时间哦，施主莫急","耐心等待");
    			break;
    		case -4:
            	showDialog2("摇奖成功", "请等待开奖", "好的");
    			break;
    		default:
    			break;
    		}
        	// A failed poll still schedules the next one, so a network error does not break the
        	// polling chain.
        	if(requestId==3){
        		mMainHandler.sendMessageDelayed(obtainMessage(KEY_POLL),KEY_TIME);
        	}
        }
    };

    /**
     * Status 0 and 1 use black text with no background. Status 2 uses the theme colour on a
     * rounded grey background and picks the win or no-win text. Any other value leaves the view
     * unchanged.
     */
    private void initDesTx(int s,boolean isWinning){
    	switch (s) {
		case 0:
			desTx.setTextColor(getResources().getColor(R.color.kalagame_black));
			desTx.setBackground(null);
			desTx.setText(strUnBegin);
			break;
		case 1:
			desTx.setTextColor(getResources().getColor(R.color.kalagame_black));
			desTx.setBackground(null);
			desTx.setText(strBeginning);
			break;
		case 2:
			desTx.setTextColor(getResources().getColor(R.color.xsj_theme));
			desTx.setBackgroundResource(R.drawable.xsj_bg_round_grey_shake);
			if(isWinning)
				desTx.setText(strWinning);
			else
				desTx.setText(strUnWinning);
			break;
		}
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backview_id:
			getActivity().finish();
			break;
		}
	}
	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case KEY_SHAKE:
			//摇一摇
			startAnim();
			getPrize();
			return;
		case KEY_POLL:
			//循环访问状态
			httpPolling();
			return;
		// Codes 0, 1 and 2 all reload the state through onLoadData.
		case 0:
			onLoadData();
			return;
		case 1:
			onLoadData();
			return;
		case 2:
			onLoadData();
			return;
		}
	}
	
    /**
     * Plays a one-second bounce: the upper view moves up by half its own height over 500 ms while
     * the lower view moves down. The second translation, offset by 500 ms, brings each back, e.g.
     * -0.5 plus 0.5 leaves the upper view at 0.
     */
    public void startAnim() {
        AnimationSet animup = new AnimationSet(true);
        TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -0.5f);
        mytranslateanimup0.setDuration(500);
        TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
        mytranslateanimup1.setDuration(500);
        mytranslateanimup1.setStartOffset(500);
        animup.addAnimation(mytranslateanimup0);
        animup.addAnimation(mytranslateanimup1);
        mImgUp.startAnimation(animup);

        AnimationSet animdn = new AnimationSet(true);
        TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
        mytranslateanimdn0.setDuration(500);
        TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -0.5f);
        mytranslateanimdn1.setDuration(500);
        mytranslateanimdn1.setStartOffset(500);
        animdn.addAnimation(mytranslateanimdn0);
        animdn.addAnimation(mytranslateanimdn1);
        mImgDn.startAnimation(animdn);
    }
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending polls are removed and requests are cancelled by tags 0, 1 and 3, the same
        // numbers used as request ids, so no further poll starts from this fragment.
        mMainHandler.removeMessages(KEY_POLL);
        NetHolder.cancelAllByTag(0);
        NetHolder.cancelAllByTag(1);
        NetHolder.cancelAllByTag(3);
    }
    /**
     * Requests the state as id 3; the listener compares the reply with status.
     */
    public void httpPolling(){
		if(AccountHelper.isLogin()){
			HashMap<String, String>map=new HashMap<String, String>();
			map.put("account",AccountHelper.getAccount());
			map.put("uuid",AccountHelper.getToken());
			try{
				String str=JNIForRSA.getInstance().encrypt(new Gson().toJson(map));
				str= URLEncoder.encode(str,"UTF-8");
				NetHolder.request(new XSJRequest(3,new XoYoActivityAPI(), XSJOLActivityInfo.class, "lottery_info?data="+str,null, netResponseListener));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			getActivity().finish();
		}
    }
    /**
     * Creates the dialog once, with a dismiss listener that resumes shaking unless the lottery has
     * ended; later calls dismiss it and reuse it with new text. Each call also posts KEY_POLL,
     * which starts one more state request.
     */
    private void showDialog(CharSequence msg,CharSequence btText) {
        if (mDialog == null) {
           mDialog = new MessageDialog(getActivity(),msg,btText);
           mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(status!=2)
					((ShakeActivity)getActivity()).obtainMessage(KEY_SHAKE).sendToTarget();
			}
		});
        } else {
           mDialog.dismiss();
           mDialog.reSet("", msg, btText);
        }
        ((ShakeActivity)getActivity()).obtainMessage(KEY_POLL).sendToTarget();
        mDialog.show();
    }
    /**
     * Same pattern as showDialog, for the two-line dialog.
     */
    private void showDialog2(CharSequence msg,CharSequence msg2,CharSequence btText) {
        if (mDialog2 == null) {
           mDialog2 = new MessageDialog4DoubleLabel(getActivity(),msg,msg2,btText);
           mDialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(status!=2)
					((ShakeActivity)getActivity()).obtainMessage(KEY_SHAKE).sendToTarget();
			}
		});
        } else {
           mDialog2.dismiss();
           mDialog2.reSet("", msg, msg2,btText);
        }
        ((ShakeActivity)getActivity()).obtainMessage(KEY_POLL).sendToTarget();
        mDialog2.show();
    }
    /**
     * Result dialogs get no dismiss listener, so closing them never resumes shaking. Each call
     * posts KEY_POLL like the other dialogs.
     */
    private void showWinningDialog() {
        if (mWinningDialog == null) {
           mWinningDialog = new DialogAnimWinning(getActivity());
        } else {
           mWinningDialog.dismiss();
        }
        ((ShakeActivity)getActivity()).obtainMessage(KEY_POLL).sendToTarget();
        mWinningDialog.show();
    }
    private void showUnWinningDialog(CharSequence msg,CharSequence btText) {
        if (mUNWinningDialog == null) {
           mUNWinningDialog = new DialogMessageWithImage(getActivity(), msg, btText);
        } else {
           mUNWinningDialog.dismiss();
        }
        ((ShakeActivity)getActivity()).obtainMessage(KEY_POLL).sendToTarget();
        mUNWinningDialog.show();
    }
    /**
     * Closes whichever dialogs have been created; ones never created are null and skipped.
     */
    private void claerDialog(){
        if (mDialog != null) {
            mDialog.dismiss();
         }
         if (mDialog2 != null) {
            mDialog2.dismiss();
         }
         if (mWinningDialog != null) {
            mWinningDialog.dismiss();
         }
         if (mUNWinningDialog != null) {
            mUNWinningDialog.dismiss();
         }
    }

	/**
	 * Any result, including an abandoned login, reloads the state; onLoadData finishes the
	 * activity if no login happened.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		onLoadData();
	}
}
