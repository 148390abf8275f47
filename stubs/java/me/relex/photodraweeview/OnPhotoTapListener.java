// Stand-in for PhotoDraweeView's OnPhotoTapListener (me.relex.photodraweeview): x and y are the tap's place
// on the photo, from 0 to 1.
package me.relex.photodraweeview;

import android.view.View;

public interface OnPhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
