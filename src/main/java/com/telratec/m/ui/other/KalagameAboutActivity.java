/*
 * Shows an about screen: it sets the title, fills in the app name and version from the package
 * manager, and sends clicks on the follow rows and the back button through one shared listener.
 * The listener either starts another app by package name or hands a page address to
 * SystemUtils.openWeibo. For two of the rows it then copies a fixed value to the clipboard, and
 * the toast that follows depends on the type code passed to clipboard. getVersionName writes into
 * views that initView looks up first, so it must run after them.
 */
package com.telratec.m.ui.other;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telratec.basic.BasicActivity;
import com.telratec.m.R;
import com.telratec.m.utils.AppUtils;
import com.telratec.m.utils.SystemUtils;
import com.telratec.m.utils.ToastUtil;

public class KalagameAboutActivity extends BasicActivity
{
    /**
     * Set once by getVersionName as "Version:" + versionName + "(" + versionCode + ")", so
     * versionName "1.2" with versionCode 12 gives "Version:1.2(12)".
     */
    private TextView mVersion;
    private TextView mAppName;
    private ImageView mBackView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.top_title_text)).setText("关于我们");

        mVersion = (TextView) findViewById(R.id.kalagame_m_id_tv_version);
        mAppName = (TextView) findViewById(R.id.kalagame_m_id_tv_appname);
        View mVersionCheck = findViewById(R.id.kalagame_m_rl_version_check);
        View mIntrduce = findViewById(R.id.kalagame_m_rl_function_intrduce);
        View share = findViewById(R.id.kalagame_m_rl_share);
        View mAttention1 = findViewById(R.id.kalagame_m_rl_qq);
        View mAttention2 = findViewById(R.id.kalagame_m_rl_weixin);
        View mAttention3 = findViewById(R.id.kalagame_m_rl_weibo);
        // 点击事件监听
        mVersionCheck.setOnClickListener(onClickListener);
        mIntrduce.setOnClickListener(onClickListener);
        share.setOnClickListener(onClickListener);
        mAttention1.setOnClickListener(onClickListener);
        mAttention2.setOnClickListener(onClickListener);
        mAttention3.setOnClickListener(onClickListener);
        // 获取版本信息
        getVersionName();
        mBackView = (ImageView) findViewById(R.id.backview_id);
        mBackView.setOnClickListener(onClickListener);

    }

    /**
     * One listener is shared by every clickable row and the back button, and it dispatches on the
     * clicked view's id. Ids with no case reach default and do nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // QQ
            case R.id.kalagame_m_rl_qq:
                // A null package info skips the launch block entirely, but the copy after the
                // block still runs, so the value reaches the clipboard either way.
                PackageInfo info11 = AppUtils.getPackageInfo("com.tencent.mobileqq");
                if (info11 != null) {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    // 要为URL添加特定前缀
                    intent.setData(Uri.parse(getString(R.string.attention_us_qq_account)));
                    intent.setPackage("com.tencent.mobileqq");
                    // extra可加可不加
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share");
                    // startActivity throws when no activity in the target package handles the
                    // intent. The catch copies the value instead of letting the exception end the
                    // click.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        clipboard("123456789", 1);
                        e.printStackTrace();
                    }
                }
                // Type 1 selects the group-number toast in clipboard. This runs whether or not the
                // launch above happened.
                clipboard("123456789", 1);
                break;
            // 微信
            case R.id.kalagame_m_rl_weixin:
                // The account string resource is passed as the URI for the view intent. Type 0
                // then selects the public-account toast.
                focuceWeixin(KalagameAboutActivity.this, getString(R.string.attention_us_weixin_account));
                clipboard("examplegame", 0);
                break;
            // 微博
            case R.id.kalagame_m_rl_weibo:
                SystemUtils.openWeibo(KalagameAboutActivity.this, "http://weibo.cn/examplestudio?f=search_0&vt=4", "示例游戏");
                break;
            case R.id.backview_id:
                // 返回
                onBackPressed();
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Picks how to open the target package from its installed versionCode. Below 350 (e.g. 349) it
     * sends a VIEW intent carrying weixinHao as the URI. At 350 or above it just starts the
     * package's launch intent. With no package info it does nothing. Being static, it can only
     * start activities through ctx.
     */
    public static void focuceWeixin(Context ctx, String weixinHao) {
        PackageInfo info = AppUtils.getPackageInfo("com.tencent.mm");
        if (info != null && info.versionCode < 350) {
            Intent intent = new Intent("android.intent.action.VIEW");
            Uri uri = Uri.parse(weixinHao);
            intent.setData(uri);
            // NEW_TASK is set because ctx may be a non-Activity context, and starting an activity
            // from one without this flag throws.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 此处可以不加，意思是直接打开对应的应用，加了之后打开和点的是一样的。
            intent.setPackage("com.tencent.mm");
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (info != null) {
            PackageManager packageManager = ctx.getPackageManager();
            Intent it = new Intent();
            try {
                // getLaunchIntentForPackage can return null when the package has no launcher
                // entry. Starting with that null intent throws, and the catch only logs it.
                it = packageManager.getLaunchIntentForPackage("com.tencent.mm");
                ctx.startActivity(it);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 复制
     * 
     */
    private void clipboard(String value, int type) {
        // A null or empty value copies nothing and shows no toast. A type other than 0 or 1 copies
        // the value without any toast.
        if (!TextUtils.isEmpty(value)) {
            ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, value);
            c.setPrimaryClip(clip);
            switch (type) {
            case 0:
                // 公众微信
                ToastUtil.showToast(getApplicationContext(), "已复制公众号，求关注");
                break;
            case 1:
                // QQ
                ToastUtil.showToast(getApplicationContext(), "已复制QQ群号，求加群");
                break;
            default:
                break;
            }
        }
    }

    /**
     * Reads this app's own package info with flags 0. On NameNotFoundException it only logs, so
     * both text views keep whatever the layout gave them.
     */
    private void getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packInfo.versionName;
            mVersion.setText("Version:" + version + "(" + packInfo.versionCode + ")");
            mAppName.setText(getString(R.string.app_name));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
