/*
 * Rebuilds a new APK in the background from the installed APK and a patch file, then checks that
 * its signature matches the installed package. doInBackground returns one of four result codes.
 * onPostExecute, running on the main thread, installs the new APK on success, or logs the message
 * and posts it in an EventPatchError.
 */
package com.telratec.m.business;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cundong.utils.PatchUtils;
import com.telratec.m.event.EventPatchError;
import com.telratec.m.utils.ApkUtils;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.SignUtils;

import de.greenrobot.event.EventBus;

public class PatchApkTask extends AsyncTask<String,Void,Integer> {

    private Context context=null;
    private String patchPath;
    private String newApkPath;

    /**
     * Result codes passed from doInBackground to onPostExecute; only WHAT_SUCCESS leads to
     * installation.
     */
    private static final int WHAT_SUCCESS=1;
    private static final int WHAT_FAIL_SING=-1;
    private static final int WHAT_FAIL_ERROR=-2;
    private static final int WHAT_FAIL_GET_SOURCE=-3;

    public PatchApkTask(Context context, String newApkPath, String patchPath){
        this.context=context;
        this.newApkPath=newApkPath;
        this.patchPath=patchPath;


        LogUtils.d("newApkPath:" + newApkPath);
        LogUtils.d("patchPath:"+patchPath);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();


    }

    /**
     * The execute arguments are ignored; the paths come from the constructor.
     */
    @Override
    protected Integer doInBackground(String... params) {

        String oldApkSource=ApkUtils.getSourceApkPath(context,context.getPackageName());
        if (!TextUtils.isEmpty(oldApkSource)){
            //用旧包和补丁合成出新apk到指定路径
            int patchResult = PatchUtils.patch(oldApkSource, newApkPath, patchPath);
            // A return of 0 is treated as success; any other value yields WHAT_FAIL_ERROR.
            if(patchResult==0) {//合成成功


                String signatureNew=SignUtils.getUnInstalledApkSignature(newApkPath);
                String signatureSource=SignUtils.getInstalledApkSignature(context, context.getPackageName());

                // Both signatures must be non-empty and equal; either one missing counts as a
                // mismatch.
                if(!TextUtils.isEmpty(signatureNew) && !TextUtils.isEmpty(signatureSource) && signatureNew.equals(signatureSource)){//签名一致

                    return WHAT_SUCCESS;

                }else{//签名不一致
                    return WHAT_FAIL_SING;
                }

            }else{//异常返回
                return WHAT_FAIL_ERROR;
            }

        }else{
            return WHAT_FAIL_GET_SOURCE;
        }
    }


    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        // Each failure code maps to its own message, and any unlisted code gets the generic text.
        String errorTxt;
        switch(result){
            case WHAT_SUCCESS:
                LogUtils.d("新apk已合成成功");
                ApkUtils.installApk(context, newApkPath);
                return;
            case WHAT_FAIL_SING:

                errorTxt = "合成包签名不一致，请重新下载！";
                break;
            case WHAT_FAIL_ERROR:
                errorTxt = "增量更新失败，请重新下载！";
                break;
            case WHAT_FAIL_GET_SOURCE:
                errorTxt = "无法获取源文件，请重新下载！";
                break;
            default:
                errorTxt = "合成包未知错误";
                break;
        }

        LogUtils.d(errorTxt);
        EventBus.getDefault().post(new EventPatchError(errorTxt));

    }


}
