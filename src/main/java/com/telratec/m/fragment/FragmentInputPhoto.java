/*
 * Shows a horizontal strip of attached photos followed by one add tile. The user can pick more
 * photos or preview the existing ones. The list comes from the "photos" argument at creation, or
 * later from a message with what 10001. ininData appends the add tile after the photos, so each
 * photo's position matches its place in the given list. Tapping the add tile opens the photo
 * picker for the host activity, and tapping a photo opens a preview of all photos. Deletions are
 * forwarded to whichever host implements OnDeletePhotoDelegate.
 */
package com.telratec.m.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;
import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.adapter.AdapterInputPhoto;
import com.telratec.m.model.ModeInputPhoto;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.widget.UnInterceptHorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class FragmentInputPhoto extends BasicFragment {

    public static FragmentInputPhoto newInstance() {
        FragmentInputPhoto instance = new FragmentInputPhoto();
        return instance;
    }

    private UnInterceptHorizontalListView listView;
    private AdapterInputPhoto mAdapter;
    private OnDeletePhotoDelegate deleteDelegate;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity is checked before the parent fragment, so if both implement the
        // delegate the activity wins; if neither does, attaching fails with
        // IllegalArgumentException.
        if (getActivity() instanceof OnDeletePhotoDelegate) {
            deleteDelegate = ((OnDeletePhotoDelegate) getActivity());
        } else if (getParentFragment() instanceof OnDeletePhotoDelegate) {
            deleteDelegate = ((OnDeletePhotoDelegate) getParentFragment());
        } else {
            throw new IllegalArgumentException("ParentActivity or ParentFragment must implement interface " + OnDeletePhotoDelegate.class.getSimpleName());
        }
    }

    @Override
    protected void initView() {
        mAdapter = new AdapterInputPhoto(getActivity(), null, this);
        listView = (UnInterceptHorizontalListView) parentView
                .findViewById(R.id.list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add tile is a ModeInputPhoto with isAdd set, so the same item type decides
                // between picking and previewing.
                ModeInputPhoto info = mAdapter.getDataList().get(position);
                if (info.isAdd == true) {
                    UMengHelper.onEvent("EDT_AddPIC");
                    Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
                    // The adapter count includes the add tile, so with three photos it is 4 and
                    // the picker may return at most 6 more.
                    intent.putExtra("key_max", 10 - mAdapter.getCount());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // Started on the activity with request code 300, so the picked photos arrive
                    // in the host activity's onActivityResult, not in this fragment.
                    getActivity().startActivityForResult(intent, 300);
                } else {
                    Bundle bundle = new Bundle();
                    ArrayList<PhotoModel> lsit = new ArrayList<>(1);
                    // Each real photo becomes a PhotoModel holding only its uri and the add tile
                    // is skipped; since the add tile sits last, the clicked position still indexes
                    // the same photo in lsit.
                    for (ModeInputPhoto photo : mAdapter.getDataList()) {
                        if (!photo.isAdd) {
                            PhotoModel p = new PhotoModel();
                            p.setOriginalPath(photo.uri);
                            lsit.add(p);
                        }
                    }
                    bundle.putSerializable("photos", lsit);
                    bundle.putInt("position", position);
                    CommonUtils.launchActivity(getActivity(),
                            PhotoPreviewActivity.class,
                            bundle);
                }
            }
        });
        // Missing arguments and a missing "photos" entry both leave photos null, which ininData
        // turns into a strip holding only the add tile.
        List<ModeInputPhoto> photos = null;
        if (getArguments() != null) {
            photos = (List<ModeInputPhoto>) getArguments().getSerializable("photos");
        }
        ininData(photos);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_input_photo;
    }

    @Override
    protected void onLoadData() {
    }

    @Override
    protected void handleMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            case 10001: {
                // msg.obj must be a List of ModeInputPhoto or null; null resets the strip to just
                // the add tile.
                List<ModeInputPhoto> photos = (List<ModeInputPhoto>) msg.obj;
                ininData(photos);
                break;
            }
            default:
                break;
        }
    }

    public void deleteByModeInputPhoto(int index) {
        // deleteDelegate is assigned in onAttach, so it is null only before the fragment is
        // attached; the index is passed through unchanged.
        if (deleteDelegate != null) {
            deleteDelegate.onDeletePhoto(index);
        }
    }

    private void ininData(List<ModeInputPhoto> photos) {
        if (photos != null) {
            mAdapter.replace(photos);
        } else {
            mAdapter.clear();
        }
        // The add tile is appended after the photos on every call, which keeps it the last item of
        // the strip.
        ModeInputPhoto info = new ModeInputPhoto();
        info.isAdd = true;
        mAdapter.add(info);
    }

    /**
     * Callback through which this fragment hands a photo index to its host for deletion.
     */
    public interface OnDeletePhotoDelegate {
        public void onDeletePhoto(int index);
    }
}
