/*
 * Shows a two-column grid of skins: a default entry with an empty directory name, followed by each
 * subfolder of the skin directory that holds a usable config.json. The saved skin path from
 * SkinEngine decides which entry is marked selected. If that path is empty or points to an invalid
 * folder, the default is selected and the saved path is reset to empty. checkSkinFile is the
 * validity test for both the saved skin and each listed folder.
 */
package com.telratec.m.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import com.google.gson.Gson;
import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.adapter.AdapterSkin;
import com.telratec.m.model.ModelSkin;
import com.telratec.m.model.ModelSkinConfig;
import com.telratec.m.skin.SkinEngine;
import com.telratec.m.utils.FileUtils;
import com.telratec.m.utils.GlobalData;

import java.io.File;

public class FragmentSkin extends BasicFragment implements View.OnClickListener {
	private AdapterSkin adapter;

	@Override
	protected void initView() {
		String mDir = SkinEngine.getSkinPath();
		GridView mGridView = (GridView) parentView.findViewById(R.id.skin_grid);
		mGridView.measure(0, 0);
		// Each cell is half the grid width after one horizontal gap, e.g. (720 - 20) / 2 = 350.
		adapter = new AdapterSkin(getActivity(), (mGridView.getWidth() - mGridView.getHorizontalSpacing()) / 2, null);
		ModelSkin mSkin = new ModelSkin();
		mSkin.name = "默认";
		mSkin.dir = "";
		if (TextUtils.isEmpty(mDir) || checkSkinFile(new File(GlobalData.getSkinDir() + mDir)) == null) {
			mSkin.isSelected = true;
			mDir = "";
			SkinEngine.saveSkinPath(mDir);
		} else {
			mSkin.isSelected = false;
		}
		adapter.add(mSkin);
		File mFiles = new File(GlobalData.getSkinDir());
		// On an empty or absent directory the bundled skin.zip is unpacked first, then listed.
		if (!(mFiles.exists() && mFiles.isDirectory() && mFiles.listFiles().length > 0)) {
			try {
				FileUtils.UnZipFolder(getResources().getAssets().open("skin.zip"), GlobalData.getSkinDir());
			} catch (Exception e) {
			}
		}
		// Listing runs after the unpack attempt; a failed unpack is ignored, so only folders that
		// already exist are listed.
		if (mFiles.isDirectory()) {
			File[] names = mFiles.listFiles();
			ModelSkinConfig config;
			if (names != null && names.length > 0) {
				for (File string : names) {
					config = checkSkinFile(string);
					if (config != null) {
						mSkin = new ModelSkin();
						mSkin.name = config.name;
						mSkin.tumPath = string.getPath() + "/" + config.icon;
						mSkin.dir = string.getName();
						// A folder is selected when its name equals the saved path. mDir was
						// cleared above when the saved path was invalid, so in that case only the
						// default entry is selected.
						if(string.getName().equals(mDir)){
							mSkin.isSelected=true;
						}
						adapter.add(mSkin);
					}
				}
			}
		}
		parentView.findViewById(R.id.back).setOnClickListener(this);
		mGridView.setAdapter(adapter);
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_skin;
	}

	@Override
	protected void onLoadData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			getActivity().onBackPressed();
			break;
		}
	}

	/**
	 * Returns the parsed config only for a directory whose config.json exists, parses, and has a
	 * non-empty name and icon. A read or parse error, or a missing field, yields null.
	 */
	private ModelSkinConfig checkSkinFile(File mFile) {
		if (mFile == null || !mFile.isDirectory())
			return null;
		ModelSkinConfig config;
		String path = mFile.getPath() + "/config.json";
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		try {
			String info = FileUtils.readFileByLines(path);
			config = new Gson().fromJson(info, ModelSkinConfig.class);
			if (config == null || TextUtils.isEmpty(config.name) || TextUtils.isEmpty(config.icon)) {
				config = null;
			}
		} catch (Throwable e) {
			config = null;
		}
		return config;
	}
}
