/*
 * Shows an uncancellable dialog that fetches the game list through UpdateData.getGameList and
 * shows it in a grid for the user to pick from. Tapping a game writes its GameInfo to the
 * game_info file, posts an EventUserGuideGame on the default EventBus, then dismisses. Skip
 * dismisses without saving anything. A load error shows a toast and closes the dialog.
 */
package com.telratec.m.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.telratec.m.R;
import com.telratec.m.adapter.AdapterUserPropertyGame;
import com.telratec.m.data.UpdateData;
import com.telratec.m.event.EventUserGuideGame;
import com.telratec.m.model.GameInfo;
import com.telratec.m.model.GameListResponse;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.FileUtils;
import com.telratec.m.utils.ToastUtil;

import de.greenrobot.event.EventBus;

public class DialogUserPropertiesGame extends Dialog implements View.OnClickListener {


	private GridView gridview;
	/**
	 * Set only when the list arrives, and read by the item click listener to find the tapped game.
	 */
	private AdapterUserPropertyGame adapterUserPropertyGame;

	public DialogUserPropertiesGame(Context context) {
		super(context, R.style.gc_kala_dialog);
		super.setContentView(R.layout.layout_dialog_user_properties_game);

		setWindowParams(getScreenWidth(context) * 3 / 4, WindowManager.LayoutParams.WRAP_CONTENT);
		initView();
		setCanceledOnTouchOutside(false);
		// Back presses and outside taps are ignored, so only skip, a pick or a load error closes
		// the dialog.
		setCancelable(false);
	}


	protected void setWindowParams(int width, int height) {
		final Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = width;
		params.height = height;
		params.gravity = Gravity.CENTER;

		window.setAttributes(params);
	}

	private void initView() {
		findViewById(R.id.skip).setOnClickListener(this);

		gridview = (GridView) findViewById(R.id.gridview);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any failure in reading the item, saving the file or posting the event is
                // swallowed. The dialog still closes below, so a failed pick looks the same to the
                // user as a successful one.
                try {
                    GameInfo info = (GameInfo)adapterUserPropertyGame.getItem(position);
                    // Saved under the game_info key that DialogUserPropertiesFollow reads to
                    // choose its starting game group.
                    FileUtils.writeObjectToFile("game_info", info);

                    EventBus.getDefault().post(new EventUserGuideGame(info));
                } catch (Throwable e) {}
                DialogUserPropertiesGame.this.dismiss();
            }
        });


        UpdateData.getGameList(0, new NetResponseListener() {
            @Override
            public void onSuccess(int requestId, Object response) {
                GameListResponse info = (GameListResponse)response;
                // Until this adapter is set the grid is empty, so no item click can reach the
                // listener above.
                adapterUserPropertyGame = new AdapterUserPropertyGame(getContext(),info.getData());
                gridview.setAdapter(adapterUserPropertyGame);
            }

            @Override
            public void onCache(int requestId, String response) {

            }

            @Override
            public void onError(int requestId, XSJNetError error) {
                ToastUtil.showToast(getContext(),error.getMessage());
                // After the toast the dialog closes on any load error.
                dismiss();

            }
        });

	}

	private int getScreenWidth(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		int width = dm.widthPixels;
		return width;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.skip:
				this.dismiss();
				break;
		}
	}

}
