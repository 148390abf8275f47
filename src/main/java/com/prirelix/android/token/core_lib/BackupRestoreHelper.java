/*
 * Backs up and restores the single OTP key to and from a password-protected file tied to this
 * device. KeyBackup writes the record "sn:hexkey:deviceId" through utils.saveToFile, keyed with
 * the device id plus the password. KeyRestore reverses this and checks that the record's device id
 * matches the current device before adding the key to a KeyStore. getPseudoUniqueID builds that
 * device id by hashing hardware and system identifiers, so a backup restores only on a device that
 * yields the same id. Both operations return the int result codes declared below.
 */
package com.prirelix.android.token.core_lib;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import junit.framework.Assert;

public class BackupRestoreHelper {

	private Activity _activity = null;
	private KeyStoreEvents _kse = null;
	private DefaultOTPProps _defaultOTPProps = null;

    public static final int RESTORE_OP_FAILED = 0;
    public static final int RESTORE_OP_SUCCESS = 1;
    public static final int BACKUP_IDENTIFIER_NOT_MATCH = 2;
    public static final int BACKUP_FILE_FORMAT_ERROR = 3;
	public static final int BACKUP_OP_FAILED = 10;
	public static final int BACKUP_OP_SUCCESS = 11;

    
    public BackupRestoreHelper(Activity activity, KeyStoreEvents kse, DefaultOTPProps defaultOTPProps) {
		_activity = activity;
		_kse = kse;
		_defaultOTPProps = defaultOTPProps;
	}

	/**
	 * 將備份檔中的key取出存到keyStore
	 * @return RESTORE_OP_SUCCESS, RESTORE_OP_FAILED, BACKUP_IDENTIFIER_NOT_MATCH or BACKUP_FILE_FORMAT_ERROR
	 */
	public int KeyRestore(String pwd, String filePath) { 
        // Stays BACKUP_FILE_FORMAT_ERROR when the file decrypted but did not split into exactly
        // three colon-separated fields, for example when the serial itself contains a colon.
        int resultCode = BACKUP_FILE_FORMAT_ERROR;
		try {
			String uuid = getPseudoUniqueID();
			String result = utils.loadFromFile(filePath, uuid + pwd);
			if (null == result) { // retry with the password alone
				result = utils.loadFromFile(filePath, pwd);
			}
			if (result != null){
			   String[] res = result.split(":");
			   if (res.length == 3) {
                   // Compares, ignoring case, against the id computed now; a file from another
                   // device, or from this device after any hashed identifier changed, gives
                   // BACKUP_IDENTIFIER_NOT_MATCH.
                   if (!res[2].equalsIgnoreCase(uuid)) {
                       resultCode = BACKUP_IDENTIFIER_NOT_MATCH;
                   } else {
                       String sn = res[0];
                       byte[] keyData = utils.HexAscToBytes(res[1]);
                       KeyStore ks = new KeyStore(_activity, _kse);
                       OTPKey keyInKs = ks.getKeyByName(sn, _defaultOTPProps);
                       // An existing key with the same serial is left untouched, and the call
                       // still reports RESTORE_OP_SUCCESS.
                       if (keyInKs == null) {
                           ks.storeNewKey(_defaultOTPProps, sn, keyData);
                       }
                       resultCode = RESTORE_OP_SUCCESS;
                   }
               }
			} else {
                resultCode = RESTORE_OP_FAILED;
            }
		} catch (IOException e) {
            resultCode = RESTORE_OP_FAILED;
		}
		return resultCode;
	}

	public int KeyBackup(String pwd, String filePath) {
		// When storage is not mounted, junit's Assert throws AssertionFailedError instead of
		// returning BACKUP_OP_FAILED.
		Assert.assertTrue(utils.isMounted());
		OTPKey key = utils.getOTPKey(_activity, _kse, _defaultOTPProps);
        int resultCode = 0;
		try {
			String data = utils.HexAsc(key.getKeyData());
    		String sn = key.getName("uname_key_sn");
			String uuid = getPseudoUniqueID();
    		// Writes the same layout that KeyRestore splits on ':'; the file key is the device id
    		// followed by the password.
    		utils.saveToFile(filePath, sn + ":" + data + ":" + uuid, uuid + pwd);
            resultCode = BACKUP_OP_SUCCESS;
		} catch (OTPKey.NeedDecrypt e) {
            resultCode = BACKUP_OP_FAILED;
		} catch (IOException e) {
            resultCode = BACKUP_OP_FAILED;
		}
        return resultCode;
	}
	public String getPseudoUniqueID()
	{
        //取得裝置的imei號碼
        TelephonyManager TelephonyMgr = (TelephonyManager)_activity.getSystemService(Context.TELEPHONY_SERVICE);
        String szImei = TelephonyMgr.getDeviceId();

        //取得系統號碼 (AndroidID)
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + 
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + 
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + 
                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + 
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + 
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + 
                (Build.USER.length() % 10);
        String m_szAndroidID = Settings.Secure.getString(_activity.getContentResolver(), Settings.Secure.ANDROID_ID); 

        //取得wifimac位址
        WifiManager wm = (WifiManager)_activity.getSystemService(Context.WIFI_SERVICE);
        String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();

        //將多個號碼組合
        String m_szLongID = szImei + m_szDevIDShort + m_szAndroidID + m_szWLANMAC;  
        // compute md5
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        assert m != null;
        m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
        // get md5 bytes
        byte p_md5Data[] = m.digest();
        // create a hex string
        String m_szUniqueID = "";
        for (byte aP_md5Data : p_md5Data) {
            // Masking turns the signed byte into 0..255: -1 becomes 255 and prints "ff", while 10
            // prints "a" and gets a leading "0". The 16 digest bytes therefore give 32 hex digits.
            int b = (0xFF & aP_md5Data);
            // if it is a single digit, make sure it have 0 in front (proper padding)
            if (b <= 0xF) m_szUniqueID += "0";
            // add number to string
            m_szUniqueID += Integer.toHexString(b); 
        }   // hex string to uppercase
        return m_szUniqueID.toUpperCase(Locale.ENGLISH);
	}

}
