/*
 * Shows the images attached to a topic (ModeSNSTopic) or a reply (ModeSNSTopicComment) in a
 * full-screen pager, with a footer for likes and replies and a popup of options. onCreate reads
 * the model from the Intent, and initTopic or initReply fills resourcesInfoList, binds the footer
 * and appends entries to itmeList; the popup adapter and the pager adapter are built from those
 * afterwards. selectPosition follows the pager and tells saveImage which image to copy. Network
 * callbacks change the shared model object in place, redraw the footer and post EventBus events,
 * while onEvent receives EventRefreshContent between the register in onCreate and the unregister
 * in onDestroy.
 */
package com.telratec.m.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imageformat.ImageFormatChecker;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.umeng.socialize.UMShareAPI;
import com.telratec.basic.BasicActivity;
import com.telratec.m.R;
import com.telratec.m.adapter.PhotoPagerAdapter;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.component.SharePopwindow;
import com.telratec.m.data.SNSData;
import com.telratec.m.event.EventFavoriteChange;
import com.telratec.m.event.EventRefreshContent;
import com.telratec.m.event.EventTopicDelete;
import com.telratec.m.event.EventTopicReplyDelete;
import com.telratec.m.fragment.FragmentTopic;
import com.telratec.m.model.ModeContext;
import com.telratec.m.model.ModeSNSResourcesInfo;
import com.telratec.m.model.ModeSNSTopic;
import com.telratec.m.model.ModeSNSTopicComment;
import com.telratec.m.model.TaskNetModel;
import com.telratec.m.net.listener.BaseModel;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSShare;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.FileUtils;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.SystemUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.BaseSharePopWindow;
import com.telratec.m.widget.LinearListPopup;
import com.telratec.m.widget.SwitchDialog;
import com.telratec.m.widget.popup.AdapterLinearListPopup;
import com.telratec.m.widget.popup.PopupItem;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PhotoActivity extends BasicActivity implements View.OnClickListener  {
	/**
	 * Intent extra keys; Launcher writes them and onCreate reads them back, so both must use the
	 * same values.
	 */
	private static String DATA_KEY = "data";
	private static String INDEX_KEY = "index";
	private static String DES_TAG = "tag";
	private LinearListPopup optionPopup;
	private AdapterLinearListPopup mAdapte;
	private View des, option;
	private ViewPager mViewPager;
	/**
	 * Index of the page on screen; starts at the launch index, then follows onPageSelected, and
	 * saveImage reads it.
	 */
	private int selectPosition;
	/**
	 * Images the pager shows, taken by reference from the model's attach_resources.image in
	 * initTopic or initReply.
	 */
	private ArrayList<ModeSNSResourcesInfo> resourcesInfoList;
	/**
	 * Entries of the options popup in display order: the save entry first, then whatever initTopic
	 * or initReply appends.
	 */
	private List<PopupItem> itmeList;
	/**
	 * Model passed by Launcher; onEvent checks its type to decide whether reply counts apply.
	 */
	private Object data;
	private boolean isDesShow = false;
	
	private View  mHeadView, mFootView,mask;
	private View like,reply;
	private TextView time,reply_count,like_count;
	private ImageView like_icon;
	private TextView content;
	/**
	 * data must be a ModeSNSTopic or ModeSNSTopicComment or onCreate finishes; index is the page
	 * opened first, and a false showDesbutton hides the des view.
	 */
	public static void Launcher(Context context , Serializable data , int index , boolean showDesbutton ) {
		Intent intent = new Intent();
        intent.setClass(context , PhotoActivity.class);
        intent.putExtra(DATA_KEY, data);
        intent.putExtra(INDEX_KEY, index);
        intent.putExtra(DES_TAG, showDesbutton);
        context.startActivity(intent);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_viewpager);
		// Any Throwable during setup is printed and ends the activity rather than leaving a
		// half-built screen.
		try {
			mHeadView =  (View)findViewById(R.id.header);
			mFootView =  (View)findViewById(R.id.foot);
			mask = (View) findViewById(R.id.mask);
			option = (View) findViewById(R.id.option);
			des = (View) findViewById(R.id.des);
			option.setOnClickListener(this);
			reply = (View) findViewById(R.id.reply);
			like = (View) findViewById(R.id.like);
			like_icon = (ImageView) findViewById(R.id.like_icon);
			time = (TextView) findViewById(R.id.time);
			reply_count = (TextView) findViewById(R.id.reply_count);
			like_count = (TextView) findViewById(R.id.like_count);
			content = (TextView) findViewById(R.id.content);
			int index = 0;
			if (getIntent() != null && getIntent().getSerializableExtra(DATA_KEY) != null) {
				// The save entry is added before the init call, so it always comes first in the
				// popup.
				itmeList = new ArrayList<PopupItem>();
				PopupItem option =  new PopupItem();
				option.text = "保存图片";
				option.callBack = new PopupItem.CallBack() {
					
					@Override
					public void callBack() {
						saveImage();
						
						if (optionPopup != null) {
							optionPopup.dismiss();
						}
					}
				};
				itmeList.add(option);
				data = getIntent().getSerializableExtra(DATA_KEY);
				if (data != null && data instanceof ModeSNSTopicComment) {
					initReply((ModeSNSTopicComment) data);
				} else if (data != null && data instanceof ModeSNSTopic) {
					initTopic((ModeSNSTopic) data);
				} else {
					finish();
				}
				if (resourcesInfoList == null || resourcesInfoList.size() == 0) {
					finish();
				}
				index = getIntent().getIntExtra(INDEX_KEY, 0);
				selectPosition = index;
				isDesShow = getIntent().getBooleanExtra(DES_TAG, false);
				if (!isDesShow) {
					des.setVisibility(View.GONE);
				}
			} else {
				finish();
			}
			
			findViewById(R.id.activity_backview_id).setOnClickListener(PhotoActivity.this);
			findViewById(R.id.option).setOnClickListener(PhotoActivity.this);
			mViewPager = (ViewPager) findViewById(R.id.view_pager);
			// The adapter wraps itmeList as filled above; later changes to an entry's text, as in
			// the favourite callback, need notifyDataSetChanged to show.
			mAdapte= new AdapterLinearListPopup(this,itmeList);
			
			optionPopup = new LinearListPopup(this, mAdapte);
			final TextView  pageTex  = (TextView)findViewById(R.id.page);
			// Page labels are 1-based: with 5 images the third page reads "3/5".
			pageTex.setText("1/"+resourcesInfoList.size());
			mViewPager.setAdapter(new PhotoPagerAdapter(this, resourcesInfoList));
			// The listener is set before setCurrentItem, so a non-zero launch index updates
			// selectPosition and the label through onPageSelected.
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override public void onPageSelected(int position) {
					selectPosition = position;
					pageTex.setText((""+(position+1))+"/"+resourcesInfoList.size());
				}
				
				@Override public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {}
				@Override public void onPageScrollStateChanged(int state) {}
			});
			mViewPager.setCurrentItem(index);
			
			// Registered last, so only a fully built screen receives events; onDestroy
			// unregisters.
			EventBus.getDefault().register(this);
			
		} catch (Throwable e) {
			e.printStackTrace();
			finish();
		}
	}
	
	/**
	 * Copies the selected image from Fresco's main disk cache into GlobalData.getImgDir(). The key
	 * is built the way the pipeline builds encoded keys, so only an image already in that cache is
	 * found; otherwise resource is null, getFile throws, the outer catch prints it and nothing is
	 * saved or toasted.
	 */
	private void saveImage(){
		ImageRequest imageRequest = ImageRequest.fromUri(resourcesInfoList.get(selectPosition).url);
		CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest);
		BinaryResource resource = ImagePipelineFactory.getInstance().getMainDiskStorageCache().getResource(cacheKey);
		try {
			File file = ((FileBinaryResource)resource).getFile();
			FileInputStream fis = new FileInputStream(file);
			// The format is detected from the file's leading bytes, and its string form becomes
			// the extension of a name made from the current milliseconds.
			ImageFormat imageFormat = ImageFormatChecker.getImageFormat(fis);
			String fileName = System.currentTimeMillis()+"."+imageFormat;
			// Only FileNotFoundException is caught here; any other failure jumps to the outer
			// catch and skips the scan broadcast and the toast.
			try {
				//copy files
				FileUtils.copyFile(file.getPath(), GlobalData.getImgDir()+fileName);
				//update gallery
				MediaStore.Images.Media.insertImage(getContentResolver(), GlobalData.getImgDir(), fileName, null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			//send broadcast to update multimedia
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+GlobalData.getImgDir()+fileName)));  
			ToastUtil.showToast(this, "已保存到 "+GlobalData.getImgDir());
			//close the stream
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	private void initReply(final ModeSNSTopicComment topicComment) {
		// ctime is in seconds and is multiplied by 1000 for the formatter; replies hide the reply
		// count.
		resourcesInfoList =topicComment.attach_resources.image;
		time.setText(SystemUtils.getDataStrMMDDHHMM(topicComment.ctime*1000L));
		reply_count.setText("0");
		reply_count.setVisibility(View.GONE);
		like_count.setText(""+topicComment.digg_count);
		
		reply.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Replying to a reply sets toCommentId to this comment's id and gives the editor a
				// fresh UUID; users who are not logged in are sent to login.
				if (AccountHelper.isLogin()) {
					ModeContext modeInfo = new ModeContext();
					modeInfo.id = UUID.randomUUID().toString();
					modeInfo.channelId = topicComment.feed_id;
					LogUtils.d("tocommentid:" + topicComment.to_comment_id);
					modeInfo.toCommentId =  topicComment.comment_id+"";
					modeInfo.hintText = "回复：" + topicComment.user_info.uname;
					modeInfo.type = 1;
					ContentEditActivity.Launcher(PhotoActivity.this, "回复",
							modeInfo);
				} else {
					LoginActivity.Launcher(PhotoActivity.this,
							"LOGIN_FROM_CMT");
				}
			}
		});
		showReplyLikeCount(topicComment);
		like.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (AccountHelper.isLogin()) {
					// isLikeing blocks a second request while one is pending; both onSuccess and
					// onError clear it so the button works again.
					if (topicComment.isLikeing) {
						ToastUtil.showToast(getApplicationContext(), "手速太快,请稍后再试.");
					} else {
						topicComment.isLikeing = true;
						SNSData.diggComment(2, topicComment.comment_id , new NetResponseListener() {

							@Override
							public void onSuccess(int id, Object data) {
								topicComment.isLikeing = false;
								// The same call is used to like and to unlike, and the client
								// flips its state from the previous is_digg: liked with 3 likes
								// becomes unliked with 2. The count is never lowered below 0.
								if (topicComment.is_digg == 1) {
									topicComment.is_digg = 0;
									if (topicComment.digg_count > 0) {
										topicComment.digg_count--;
									}
									UMengHelper.onEvent("UnlikedBTN");
									UMengHelper.onEvent("Unliked_CMT");
									ToastUtil.showToast(getApplicationContext(), "已取消点赞");
								} else {
									topicComment.is_digg = 1;
									topicComment.digg_count++;
									UMengHelper.onEvent("LikedBTN","回复");
									UMengHelper.onEvent("Liked_CMT");
									ToastUtil.showToast(getApplicationContext(), "点赞成功");
								}
								// After a like toggle this posts EventTopicReplyDelete with the
								// comment id, the same event the delete path posts.
								EventBus.getDefault().post(new EventTopicReplyDelete(topicComment.comment_id));
								showReplyLikeCount(topicComment);
							}

							@Override
							public void onError(int id, XSJNetError error) {
								topicComment.isLikeing = false;
							}
							@Override
							public void onCache(int id, String data) {
								
							}});
						
					}
				} else {
					LoginActivity.Launcher(PhotoActivity.this,"LOGIN_FROM_TOPICLiked");
				}
				
			}
		});
		if (TextUtils.isEmpty(topicComment.content)) {
			content.setVisibility(View.GONE);
		} else {
			content.setText(topicComment.content);
		}
		
		// Opens the parent topic through a ModeSNSTopic that carries only feed_id.
		des.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ModeSNSTopic t = new ModeSNSTopic();
				t.feed_id = topicComment.feed_id;
				ContentActivity.Launcher(PhotoActivity.this,FragmentTopic.class, t);
			}
		});
		// Only the reply's own author gets a delete entry, appended after the save entry.
		boolean isMy = AccountHelper.isLoginUser(topicComment.user_info.uid);
		if(isMy){
			PopupItem deleteItem =  new PopupItem();
			deleteItem.text = "删除";
			deleteItem.callBack = new PopupItem.CallBack() {
				
				@Override
				public void callBack() {
					
					new SwitchDialog(PhotoActivity.this, "确定要删除这条回复么？", "确定",
							"取消", new SwitchDialog.SwitchDialogClick() {
						
						@Override
						public void ok() {
							SNSData.deleteComment(1, topicComment.comment_id , AccountHelper.getToken(), new NetResponseListener() {
								
								@Override
								public void onSuccess(int id, Object data) {
									// Only request id 1, the id passed to deleteComment, is
									// handled; the activity closes after the event is posted.
									switch(id){
									case 1:
										ToastUtil.showToastCenterShort(PhotoActivity.this, "删除成功");
										UMengHelper.onEvent("DEL_Comment");
										EventBus.getDefault().post(new EventTopicReplyDelete(topicComment.comment_id));
										PhotoActivity.this.finish();
										break;
									}
								}
								
								@Override
								public void onError(int id, XSJNetError error) {
									ToastUtil.showToastCenterShort(PhotoActivity.this, error.getMessage());
								}
								
								@Override
								public void onCache(int id, String data) {
									
								}
							});
						}
						
						@Override
						public void cancel() {
							
						}
					}).show();
					if (optionPopup != null) {
						optionPopup.dismiss();
					}
				}
			};
			itmeList.add(deleteItem);
		}
		
	}
	private void initTopic(final ModeSNSTopic topic) {
		// publish_time is in seconds; reply_count gets a plain number here because onEvent later
		// parses it back.
		resourcesInfoList =topic.attach_resources.image;
		time.setText(SystemUtils.getDataStrMMDDHHMM(topic.publish_time*1000L));
		reply_count.setText(""+topic.comment_all_count);
		like_count.setText(""+topic.digg_count);
		if (TextUtils.isEmpty(topic.feed_content)) {
			content.setVisibility(View.GONE);
		} else {
			content.setText(topic.feed_content);
		}
		des.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentActivity.Launcher(PhotoActivity.this,FragmentTopic.class, topic);
			}
		});
		
		reply.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the reply screen, toCommentId is left unset, so the editor opens for the
				// topic itself.
				if (AccountHelper.isLogin()) {
					ModeContext info = new ModeContext();
					info.id = UUID.randomUUID().toString();
					info.channelId = topic.feed_id;
					info.type = 1;
					ContentEditActivity.Launcher(PhotoActivity.this, "回复", info);
				} else {
					LoginActivity.Launcher(PhotoActivity.this, null);
				}
			}
		});
		showTopicLikeCount(topic);
		like.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (AccountHelper.isLogin()) {
					if (topic.isLikeing) {
						ToastUtil.showToast(getApplicationContext(), "手速太快,请稍后再试.");
					} else {
						topic.isLikeing = true;
						SNSData.diggFeed(2, topic.feed_id, AccountHelper.getToken(), new NetResponseListener() {

							@Override
							public void onSuccess(int id, Object data) {
								topic.isLikeing = false;
								BaseModel baseModel = (BaseModel) data;
								// The server's code decides the result: 11 adds a like and 12
								// removes one; any other code leaves the model as it was, though
								// the footer is still redrawn.
								if (baseModel.code == 11) {
									topic.digg_count += 1;
									topic.is_digg = 1;
									UMengHelper.onEvent("LikedBTN","帖子");
									UMengHelper.onEvent("Liked_CHN");
									ToastUtil.showToast(getApplicationContext(), "点赞成功");
								} else if (baseModel.code == 12) {
									topic.digg_count -= 1;
									topic.is_digg = 0;
									UMengHelper.onEvent("Unliked_CHN");
									UMengHelper.onEvent("UnlikedBTN");
									ToastUtil.showToast(getApplicationContext(), "已取消点赞");
								}
								showTopicLikeCount(topic);
							}

							@Override
							public void onError(int id, XSJNetError error) {
								topic.isLikeing = false;
							}
							@Override
							public void onCache(int id, String data) {
								
							}});
						
					}
				} else {
					LoginActivity.Launcher(PhotoActivity.this,"LOGIN_FROM_TOPICLiked");
				}
				
			}
		});
		
		// The share entry first asks the server for a share URL; the share popup opens only inside
		// onSuccess.
		PopupItem shareItem =  new PopupItem();
		shareItem.text = "分享";
		shareItem.callBack = new PopupItem.CallBack() {
			
			@Override
			public void callBack() {
				//分享操作
				SNSData.share(3, "feed", topic.feed_id, new NetResponseListener() {
					
					@Override
					public void onSuccess(int id, Object data) {
						try {
							NetModelSNSShare shareUrl = (NetModelSNSShare) data;
							// The mask is shown before the popup is built and hidden again on
							// dismiss or when building fails.
							mask.setVisibility(View.VISIBLE);
							String title;
							String content;
							String img="";
							try {
								img=topic.attach_resources.image.get(0).url;
							} catch (Throwable e) {
							}
							// Empty text uses the author's name as title; text longer than 24
							// characters is cut through a LengthFilter on an EmojiconEditText, so
							// 30 characters become 24 for both title and content; shorter text is
							// used as is.
							if (TextUtils.isEmpty(topic.feed_content)) {
								title = topic.user_info.uname;
								content = "这条帖子";
							} else if (topic.feed_content.length() > 24) {
								EmojiconEditText etv = new EmojiconEditText(PhotoActivity.this);
								InputFilter[] filters = {new InputFilter.LengthFilter(24)};
								etv.setFilters(filters);
								etv.setText(topic.feed_content);
								title = etv.getText().toString();
								content = etv.getText().toString();
							} else {
								title = topic.feed_content;
								content = topic.feed_content;
							}
							SharePopwindow mPopWindow=new SharePopwindow(BaseSharePopWindow.ShareType.FEED, PhotoActivity.this,new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									mask.setVisibility(View.GONE);
								}
							});
							// The content gets a fixed suffix; the link comes from the server's
							// share response.
							mPopWindow.openShare(title, content+"很精彩，快来看看吧", shareUrl.data.url,TextUtils.isEmpty(img) ? R.drawable.xsj_share_icon:img);
						} catch (Throwable e) {
							ToastUtil.showToast(PhotoActivity.this, "分享出错");
							mask.setVisibility(View.GONE);
						}
					}
					
					@Override
					public void onError(int id, XSJNetError error) {
						ToastUtil.showToastCenterShort(PhotoActivity.this, error.getMessage());
					}

					@Override
					public void onCache(int id, String data) {
						
					}
				});
				if (optionPopup != null) {
					optionPopup.dismiss();
				}
			}
		};
		itmeList.add(shareItem);
		
		// Final so the callback can rewrite its text; the label starts from is_mark when the popup
		// is built.
		final PopupItem loveItem =  new PopupItem();
		if (topic.is_mark==1) {
			loveItem.text ="取消收藏";
		} else {
			loveItem.text ="收藏";
		}
		loveItem.callBack = new PopupItem.CallBack() {
			
			@Override
			public void callBack() {
				
				if (AccountHelper.isLogin()) {
					if (!TextUtils.isEmpty(topic.feed_id)) {
						// The same call adds and removes the bookmark; code 13 means marked and 14
						// means unmarked. The label and toast change only when hasTaskFinished()
						// is false, yet the analytics event and EventFavoriteChange are sent in
						// every case.
						SNSData.UserBookMark(1,2, topic.feed_id, new NetResponseListener() {
							
							@Override
							public void onSuccess(int id, Object data) {
								TaskNetModel model = (TaskNetModel) data;
								// isMark becomes true only in the code 13 branch when
								// hasTaskFinished() is false; the event carries false in every
								// other case.
								boolean isMark=false;
								if (model.code == 13) {
									if(!model.hasTaskFinished()){
										loveItem.text="取消收藏";
										isMark = true;
										mAdapte.notifyDataSetChanged();
										ToastUtil.showToast(PhotoActivity.this, "收藏成功");
									}
									UMengHelper.onEvent("Topic_BookmarkBTN");
								} else if (model.code == 14) {
									if(!model.hasTaskFinished()){
										loveItem.text="收藏";
										mAdapte.notifyDataSetChanged();
										ToastUtil.showToast(PhotoActivity.this, "取消收藏");
									}
									UMengHelper.onEvent("Topic_BookmarkCancelBTN");
								}
								EventFavoriteChange event = new EventFavoriteChange(
										2,
										topic.feed_id,isMark);
								EventBus.getDefault().post(event);
							}
							
							@Override
							public void onError(int id, XSJNetError error) {
								ToastUtil.showToastCenterShort(PhotoActivity.this, error.getMessage());
							}

							@Override
							public void onCache(int id, String data) {}
						});
					}
				} else {
					LoginActivity.Launcher(PhotoActivity.this,"LOGIN_FROM_TopicMark");
				}
				// The popup is dismissed whether or not the user was logged in.
				if (optionPopup != null) {
					optionPopup.dismiss();
				}
			}
		};
		itmeList.add(loveItem);
		// Only the topic's own author gets a delete entry, appended after share and favourite.
		boolean  isMy = AccountHelper.isLoginUser(topic.user_info.uid);
		if(isMy){
			PopupItem deleteItem =  new PopupItem();
			deleteItem.text = "删除";
			deleteItem.callBack = new PopupItem.CallBack() {
				
				@Override
				public void callBack() {
					
					new SwitchDialog(PhotoActivity.this, "确定要删除这条帖子么？", "确定",
							"取消", new SwitchDialog.SwitchDialogClick() {
						
						@Override
						public void ok() {
							SNSData.deleteFeed(1, topic.feed_id, AccountHelper.getToken(), new NetResponseListener() {
								
								@Override
								public void onSuccess(int id, Object data) {
									switch(id){
									case 1:
										ToastUtil.showToastCenterShort(PhotoActivity.this, "删除成功");
										EventTopicDelete mEventTopicDelete=new EventTopicDelete();
										mEventTopicDelete.id=topic.feed_id;
										// finish does not unregister right away, so posting after
										// it still reaches other subscribers; only request id 1 is
										// handled.
										PhotoActivity.this.finish();
										EventBus.getDefault().post(mEventTopicDelete);
										break;
									}
								}
								
								@Override
								public void onError(int id, XSJNetError error) {
									ToastUtil.showToastCenterShort(PhotoActivity.this, error.getMessage());
								}
								
								@Override
								public void onCache(int id, String data) {
									
								}
							});
						}
						
						@Override
						public void cancel() {
							
						}
					}).show();
					if (optionPopup != null) {
						optionPopup.dismiss();
					}
				}
			};
			itmeList.add(deleteItem);
		}
		
	}
	
	/**
	 * The icon follows is_digg, except that a count of 0 or less always shows the unliked icon and
	 * hides the count; counts above 999 read "999+", so 1500 shows "999+" and 42 shows "42".
	 */
	private void showTopicLikeCount(ModeSNSTopic topic) {
		
		if (topic.is_digg == 0) {
			like_icon.setImageResource(R.drawable.icon_photo_show_like);
		} else {
			like_icon.setImageResource(R.drawable.icon_photo_show_liked);
		}
		
		if (topic.digg_count > 0) {
			if (topic.digg_count > 999) {
				like_count.setText("999+");
			} else {
				like_count.setText("" + topic.digg_count);
			}
			like_count.setVisibility(View.VISIBLE);
		} else {
			like_icon.setImageResource(R.drawable.icon_photo_show_like);
			like_count.setText(""+topic.digg_count);
			like_count.setVisibility(View.GONE);
		}
	}

	/**
	 * Same rules as showTopicLikeCount, applied to a reply's is_digg and digg_count.
	 */
	private void showReplyLikeCount(ModeSNSTopicComment topicComment) {
		
		if (topicComment.is_digg == 0) {
			like_icon.setImageResource(R.drawable.icon_photo_show_like);
		} else {
			like_icon.setImageResource(R.drawable.icon_photo_show_liked);
		}
		
		if (topicComment.digg_count > 0) {
			if (topicComment.digg_count > 999) {
				like_count.setText("999+");
			} else {
				like_count.setText("" + topicComment.digg_count);
			}
			like_count.setVisibility(View.VISIBLE);
		} else {
			like_icon.setImageResource(R.drawable.icon_photo_show_like);
			like_count.setText(""+topicComment.digg_count);
			like_count.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * Called by EventBus for EventRefreshContent; only a topic whose feed_id matches raises the
	 * shown reply count by one, read back from the label, and any parse or null error is ignored.
	 */
	public void onEvent(EventRefreshContent event) {
		if (data != null && data instanceof ModeSNSTopic) {
			try {
				if (event.id.equals(((ModeSNSTopic) data).feed_id)) {
					reply_count.setText(""+(Integer.parseInt(reply_count.getText().toString()) + 1));
				}
			} catch (Throwable e) {
			}
		}
	}
	
	/**
	 * Back closes the screen; option opens the popup anchored on the header view.
	 */
	@Override public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.activity_backview_id:
			finish();
			break;
		case R.id.option:
			optionPopup.showPopupWindow(mHeadView);
			break;
		
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * 点击图片时切换底部栏和内容的显示
	 */
	public void onPhotoTap() {
		// Footer visibility alone decides the direction, and content is set to the same state;
		// INVISIBLE keeps their space in the layout.
		if(mFootView.getVisibility()==View.VISIBLE){
			mFootView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));
			mFootView.setVisibility(View.INVISIBLE);
			
			content.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));
			content.setVisibility(View.INVISIBLE);
		}else{
			mFootView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
			mFootView.setVisibility(View.VISIBLE);
			
			content.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
			content.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
	}
	
}
