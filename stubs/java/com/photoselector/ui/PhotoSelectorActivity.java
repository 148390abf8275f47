// Stand-in for photoselector's PhotoSelectorActivity (com.photoselector.ui), built in code: lists the device's
// images from MediaStore (newest first) in a grid; the user ticks up to the "key_max" extra (default 9) and
// 完成 returns them as the "photos" extra (ArrayList<PhotoModel>) with RESULT_OK. Back cancels.
package com.photoselector.ui;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.photoselector.model.PhotoModel;
import com.photoselector.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectorActivity extends Activity {
    public static final String KEY_MAX = "key_max";
    public static final String KEY_PHOTOS = "photos";

    private final List<PhotoModel> mPhotos = new ArrayList<>();
    private final ArrayList<PhotoModel> mSelected = new ArrayList<>();
    private int mMax;
    private TextView mDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMax = getIntent().getIntExtra(KEY_MAX, 9);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.DKGRAY);
        TextView title = bar(new TextView(this), "选择图片");
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mDone = bar(new TextView(this), "");
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(KEY_PHOTOS, mSelected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        bar.addView(mDone);
        root.addView(bar);

        loadImages();
        final GridView grid = new GridView(this);
        grid.setNumColumns(3);
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mPhotos.size();
            }

            @Override
            public PhotoModel getItem(int position) {
                return mPhotos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout cell = (FrameLayout) convertView;
                if (cell == null) {
                    cell = new FrameLayout(parent.getContext());
                    int side = parent.getWidth() > 0 ? parent.getWidth() / 3 : 240;
                    cell.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side));
                    ImageView image = new ImageView(parent.getContext());
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    TextView check = new TextView(parent.getContext());
                    check.setTextColor(Color.WHITE);
                    check.setPadding(8, 4, 8, 4);
                    cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                }
                PhotoModel photo = mPhotos.get(position);
                ((ImageView) cell.getChildAt(0)).setImageBitmap(CommonUtils.decodeSampled(photo.getOriginalPath(), 256));
                ((TextView) cell.getChildAt(1)).setText(photo.isChecked() ? "\u2611" : "\u2610");
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PhotoModel photo = mPhotos.get(position);
                if (photo.isChecked()) {
                    photo.setChecked(false);
                    mSelected.remove(photo);
                } else if (mSelected.size() >= mMax) {
                    Toast.makeText(PhotoSelectorActivity.this, "最多选择" + mMax + "张图片", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    photo.setChecked(true);
                    mSelected.add(photo);
                }
                updateDone();
                adapter.notifyDataSetChanged();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        updateDone();
    }

    private TextView bar(TextView v, String text) {
        v.setText(text);
        v.setTextColor(Color.WHITE);
        v.setTextSize(18);
        v.setPadding(24, 24, 24, 24);
        return v;
    }

    private void updateDone() {
        mDone.setText("完成(" + mSelected.size() + "/" + mMax + ")");
        mDone.setEnabled(!mSelected.isEmpty());
    }

    private void loadImages() {
        Cursor c = null;
        try {
            c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                if (path != null) {
                    mPhotos.add(new PhotoModel(path));
                }
            }
        } catch (RuntimeException e) {
            Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
